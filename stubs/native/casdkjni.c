/* Stand-in for libcasdkjni.so, which TDKClient loads: empty. */
