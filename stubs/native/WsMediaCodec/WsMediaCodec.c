/*
 * Stand-in for the native media library "WsMediaCodec" (com.cydalin.core.av.jni: FFmpegLibrary, AVFrame,
 * H264Decoder, AudioDecoder, AudioEncoder). It hands the work on to Debian's FFmpeg libraries: H.264 is
 * decoded by libavcodec into the AVFrame's YUV planes or into an RGB 565 buffer (libswscale), AAC is decoded
 * to 16-bit PCM and 16-bit PCM is encoded to AAC frames with ADTS headers. The first array of each decode
 * and encode call is the output and the second the input, as the app's callers pass them.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>
#include <libavcodec/avcodec.h>
#include <libavutil/imgutils.h>
#include <libswscale/swscale.h>

static pthread_mutex_t video_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_mutex_t audio_lock = PTHREAD_MUTEX_INITIALIZER;
static AVCodecContext *video_ctx;
static AVCodecContext *aac_dec;
static AVCodecContext *aac_enc;
static int16_t enc_fifo[8192];
static int enc_fifo_len;
static jmethodID set_yuv, set_frame_size, set_pixel_format, set_picture_type;

JNIEXPORT void JNICALL Java_com_cydalin_core_av_jni_FFmpegLibrary_nativeInitLib(JNIEnv *env, jclass cls) {
}

JNIEXPORT jint JNICALL Java_com_cydalin_core_av_jni_AVFrame_nativeInit(JNIEnv *env, jclass cls) {
    set_yuv = (*env)->GetMethodID(env, cls, "setYUV", "([BI[BI[BI)V");
    set_frame_size = (*env)->GetMethodID(env, cls, "setFrameSize", "(II)V");
    set_pixel_format = (*env)->GetMethodID(env, cls, "setPixelFormat", "(I)V");
    set_picture_type = (*env)->GetMethodID(env, cls, "setPictureType", "(I)V");
    return set_yuv && set_frame_size && set_pixel_format && set_picture_type ? 0 : -1;
}

static AVCodecContext *open_codec(enum AVCodecID id, int encoder) {
    const AVCodec *codec = encoder ? avcodec_find_encoder(id) : avcodec_find_decoder(id);
    AVCodecContext *ctx = codec ? avcodec_alloc_context3(codec) : NULL;
    if (!ctx) {
        return NULL;
    }
    if (encoder) {
        ctx->sample_fmt = AV_SAMPLE_FMT_FLTP;
        ctx->sample_rate = 8000;
        ctx->bit_rate = 16000;
        av_channel_layout_default(&ctx->ch_layout, 1);
    } else {
        ctx->flags |= AV_CODEC_FLAG_LOW_DELAY;
        ctx->thread_count = 1;
    }
    if (avcodec_open2(ctx, codec, NULL) < 0) {
        avcodec_free_context(&ctx);
    }
    return ctx;
}

JNIEXPORT jint JNICALL Java_com_cydalin_core_av_jni_H264Decoder_nativeInitCodec(JNIEnv *env, jclass cls,
                                                                                jint width, jint height, jint format) {
    pthread_mutex_lock(&video_lock);
    if (!video_ctx) {
        video_ctx = open_codec(AV_CODEC_ID_H264, 0);
    }
    pthread_mutex_unlock(&video_lock);
    return video_ctx ? 0 : -1;
}

JNIEXPORT void JNICALL Java_com_cydalin_core_av_jni_H264Decoder_nativeUninitCodec(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&video_lock);
    avcodec_free_context(&video_ctx);
    pthread_mutex_unlock(&video_lock);
}

/* Decodes one access unit; returns the bytes taken with a picture in frame, 0 without one, or an error. */
static int decode_video(JNIEnv *env, jbyteArray input, jint size, AVFrame *frame) {
    if (!video_ctx || !input || size <= 0 || size > (*env)->GetArrayLength(env, input)) {
        return -1;
    }
    AVPacket *packet = av_packet_alloc();
    int ret = av_new_packet(packet, size);
    if (ret == 0) {
        (*env)->GetByteArrayRegion(env, input, 0, size, (jbyte *) packet->data);
        ret = avcodec_send_packet(video_ctx, packet);
    }
    av_packet_free(&packet);
    if (ret < 0) {
        return ret;
    }
    ret = avcodec_receive_frame(video_ctx, frame);
    if (ret == AVERROR(EAGAIN)) {
        return 0;
    }
    return ret < 0 ? ret : size;
}

static int picture_type(AVFrame *frame) {
    return frame->pict_type == AV_PICTURE_TYPE_I ? 1 : (frame->pict_type == AV_PICTURE_TYPE_P ? 2 : 3);
}

JNIEXPORT jint JNICALL Java_com_cydalin_core_av_jni_H264Decoder_nativeDecodeH264(JNIEnv *env, jclass cls,
                                                                                 jbyteArray rgb, jbyteArray input, jint size,
                                                                                 jintArray info) {
    int values[5] = {0, 0, 0, 0, 0};
    AVFrame *frame = av_frame_alloc();
    pthread_mutex_lock(&video_lock);
    int ret = decode_video(env, input, size, frame);
    if (ret > 0) {
        int w = frame->width, h = frame->height;
        if (w * h * 2 > (*env)->GetArrayLength(env, rgb)) {
            ret = -1;
        } else {
            uint8_t *out = malloc(w * h * 2);
            uint8_t *dst[4] = {out, NULL, NULL, NULL};
            int dst_stride[4] = {w * 2, 0, 0, 0};
            struct SwsContext *sws = sws_getContext(w, h, frame->format, w, h, AV_PIX_FMT_RGB565LE, SWS_POINT, NULL, NULL, NULL);
            sws_scale(sws, (const uint8_t *const *) frame->data, frame->linesize, 0, h, dst, dst_stride);
            sws_freeContext(sws);
            (*env)->SetByteArrayRegion(env, rgb, 0, w * h * 2, (jbyte *) out);
            free(out);
            values[0] = 1;
            values[1] = w * h * 2;
            values[2] = w;
            values[3] = h;
            values[4] = picture_type(frame);
        }
    }
    pthread_mutex_unlock(&video_lock);
    av_frame_free(&frame);
    (*env)->SetIntArrayRegion(env, info, 0, 5, values);
    return ret < 0 ? ret : size;
}

static jbyteArray plane(JNIEnv *env, const uint8_t *data, int stride, int width, int height) {
    jbyteArray array = (*env)->NewByteArray(env, width * height);
    for (int row = 0; row < height; row++) {
        (*env)->SetByteArrayRegion(env, array, row * width, width, (const jbyte *) (data + row * stride));
    }
    return array;
}

JNIEXPORT jint JNICALL Java_com_cydalin_core_av_jni_H264Decoder_nativeDecodeH264ForYuv(JNIEnv *env, jclass cls,
                                                                                       jbyteArray input, jint size,
                                                                                       jobject out) {
    AVFrame *frame = av_frame_alloc();
    pthread_mutex_lock(&video_lock);
    int ret = decode_video(env, input, size, frame);
    if (ret > 0 && frame->format != AV_PIX_FMT_YUV420P && frame->format != AV_PIX_FMT_YUVJ420P) {
        ret = -1;
    }
    if (ret > 0) {
        int w = frame->width, h = frame->height, cw = (w + 1) / 2, ch = (h + 1) / 2;
        jbyteArray y = plane(env, frame->data[0], frame->linesize[0], w, h);
        jbyteArray u = plane(env, frame->data[1], frame->linesize[1], cw, ch);
        jbyteArray v = plane(env, frame->data[2], frame->linesize[2], cw, ch);
        (*env)->CallVoidMethod(env, out, set_yuv, y, w * h, u, cw * ch, v, cw * ch);
        (*env)->CallVoidMethod(env, out, set_frame_size, w, h);
        (*env)->CallVoidMethod(env, out, set_pixel_format, 0);
        (*env)->CallVoidMethod(env, out, set_picture_type, picture_type(frame));
    }
    pthread_mutex_unlock(&video_lock);
    av_frame_free(&frame);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_cydalin_core_av_jni_AudioDecoder_nativeInitAudioDecoder(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&audio_lock);
    if (!aac_dec) {
        aac_dec = open_codec(AV_CODEC_ID_AAC, 0);
    }
    pthread_mutex_unlock(&audio_lock);
    return aac_dec ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_cydalin_core_av_jni_AudioDecoder_nativeUninitAudioDecoder(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&audio_lock);
    avcodec_free_context(&aac_dec);
    pthread_mutex_unlock(&audio_lock);
    return 0;
}

/* AAC (ADTS) in, 16-bit PCM of the first channel out; returns the PCM byte count. */
JNIEXPORT jint JNICALL Java_com_cydalin_core_av_jni_AudioDecoder_nativeDecodeAudio(JNIEnv *env, jclass cls,
                                                                                   jbyteArray pcm, jbyteArray input, jint size) {
    int written = 0, capacity = (*env)->GetArrayLength(env, pcm) / 2;
    pthread_mutex_lock(&audio_lock);
    AVPacket *packet = av_packet_alloc();
    AVFrame *frame = av_frame_alloc();
    int ret = aac_dec && size > 0 && size <= (*env)->GetArrayLength(env, input) ? av_new_packet(packet, size) : -1;
    if (ret == 0) {
        (*env)->GetByteArrayRegion(env, input, 0, size, (jbyte *) packet->data);
        ret = avcodec_send_packet(aac_dec, packet);
    }
    while (ret >= 0 && avcodec_receive_frame(aac_dec, frame) == 0) {
        int16_t samples[4096];
        int n = frame->nb_samples < capacity - written ? frame->nb_samples : capacity - written;
        for (int i = 0; i < n; i++) {
            float s = frame->format == AV_SAMPLE_FMT_FLTP ? ((float *) frame->data[0])[i]
                                                         : ((int16_t *) frame->data[0])[i * frame->ch_layout.nb_channels] / 32768.0f;
            samples[i] = (int16_t) (s > 1 ? 32767 : (s < -1 ? -32768 : s * 32767));
        }
        (*env)->SetByteArrayRegion(env, pcm, written * 2, n * 2, (jbyte *) samples);
        written += n;
    }
    av_frame_free(&frame);
    av_packet_free(&packet);
    pthread_mutex_unlock(&audio_lock);
    return ret < 0 ? ret : written * 2;
}

/* The app calls init(8000, 1): the sample rate first, then the channel count; the encoder makes 8 kHz mono. */
JNIEXPORT jint JNICALL Java_com_cydalin_core_av_jni_AudioEncoder_nativeInitAudioEncoder(JNIEnv *env, jclass cls,
                                                                                        jint rate, jint channels) {
    pthread_mutex_lock(&audio_lock);
    if (!aac_enc) {
        aac_enc = open_codec(AV_CODEC_ID_AAC, 1);
    }
    enc_fifo_len = 0;
    pthread_mutex_unlock(&audio_lock);
    return aac_enc ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_cydalin_core_av_jni_AudioEncoder_nativeUninitAudioEncoder(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&audio_lock);
    avcodec_free_context(&aac_enc);
    pthread_mutex_unlock(&audio_lock);
    return 0;
}

static void adts_header(uint8_t *h, int length) {
    int total = length + 7;
    h[0] = 0xFF;
    h[1] = 0xF1;
    h[2] = (1 << 6) | (11 << 2); /* AAC LC, 8000 Hz */
    h[3] = (1 << 6) | ((total >> 11) & 3); /* one channel */
    h[4] = (total >> 3) & 0xFF;
    h[5] = ((total & 7) << 5) | 0x1F;
    h[6] = 0xFC;
}

/* 16-bit PCM in, ADTS AAC frames out; returns the byte count (0 while the encoder fills). */
JNIEXPORT jint JNICALL Java_com_cydalin_core_av_jni_AudioEncoder_nativeEncodeAudio(JNIEnv *env, jclass cls,
                                                                                   jbyteArray aac, jbyteArray pcm, jint size) {
    int written = 0, capacity = (*env)->GetArrayLength(env, aac);
    int samples = size / 2;
    pthread_mutex_lock(&audio_lock);
    if (!aac_enc || size < 0 || size > (*env)->GetArrayLength(env, pcm)) {
        pthread_mutex_unlock(&audio_lock);
        return -1;
    }
    if (samples > (int) (sizeof(enc_fifo) / 2) - enc_fifo_len) {
        samples = (int) (sizeof(enc_fifo) / 2) - enc_fifo_len;
    }
    (*env)->GetByteArrayRegion(env, pcm, 0, samples * 2, (jbyte *) (enc_fifo + enc_fifo_len));
    enc_fifo_len += samples;
    AVFrame *frame = av_frame_alloc();
    AVPacket *packet = av_packet_alloc();
    while (enc_fifo_len >= aac_enc->frame_size) {
        frame->nb_samples = aac_enc->frame_size;
        frame->format = aac_enc->sample_fmt;
        av_channel_layout_copy(&frame->ch_layout, &aac_enc->ch_layout);
        if (av_frame_get_buffer(frame, 0) < 0) {
            break;
        }
        for (int i = 0; i < frame->nb_samples; i++) {
            ((float *) frame->data[0])[i] = enc_fifo[i] / 32768.0f;
        }
        enc_fifo_len -= frame->nb_samples;
        memmove(enc_fifo, enc_fifo + frame->nb_samples, enc_fifo_len * 2);
        int ret = avcodec_send_frame(aac_enc, frame);
        av_frame_unref(frame);
        while (ret >= 0 && avcodec_receive_packet(aac_enc, packet) == 0) {
            if (written + packet->size + 7 <= capacity) {
                uint8_t header[7];
                adts_header(header, packet->size);
                (*env)->SetByteArrayRegion(env, aac, written, 7, (jbyte *) header);
                (*env)->SetByteArrayRegion(env, aac, written + 7, packet->size, (jbyte *) packet->data);
                written += packet->size + 7;
            }
            av_packet_unref(packet);
        }
    }
    av_packet_free(&packet);
    av_frame_free(&frame);
    pthread_mutex_unlock(&audio_lock);
    return written;
}
