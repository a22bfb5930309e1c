/*
 * Stand-in for the native game engine library "game" (the Cocos2d-x engine is not rebuilt here).
 * It holds only the two native methods that CommonFunctions declares: nativeCallback hands each
 * message to CommonFunctions.print (log tag "jni") as "nativeCallback <type> <data>", and
 * verifyPurchase always refuses.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT void JNICALL
Java_com_oblalia_eoceng_CommonFunctions_nativeCallback(JNIEnv *env, jclass cls, jint callType, jstring jsonData)
{
    const char *data = jsonData ? (*env)->GetStringUTFChars(env, jsonData, NULL) : NULL;
    size_t size = (data ? strlen(data) : 4) + 32;
    char *line = malloc(size);
    snprintf(line, size, "nativeCallback %d %s", (int) callType, data ? data : "null");
    if (data)
        (*env)->ReleaseStringUTFChars(env, jsonData, data);

    jmethodID print = (*env)->GetStaticMethodID(env, cls, "print", "(Ljava/lang/String;)V");
    jstring message = (*env)->NewStringUTF(env, line);
    free(line);
    (*env)->CallStaticVoidMethod(env, cls, print, message);
    (*env)->DeleteLocalRef(env, message);
}

JNIEXPORT jboolean JNICALL
Java_com_oblalia_eoceng_CommonFunctions_verifyPurchase(JNIEnv *env, jclass cls, jstring purchaseData, jstring signature)
{
    return JNI_FALSE;
}
