/*
 * Stand-in for the P2P library udt that com.evbedor.network.P2pSocketEngine loads. A link is a
 * TCP connection to the P2P server named by the environment variable P2P_SERVER (host:port); the
 * server is told the device ID and port, answers yes or no, and then carries that port's protocol.
 * Handles are small ints, indexes into a table of sockets.
 */
#include <errno.h>
#include <jni.h>
#include <netdb.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define MAX_LINKS 64
#define RECV_WAIT_MS 100

static int links[MAX_LINKS + 1];   /* 0 free, -1 being opened, else the socket */
static pthread_mutex_t table = PTHREAD_MUTEX_INITIALIZER;

static int link_of(jint handle)
{
    return handle > 0 && handle <= MAX_LINKS && links[handle] > 0 ? links[handle] : -1;
}

static int connect_server(void)
{
    const char *setting = getenv("P2P_SERVER");
    char host[256];
    const char *colon = setting ? strrchr(setting, ':') : NULL;
    if (!colon || colon - setting >= (long)sizeof(host))
        return -1;
    memcpy(host, setting, colon - setting);
    host[colon - setting] = 0;

    struct addrinfo hints = { .ai_family = AF_UNSPEC, .ai_socktype = SOCK_STREAM }, *found, *a;
    if (getaddrinfo(host, colon + 1, &hints, &found) != 0)
        return -1;
    int fd = -1;
    for (a = found; a && fd < 0; a = a->ai_next) {
        fd = socket(a->ai_family, a->ai_socktype, a->ai_protocol);
        if (fd >= 0 && connect(fd, a->ai_addr, a->ai_addrlen) != 0) {
            close(fd);
            fd = -1;
        }
    }
    freeaddrinfo(found);
    return fd;
}

JNIEXPORT jint JNICALL Java_com_evbedor_network_P2pSocketEngine_JNIStartup(JNIEnv *env, jclass cls)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_evbedor_network_P2pSocketEngine_JNICleanup(JNIEnv *env, jclass cls)
{
    return 0;
}

/* A handle above 0, or -1 when the server can't be reached, -2 when it refuses the device. */
JNIEXPORT jint JNICALL Java_com_evbedor_network_P2pSocketEngine_JNIOpenNat(JNIEnv *env, jclass cls, jbyteArray id,
        jint port)
{
    jint handle = 1;
    pthread_mutex_lock(&table);
    while (handle <= MAX_LINKS && links[handle] != 0)
        handle++;
    if (handle <= MAX_LINKS)
        links[handle] = -1;
    pthread_mutex_unlock(&table);
    int fd = handle <= MAX_LINKS ? connect_server() : -1;
    if (fd < 0) {
        if (handle <= MAX_LINKS)
            links[handle] = 0;
        return -1;
    }

    char request[300];
    jsize length = (*env)->GetArrayLength(env, id);
    if (length > 256)
        length = 256;
    (*env)->GetByteArrayRegion(env, id, 0, length, (jbyte *)request);
    int size = length + snprintf(request + length, sizeof(request) - length, ":%d\n", port);
    char answer[4] = { 0 };
    int got = 0;
    if (send(fd, request, size, MSG_NOSIGNAL) == size) {
        while (got < 4 && recv(fd, answer + got, 1, 0) == 1 && answer[got] != '\n')
            got++;
    }
    if (got != 3 || memcmp(answer, "yes", 3) != 0) {
        close(fd);
        links[handle] = 0;
        return -2;
    }
    links[handle] = fd;
    return handle;
}

/* A receive waiting on the link ends at once; the table lock keeps it from reading a reused socket. */
JNIEXPORT jint JNICALL Java_com_evbedor_network_P2pSocketEngine_JNICloseNat(JNIEnv *env, jclass cls, jint handle)
{
    pthread_mutex_lock(&table);
    int fd = link_of(handle);
    if (fd >= 0) {
        links[handle] = 0;
        shutdown(fd, SHUT_RDWR);
        close(fd);
    }
    pthread_mutex_unlock(&table);
    return fd < 0 ? -1 : 0;
}

JNIEXPORT jint JNICALL Java_com_evbedor_network_P2pSocketEngine_JNISend(JNIEnv *env, jclass cls, jint handle,
        jbyteArray buffer, jint length)
{
    int fd = link_of(handle);
    if (fd < 0 || length <= 0)
        return -1;
    jbyte *data = (*env)->GetByteArrayElements(env, buffer, NULL);
    jint sent = send(fd, data, length, MSG_NOSIGNAL);
    (*env)->ReleaseByteArrayElements(env, buffer, data, JNI_ABORT);
    return sent;
}

/* The bytes read; 0 when nothing came within a short wait; -1 once the link is closed. */
JNIEXPORT jint JNICALL Java_com_evbedor_network_P2pSocketEngine_JNIRecv(JNIEnv *env, jclass cls, jint handle,
        jbyteArray buffer, jint length)
{
    int fd = link_of(handle);
    if (fd < 0)
        return -1;
    struct pollfd ready = { .fd = fd, .events = POLLIN };
    if (poll(&ready, 1, RECV_WAIT_MS) == 0)
        return 0;
    char data[4096];
    pthread_mutex_lock(&table);
    ssize_t got = link_of(handle) == fd ? recv(fd, data, length < (jint)sizeof(data) ? length : (jint)sizeof(data),
                                               MSG_DONTWAIT) : -1;
    int waiting = got < 0 && (errno == EAGAIN || errno == EWOULDBLOCK);
    pthread_mutex_unlock(&table);
    if (waiting)
        return 0;
    if (got <= 0)
        return -1;
    (*env)->SetByteArrayRegion(env, buffer, 0, got, (const jbyte *)data);
    return got;
}
