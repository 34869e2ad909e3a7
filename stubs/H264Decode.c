/*
 * Stand-in for the native library H264Decode that com.beldevo.network.H264Decode loads: decodes one
 * H.264 access unit at a time with libavcodec and hands the picture back as packed RGB24 (rows top
 * down) through libswscale.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <libavcodec/avcodec.h>
#include <libswscale/swscale.h>
#include <libavutil/imgutils.h>

typedef struct {
    AVCodecContext *codec;
    AVFrame *frame;
    AVPacket *packet;
    struct SwsContext *scale;
    int result, width, height;
} Decoder;

JNIEXPORT jlong JNICALL Java_com_beldevo_network_H264Decode_Initialize(JNIEnv *env, jclass cls)
{
    const AVCodec *h264 = avcodec_find_decoder(AV_CODEC_ID_H264);
    Decoder *d = calloc(1, sizeof(Decoder));
    if (!h264 || !d)
        return 0;
    d->codec = avcodec_alloc_context3(h264);
    d->frame = av_frame_alloc();
    d->packet = av_packet_alloc();
    if (d->codec) {
        d->codec->thread_count = 1;   /* no frame threading: each unit gives its picture at once */
        d->codec->flags |= AV_CODEC_FLAG_LOW_DELAY;
    }
    if (!d->codec || !d->frame || !d->packet || avcodec_open2(d->codec, h264, NULL) < 0) {
        avcodec_free_context(&d->codec);
        av_frame_free(&d->frame);
        av_packet_free(&d->packet);
        free(d);
        return 0;
    }
    return (jlong)(intptr_t)d;
}

JNIEXPORT void JNICALL Java_com_beldevo_network_H264Decode_Destroy(JNIEnv *env, jclass cls, jlong handle)
{
    Decoder *d = (Decoder *)(intptr_t)handle;
    if (!d)
        return;
    avcodec_free_context(&d->codec);
    av_frame_free(&d->frame);
    av_packet_free(&d->packet);
    sws_freeContext(d->scale);
    free(d);
}

JNIEXPORT jint JNICALL Java_com_beldevo_network_H264Decode_DecodeOneFrame(JNIEnv *env, jclass cls, jlong handle,
        jbyteArray input, jint length, jint hintWidth, jint hintHeight, jbyteArray output)
{
    Decoder *d = (Decoder *)(intptr_t)handle;
    if (!d)
        return 0;
    d->result = 0;
    if (av_new_packet(d->packet, length) < 0)
        return 0;
    (*env)->GetByteArrayRegion(env, input, 0, length, (jbyte *)d->packet->data);
    int sent = avcodec_send_packet(d->codec, d->packet);
    av_packet_unref(d->packet);
    if (sent < 0 || avcodec_receive_frame(d->codec, d->frame) < 0)
        return 0;

    int w = d->frame->width, h = d->frame->height;
    jsize capacity = (*env)->GetArrayLength(env, output);
    if ((jlong)w * h * 3 <= capacity) {
        d->scale = sws_getCachedContext(d->scale, w, h, d->frame->format, w, h, AV_PIX_FMT_RGB24,
                                        SWS_BILINEAR, NULL, NULL, NULL);
        jbyte *rgb = (*env)->GetByteArrayElements(env, output, NULL);
        uint8_t *planes[1] = { (uint8_t *)rgb };
        int strides[1] = { w * 3 };
        sws_scale(d->scale, (const uint8_t *const *)d->frame->data, d->frame->linesize, 0, h, planes, strides);
        (*env)->ReleaseByteArrayElements(env, output, rgb, 0);
    }
    d->result = 1;
    d->width = w;
    d->height = h;
    av_frame_unref(d->frame);
    return 1;
}

JNIEXPORT jint JNICALL Java_com_beldevo_network_H264Decode_GetDecodeResult(JNIEnv *env, jclass cls, jlong handle)
{
    Decoder *d = (Decoder *)(intptr_t)handle;
    return d ? d->result : 0;
}

JNIEXPORT jint JNICALL Java_com_beldevo_network_H264Decode_GetWidth(JNIEnv *env, jclass cls, jlong handle)
{
    Decoder *d = (Decoder *)(intptr_t)handle;
    return d ? d->width : 0;
}

JNIEXPORT jint JNICALL Java_com_beldevo_network_H264Decode_GetHeight(JNIEnv *env, jclass cls, jlong handle)
{
    Decoder *d = (Decoder *)(intptr_t)handle;
    return d ? d->height : 0;
}
