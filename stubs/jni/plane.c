/* Stand-in for the game's native library: logs what it gets, tag "plane". */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *format, ...) {
    char line[512];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "plane"), (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_zalrovex_plane_MainActivity_transInprtStr(JNIEnv *env, jclass c, jstring str, jint type) {
    const char *text = (*env)->GetStringUTFChars(env, str, NULL);
    say(env, "transInprtStr %s %d", text, type);
    (*env)->ReleaseStringUTFChars(env, str, text);
}

JNIEXPORT void JNICALL Java_com_zalrovex_plane_MainActivity_vrr(JNIEnv *env, jclass c, jboolean rewarded, jint id) {
    say(env, "vrr %d %d", rewarded, id);
}

JNIEXPORT void JNICALL Java_com_zalrovex_plane_MainActivity_vpr(JNIEnv *env, jclass c, jint billing, jint status) {
    say(env, "vpr %d %d", billing, status);
}
