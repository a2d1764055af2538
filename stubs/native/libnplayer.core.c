/* Native stand-ins of the nPlayer network helpers (UPnPScanner, UPnPDevice, UPnPControlPoint, NetClient,
   OAuth2, HLSSession, MediaInfoFetcher). Each JNI method hands its call to the Java stand-in
   stubs.nplayer.<Class>StandIn.<method>(Object thiz, Object[] args), which does the work (SSDP, HTTP, SOAP,
   files) and calls the Java callbacks itself. Written for this project. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) { return JNI_VERSION_1_6; }

static jobject call(JNIEnv *env, const char *cls, const char *method, jobject thiz, int n, ...) {
    char name[128];
    snprintf(name, sizeof name, "stubs/nplayer/%sStandIn", cls);
    jclass c = (*env)->FindClass(env, name);
    if (!c) return NULL;
    jmethodID m = (*env)->GetStaticMethodID(env, c, method, "(Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;");
    if (!m) return NULL;
    jobjectArray args = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/Object"), NULL);
    va_list ap;
    va_start(ap, n);
    for (int i = 0; i < n; i++) (*env)->SetObjectArrayElement(env, args, i, va_arg(ap, jobject));
    va_end(ap);
    return (*env)->CallStaticObjectMethod(env, c, m, thiz, args);
}

static jobject box(JNIEnv *env, const char *cls, const char *sig, ...) {
    jclass c = (*env)->FindClass(env, cls);
    char s[64];
    snprintf(s, sizeof s, "(%s)L%s;", sig, cls);
    jmethodID m = (*env)->GetStaticMethodID(env, c, "valueOf", s);
    va_list ap;
    va_start(ap, sig);
    jobject r = (*env)->CallStaticObjectMethodV(env, c, m, ap);
    va_end(ap);
    return r;
}
#define BOX_J(v) box(env, "java/lang/Long", "J", (jlong)(v))
#define BOX_D(v) box(env, "java/lang/Double", "D", (jdouble)(v))
#define BOX_Z(v) box(env, "java/lang/Boolean", "Z", (jint)(v))

static double num(JNIEnv *env, jobject o, const char *m, const char *sig) {
    if (!o || (*env)->ExceptionCheck(env)) return 0;
    jclass c = (*env)->GetObjectClass(env, o);
    jmethodID id = (*env)->GetMethodID(env, c, m, sig);
    if (sig[2] == 'J') return (double)(*env)->CallLongMethod(env, o, id);
    if (sig[2] == 'Z') return (*env)->CallBooleanMethod(env, o, id);
    return (*env)->CallDoubleMethod(env, o, id);
}
static jlong as_long(JNIEnv *env, jobject o) {
    if (!o || (*env)->ExceptionCheck(env)) return 0;
    jmethodID id = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), "longValue", "()J");
    return (*env)->CallLongMethod(env, o, id);
}
#define AS_D(o) num(env, o, "doubleValue", "()D")
#define AS_Z(o) ((jboolean)num(env, o, "booleanValue", "()Z"))

#define F(cls, ret, name, ...) JNIEXPORT ret JNICALL Java_com_peldavo_nplayer_net_##cls##_##name(JNIEnv *env, jobject thiz, ##__VA_ARGS__)
#define V(cls, name) F(cls, void, name) { call(env, #cls, #name, thiz, 0); }
#define S(cls, name) F(cls, jstring, name) { return (jstring)call(env, #cls, #name, thiz, 0); }
#define J(cls, name) F(cls, jlong, name) { return as_long(env, call(env, #cls, #name, thiz, 0)); }
#define D(cls, name) F(cls, jdouble, name) { return AS_D(call(env, #cls, #name, thiz, 0)); }

/* UPnPScanner */
J(UPnPScanner, newNativeContext)
V(UPnPScanner, releaseNativeContext)
V(UPnPScanner, refreshNative)
V(UPnPScanner, startNative)
V(UPnPScanner, stopNative)
S(UPnPScanner, getFilterCriteriaNative)
F(UPnPScanner, void, setFilterCriteriaNative, jstring s) { call(env, "UPnPScanner", "setFilterCriteriaNative", thiz, 1, s); }

/* UPnPDevice */
J(UPnPDevice, getHandleNative)
F(UPnPDevice, jlong, newNativeContext, jstring url) { return as_long(env, call(env, "UPnPDevice", "newNativeContext", thiz, 1, url)); }
F(UPnPDevice, jlong, newNativeFromNativeContext, jlong h) { return as_long(env, call(env, "UPnPDevice", "newNativeFromNativeContext", thiz, 1, BOX_J(h))); }
V(UPnPDevice, releaseNativeContext)
V(UPnPDevice, cancelNative)
S(UPnPDevice, getBaseUrlNative)
S(UPnPDevice, getFriendlyNameNative)
S(UPnPDevice, getManufacturerNative)
S(UPnPDevice, getManufacturerUrlNative)
S(UPnPDevice, getModelDescriptionNative)
S(UPnPDevice, getModelNameNative)
S(UPnPDevice, getModelNumberNative)
S(UPnPDevice, getModelUrlNative)
S(UPnPDevice, getPresentationNative)
S(UPnPDevice, getTypeNative)
S(UPnPDevice, getUdnNative)
S(UPnPDevice, getUpcNative)
S(UPnPDevice, getUrlNative)
S(UPnPDevice, getXmlNative)

/* UPnPControlPoint */
F(UPnPControlPoint, jlong, newNativeContext, jlong h) { return as_long(env, call(env, "UPnPControlPoint", "newNativeContext", thiz, 1, BOX_J(h))); }
V(UPnPControlPoint, closeNative)
V(UPnPControlPoint, releaseNativeContext)
F(UPnPControlPoint, void, loadNative, jstring a, jstring b, jstring c) { call(env, "UPnPControlPoint", "loadNative", thiz, 3, a, b, c); }
V(UPnPControlPoint, pauseNative)
V(UPnPControlPoint, playNative)
V(UPnPControlPoint, stopNative)
F(UPnPControlPoint, void, seekNative, jdouble t) { call(env, "UPnPControlPoint", "seekNative", thiz, 1, BOX_D(t)); }
D(UPnPControlPoint, getCurrentTimeNative)
D(UPnPControlPoint, getDurationNative)

/* NetClient */
F(NetClient, jlong, newNativeContext, jstring type) { return as_long(env, call(env, "NetClient", "newNativeContext", thiz, 1, type)); }
V(NetClient, releaseNativeContext)
V(NetClient, cancelNative)
F(NetClient, void, enumerateNative, jstring url, jobject l) { call(env, "NetClient", "enumerateNative", thiz, 2, url, l); }
F(NetClient, void, removeNative, jobjectArray urls, jobject l) { call(env, "NetClient", "removeNative", thiz, 2, urls, l); }

/* OAuth2 */
F(OAuth2, jlong, newNativeContext, jstring provider) { return as_long(env, call(env, "OAuth2", "newNativeContext", thiz, 1, provider)); }
V(OAuth2, releaseNativeContext)
S(OAuth2, getAuthorizeUrlNative)
S(OAuth2, getRedirectUriNative)
F(OAuth2, void, loginNative, jstring code, jobject l) { call(env, "OAuth2", "loginNative", thiz, 2, code, l); }

/* HLSSession */
F(HLSSession, jlong, newNativeContext, jlong h) { return as_long(env, call(env, "HLSSession", "newNativeContext", thiz, 1, BOX_J(h))); }
V(HLSSession, releaseNativeContext)
S(HLSSession, getVideoTracksNative)
S(HLSSession, getAudioTracksNative)
S(HLSSession, getIndexUrlNative)
F(HLSSession, jboolean, canPassthruNative) { return AS_Z(call(env, "HLSSession", "canPassthruNative", thiz, 0)); }
V(HLSSession, startNative)
V(HLSSession, stopNative)
V(HLSSession, closeNative)

/* MediaInfoFetcher (package com.peldavo.nplayer.media) */
#define M(ret, name, ...) JNIEXPORT ret JNICALL Java_com_peldavo_nplayer_media_MediaInfoFetcher_##name(JNIEnv *env, jobject thiz, ##__VA_ARGS__)
JNIEXPORT jstring JNICALL Java_com_peldavo_nplayer_media_MediaInfoFetcher_extractMediaFileInfoNative(JNIEnv *env, jclass c, jstring url) {
    return (jstring)call(env, "MediaInfoFetcher", "extractMediaFileInfoNative", NULL, 1, url);
}
M(jlong, newNativeContext, jstring lang) { return as_long(env, call(env, "MediaInfoFetcher", "newNativeContext", thiz, 1, lang)); }
M(void, releaseNativeContext) { call(env, "MediaInfoFetcher", "releaseNativeContext", thiz, 0); }
M(void, setLanguageNative, jstring lang) { call(env, "MediaInfoFetcher", "setLanguageNative", thiz, 1, lang); }
M(jstring, getLanguageNative) { return (jstring)call(env, "MediaInfoFetcher", "getLanguageNative", thiz, 0); }
M(void, fetchNative, jstring user, jstring pass, jobject l, jboolean download) {
    call(env, "MediaInfoFetcher", "fetchNative", thiz, 4, user, pass, l, BOX_Z(download));
}
M(void, cancelNative) { call(env, "MediaInfoFetcher", "cancelNative", thiz, 0); }
