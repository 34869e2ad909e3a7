/*
 * Stand-in for the native library G711Codec that com.beldevo.network.G711Codec loads: G.711 A-law
 * through libavcodec's pcm_alaw encoder and decoder (16-bit little-endian PCM on the other side).
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <libavcodec/avcodec.h>

typedef struct {
    AVCodecContext *encoder, *decoder;
    AVFrame *frame;
    AVPacket *packet;
    int encoded, decoded;
} Codec;

static AVCodecContext *open_codec(const AVCodec *codec, enum AVSampleFormat format)
{
    AVCodecContext *context = codec ? avcodec_alloc_context3(codec) : NULL;
    if (!context)
        return NULL;
    context->sample_rate = 8000;
    context->sample_fmt = format;
    av_channel_layout_default(&context->ch_layout, 1);
    if (avcodec_open2(context, codec, NULL) < 0)
        avcodec_free_context(&context);
    return context;
}

JNIEXPORT jlong JNICALL Java_com_beldevo_network_G711Codec_Initialize(JNIEnv *env, jclass cls)
{
    Codec *c = calloc(1, sizeof(Codec));
    if (!c)
        return 0;
    c->encoder = open_codec(avcodec_find_encoder(AV_CODEC_ID_PCM_ALAW), AV_SAMPLE_FMT_S16);
    c->decoder = open_codec(avcodec_find_decoder(AV_CODEC_ID_PCM_ALAW), AV_SAMPLE_FMT_S16);
    c->frame = av_frame_alloc();
    c->packet = av_packet_alloc();
    if (!c->encoder || !c->decoder || !c->frame || !c->packet) {
        avcodec_free_context(&c->encoder);
        avcodec_free_context(&c->decoder);
        av_frame_free(&c->frame);
        av_packet_free(&c->packet);
        free(c);
        return 0;
    }
    return (jlong)(intptr_t)c;
}

static jbyteArray to_java(JNIEnv *env, const void *data, int length)
{
    jbyteArray array = (*env)->NewByteArray(env, length);
    if (array)
        (*env)->SetByteArrayRegion(env, array, 0, length, (const jbyte *)data);
    return array;
}

/* pcm16le in, A-law out (one byte a sample). */
JNIEXPORT jbyteArray JNICALL Java_com_beldevo_network_G711Codec_EncodeOneAudio(JNIEnv *env, jclass cls, jlong handle,
        jbyteArray input, jint length)
{
    Codec *c = (Codec *)(intptr_t)handle;
    if (!c)
        return NULL;
    c->encoded = 0;
    c->frame->format = AV_SAMPLE_FMT_S16;
    c->frame->sample_rate = 8000;
    c->frame->nb_samples = length / 2;
    av_channel_layout_default(&c->frame->ch_layout, 1);
    if (c->frame->nb_samples <= 0 || av_frame_get_buffer(c->frame, 0) < 0)
        return NULL;
    (*env)->GetByteArrayRegion(env, input, 0, c->frame->nb_samples * 2, (jbyte *)c->frame->data[0]);
    jbyteArray result = NULL;
    if (avcodec_send_frame(c->encoder, c->frame) >= 0 && avcodec_receive_packet(c->encoder, c->packet) >= 0) {
        c->encoded = c->packet->size;
        result = to_java(env, c->packet->data, c->packet->size);
        av_packet_unref(c->packet);
    }
    av_frame_unref(c->frame);
    return result;
}

/* A-law in, pcm16le out (two bytes a sample). */
JNIEXPORT jbyteArray JNICALL Java_com_beldevo_network_G711Codec_DecodeOneAudio(JNIEnv *env, jclass cls, jlong handle,
        jbyteArray input, jint length)
{
    Codec *c = (Codec *)(intptr_t)handle;
    if (!c || length <= 0 || av_new_packet(c->packet, length) < 0)
        return NULL;
    c->decoded = 0;
    (*env)->GetByteArrayRegion(env, input, 0, length, (jbyte *)c->packet->data);
    jbyteArray result = NULL;
    if (avcodec_send_packet(c->decoder, c->packet) >= 0 && avcodec_receive_frame(c->decoder, c->frame) >= 0) {
        c->decoded = c->frame->nb_samples * 2;
        result = to_java(env, c->frame->data[0], c->decoded);
        av_frame_unref(c->frame);
    }
    av_packet_unref(c->packet);
    return result;
}

JNIEXPORT jint JNICALL Java_com_beldevo_network_G711Codec_GetDecodeLength(JNIEnv *env, jclass cls, jlong handle)
{
    Codec *c = (Codec *)(intptr_t)handle;
    return c ? c->decoded : 0;
}

JNIEXPORT jint JNICALL Java_com_beldevo_network_G711Codec_GetEncodeLength(JNIEnv *env, jclass cls, jlong handle)
{
    Codec *c = (Codec *)(intptr_t)handle;
    return c ? c->encoded : 0;
}
