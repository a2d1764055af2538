/* Shared helpers of the engine's native stand-ins (libnplayer.media.core.c, libnplayer.net.c):
   calling back into Java from any thread, reading a source (a local path, file:// or http:// URL)
   and a plain HTTP/1.0 client. Written for this project's stand-ins; https is not spoken here. */
#ifndef ENGINE_H
#define _GNU_SOURCE
#define ENGINE_H
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <ctype.h>
#include <stdarg.h>
#include <stdint.h>
#include <unistd.h>
#include <time.h>
#include <pthread.h>
#include <netdb.h>
#include <sys/socket.h>
#include <sys/types.h>

static JavaVM *g_vm;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) { g_vm = vm; return JNI_VERSION_1_6; }

/* The env of this thread, attaching it if needed (*attached tells the caller to detach). */
static JNIEnv *env_get(int *attached) {
    JNIEnv *env = NULL;
    *attached = 0;
    if ((*g_vm)->GetEnv(g_vm, (void **)&env, JNI_VERSION_1_6) == JNI_EDETACHED) {
        (*g_vm)->AttachCurrentThread(g_vm, (void **)&env, NULL);
        *attached = 1;
    }
    return env;
}
static void env_done(int attached) { if (attached) (*g_vm)->DetachCurrentThread(g_vm); }

/* Calls a void Java method by name; a missing method or a thrown exception is cleared. */
static void call_void(JNIEnv *env, jobject o, const char *name, const char *sig, ...) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), name, sig);
    if (!m) { (*env)->ExceptionClear(env); return; }
    va_list ap; va_start(ap, sig);
    (*env)->CallVoidMethodV(env, o, m, ap);
    va_end(ap);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); }
}

static void *ctx_of(JNIEnv *env, jobject thiz) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mNativeContext", "J");
    return (void *)(intptr_t)(*env)->GetLongField(env, thiz, f);
}

static double now_sec(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec + ts.tv_nsec / 1e9;
}

static char *jstr_dup(JNIEnv *env, jstring s) {
    if (!s) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

/* A local path from a plain path or a file:// URL, else NULL. */
static const char *local_path(const char *url) {
    if (!strncasecmp(url, "file://", 7)) return url + 7;
    if (strstr(url, "://")) return NULL;
    return url;
}

/* Opens a TCP connection for an http:// URL; fills host/path. -1 on failure. */
static int http_connect(const char *url, char *host, size_t hl, char *path, size_t pl) {
    if (strncasecmp(url, "http://", 7)) return -1;
    const char *h = url + 7, *slash = strchr(h, '/');
    size_t n = slash ? (size_t)(slash - h) : strlen(h);
    if (n >= hl) return -1;
    memcpy(host, h, n); host[n] = 0;
    snprintf(path, pl, "%s", slash ? slash : "/");
    char port[8] = "80", name[256];
    snprintf(name, sizeof name, "%s", host);
    char *colon = strrchr(name, ':');
    if (colon) { snprintf(port, sizeof port, "%s", colon + 1); *colon = 0; }
    struct addrinfo hints = {0}, *ai;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(name, port, &hints, &ai)) return -1;
    int fd = socket(ai->ai_family, SOCK_STREAM, 0);
    if (fd >= 0 && connect(fd, ai->ai_addr, ai->ai_addrlen)) { close(fd); fd = -1; }
    freeaddrinfo(ai);
    return fd;
}

static int send_all(int fd, const char *p, size_t n) {
    while (n > 0) { ssize_t w = send(fd, p, n, MSG_NOSIGNAL); if (w <= 0) return -1; p += w; n -= w; }
    return 0;
}

/* Sends a GET (or a POST when body is non-empty) and reads the status line and headers.
   Returns the socket positioned at the body, or -1; *status, *length (-1 unknown) are set. */
static int http_request(const char *url, long long range, const char *body, int *status, long long *length) {
    char host[256], path[4096], req[8192];
    int fd = http_connect(url, host, sizeof host, path, sizeof path);
    if (fd < 0) return -1;
    int blen = body ? (int)strlen(body) : 0;
    int n = snprintf(req, sizeof req, "%s %s HTTP/1.0\r\nHost: %s\r\nConnection: close\r\n", blen ? "POST" : "GET", path, host);
    if (range > 0) n += snprintf(req + n, sizeof req - n, "Range: bytes=%lld-\r\n", range);
    if (blen) n += snprintf(req + n, sizeof req - n, "Content-Type: application/x-www-form-urlencoded\r\nContent-Length: %d\r\n", blen);
    n += snprintf(req + n, sizeof req - n, "\r\n");
    if (send_all(fd, req, n) || (blen && send_all(fd, body, blen))) { close(fd); return -1; }
    /* headers, byte by byte up to the blank line */
    char line[2048]; int ln = 0, first = 1; char c;
    *status = 0; *length = -1;
    while (recv(fd, &c, 1, 0) == 1) {
        if (c == '\r') continue;
        if (c != '\n') { if (ln < (int)sizeof line - 1) line[ln++] = c; continue; }
        line[ln] = 0;
        if (ln == 0) return fd;
        if (first) { sscanf(line, "HTTP/%*s %d", status); first = 0; }
        else if (!strncasecmp(line, "Content-Length:", 15)) *length = atoll(line + 15);
        ln = 0;
    }
    close(fd);
    return -1;
}

/* Reads a whole source into memory (*size bytes, malloc'd), or NULL. */
static unsigned char *read_source(const char *url, size_t *size) {
    const char *p = local_path(url);
    unsigned char *buf = NULL; size_t n = 0, cap = 0;
    if (p) {
        FILE *f = fopen(p, "rb");
        if (!f) return NULL;
        fseek(f, 0, SEEK_END); long l = ftell(f); fseek(f, 0, SEEK_SET);
        buf = malloc(l + 1);
        n = fread(buf, 1, l, f);
        fclose(f);
    } else {
        int status; long long len;
        int fd = http_request(url, 0, NULL, &status, &len);
        if (fd < 0) return NULL;
        if (status < 200 || status >= 300) { close(fd); return NULL; }
        for (;;) {
            if (n + 65536 > cap) { cap = cap ? cap * 2 : 262144; buf = realloc(buf, cap + 1); }
            ssize_t r = recv(fd, buf + n, 65536, 0);
            if (r <= 0) break;
            n += r;
        }
        close(fd);
        if (!buf) buf = malloc(1);
    }
    buf[n] = 0;
    *size = n;
    return buf;
}
#endif
