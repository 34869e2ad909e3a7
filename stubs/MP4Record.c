/*
 * Stand-in for the native library MP4Record that com.beldevo.network.MP4Record loads: writes H.264
 * access units (Annex B) into an MP4 file through libavformat's mp4 muxer. Handles are small ints,
 * indexes into a table of open files.
 */
#include <jni.h>
#include <pthread.h>
#include <libavformat/avformat.h>

#define MAX_FILES 16

static AVFormatContext *files[MAX_FILES + 1];
static pthread_mutex_t table = PTHREAD_MUTEX_INITIALIZER;

static AVFormatContext *file_of(jint handle)
{
    return handle > 0 && handle <= MAX_FILES ? files[handle] : NULL;
}

JNIEXPORT jint JNICALL Java_com_beldevo_network_MP4Record_createMp4File(JNIEnv *env, jclass cls, jstring name,
        jint width, jint height, jint fps)
{
    jint handle = 1;
    pthread_mutex_lock(&table);
    while (handle <= MAX_FILES && files[handle])
        handle++;
    if (handle > MAX_FILES || !name) {
        pthread_mutex_unlock(&table);
        return 0;
    }

    const char *path = (*env)->GetStringUTFChars(env, name, NULL);
    AVFormatContext *mp4 = NULL;
    AVStream *video = NULL;
    if (avformat_alloc_output_context2(&mp4, NULL, "mp4", path) >= 0 && (video = avformat_new_stream(mp4, NULL))) {
        video->codecpar->codec_type = AVMEDIA_TYPE_VIDEO;
        video->codecpar->codec_id = AV_CODEC_ID_H264;
        video->codecpar->width = width;
        video->codecpar->height = height;
        video->time_base = (AVRational){ 1, 1000000 };
        video->avg_frame_rate = (AVRational){ fps, 1 };
        if (avio_open(&mp4->pb, path, AVIO_FLAG_WRITE) >= 0 && avformat_write_header(mp4, NULL) >= 0) {
            files[handle] = mp4;
            pthread_mutex_unlock(&table);
            (*env)->ReleaseStringUTFChars(env, name, path);
            return handle;
        }
        if (mp4->pb)
            avio_closep(&mp4->pb);
    }
    pthread_mutex_unlock(&table);
    avformat_free_context(mp4);
    (*env)->ReleaseStringUTFChars(env, name, path);
    return 0;
}

JNIEXPORT void JNICALL Java_com_beldevo_network_MP4Record_writeMp4File(JNIEnv *env, jclass cls, jint handle,
        jbyteArray frame, jint length, jlong timestamp, jint key)
{
    AVFormatContext *mp4 = file_of(handle);
    AVPacket *packet = av_packet_alloc();
    if (!mp4 || !frame || length <= 0 || !packet || av_new_packet(packet, length) < 0) {
        av_packet_free(&packet);
        return;
    }
    (*env)->GetByteArrayRegion(env, frame, 0, length, (jbyte *)packet->data);
    packet->stream_index = 0;
    packet->pts = packet->dts = av_rescale_q(timestamp, (AVRational){ 1, 1000000 }, mp4->streams[0]->time_base);
    if (key)
        packet->flags |= AV_PKT_FLAG_KEY;
    av_write_frame(mp4, packet);
    av_packet_free(&packet);
}

/* 1 when the unit holds an IDR slice (type 5) or an SPS (type 7), else 0. */
JNIEXPORT jint JNICALL Java_com_beldevo_network_MP4Record_checkIFrame(JNIEnv *env, jclass cls, jbyteArray frame,
        jint length)
{
    jint found = 0;
    jbyte *data = (*env)->GetByteArrayElements(env, frame, NULL);
    for (jint i = 0; i + 3 < length && !found; i++) {
        if (data[i] == 0 && data[i + 1] == 0 && data[i + 2] == 1) {
            int type = data[i + 3] & 0x1f;
            found = type == 5 || type == 7;
        }
    }
    (*env)->ReleaseByteArrayElements(env, frame, data, JNI_ABORT);
    return found;
}

JNIEXPORT void JNICALL Java_com_beldevo_network_MP4Record_closeMp4File(JNIEnv *env, jclass cls, jint handle)
{
    AVFormatContext *mp4 = file_of(handle);
    if (!mp4)
        return;
    av_write_trailer(mp4);
    avio_closep(&mp4->pb);
    avformat_free_context(mp4);
    files[handle] = NULL;
}
