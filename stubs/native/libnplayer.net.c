/* Stand-in of the nPlayer network library (JNI of com.peldavo.nplayer.net.URLConnection, URLAuth,
   HttpServer). URLConnection downloads for real (http:// and local paths) on its own thread with
   the callbacks the Java side waits for, always ending in onTearDown. URLAuth is a licence/session
   check: it always refuses. HttpServer is a small server bound to loopback: it serves its document
   root and passes proxy requests on to the URL they wrap. */
#include "engine.h"
#include <stdarg.h>
#include <netinet/in.h>
#include <arpa/inet.h>
#include <sys/stat.h>

/* ------------------------------------------------------------------ URLConnection */

typedef struct {
    jobject thiz;
    char *url, *post; long long range;
    volatile int cancel;
    pthread_t thread;
} Conn;

static void conn_error(JNIEnv *env, Conn *c, int code, const char *desc) {
    jstring u = (*env)->NewStringUTF(env, c->url), d = (*env)->NewStringUTF(env, desc);
    call_void(env, c->thiz, "onError", "(Ljava/lang/String;ILjava/lang/String;)V", u, code, d);
}

static void deliver(JNIEnv *env, Conn *c, const char *buf, int n) {
    jbyteArray a = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *)buf);
    call_void(env, c->thiz, "onReceiveData", "([B)V", a);
    (*env)->DeleteLocalRef(env, a);
}

static void *conn_thread(void *arg) {
    Conn *c = arg;
    int attached; JNIEnv *env = env_get(&attached);
    /* Callers keep the connection in a field that onTearDown clears (MediaPlayer's download queue):
       start once the constructor has returned its context, and a moment later, as a network would. */
    jfieldID ctx = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, c->thiz), "mNativeContext", "J");
    for (int i = 0; i < 500 && !c->cancel && (*env)->GetLongField(env, c->thiz, ctx) == 0; i++) usleep(1000);
    usleep(10000);
    call_void(env, c->thiz, "onSetup", "()V");
    const char *path = local_path(c->url);
    char *q = strdup(c->url), *cut = strpbrk(q, "?#");
    if (cut && !path) *cut = 0;
    const char *slash = strrchr(q, '/');
    jstring fname = (*env)->NewStringUTF(env, slash ? slash + 1 : q);
    jstring jurl = (*env)->NewStringUTF(env, c->url);
    char buf[16384]; int ok = 0;
    if (path) {
        FILE *f = fopen(path, "rb");
        if (!f) conn_error(env, c, 404, "file not found");
        else {
            fseek(f, 0, SEEK_END); long long len = ftell(f); fseek(f, c->range, SEEK_SET);
            call_void(env, c->thiz, "onConnect", "(Ljava/lang/String;JLjava/lang/String;)V", jurl, (jlong)(len - c->range), fname);
            size_t n;
            while (!c->cancel && (n = fread(buf, 1, sizeof buf, f)) > 0) deliver(env, c, buf, (int)n);
            fclose(f);
            ok = !c->cancel;
        }
    } else {
        int status; long long len;
        int fd = http_request(c->url, c->range, c->post, &status, &len);
        if (fd < 0) conn_error(env, c, -1, strncasecmp(c->url, "http://", 7) ? "unsupported URL" : "cannot connect");
        else if (status < 200 || status >= 300) { conn_error(env, c, status, "HTTP error"); close(fd); }
        else {
            call_void(env, c->thiz, "onConnect", "(Ljava/lang/String;JLjava/lang/String;)V", jurl, (jlong)len, fname);
            ssize_t n;
            while (!c->cancel && (n = recv(fd, buf, sizeof buf, 0)) > 0) deliver(env, c, buf, (int)n);
            close(fd);
            ok = !c->cancel;
        }
    }
    free(q);
    if (ok) call_void(env, c->thiz, "onComplete", "()V");
    call_void(env, c->thiz, "onTearDown", "()V");
    env_done(attached);
    return NULL;
}

#define UC(ret, name) JNIEXPORT ret JNICALL Java_com_peldavo_nplayer_net_URLConnection_##name

/* The request starts here, on its own thread, so the Java constructor returns first. */
UC(jlong, newNativeContext)(JNIEnv *env, jobject thiz, jstring url, jlong range, jstring post, jboolean prepareOnly) {
    Conn *c = calloc(1, sizeof *c);
    c->thiz = (*env)->NewGlobalRef(env, thiz);
    c->url = jstr_dup(env, url); c->post = jstr_dup(env, post); c->range = range;
    if (!c->url) c->url = strdup("");
    pthread_create(&c->thread, NULL, conn_thread, c);
    return (jlong)(intptr_t)c;
}
UC(void, cancelNative)(JNIEnv *env, jobject thiz) { Conn *c = ctx_of(env, thiz); if (c) c->cancel = 1; }
UC(void, releaseNativeContext)(JNIEnv *env, jobject thiz) {
    Conn *c = ctx_of(env, thiz);
    if (!c) return;
    c->cancel = 1;
    if (!pthread_equal(c->thread, pthread_self())) pthread_join(c->thread, NULL);
    else pthread_detach(c->thread);
    (*env)->DeleteGlobalRef(env, c->thiz);
    free(c->url); free(c->post); free(c);
}

/* ------------------------------------------------------------------ URLAuth */
/* The authorisation of _LIC_ URLs is a licence check: refused (ERROR_LICENSE_NOT_FOUND). */

#define UA(ret, name) JNIEXPORT ret JNICALL Java_com_peldavo_nplayer_net_URLAuth_##name
UA(jlong, newNativeContext)(JNIEnv *env, jobject thiz) { return (jlong)(intptr_t)calloc(1, 8); }
UA(void, releaseNativeContext)(JNIEnv *env, jobject thiz) { free(ctx_of(env, thiz)); }
UA(jint, initNative)(JNIEnv *env, jobject thiz, jstring url) { return -10002; }
UA(void, closeNative)(JNIEnv *env, jobject thiz) {}
UA(jint, keepaliveNative)(JNIEnv *env, jobject thiz) { return -10002; }
UA(jstring, getUrlNative)(JNIEnv *env, jobject thiz) { return NULL; }

/* ------------------------------------------------------------------ HttpServer */

typedef struct {
    int want_port, port, fd;
    volatile int running;
    pthread_t thread;
    char root[1024];
} Server;

static int hex(int c) { return c >= 'a' ? c - 'a' + 10 : c >= 'A' ? c - 'A' + 10 : c - '0'; }

static void reply(int fd, int code, const char *msg) {
    char h[256];
    int n = snprintf(h, sizeof h, "HTTP/1.0 %d %s\r\nContent-Length: 0\r\nConnection: close\r\n\r\n", code, msg);
    send_all(fd, h, n);
}

/* One request: GET /proxy/<hex of the URL> is passed on to that URL (or file), GET /<path>
   is served from the document root. */
static void serve(Server *s, int fd) {
    char req[8192]; int n = 0;
    while (n < (int)sizeof req - 1) {
        ssize_t r = recv(fd, req + n, sizeof req - 1 - n, 0);
        if (r <= 0) break;
        n += r; req[n] = 0;
        if (strstr(req, "\r\n\r\n")) break;
    }
    req[n] = 0;
    char method[8], path[4096];
    if (sscanf(req, "%7s %4095s", method, path) != 2 || strcmp(method, "GET")) { reply(fd, 405, "Method Not Allowed"); return; }
    long long range = 0;
    char *rh = strcasestr(req, "\r\nRange: bytes=");
    if (rh) range = atoll(rh + 15);
    char target[4096]; const char *file = NULL;
    if (!strncmp(path, "/proxy/", 7)) {
        const char *h = path + 7; int i = 0;
        while (h[0] && h[1] && i < (int)sizeof target - 1) { target[i++] = hex(h[0]) << 4 | hex(h[1]); h += 2; }
        target[i] = 0;
        file = local_path(target);
        if (!file) {
            int status; long long len;
            int up = http_request(target, range, NULL, &status, &len);
            if (up < 0) { reply(fd, 502, "Bad Gateway"); return; }
            char hd[256];
            int hn = snprintf(hd, sizeof hd, "HTTP/1.0 %d OK\r\n", status);
            if (len >= 0) hn += snprintf(hd + hn, sizeof hd - hn, "Content-Length: %lld\r\n", len);
            hn += snprintf(hd + hn, sizeof hd - hn, "Connection: close\r\n\r\n");
            send_all(fd, hd, hn);
            char buf[16384]; ssize_t r;
            while ((r = recv(up, buf, sizeof buf, 0)) > 0 && !send_all(fd, buf, r)) ;
            close(up);
            return;
        }
    } else {
        if (!s->root[0] || strstr(path, "..")) { reply(fd, 404, "Not Found"); return; }
        snprintf(target, sizeof target, "%s%s", s->root, path);
        file = target;
    }
    FILE *f = fopen(file, "rb");
    struct stat st;
    if (!f || fstat(fileno(f), &st) || !S_ISREG(st.st_mode)) { if (f) fclose(f); reply(fd, 404, "Not Found"); return; }
    if (range > st.st_size) range = st.st_size;
    char hd[256];
    int hn = range ? snprintf(hd, sizeof hd, "HTTP/1.0 206 Partial Content\r\nContent-Range: bytes %lld-%lld/%lld\r\n", range, (long long)st.st_size - 1, (long long)st.st_size)
                   : snprintf(hd, sizeof hd, "HTTP/1.0 200 OK\r\n");
    hn += snprintf(hd + hn, sizeof hd - hn, "Content-Length: %lld\r\nAccept-Ranges: bytes\r\nConnection: close\r\n\r\n", (long long)st.st_size - range);
    send_all(fd, hd, hn);
    fseek(f, range, SEEK_SET);
    char buf[16384]; size_t r;
    while ((r = fread(buf, 1, sizeof buf, f)) > 0 && !send_all(fd, buf, r)) ;
    fclose(f);
}

typedef struct { Server *s; int fd; } Client;

static void *client_thread(void *arg) {
    Client *c = arg;
    serve(c->s, c->fd);
    close(c->fd);
    free(c);
    return NULL;
}

/* Each request is served on its own thread, so a proxied request may reach this server again. */
static void *server_thread(void *arg) {
    Server *s = arg;
    while (s->running) {
        int fd = accept(s->fd, NULL, NULL);
        if (fd < 0) continue;
        if (!s->running) { close(fd); break; }
        Client *c = malloc(sizeof *c);
        c->s = s; c->fd = fd;
        pthread_t t;
        if (pthread_create(&t, NULL, client_thread, c)) { close(fd); free(c); }
        else pthread_detach(t);
    }
    return NULL;
}

static void server_stop(Server *s) {
    if (!s->running) return;
    s->running = 0;
    shutdown(s->fd, SHUT_RDWR);
    close(s->fd);
    pthread_join(s->thread, NULL);
}

static void server_start(Server *s) {
    if (s->running) return;
    s->fd = socket(AF_INET, SOCK_STREAM, 0);
    int one = 1; setsockopt(s->fd, SOL_SOCKET, SO_REUSEADDR, &one, sizeof one);
    struct sockaddr_in a = {0};
    a.sin_family = AF_INET; a.sin_addr.s_addr = htonl(INADDR_LOOPBACK); a.sin_port = htons(s->port ? s->port : s->want_port);
    socklen_t al = sizeof a;
    if (bind(s->fd, (struct sockaddr *)&a, sizeof a) || listen(s->fd, 16) || getsockname(s->fd, (struct sockaddr *)&a, &al)) { close(s->fd); return; }
    s->port = ntohs(a.sin_port);
    s->running = 1;
    pthread_create(&s->thread, NULL, server_thread, s);
}

#define HS(ret, name) JNIEXPORT ret JNICALL Java_com_peldavo_nplayer_net_HttpServer_##name
#define SV Server *s = ctx_of(env, thiz); if (!s)

/* This host's address as seen by others; loopback, as the server listens there only. */
HS(jstring, getLocalAddressNative)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, "127.0.0.1"); }
HS(jlong, newNativeContext)(JNIEnv *env, jobject thiz, jint port) {
    Server *s = calloc(1, sizeof *s); s->want_port = port; s->fd = -1;
    return (jlong)(intptr_t)s;
}
HS(void, releaseNativeContext)(JNIEnv *env, jobject thiz) { SV return; server_stop(s); free(s); }
HS(void, startNative)(JNIEnv *env, jobject thiz) { SV return; server_start(s); }
HS(void, stopNative)(JNIEnv *env, jobject thiz) { SV return; server_stop(s); }
HS(void, restartNative)(JNIEnv *env, jobject thiz) { SV return; server_stop(s); server_start(s); }
HS(jboolean, isRunningNative)(JNIEnv *env, jobject thiz) { SV return 0; return s->running; }
HS(jint, getPortNative)(JNIEnv *env, jobject thiz) { SV return 0; return s->port; }
HS(void, setDocumentRootNative)(JNIEnv *env, jobject thiz, jstring r) {
    SV return;
    char *v = jstr_dup(env, r);
    snprintf(s->root, sizeof s->root, "%s", v ? v : "");
    free(v);
}
HS(jstring, getDocumentRootNative)(JNIEnv *env, jobject thiz) { SV return NULL; return s->root[0] ? (*env)->NewStringUTF(env, s->root) : NULL; }
HS(void, addCredentialNative)(JNIEnv *env, jobject thiz, jstring u, jstring p) {}
HS(void, removeCredentialNative)(JNIEnv *env, jobject thiz, jstring u) {}
HS(void, removeCredentialAllNative)(JNIEnv *env, jobject thiz) {}

static jstring proxy_url(JNIEnv *env, jobject thiz, jstring url) {
    SV return url;
    if (!s->running || !url) return url;
    char *u = jstr_dup(env, url);
    size_t n = strlen(u);
    char *out = malloc(64 + n * 2), *o = out;
    o += sprintf(o, "http://127.0.0.1:%d/proxy/", s->port);
    for (size_t i = 0; i < n; i++) o += sprintf(o, "%02x", (unsigned char)u[i]);
    jstring r = (*env)->NewStringUTF(env, out);
    free(u); free(out);
    return r;
}
HS(jstring, getProxyUrlNative)(JNIEnv *env, jobject thiz, jstring url) { return proxy_url(env, thiz, url); }
HS(jstring, getUPnPProxyUrlNative)(JNIEnv *env, jobject thiz, jstring url, jstring headers) { return proxy_url(env, thiz, url); }
HS(void, freeUPnPProxyUrlNative)(JNIEnv *env, jobject thiz, jstring url) {}
/* Server-side HLS sessions are not offered by this stand-in. */
HS(jlong, createHLSSessionNative)(JNIEnv *env, jobject thiz, jstring uuid, jstring options) { return 0; }
