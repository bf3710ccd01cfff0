/* NativeEncrypt: the native methods of com.garnetix.utils.EncryptUtil, on OpenSSL 3 EVP (libcrypto).
   nativeEncrypt: lowercase hex MD5 of the string's UTF-8 bytes (the request sign).
   encryptVertify: the first 16 hex chars of that MD5 (a 16-char AES-128 key string).
   nativeAES: AES-128-CBC with PKCS#7 padding of the UTF-8 bytes; key = encryptVertify("movgakey12321"),
   IV = the 16 ASCII bytes "garnetix_tag_vec". */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/evp.h>
#include "com_garnetix_utils_EncryptUtil.h"

#define AES_KEY_SEED "movgakey12321"
#define AES_IV "garnetix_tag_vec"

/* The string's UTF-8 bytes (String.getBytes("UTF-8")) in a malloc'd buffer, or NULL. */
static unsigned char *utf8_bytes(JNIEnv *env, jstring s, int *len)
{
    jclass cls;
    jmethodID getBytes;
    jbyteArray arr;
    unsigned char *buf;

    if (s == NULL) {
        return NULL;
    }
    cls = (*env)->GetObjectClass(env, s);
    getBytes = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    arr = (jbyteArray) (*env)->CallObjectMethod(env, s, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
    if (arr == NULL || (*env)->ExceptionCheck(env)) {
        return NULL;
    }
    *len = (*env)->GetArrayLength(env, arr);
    buf = malloc(*len + 1);
    if (buf != NULL) {
        (*env)->GetByteArrayRegion(env, arr, 0, *len, (jbyte *) buf);
    }
    return buf;
}

/* Lowercase hex MD5 of data into hex (33 bytes with the terminator). */
static int md5_hex(const unsigned char *data, int len, char *hex)
{
    unsigned char md[EVP_MAX_MD_SIZE];
    unsigned int mdlen = 0;
    unsigned int i;

    if (!EVP_Digest(data, (size_t) len, md, &mdlen, EVP_md5(), NULL)) {
        return 0;
    }
    for (i = 0; i < mdlen; i++) {
        static const char digits[] = "0123456789abcdef";
        hex[2 * i] = digits[md[i] >> 4];
        hex[2 * i + 1] = digits[md[i] & 15];
    }
    hex[2 * mdlen] = '\0';
    return 1;
}

/* MD5 hex of a Java string's UTF-8 bytes into hex; 0 on failure. */
static int jstring_md5_hex(JNIEnv *env, jstring s, char *hex)
{
    int len = 0;
    int ok;
    unsigned char *buf = utf8_bytes(env, s, &len);

    if (buf == NULL) {
        return 0;
    }
    ok = md5_hex(buf, len, hex);
    free(buf);
    return ok;
}

/* EncryptUtil.nativeEncrypt(String): the sign, 32 lowercase hex chars. */
JNIEXPORT jstring JNICALL Java_com_garnetix_utils_EncryptUtil_nativeEncrypt
  (JNIEnv *env, jclass cls, jstring param)
{
    char hex[2 * EVP_MAX_MD_SIZE + 1];

    if (!jstring_md5_hex(env, param, hex)) {
        return NULL;
    }
    return (*env)->NewStringUTF(env, hex);
}

/* EncryptUtil.encryptVertify(String): the key string, the first 16 hex chars of the MD5. */
JNIEXPORT jstring JNICALL Java_com_garnetix_utils_EncryptUtil_encryptVertify
  (JNIEnv *env, jclass cls, jstring param)
{
    char hex[2 * EVP_MAX_MD_SIZE + 1];

    if (!jstring_md5_hex(env, param, hex)) {
        return NULL;
    }
    hex[16] = '\0';
    return (*env)->NewStringUTF(env, hex);
}

/* EncryptUtil.nativeAES(String): AES-128-CBC/PKCS#7 of the UTF-8 bytes, or null on failure. */
JNIEXPORT jbyteArray JNICALL Java_com_garnetix_utils_EncryptUtil_nativeAES
  (JNIEnv *env, jclass cls, jstring param)
{
    char key[2 * EVP_MAX_MD_SIZE + 1];
    unsigned char *in, *out;
    int inlen = 0, outlen = 0, finlen = 0;
    EVP_CIPHER_CTX *ctx;
    jbyteArray result = NULL;

    if (!md5_hex((const unsigned char *) AES_KEY_SEED, (int) strlen(AES_KEY_SEED), key)) {
        return NULL;
    }
    in = utf8_bytes(env, param, &inlen);
    if (in == NULL) {
        return NULL;
    }
    out = malloc(inlen + 16);
    ctx = EVP_CIPHER_CTX_new();
    if (out != NULL && ctx != NULL
            && EVP_EncryptInit_ex(ctx, EVP_aes_128_cbc(), NULL,
                                  (const unsigned char *) key, (const unsigned char *) AES_IV)
            && EVP_EncryptUpdate(ctx, out, &outlen, in, inlen)
            && EVP_EncryptFinal_ex(ctx, out + outlen, &finlen)) {
        result = (*env)->NewByteArray(env, outlen + finlen);
        if (result != NULL) {
            (*env)->SetByteArrayRegion(env, result, 0, outlen + finlen, (const jbyte *) out);
        }
    }
    EVP_CIPHER_CTX_free(ctx);
    free(out);
    free(in);
    return result;
}
