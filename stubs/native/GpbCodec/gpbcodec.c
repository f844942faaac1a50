/*
 * Stand-in for the native library "GpbCodec" (com.cydalin.core.gpb.jni): encodes and decodes the public
 * fields of the Pb* message classes in the protobuf wire format (varints for int/long/boolean,
 * length-delimited strings, bytes and nested messages, one entry per element for the arrays).
 * The field numbers are this stand-in's own, fixed in the tables below: each field's number is its place
 * in its table. Decoding leaves a field the body does not hold as the object holds it, gives an absent
 * array as an empty one, skips unknown fields, and throws ProtobufException (PbDefines codes) on a bad body.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>

#define PKG "com/cydalin/core/gpb/jni/"
#define ERR_UNKNOWN (-30000)
#define ERR_PB_MALLOC (-29998)
#define ERR_PB_INVALID_PARAMETERS (-29996)
#define ERR_PB_SERIALIZE (-29995)
#define ERR_PB_PARSE (-29994)

enum kind { K_INT, K_LONG, K_BOOL, K_STRING, K_BYTES, K_STRINGS, K_MSG, K_MSGS };

typedef struct Msg Msg;
typedef struct {
    const char *name;
    enum kind kind;
    const Msg *msg; /* K_MSG, K_MSGS: the nested message */
} Field;
struct Msg {
    const char *cls; /* class name for JNI */
    const Field *fields; /* field number = index + 1 */
    int count;
};

#define N(a) (int) (sizeof(a) / sizeof(a[0]))
#define MSG(C, ...) static const Field C##_f[] = {__VA_ARGS__}; static const Msg C##_m = {PKG #C, C##_f, N(C##_f)};
#define I(n) {#n, K_INT, 0}
#define L(n) {#n, K_LONG, 0}
#define Z(n) {#n, K_BOOL, 0}
#define S(n) {#n, K_STRING, 0}
#define B(n) {#n, K_BYTES, 0}

/* the field numbers: one table per class, in the order of the class's fields */
MSG(PbAsyncMessageHeader, L(id), I(type), S(service_name), S(from), I(from_type), S(to), I(to_type), Z(offline),
    S(session_id), I(content_type), S(gpb_type), S(version), S(response_code))
MSG(PbAsyncMessage, {"header", K_MSG, &PbAsyncMessageHeader_m}, B(body))
MSG(PbAsyncResponseBody, I(status), S(msg), B(result), I(detail_errcode), S(gpb_type), I(content_type))
MSG(PbDeliverMessage, S(user_id), S(device_id), Z(is_offline), B(message), L(session_id), S(full_id))
MSG(PbDeliverMessageReply, I(status), L(session_id), S(user_id), S(device_id), Z(is_offline), B(message), S(full_id))
MSG(PbDeviceStatus, S(device_id), I(device_status))
MSG(PbHeartbeat, L(session_id), S(user_id))
MSG(PbHeartbeatReply, I(status), L(session_id))
MSG(PbKickOffApp, L(session_id), S(user_id), I(kick_flag), S(full_id))
MSG(PbLoginNotify, S(user_id), L(session_id), S(login_resource), S(full_id))
MSG(PbLogout, L(session_id), S(user_id))
MSG(PbLogoutReply, L(session_id), I(status))
MSG(PbNotifyDeviceOnline, L(session_id), S(user_id), S(device_id), S(full_id), I(device_status))
MSG(PbNotifyDeviceOnlineAck, L(session_id))
MSG(PbOfflineMessageItem, L(message_time), S(message_name), B(gpb_message))
MSG(PbOfflineMessageReply, L(session_id), I(status), I(current_count), L(current_first_time), L(current_last_time),
    I(rest_count), L(rest_first_time), L(rest_last_time), S(name_count_info),
    {"offline_messages", K_MSGS, &PbOfflineMessageItem_m})
MSG(PbOfflineMessageReq, L(session_id), S(user_id), I(batch_number), I(batch_count))
MSG(PbPushMessage, S(user_id), B(message), S(push_id), L(session_id), S(full_id), Z(offline), L(expire_time),
    I(platform), I(manufactruer))
MSG(PbPushMessageReply, L(session_id))
MSG(PbQueryDeviceStatus, L(session_id), S(user_id), S(full_id), {"device_list", K_STRINGS, 0})
MSG(PbQueryDeviceStatusReply, L(session_id), S(user_id), S(full_id), I(status),
    {"device_infos", K_MSGS, &PbDeviceStatus_m})
MSG(PbQueryLoginServ, S(user_id), S(login_label), I(factory_type), S(app_name), S(app_os_info), S(app_ver))
MSG(PbQueryLoginServReply, I(sever_ip), I(sever_port), S(service_domain), I(status_code))
MSG(PbServInit, L(session_id), S(user_name), I(net_type), I(factory_type), S(login_resource), S(app_name),
    S(app_os_info), S(app_ver))
MSG(PbServInitReply, L(session_id), I(status), S(pub_key), S(sign_rand))
MSG(PbServLogin, L(session_id), S(user_name), S(user_pwd), S(app_password), S(autolog_password), I(expired_time),
    S(access_token), S(app_user_id))
MSG(PbUserInfo, S(user_id), S(name), S(avatar), S(user_token), S(autolog_password), S(email), S(phone), S(md5_file))
MSG(PbServLoginReply, L(session_id), I(status), S(status_desc), S(user_info_json), {"user_info", K_MSG, &PbUserInfo_m},
    S(full_id))
MSG(PbValidSharePerm, L(session_id), S(user_id), S(full_id), S(expire_time), S(device_id), S(token))
MSG(PbValidSharePermReply, L(session_id), I(status), S(user_id), S(full_id), S(device_id))

static const char *signature(const Field *f, char *buf) {
    switch (f->kind) {
        case K_INT: return "I";
        case K_LONG: return "J";
        case K_BOOL: return "Z";
        case K_STRING: return "Ljava/lang/String;";
        case K_BYTES: return "[B";
        case K_STRINGS: return "[Ljava/lang/String;";
        case K_MSG: strcpy(buf, "L"); break;
        case K_MSGS: strcpy(buf, "[L"); break;
    }
    strcat(buf, f->msg->cls);
    strcat(buf, ";");
    return buf;
}

static jfieldID field_id(JNIEnv *env, jobject obj, const Field *f) {
    char buf[160];
    jclass c = (*env)->GetObjectClass(env, obj);
    jfieldID id = (*env)->GetFieldID(env, c, f->name, signature(f, buf));
    (*env)->DeleteLocalRef(env, c);
    return id;
}

static void throw_pb(JNIEnv *env, int code, const char *msg) {
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    jclass c = (*env)->FindClass(env, PKG "ProtobufException");
    if (c == NULL) return;
    jmethodID init = (*env)->GetMethodID(env, c, "<init>", "(ILjava/lang/String;)V");
    jstring text = (*env)->NewStringUTF(env, msg);
    jobject e = (*env)->NewObject(env, c, init, (jint) code, text);
    if (e != NULL) (*env)->Throw(env, (jthrowable) e);
}

/* StandardCharsets.UTF_8, a bootstrap class's object: one global reference serves every class loader */
static jobject utf8(JNIEnv *env) {
    static jobject charset;
    if (charset == NULL) {
        jclass c = (*env)->FindClass(env, "java/nio/charset/StandardCharsets");
        jfieldID f = (*env)->GetStaticFieldID(env, c, "UTF_8", "Ljava/nio/charset/Charset;");
        jobject local = (*env)->GetStaticObjectField(env, c, f);
        charset = (*env)->NewGlobalRef(env, local);
        (*env)->DeleteLocalRef(env, local);
        (*env)->DeleteLocalRef(env, c);
    }
    return charset;
}

/* ---------- encoding ---------- */

typedef struct {
    uint8_t *data;
    size_t len, cap;
} Buf;

static int put(Buf *b, const void *p, size_t n) {
    if (b->len + n > b->cap) {
        size_t cap = b->cap ? b->cap * 2 : 64;
        while (cap < b->len + n) cap *= 2;
        uint8_t *d = realloc(b->data, cap);
        if (d == NULL) return ERR_PB_MALLOC;
        b->data = d;
        b->cap = cap;
    }
    memcpy(b->data + b->len, p, n);
    b->len += n;
    return 0;
}

static int put_varint(Buf *b, uint64_t v) {
    uint8_t out[10];
    int n = 0;
    do {
        out[n] = (uint8_t) (v & 0x7f);
        v >>= 7;
        if (v) out[n] |= 0x80;
        n++;
    } while (v);
    return put(b, out, n);
}

static int put_tag(Buf *b, int number, int wire) {
    return put_varint(b, ((uint64_t) number << 3) | wire);
}

static int put_bytes(JNIEnv *env, Buf *b, int number, jbyteArray bytes) {
    jsize n = (*env)->GetArrayLength(env, bytes);
    int rc = put_tag(b, number, 2);
    if (!rc) rc = put_varint(b, (uint64_t) n);
    if (!rc && n > 0) {
        jbyte *p = (*env)->GetByteArrayElements(env, bytes, NULL);
        if (p == NULL) return ERR_PB_MALLOC;
        rc = put(b, p, n);
        (*env)->ReleaseByteArrayElements(env, bytes, p, JNI_ABORT);
    }
    return rc;
}

static int put_string(JNIEnv *env, Buf *b, int number, jstring s) {
    jclass c = (*env)->GetObjectClass(env, s);
    jmethodID m = (*env)->GetMethodID(env, c, "getBytes", "(Ljava/nio/charset/Charset;)[B");
    jbyteArray bytes = (jbyteArray) (*env)->CallObjectMethod(env, s, m, utf8(env));
    if (bytes == NULL) return ERR_PB_SERIALIZE;
    int rc = put_bytes(env, b, number, bytes);
    (*env)->DeleteLocalRef(env, bytes);
    (*env)->DeleteLocalRef(env, c);
    return rc;
}

static int encode(JNIEnv *env, jobject obj, const Msg *msg, Buf *b);

static int put_msg(JNIEnv *env, Buf *b, int number, jobject value, const Msg *msg) {
    Buf inner = {0};
    int rc = encode(env, value, msg, &inner);
    if (!rc) rc = put_tag(b, number, 2);
    if (!rc) rc = put_varint(b, inner.len);
    if (!rc) rc = put(b, inner.data, inner.len);
    free(inner.data);
    return rc;
}

static int encode(JNIEnv *env, jobject obj, const Msg *msg, Buf *b) {
    int rc = 0;
    for (int i = 0; i < msg->count && !rc; i++) {
        const Field *f = &msg->fields[i];
        int number = i + 1;
        jfieldID id = field_id(env, obj, f);
        if (id == NULL) return ERR_PB_SERIALIZE;
        jobject value = NULL;
        switch (f->kind) {
            case K_INT:
                rc = put_tag(b, number, 0);
                if (!rc) rc = put_varint(b, (uint64_t) (int64_t) (*env)->GetIntField(env, obj, id));
                break;
            case K_LONG:
                rc = put_tag(b, number, 0);
                if (!rc) rc = put_varint(b, (uint64_t) (*env)->GetLongField(env, obj, id));
                break;
            case K_BOOL:
                rc = put_tag(b, number, 0);
                if (!rc) rc = put_varint(b, (*env)->GetBooleanField(env, obj, id) ? 1 : 0);
                break;
            default:
                value = (*env)->GetObjectField(env, obj, id);
                if (value == NULL) break;
                if (f->kind == K_STRING) rc = put_string(env, b, number, (jstring) value);
                else if (f->kind == K_BYTES) rc = put_bytes(env, b, number, (jbyteArray) value);
                else if (f->kind == K_MSG) rc = put_msg(env, b, number, value, f->msg);
                else {
                    jsize n = (*env)->GetArrayLength(env, (jarray) value);
                    for (jsize k = 0; k < n && !rc; k++) {
                        jobject item = (*env)->GetObjectArrayElement(env, (jobjectArray) value, k);
                        if (item == NULL) continue;
                        rc = f->kind == K_STRINGS ? put_string(env, b, number, (jstring) item)
                                                  : put_msg(env, b, number, item, f->msg);
                        (*env)->DeleteLocalRef(env, item);
                    }
                }
                (*env)->DeleteLocalRef(env, value);
        }
        if (!rc && (*env)->ExceptionCheck(env)) rc = ERR_PB_SERIALIZE;
    }
    return rc;
}

static jbyteArray encode_entry(JNIEnv *env, jobject obj, const Msg *msg) {
    Buf b = {0};
    int rc = encode(env, obj, msg, &b);
    jbyteArray out = NULL;
    if (!rc) {
        out = (*env)->NewByteArray(env, (jsize) b.len);
        if (out != NULL) (*env)->SetByteArrayRegion(env, out, 0, (jsize) b.len, (const jbyte *) b.data);
        else rc = ERR_PB_MALLOC;
    }
    free(b.data);
    if (rc) throw_pb(env, rc, "encode failed");
    return out;
}

/* ---------- decoding ---------- */

typedef struct {
    const uint8_t *p, *end;
} Reader;

static int get_varint(Reader *r, uint64_t *v) {
    *v = 0;
    for (int shift = 0; shift < 64; shift += 7) {
        if (r->p >= r->end) return ERR_PB_PARSE;
        uint8_t c = *r->p++;
        *v |= (uint64_t) (c & 0x7f) << shift;
        if (!(c & 0x80)) return 0;
    }
    return ERR_PB_PARSE;
}

/* reads one field: its number, wire type, varint value or length-delimited span; skips fixed32/64 */
static int next_field(Reader *r, int *number, int *wire, uint64_t *value, const uint8_t **span, size_t *len) {
    uint64_t tag;
    int rc = get_varint(r, &tag);
    if (rc) return rc;
    *number = (int) (tag >> 3);
    *wire = (int) (tag & 7);
    if (*number <= 0) return ERR_PB_PARSE;
    switch (*wire) {
        case 0: return get_varint(r, value);
        case 1:
        case 5: {
            size_t n = *wire == 1 ? 8 : 4;
            if ((size_t) (r->end - r->p) < n) return ERR_PB_PARSE;
            r->p += n;
            return 0;
        }
        case 2:
            rc = get_varint(r, value);
            if (rc) return rc;
            if (*value > (uint64_t) (r->end - r->p)) return ERR_PB_PARSE;
            *span = r->p;
            *len = (size_t) *value;
            r->p += *len;
            return 0;
        default: return ERR_PB_PARSE;
    }
}

static jbyteArray new_bytes(JNIEnv *env, const uint8_t *p, size_t n) {
    jbyteArray a = (*env)->NewByteArray(env, (jsize) n);
    if (a != NULL) (*env)->SetByteArrayRegion(env, a, 0, (jsize) n, (const jbyte *) p);
    return a;
}

static jstring new_string(JNIEnv *env, const uint8_t *p, size_t n) {
    jbyteArray bytes = new_bytes(env, p, n);
    if (bytes == NULL) return NULL;
    jclass c = (*env)->FindClass(env, "java/lang/String");
    jmethodID init = (*env)->GetMethodID(env, c, "<init>", "([BLjava/nio/charset/Charset;)V");
    jstring s = (jstring) (*env)->NewObject(env, c, init, bytes, utf8(env));
    (*env)->DeleteLocalRef(env, bytes);
    (*env)->DeleteLocalRef(env, c);
    return s;
}

static jobject new_msg(JNIEnv *env, const Msg *msg) {
    jclass c = (*env)->FindClass(env, msg->cls);
    if (c == NULL) return NULL;
    jmethodID init = (*env)->GetMethodID(env, c, "<init>", "()V");
    jobject o = init ? (*env)->NewObject(env, c, init) : NULL;
    (*env)->DeleteLocalRef(env, c);
    return o;
}

static int decode(JNIEnv *env, jobject obj, const Msg *msg, const uint8_t *data, size_t length);

/* the element decoded from a length-delimited span: a string or a nested message */
static jobject element(JNIEnv *env, const Field *f, const uint8_t *span, size_t len, jobject into, int *rc) {
    if (f->kind == K_STRING || f->kind == K_STRINGS) return new_string(env, span, len);
    if (f->kind == K_BYTES) return new_bytes(env, span, len);
    jobject o = into != NULL ? into : new_msg(env, f->msg);
    if (o == NULL) {
        *rc = ERR_PB_MALLOC;
        return NULL;
    }
    *rc = decode(env, o, f->msg, span, len);
    return o;
}

static int decode(JNIEnv *env, jobject obj, const Msg *msg, const uint8_t *data, size_t length) {
    int counts[32] = {0};
    jobjectArray arrays[32] = {0};
    int rc = 0, number, wire;
    uint64_t value;
    const uint8_t *span = NULL;
    size_t len = 0;

    /* first pass: checks the body, sets single fields, counts the elements of the arrays */
    Reader r = {data, data + length};
    while (r.p < r.end) {
        rc = next_field(&r, &number, &wire, &value, &span, &len);
        if (rc) return rc;
        if (number > msg->count) continue;
        const Field *f = &msg->fields[number - 1];
        int varint = f->kind == K_INT || f->kind == K_LONG || f->kind == K_BOOL;
        if (wire != (varint ? 0 : 2)) return ERR_PB_PARSE;
        if (f->kind == K_STRINGS || f->kind == K_MSGS) {
            counts[number - 1]++;
            continue;
        }
        jfieldID id = field_id(env, obj, f);
        if (id == NULL) return ERR_PB_PARSE;
        if (f->kind == K_INT) (*env)->SetIntField(env, obj, id, (jint) value);
        else if (f->kind == K_LONG) (*env)->SetLongField(env, obj, id, (jlong) value);
        else if (f->kind == K_BOOL) (*env)->SetBooleanField(env, obj, id, value != 0);
        else {
            jobject held = f->kind == K_MSG ? (*env)->GetObjectField(env, obj, id) : NULL;
            jobject v = element(env, f, span, len, held, &rc);
            if (rc) return rc;
            if (v == NULL) return ERR_PB_MALLOC;
            (*env)->SetObjectField(env, obj, id, v);
            (*env)->DeleteLocalRef(env, v);
        }
        if ((*env)->ExceptionCheck(env)) return ERR_PB_PARSE;
    }

    /* the arrays, each as long as its count (empty when absent) */
    for (int i = 0; i < msg->count && i < 32; i++) {
        const Field *f = &msg->fields[i];
        if (f->kind != K_STRINGS && f->kind != K_MSGS) continue;
        jclass c = (*env)->FindClass(env, f->kind == K_STRINGS ? "java/lang/String" : f->msg->cls);
        if (c == NULL) return ERR_PB_PARSE;
        arrays[i] = (*env)->NewObjectArray(env, counts[i], c, NULL);
        (*env)->DeleteLocalRef(env, c);
        if (arrays[i] == NULL) return ERR_PB_MALLOC;
        (*env)->SetObjectField(env, obj, field_id(env, obj, f), arrays[i]);
        counts[i] = 0;
    }

    /* second pass: the elements of the arrays */
    r.p = data;
    while (r.p < r.end) {
        next_field(&r, &number, &wire, &value, &span, &len);
        if (number > msg->count || arrays[number - 1] == NULL) continue;
        jobject v = element(env, &msg->fields[number - 1], span, len, NULL, &rc);
        if (rc) return rc;
        if (v == NULL) return ERR_PB_MALLOC;
        (*env)->SetObjectArrayElement(env, arrays[number - 1], counts[number - 1]++, v);
        (*env)->DeleteLocalRef(env, v);
    }
    return (*env)->ExceptionCheck(env) ? ERR_PB_PARSE : 0;
}

static void decode_entry(JNIEnv *env, jobject obj, const Msg *msg, jbyteArray data, jint offset, jint length) {
    if (data == NULL || offset < 0 || length < 0 || (*env)->GetArrayLength(env, data) - offset < length) {
        throw_pb(env, ERR_PB_INVALID_PARAMETERS, "bad data, offset or length");
        return;
    }
    jbyte *p = (*env)->GetByteArrayElements(env, data, NULL);
    if (p == NULL) {
        throw_pb(env, ERR_PB_MALLOC, "no memory");
        return;
    }
    int rc = decode(env, obj, msg, (const uint8_t *) p + offset, (size_t) length);
    (*env)->ReleaseByteArrayElements(env, data, p, JNI_ABORT);
    if (rc) throw_pb(env, rc, "bad protobuf body");
}

/* ---------- the natives of each class ---------- */

#define INIT(C) \
    JNIEXPORT jint JNICALL Java_com_cydalin_core_gpb_jni_##C##_nativeInit(JNIEnv *env, jclass c) { return 0; }
#define NATIVES(C) INIT(C) \
    JNIEXPORT void JNICALL Java_com_cydalin_core_gpb_jni_##C##_decodeProtobuf(JNIEnv *env, jobject self, \
            jbyteArray data, jint offset, jint length) { decode_entry(env, self, &C##_m, data, offset, length); } \
    JNIEXPORT jbyteArray JNICALL Java_com_cydalin_core_gpb_jni_##C##_encodeProtobuf(JNIEnv *env, jobject self) { \
        return encode_entry(env, self, &C##_m); }

INIT(PbAsyncMessageHeader)
INIT(PbDeviceStatus)
INIT(PbOfflineMessageItem)
INIT(PbUserInfo)
NATIVES(PbAsyncMessage)
NATIVES(PbAsyncResponseBody)
NATIVES(PbDeliverMessage)
NATIVES(PbDeliverMessageReply)
NATIVES(PbHeartbeat)
NATIVES(PbHeartbeatReply)
NATIVES(PbKickOffApp)
NATIVES(PbLoginNotify)
NATIVES(PbLogout)
NATIVES(PbLogoutReply)
NATIVES(PbNotifyDeviceOnline)
NATIVES(PbNotifyDeviceOnlineAck)
NATIVES(PbOfflineMessageReply)
NATIVES(PbOfflineMessageReq)
NATIVES(PbPushMessage)
NATIVES(PbPushMessageReply)
NATIVES(PbQueryDeviceStatus)
NATIVES(PbQueryDeviceStatusReply)
NATIVES(PbQueryLoginServ)
NATIVES(PbQueryLoginServReply)
NATIVES(PbServInit)
NATIVES(PbServInitReply)
NATIVES(PbServLogin)
NATIVES(PbServLoginReply)
NATIVES(PbValidSharePerm)
NATIVES(PbValidSharePermReply)
