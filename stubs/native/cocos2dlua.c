/* The game's native library stand-in (libcocos2dlua, loaded by Tank): it implements the native
   methods of com.cyverex.gameapi.GameAPI. Each one prints what the game receives and answers
   empty (stubs/, not the cocos2d-x game). */
#include <jni.h>
#include <stdio.h>

/* Prints a Java string, or (null) for a null reference. */
static void print_jstring(JNIEnv *env, jstring s)
{
    const char *chars;

    if (s == NULL) {
        printf("(null)");
        return;
    }
    chars = (*env)->GetStringUTFChars(env, s, NULL);
    if (chars == NULL) {
        return;
    }
    printf("%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
}

/* GameAPI.apiResponseToGame(int, String): a response the game gets on its GL thread. */
JNIEXPORT void JNICALL Java_com_cyverex_gameapi_GameAPI_apiResponseToGame
  (JNIEnv *env, jclass cls, jint actionType, jstring params)
{
    printf("[game] action=%d json=", (int) actionType);
    print_jstring(env, params);
    printf("\n");
    fflush(stdout);
}

/* GameAPI.apiSendRequestToGame(int, String, String): a request to send to the game server. */
JNIEXPORT jstring JNICALL Java_com_cyverex_gameapi_GameAPI_apiSendRequestToGame
  (JNIEnv *env, jclass cls, jint actionType, jstring dataString, jstring sgString)
{
    printf("[game] request action=%d data=", (int) actionType);
    print_jstring(env, dataString);
    printf(" sign=");
    print_jstring(env, sgString);
    printf("\n");
    fflush(stdout);
    return (*env)->NewStringUTF(env, "");
}

/* GameAPI.callApiWithRetToGame(int, String): a call whose return value comes from the game. */
JNIEXPORT jstring JNICALL Java_com_cyverex_gameapi_GameAPI_callApiWithRetToGame
  (JNIEnv *env, jclass cls, jint actionType, jstring jsonStr)
{
    printf("[game] call action=%d json=", (int) actionType);
    print_jstring(env, jsonStr);
    printf("\n");
    fflush(stdout);
    return (*env)->NewStringUTF(env, "");
}
