/*
 * Stand-in for the native library "staV1" (com.cydalin.core.sta.jni.StaV1), which encrypts the payloads
 * the app exchanges with its devices under a key known at run time: a device's LAN token, a Bluetooth
 * lock's password or dsk, a camera's stream key. The cipher is this stand-in's own choice: AES-256-GCM
 * (OpenSSL) under SHA-256 of the key bytes, output = 12-byte random nonce | ciphertext | 16-byte tag.
 * A wrong key or a corrupt input fails the tag and gives null. nativeUnpackType gives null for every
 * number: those are keys the app hides, and none is put in their place. nativeInit needs nothing.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/evp.h>
#include <openssl/rand.h>
#include <openssl/sha.h>

#define NONCE 12
#define TAG 16

/* Encrypts (enc=1) or decrypts (enc=0) in into a new byte array; NULL on any failure. */
static jbyteArray aesGcm(JNIEnv *env, const unsigned char *in, int len, jbyteArray key, int enc) {
    if (key == NULL || in == NULL || (!enc && len < NONCE + TAG)) return NULL;
    unsigned char k[SHA256_DIGEST_LENGTH];
    jsize klen = (*env)->GetArrayLength(env, key);
    jbyte *kb = (*env)->GetByteArrayElements(env, key, NULL);
    SHA256((unsigned char *) kb, klen, k);
    (*env)->ReleaseByteArrayElements(env, key, kb, JNI_ABORT);

    int outLen = enc ? len + NONCE + TAG : len - NONCE - TAG;
    unsigned char *out = malloc(outLen + NONCE + TAG + 1);
    const unsigned char *nonce = enc ? out : in;
    const unsigned char *body = enc ? in : in + NONCE;
    unsigned char *dst = enc ? out + NONCE : out;
    int bodyLen = enc ? len : outLen, n = 0, ok = 1;
    if (enc) ok = RAND_bytes(out, NONCE) == 1;
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    ok = ok && EVP_CipherInit_ex(ctx, EVP_aes_256_gcm(), NULL, k, nonce, enc) == 1;
    ok = ok && EVP_CipherUpdate(ctx, dst, &n, body, bodyLen) == 1;
    if (ok && !enc) ok = EVP_CIPHER_CTX_ctrl(ctx, EVP_CTRL_GCM_SET_TAG, TAG, (void *) (in + len - TAG)) == 1;
    ok = ok && EVP_CipherFinal_ex(ctx, dst + n, &n) == 1;
    if (ok && enc) ok = EVP_CIPHER_CTX_ctrl(ctx, EVP_CTRL_GCM_GET_TAG, TAG, out + NONCE + len) == 1;
    EVP_CIPHER_CTX_free(ctx);
    jbyteArray result = NULL;
    if (ok) {
        result = (*env)->NewByteArray(env, outLen);
        if (result != NULL) (*env)->SetByteArrayRegion(env, result, 0, outLen, (jbyte *) out);
    }
    free(out);
    return result;
}

static jbyteArray cryptArray(JNIEnv *env, jbyteArray data, jbyteArray key, int enc) {
    if (data == NULL) return NULL;
    jsize len = (*env)->GetArrayLength(env, data);
    jbyte *in = (*env)->GetByteArrayElements(env, data, NULL);
    jbyteArray result = aesGcm(env, (unsigned char *) in, len, key, enc);
    (*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
    return result;
}

JNIEXPORT void JNICALL Java_com_cydalin_core_sta_jni_StaV1_nativeInit(JNIEnv *env, jclass cls, jobject context) {
}

JNIEXPORT jbyteArray JNICALL Java_com_cydalin_core_sta_jni_StaV1_nativePack(JNIEnv *env, jclass cls,
                                                                            jbyteArray data, jbyteArray key) {
    return cryptArray(env, data, key, 1);
}

JNIEXPORT jbyteArray JNICALL Java_com_cydalin_core_sta_jni_StaV1_nativePackCharacters(JNIEnv *env, jclass cls,
                                                                                      jstring data, jbyteArray key) {
    if (data == NULL) return NULL;
    /* the text's UTF-8 bytes, as String.getBytes("UTF-8") gives them */
    jclass string = (*env)->GetObjectClass(env, data);
    jmethodID getBytes = (*env)->GetMethodID(env, string, "getBytes", "(Ljava/lang/String;)[B");
    jbyteArray bytes = (jbyteArray) (*env)->CallObjectMethod(env, data, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
    if ((*env)->ExceptionCheck(env)) return NULL;
    return cryptArray(env, bytes, key, 1);
}

JNIEXPORT jbyteArray JNICALL Java_com_cydalin_core_sta_jni_StaV1_nativeUnpack(JNIEnv *env, jclass cls,
                                                                              jbyteArray data, jbyteArray key) {
    return cryptArray(env, data, key, 0);
}

JNIEXPORT jstring JNICALL Java_com_cydalin_core_sta_jni_StaV1_nativeUnpackToCharacters(JNIEnv *env, jclass cls,
                                                                                      jbyteArray data, jbyteArray key) {
    jbyteArray plain = cryptArray(env, data, key, 0);
    if (plain == NULL) return NULL;
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID init = (*env)->GetMethodID(env, string, "<init>", "([BLjava/lang/String;)V");
    return (jstring) (*env)->NewObject(env, string, init, plain, (*env)->NewStringUTF(env, "UTF-8"));
}

JNIEXPORT jstring JNICALL Java_com_cydalin_core_sta_jni_StaV1_nativeUnpackType(JNIEnv *env, jclass cls, jint type) {
    return NULL;
}
