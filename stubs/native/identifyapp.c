/* Stand-in for libidentifyapp.so, which TDKClient loads: empty. */
