/*
 * Stand-in for the native engine, libnative-activity. It holds no game: each native method of
 * com.allatia.JNexusInterface reports its call and arguments through android.util.Log under the
 * tag "nexus". Input calls answer 0; the loop swaps the buffers, as the engine does after a
 * frame, and answers true so that the game keeps running.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void Report(JNIEnv *env, const char *format, ...)
{
	char text[512];
	va_list args;
	va_start(args, format);
	vsnprintf(text, sizeof(text), format, args);
	va_end(args);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "nexus"), (*env)->NewStringUTF(env, text));
}

static void ReportString(JNIEnv *env, const char *format, jstring value)
{
	const char *text = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
	Report(env, format, text ? text : "null");
	if (text)
		(*env)->ReleaseStringUTFChars(env, value, text);
}

#define NEXUS(name) Java_com_allatia_JNexusInterface_##name

JNIEXPORT void JNICALL NEXUS(androidinit)(JNIEnv *env, jclass cls, jobject jnexus, jint width, jint height)
{
	Report(env, "androidinit(%d,%d)", width, height);
}

JNIEXPORT void JNICALL NEXUS(setpaused)(JNIEnv *env, jclass cls, jboolean set)
{
	Report(env, "setpaused(%s)", set ? "true" : "false");
}

JNIEXPORT void JNICALL NEXUS(setstopped)(JNIEnv *env, jclass cls, jboolean set)
{
	Report(env, "setstopped(%s)", set ? "true" : "false");
}

JNIEXPORT void JNICALL NEXUS(setassetmanager)(JNIEnv *env, jclass cls, jobject assetManager)
{
	Report(env, "setassetmanager(%s)", assetManager ? "AssetManager" : "null");
}

JNIEXPORT jint JNICALL NEXUS(androidkeyinput)(JNIEnv *env, jclass cls, jint key, jint action)
{
	Report(env, "androidkeyinput(%d,%d)", key, action);
	return 0;
}

JNIEXPORT jint JNICALL NEXUS(androidcharinput)(JNIEnv *env, jclass cls, jint key, jint vk)
{
	Report(env, "androidcharinput(%d,%d)", key, vk);
	return 0;
}

JNIEXPORT jboolean JNICALL NEXUS(androidnativeloop)(JNIEnv *env, jclass cls, jobject jnexus)
{
	Report(env, "androidnativeloop()");
	jmethodID swap = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, jnexus), "SwapBuffers", "()V");
	(*env)->CallVoidMethod(env, jnexus, swap);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL NEXUS(androidsetpath)(JNIEnv *env, jclass cls, jstring path)
{
	ReportString(env, "androidsetpath(%s)", path);
}

JNIEXPORT void JNICALL NEXUS(androidsurfacechanged)(JNIEnv *env, jclass cls, jint width, jint height)
{
	Report(env, "androidsurfacechanged(%d,%d)", width, height);
}

JNIEXPORT void JNICALL NEXUS(androidsetscreentype)(JNIEnv *env, jclass cls, jint screenType)
{
	Report(env, "androidsetscreentype(%d)", screenType);
}

JNIEXPORT void JNICALL NEXUS(userpresent)(JNIEnv *env, jclass cls, jboolean isPresent)
{
	Report(env, "userpresent(%s)", isPresent ? "true" : "false");
}

JNIEXPORT void JNICALL NEXUS(setobbpath)(JNIEnv *env, jclass cls, jboolean main, jstring path)
{
	ReportString(env, main ? "setobbpath(true,%s)" : "setobbpath(false,%s)", path);
}

JNIEXPORT void JNICALL NEXUS(ondestroy)(JNIEnv *env, jclass cls)
{
	Report(env, "ondestroy()");
}
