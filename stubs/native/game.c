/*
 * Stand-in for the game's native library (libgame.so), not the game: the JNI functions of
 * AndroidApi's native methods print what they receive to stderr.
 */
#include <jni.h>
#include <stdio.h>

static void print(JNIEnv *env, const char *name, jstring value)
{
	const char *s = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
	fprintf(stderr, "libgame %s(%s)\n", name, s ? s : "");
	fflush(stderr);
	if (s)
		(*env)->ReleaseStringUTFChars(env, value, s);
}

JNIEXPORT void JNICALL Java_com_brirolix_common_AndroidApi_nativeSetCommandLine(JNIEnv *env, jclass cls, jstring commandLine)
{
	print(env, "nativeSetCommandLine", commandLine);
}

JNIEXPORT void JNICALL Java_com_brirolix_common_AndroidApi_nativeWebViewClose(JNIEnv *env, jclass cls)
{
	print(env, "nativeWebViewClose", NULL);
}

JNIEXPORT void JNICALL Java_com_brirolix_common_AndroidApi_nativeWebSendRefreshUserInfo(JNIEnv *env, jclass cls)
{
	print(env, "nativeWebSendRefreshUserInfo", NULL);
}

JNIEXPORT void JNICALL Java_com_brirolix_common_AndroidApi_startLoadWebView(JNIEnv *env, jclass cls, jstring type)
{
	print(env, "startLoadWebView", type);
}

JNIEXPORT void JNICALL Java_com_brirolix_common_AndroidApi_finishLoadWebView(JNIEnv *env, jclass cls, jstring type)
{
	print(env, "finishLoadWebView", type);
}
