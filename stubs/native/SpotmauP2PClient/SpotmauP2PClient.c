/*
 * Stand-in for the native P2P client "SpotmauP2PClient" (com.cydalin.core.p2p.jni.P2PClientJni).
 * The real library reaches a camera by its uid through the maker's P2P servers; here each session's two
 * channels (1: control, 2: media) are TCP connections to a camera stand-in, at the address that the
 * Java system property "spotmau.p2p.relay" ("host:port") sets. Each connection opens with the uid
 * (64 bytes, zero-padded) and the channel number; the camera answers one byte, 1 when it is that camera.
 * A read that times out gives 0 bytes; a closed session or connection gives a negative code.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <errno.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define SESSIONS 64
#define ERROR_NOT_REACHED (-1)
#define ERROR_INVALID_SESSION (-11)
#define ERROR_REMOTE_CLOSED (-12)

struct session {
    int id;
    int closed;
    int fd[3];
};

static struct session sessions[SESSIONS];
static int next_id = 1;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static int relay_address(JNIEnv *env, struct sockaddr_in *addr) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, "spotmau.p2p.relay"));
    if (!value) {
        return -1;
    }
    char host[64];
    int port = 0;
    const char *text = (*env)->GetStringUTFChars(env, value, NULL);
    int parsed = sscanf(text, "%63[^:]:%d", host, &port);
    (*env)->ReleaseStringUTFChars(env, value, text);
    memset(addr, 0, sizeof(*addr));
    addr->sin_family = AF_INET;
    addr->sin_port = htons(port);
    return parsed == 2 && inet_pton(AF_INET, host, &addr->sin_addr) == 1 ? 0 : -1;
}

static int open_channel(struct sockaddr_in *addr, const char *uid, int channel, int timeout) {
    int fd = socket(AF_INET, SOCK_STREAM, 0);
    char hello[65] = {0};
    unsigned char answer = 0;
    int one = 1;
    struct pollfd p = {fd, POLLIN, 0};
    strncpy(hello, uid, 63);
    hello[64] = (char) channel;
    setsockopt(fd, IPPROTO_TCP, TCP_NODELAY, &one, sizeof(one));
    if (fd < 0 || connect(fd, (struct sockaddr *) addr, sizeof(*addr)) < 0
        || send(fd, hello, sizeof(hello), MSG_NOSIGNAL) != sizeof(hello)
        || poll(&p, 1, timeout) != 1 || recv(fd, &answer, 1, 0) != 1 || answer != 1) {
        if (fd >= 0) {
            close(fd);
        }
        return -1;
    }
    return fd;
}

static struct session *find(int id) {
    struct session *s = &sessions[id % SESSIONS];
    return id > 0 && s->id == id && !s->closed ? s : NULL;
}

JNIEXPORT jlong JNICALL Java_com_cydalin_core_p2p_jni_P2PClientJni_nativeCreateClient(JNIEnv *env, jobject self) {
    return 1;
}

JNIEXPORT jint JNICALL Java_com_cydalin_core_p2p_jni_P2PClientJni_nativeStart(JNIEnv *env, jobject self, jint port) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cydalin_core_p2p_jni_P2PClientJni_nativeStop(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_cydalin_core_p2p_jni_P2PClientJni_nativeSetLogLevel(JNIEnv *env, jclass cls, jint level) {
}

JNIEXPORT void JNICALL Java_com_cydalin_core_p2p_jni_P2PClientJni_nativeSetLogFileName(JNIEnv *env, jclass cls, jstring name) {
}

JNIEXPORT jint JNICALL Java_com_cydalin_core_p2p_jni_P2PClientJni_nativeConnect(JNIEnv *env, jobject self, jlong handle,
                                                                                jstring uid, jint timeout, jboolean option) {
    struct sockaddr_in addr;
    if (!uid || relay_address(env, &addr) < 0) {
        return ERROR_NOT_REACHED;
    }
    const char *text = (*env)->GetStringUTFChars(env, uid, NULL);
    int control = open_channel(&addr, text, 1, timeout);
    int media = control < 0 ? -1 : open_channel(&addr, text, 2, timeout);
    (*env)->ReleaseStringUTFChars(env, uid, text);
    if (media < 0) {
        if (control >= 0) {
            close(control);
        }
        return ERROR_NOT_REACHED;
    }
    pthread_mutex_lock(&lock);
    int id = next_id++;
    struct session *s = &sessions[id % SESSIONS];
    if (s->id > 0) {
        close(s->fd[1]);
        close(s->fd[2]);
    }
    s->id = id;
    s->closed = 0;
    s->fd[1] = control;
    s->fd[2] = media;
    pthread_mutex_unlock(&lock);
    return id;
}

static int channel_fd(int id, jbyte channel) {
    pthread_mutex_lock(&lock);
    struct session *s = find(id);
    int fd = s && (channel == 1 || channel == 2) ? s->fd[(int) channel] : -1;
    pthread_mutex_unlock(&lock);
    return fd;
}

JNIEXPORT jint JNICALL Java_com_cydalin_core_p2p_jni_P2PClientJni_nativeReadChannelData(JNIEnv *env, jobject self, jlong handle,
                                                                                        jint id, jbyte channel, jbyteArray buffer,
                                                                                        jintArray length, jint timeout) {
    int fd = channel_fd(id, channel);
    jint wanted = 0;
    (*env)->GetIntArrayRegion(env, length, 0, 1, &wanted);
    if (fd < 0) {
        return ERROR_INVALID_SESSION;
    }
    if (wanted > (*env)->GetArrayLength(env, buffer)) {
        wanted = (*env)->GetArrayLength(env, buffer);
    }
    struct pollfd p = {fd, POLLIN, 0};
    int ready = poll(&p, 1, timeout);
    jint got = 0;
    if (ready > 0) {
        char *data = malloc(wanted > 0 ? wanted : 1);
        got = recv(fd, data, wanted, 0);
        if (got > 0) {
            (*env)->SetByteArrayRegion(env, buffer, 0, got, (jbyte *) data);
        }
        free(data);
        if (got <= 0) {
            return find(id) ? ERROR_REMOTE_CLOSED : ERROR_INVALID_SESSION;
        }
    } else if (ready < 0 && errno != EINTR) {
        return ERROR_REMOTE_CLOSED;
    }
    (*env)->SetIntArrayRegion(env, length, 0, 1, &got);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cydalin_core_p2p_jni_P2PClientJni_nativeWriteChannelData(JNIEnv *env, jobject self, jlong handle,
                                                                                         jint id, jbyte channel, jbyteArray buffer,
                                                                                         jintArray length, jint timeout) {
    int fd = channel_fd(id, channel);
    jint size = 0;
    (*env)->GetIntArrayRegion(env, length, 0, 1, &size);
    if (fd < 0) {
        return ERROR_INVALID_SESSION;
    }
    if (size < 0 || size > (*env)->GetArrayLength(env, buffer)) {
        return -1;
    }
    jbyte *data = (*env)->GetByteArrayElements(env, buffer, NULL);
    int sent = 0;
    while (sent < size) {
        int n = send(fd, data + sent, size - sent, MSG_NOSIGNAL);
        if (n <= 0) {
            break;
        }
        sent += n;
    }
    (*env)->ReleaseByteArrayElements(env, buffer, data, JNI_ABORT);
    if (sent < size) {
        return ERROR_REMOTE_CLOSED;
    }
    (*env)->SetIntArrayRegion(env, length, 0, 1, &sent);
    return 0;
}

/* Both channels run straight over the camera's own connection: reported as a direct P2P link (state 2). */
JNIEXPORT jint JNICALL Java_com_cydalin_core_p2p_jni_P2PClientJni_nativeCheckConn(JNIEnv *env, jobject self, jlong handle,
                                                                                  jint id, jintArray relay, jintArray p2p) {
    jint direct = 2, none = 0;
    if (channel_fd(id, 1) < 0) {
        return ERROR_INVALID_SESSION;
    }
    (*env)->SetIntArrayRegion(env, relay, 0, 1, &none);
    (*env)->SetIntArrayRegion(env, p2p, 0, 1, &direct);
    return 0;
}

/* Shuts both connections so blocked readers return; the descriptors are closed when the slot is next used. */
JNIEXPORT jint JNICALL Java_com_cydalin_core_p2p_jni_P2PClientJni_nativeClose(JNIEnv *env, jobject self, jlong handle, jint id) {
    pthread_mutex_lock(&lock);
    struct session *s = find(id);
    if (s) {
        s->closed = 1;
        shutdown(s->fd[1], SHUT_RDWR);
        shutdown(s->fd[2], SHUT_RDWR);
    }
    pthread_mutex_unlock(&lock);
    return s ? 0 : ERROR_INVALID_SESSION;
}
