/* Stand-in of the nPlayer media core (JNI of com.peldavo.nplayer.media.NewinMediaPlayer, Subtitle,
   Utility). NewinMediaPlayer is a plain player stand-in: no decoding or rendering; it opens the
   source (local path or http URL), reads duration, tracks and lyrics from an MP4 header
   (moov/mvhd/trak, moov/udta/meta/ilst/©lyr), reports open/play/pause/stop/completion to the Java
   side and advances the position with the clock and rate. Subtitle parses SMI, SRT and LRC for real
   (load, sync by time, tracks, SRT/VTT export).
   The licence installers refuse: no licence is accepted here. */
#include "engine.h"
#include <iconv.h>

/* ------------------------------------------------------------------ NewinMediaPlayer */

typedef struct { int video; int width, height, channels, rate; char codec[5]; char lang[4]; } Track;

typedef struct {
    jobject thiz;
    pthread_mutex_t mu;
    pthread_t thread; int thread_on, quit;
    char *url, *ua, *lyrics;
    int autoplay, open_state, play_state;      /* open: -1 none, 0 opening, 1 opened; play: 0 playing, 1 paused, 2 stopped */
    double duration, pos, clock, rate, volume, delay, boost, buffer_time;
    double played_media, played_wall;
    int cache_mb, scaling, spdif, hw, fully_ass, emb_fonts, scrubbing;
    int ntracks, sel_video, sel_audio;
    Track tracks[8];
} Player;

static char g_encoding[64] = "Auto";

static double cur_pos(Player *p) {
    if (p->play_state != 0) return p->pos;
    double t = p->pos + (now_sec() - p->clock) * p->rate;
    return t > p->duration ? p->duration : t;
}

/* Moves the running position into p->pos (and the play counters) at this instant. */
static void rebase(Player *p) {
    double t = now_sec();
    if (p->play_state == 0) {
        double np = cur_pos(p);
        p->played_media += np - p->pos;
        p->played_wall += t - p->clock;
        p->pos = np;
    }
    p->clock = t;
}

static unsigned be32(const unsigned char *b) { return (unsigned)b[0] << 24 | b[1] << 16 | b[2] << 8 | b[3]; }
static unsigned long long be64(const unsigned char *b) { return (unsigned long long)be32(b) << 32 | be32(b + 4); }

/* Walks MP4 boxes in [b, e): mvhd gives the duration, each trak a track, ilst's ©lyr/data the lyrics. */
static void parse_boxes(Player *p, const unsigned char *b, const unsigned char *e, Track *t) {
    while (b + 8 <= e) {
        unsigned long long size = be32(b); int hdr = 8;
        if (size == 1 && b + 16 <= e) { size = be64(b + 8); hdr = 16; }
        else if (size == 0) size = e - b;
        if (size < (unsigned)hdr || b + size > e) return;
        const unsigned char *d = b + hdr, *de = b + size;
        if (!memcmp(b + 4, "moov", 4) || !memcmp(b + 4, "mdia", 4) || !memcmp(b + 4, "minf", 4) || !memcmp(b + 4, "stbl", 4))
            parse_boxes(p, d, de, t);
        else if (!memcmp(b + 4, "udta", 4) || !memcmp(b + 4, "ilst", 4))
            parse_boxes(p, d, de, NULL);
        else if (!memcmp(b + 4, "meta", 4) && de - d >= 8)   /* a full box (version/flags first) in MP4, not in QuickTime */
            parse_boxes(p, memcmp(d + 4, "hdlr", 4) ? d + 4 : d, de, NULL);
        else if (!memcmp(b + 4, "\xa9lyr", 4) && de - d >= 16 && !memcmp(d + 4, "data", 4) && be32(d) <= (unsigned)(de - d) && be32(d) >= 16) {
            free(p->lyrics);                               /* data: type, locale, then the UTF-8 text */
            p->lyrics = strndup((const char *)d + 16, be32(d) - 16);
        } else if (!memcmp(b + 4, "trak", 4) && p->ntracks < 8) {
            Track *nt = &p->tracks[p->ntracks];
            memset(nt, 0, sizeof *nt); nt->video = -1; strcpy(nt->lang, "und");
            parse_boxes(p, d, de, nt);
            if (nt->video >= 0) p->ntracks++;
        } else if (!memcmp(b + 4, "mvhd", 4) && de - d >= 32) {
            if (d[0] == 1) { unsigned ts = be32(d + 20); if (ts) p->duration = (double)be64(d + 24) / ts; }
            else { unsigned ts = be32(d + 12); if (ts) p->duration = (double)be32(d + 16) / ts; }
        } else if (t && !memcmp(b + 4, "tkhd", 4) && de - d >= 84) {
            const unsigned char *wh = d + (d[0] == 1 ? 88 : 76);
            if (wh + 8 <= de) { t->width = be32(wh) >> 16; t->height = be32(wh + 4) >> 16; }
        } else if (t && !memcmp(b + 4, "mdhd", 4) && de - d >= 24) {
            unsigned l = d[0] == 1 ? (d[32] << 8 | d[33]) : (d[20] << 8 | d[21]);
            t->lang[0] = 0x60 + ((l >> 10) & 31); t->lang[1] = 0x60 + ((l >> 5) & 31); t->lang[2] = 0x60 + (l & 31); t->lang[3] = 0;
        } else if (t && !memcmp(b + 4, "hdlr", 4) && de - d >= 12) {
            if (!memcmp(d + 8, "vide", 4)) t->video = 1; else if (!memcmp(d + 8, "soun", 4)) t->video = 0;
        } else if (t && !memcmp(b + 4, "stsd", 4) && de - d >= 16) {
            memcpy(t->codec, d + 12, 4); t->codec[4] = 0;
            if (t->video == 0 && de - d >= 8 + 8 + 28) { t->channels = d[8 + 8 + 16] << 8 | d[8 + 8 + 17]; t->rate = be32(d + 8 + 8 + 24) >> 16; }
        }
        b += size;
    }
}

static void *player_thread(void *arg) {
    Player *p = arg;
    int attached; JNIEnv *env = env_get(&attached);
    call_void(env, p->thiz, "onOpenStateChanged", "(I)V", 0);
    size_t n = 0;
    unsigned char *data = p->url ? read_source(p->url, &n) : NULL;
    pthread_mutex_lock(&p->mu);
    p->ntracks = 0; p->duration = 0; free(p->lyrics); p->lyrics = NULL;
    if (data) parse_boxes(p, data, data + n, NULL);
    free(data);
    int ok = data && p->ntracks > 0 && !p->quit;
    if (ok) { p->open_state = 1; p->play_state = 1; p->pos = 0; p->clock = now_sec(); }
    int w = 0, h = 0;
    for (int i = 0; i < p->ntracks; i++) if (p->tracks[i].video == 1) { w = p->tracks[i].width; h = p->tracks[i].height; break; }
    pthread_mutex_unlock(&p->mu);
    if (!ok) {
        jstring s = (*env)->NewStringUTF(env, "open"), m = (*env)->NewStringUTF(env, data ? "no playable track" : "cannot open source");
        call_void(env, p->thiz, "onError", "(Ljava/lang/String;ILjava/lang/String;)V", s, 1, m);
        env_done(attached);
        return NULL;
    }
    /* the size first, so it is known when the player reports itself prepared */
    if (w > 0) call_void(env, p->thiz, "onVideoSizeChanged", "(II)V", w, h);
    call_void(env, p->thiz, "onOpenStateChanged", "(I)V", 1);
    if (p->autoplay) { pthread_mutex_lock(&p->mu); p->play_state = 0; p->clock = now_sec(); pthread_mutex_unlock(&p->mu); call_void(env, p->thiz, "onPlayStateChanged", "(I)V", 0); }
    while (!p->quit) {
        usleep(20000);
        pthread_mutex_lock(&p->mu);
        int done = p->play_state == 0 && cur_pos(p) >= p->duration;
        if (done) { rebase(p); p->pos = p->duration; p->play_state = 2; }
        pthread_mutex_unlock(&p->mu);
        if (done) {
            call_void(env, p->thiz, "onPlayStateChanged", "(I)V", 2);
            call_void(env, p->thiz, "onPlaybackCompleted", "()V");
        }
    }
    env_done(attached);
    return NULL;
}

static void stop_thread(Player *p) {
    if (!p->thread_on) return;
    p->quit = 1;
    pthread_join(p->thread, NULL);
    p->thread_on = 0; p->quit = 0;
}

#define NMP(ret, name) JNIEXPORT ret JNICALL Java_com_peldavo_nplayer_media_NewinMediaPlayer_##name
#define P Player *p = ctx_of(env, thiz); if (!p) 
#define LOCKED(stmt) do { pthread_mutex_lock(&p->mu); stmt; pthread_mutex_unlock(&p->mu); } while (0)

NMP(void, initLibNative)(JNIEnv *env, jclass c, jobject ctx) {}
NMP(jboolean, installLicense)(JNIEnv *env, jclass c, jstring key, jbyteArray data) { return JNI_FALSE; }
NMP(jboolean, installDTSDecoderLicense)(JNIEnv *env, jclass c, jbyteArray data) { return JNI_FALSE; }
NMP(void, setDefaultEncodingNative)(JNIEnv *env, jclass c, jstring s) {
    char *v = jstr_dup(env, s); if (v) { snprintf(g_encoding, sizeof g_encoding, "%s", v); free(v); }
}
NMP(jstring, getDefaultEncodingNative)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, g_encoding); }
NMP(void, setCDNAuthParamNative)(JNIEnv *env, jclass c, jstring s) {}
NMP(void, setDTSHeadphoneXEnabledNative)(JNIEnv *env, jclass c, jboolean b) {}
NMP(void, setAssFontDirNative)(JNIEnv *env, jclass c, jstring s) {}
NMP(void, setDefaultAudioRendererNative)(JNIEnv *env, jclass c, jstring s) {}
NMP(void, setAudioOutputStereoDownmixNative)(JNIEnv *env, jclass c, jboolean b) {}
/* No hardware codec is present on this host. */
NMP(jboolean, isHardwareCodecAvailableNative)(JNIEnv *env, jclass c, jstring s) { return JNI_FALSE; }

NMP(jlong, newNativeContext)(JNIEnv *env, jobject thiz, jobject ctx) {
    Player *p = calloc(1, sizeof *p);
    pthread_mutex_init(&p->mu, NULL);
    p->thiz = (*env)->NewGlobalRef(env, thiz);
    p->open_state = -1; p->play_state = 2; p->rate = 1; p->volume = 1; p->boost = 0; p->hw = 1;
    p->sel_video = -1; p->sel_audio = -1; p->cache_mb = 0;
    return (jlong)(intptr_t)p;
}
NMP(void, releaseNativeContext)(JNIEnv *env, jobject thiz) {
    P return;
    /* zeroed first, so calls from other threads (the subtitle timer) find no context */
    (*env)->SetLongField(env, thiz, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mNativeContext", "J"), 0);
    stop_thread(p);
    (*env)->DeleteGlobalRef(env, p->thiz);
    free(p->url); free(p->ua); free(p->lyrics);
    pthread_mutex_destroy(&p->mu);
    free(p);
}
NMP(void, resetNative)(JNIEnv *env, jobject thiz) {
    P return;
    stop_thread(p);
    LOCKED(p->open_state = -1; p->play_state = 2; p->pos = 0; p->duration = 0; p->ntracks = 0; p->played_media = p->played_wall = 0; free(p->lyrics); p->lyrics = NULL);
}
NMP(void, stopNative)(JNIEnv *env, jobject thiz) {
    P return;
    int was; LOCKED(was = p->play_state; rebase(p); p->play_state = 2);
    if (was != 2) call_void(env, thiz, "onPlayStateChanged", "(I)V", 2);
}
NMP(void, setUserAgentNative)(JNIEnv *env, jobject thiz, jstring s) { P return; free(p->ua); p->ua = jstr_dup(env, s); }
NMP(void, setAutoPlayNative)(JNIEnv *env, jobject thiz, jboolean b) { P return; p->autoplay = b; }
NMP(jboolean, autoPlayNative)(JNIEnv *env, jobject thiz) { P return 0; return p->autoplay; }
NMP(jint, setURLNative)(JNIEnv *env, jobject thiz, jstring s) { P return -1; free(p->url); p->url = jstr_dup(env, s); return 0; }
NMP(void, prepareToPlayNative)(JNIEnv *env, jobject thiz) {
    P return;
    stop_thread(p);
    p->open_state = 0;
    p->thread_on = pthread_create(&p->thread, NULL, player_thread, p) == 0;
}
NMP(void, playNative)(JNIEnv *env, jobject thiz) {
    P return;
    int go; LOCKED(go = p->open_state == 1 && p->play_state != 0;
                   if (go) { if (p->pos >= p->duration) p->pos = 0; p->play_state = 0; p->clock = now_sec(); });
    if (go) call_void(env, thiz, "onPlayStateChanged", "(I)V", 0);
}
NMP(void, pauseNative)(JNIEnv *env, jobject thiz) {
    P return;
    int go; LOCKED(go = p->play_state == 0; if (go) { rebase(p); p->play_state = 1; });
    if (go) call_void(env, thiz, "onPlayStateChanged", "(I)V", 1);
}
static void seek_to(Player *p, double sec) {
    pthread_mutex_lock(&p->mu);
    rebase(p);
    p->pos = sec < 0 ? 0 : sec > p->duration ? p->duration : sec;
    pthread_mutex_unlock(&p->mu);
}
NMP(void, seekNative)(JNIEnv *env, jobject thiz, jdouble s) { P return; seek_to(p, s); }
NMP(void, seekAccNative)(JNIEnv *env, jobject thiz, jdouble s, jdouble b, jdouble a) { P return; seek_to(p, s); }
NMP(void, scrubNative)(JNIEnv *env, jobject thiz, jdouble s) { P return; seek_to(p, s); }
NMP(void, startScrubbingNative)(JNIEnv *env, jobject thiz) { P return; p->scrubbing = 1; }
NMP(void, stopScrubbingNative)(JNIEnv *env, jobject thiz) { P return; p->scrubbing = 0; }
NMP(jboolean, isScrubbingNative)(JNIEnv *env, jobject thiz) { P return 0; return p->scrubbing; }
NMP(jdouble, durationNative)(JNIEnv *env, jobject thiz) { P return 0; return p->duration; }
NMP(jdouble, currentPlaybackTimeNative)(JNIEnv *env, jobject thiz) { P return 0; double t; LOCKED(t = cur_pos(p)); return t; }
NMP(jdouble, getPlayTimeNative)(JNIEnv *env, jobject thiz) { P return 0; double t; LOCKED(rebase(p); t = p->played_media); return t; }
NMP(jdouble, getRealPlayTimeNative)(JNIEnv *env, jobject thiz) { P return 0; double t; LOCKED(rebase(p); t = p->played_wall); return t; }
NMP(void, setCurrentPlaybackRateNative)(JNIEnv *env, jobject thiz, jdouble r) {
    P return;
    LOCKED(rebase(p); p->rate = r);
    call_void(env, thiz, "onPlaybackRateChanged", "(D)V", r);
}
NMP(jdouble, currentPlaybackRateNative)(JNIEnv *env, jobject thiz) { P return 1; return p->rate; }
NMP(void, setVolumeNative)(JNIEnv *env, jobject thiz, jdouble v) { P return; p->volume = v; }
NMP(jdouble, getVolumeNative)(JNIEnv *env, jobject thiz) { P return 0; return p->volume; }
NMP(void, setAudioDelayTimeNative)(JNIEnv *env, jobject thiz, jdouble v) { P return; p->delay = v; }
NMP(jdouble, getAudioDelayTimeNative)(JNIEnv *env, jobject thiz) { P return 0; return p->delay; }
NMP(void, setAudioBoostNative)(JNIEnv *env, jobject thiz, jdouble v) { P return; p->boost = v; }
NMP(jdouble, getAudioBoostNative)(JNIEnv *env, jobject thiz) { P return 0; return p->boost; }
NMP(void, setNetworkCacheSizeNative)(JNIEnv *env, jobject thiz, jint v) { P return; p->cache_mb = v; }
NMP(jint, getNetworkCacheSizeNative)(JNIEnv *env, jobject thiz) { P return 0; return p->cache_mb; }
NMP(void, setNetworkBufferTimeNative)(JNIEnv *env, jobject thiz, jdouble v) { P return; p->buffer_time = v; }
NMP(jdouble, getNetworkBufferTimeNative)(JNIEnv *env, jobject thiz) { P return 0; return p->buffer_time; }
NMP(void, setScalingModeNative)(JNIEnv *env, jobject thiz, jint v) { P return; p->scaling = v; }
NMP(jint, scalingModeNative)(JNIEnv *env, jobject thiz) { P return 0; return p->scaling; }
NMP(void, surfaceCreatedNative)(JNIEnv *env, jobject thiz, jobject s) {}
NMP(void, surfaceChangedNatvie)(JNIEnv *env, jobject thiz, jobject s, jint f, jint w, jint h) {}
NMP(void, surfaceDestroyedNative)(JNIEnv *env, jobject thiz, jobject s) {}
NMP(void, activityResumeNative)(JNIEnv *env, jobject thiz) {}
NMP(void, activityPauseNative)(JNIEnv *env, jobject thiz) {}
NMP(jint, getTrackCountNative)(JNIEnv *env, jobject thiz) { P return 0; return p->ntracks; }
NMP(jstring, getTrackNative)(JNIEnv *env, jobject thiz, jint i) {
    P return NULL;
    if (i < 0 || i >= p->ntracks) return NULL;
    Track *t = &p->tracks[i]; char js[512];
    int n = snprintf(js, sizeof js, "{\"type\":\"%s\",\"name\":\"%s\",\"subtype\":0,\"language\":\"%s\",\"enabled\":true",
                     t->video ? "Video" : "Audio", t->codec, t->lang);
    if (t->video) snprintf(js + n, sizeof js - n, ",\"width\":\"%d\",\"height\":\"%d\"}", t->width, t->height);
    else snprintf(js + n, sizeof js - n, ",\"sampleRate\":\"%d\",\"channel\":\"%d\"}", t->rate, t->channels);
    return (*env)->NewStringUTF(env, js);
}
static int stream_index(Player *p, int video, int nth_selected) {
    int sel = video ? p->sel_video : p->sel_audio;
    if (sel >= 0) return sel;
    for (int i = 0; i < p->ntracks; i++) if (p->tracks[i].video == video) return i;
    return -1;
}
NMP(void, selectTrackNative)(JNIEnv *env, jobject thiz, jint i) {
    P return;
    if (i < 0 || i >= p->ntracks) return;
    if (p->tracks[i].video) { p->sel_video = i; call_void(env, thiz, "onVideoStreamChanged", "(I)V", i); }
    else { p->sel_audio = i; call_void(env, thiz, "onAudioStreamChanged", "(I)V", i); }
}
NMP(void, deselectTrackNative)(JNIEnv *env, jobject thiz, jint i) {}
NMP(jint, getCurrentVideoStreamIndexNative)(JNIEnv *env, jobject thiz) { P return -1; return stream_index(p, 1, 0); }
NMP(jint, getSelectedVideoStreamIndexNative)(JNIEnv *env, jobject thiz) { P return -1; return stream_index(p, 1, 1); }
NMP(jint, getCurrentAudioStreamIndexNative)(JNIEnv *env, jobject thiz) { P return -1; return stream_index(p, 0, 0); }
NMP(jint, getSelectedAudioStreamIndexNative)(JNIEnv *env, jobject thiz) { P return -1; return stream_index(p, 0, 1); }
NMP(void, setSPDIFOutputNative)(JNIEnv *env, jobject thiz, jboolean b) { P return; p->spdif = b; }
NMP(jboolean, isSPDIFOutputNative)(JNIEnv *env, jobject thiz) { P return 0; return p->spdif; }
NMP(jboolean, isHardwareVideoDecodingAvailableNative)(JNIEnv *env, jobject thiz) { return JNI_FALSE; }
NMP(void, setHardwareVideoDecodingEnabledNative)(JNIEnv *env, jobject thiz, jboolean b) { P return; p->hw = b; }
NMP(jboolean, isHardwareVideoDecodingEnabledNative)(JNIEnv *env, jobject thiz) { P return 0; return p->hw; }
NMP(void, setHardwareCodecEnabledNative)(JNIEnv *env, jobject thiz, jstring s, jboolean b) {}
NMP(jboolean, getHardwareCodecEnabledNative)(JNIEnv *env, jobject thiz, jstring s) { return JNI_FALSE; }
NMP(void, setFullyStyledAssNative)(JNIEnv *env, jobject thiz, jboolean b) { P return; p->fully_ass = b; }
NMP(jboolean, isFullyStyledAssNative)(JNIEnv *env, jobject thiz) { P return 0; return p->fully_ass; }
NMP(void, setEnabledEmbeddedSubtitleFontsNative)(JNIEnv *env, jobject thiz, jboolean b) { P return; p->emb_fonts = b; }
NMP(jboolean, isEnabledEmbeddedSubtitleFontsNative)(JNIEnv *env, jobject thiz) { P return 0; return p->emb_fonts; }
NMP(jobject, getSnapshotNative)(JNIEnv *env, jobject thiz) { return NULL; }
NMP(jobject, getAttachedPictureNative)(JNIEnv *env, jobject thiz) { return NULL; }
NMP(jlong, getSubtitleNative)(JNIEnv *env, jobject thiz) { return 0; }
NMP(jint, getFrameWidthNative)(JNIEnv *env, jobject thiz) { P return 0; for (int i = 0; i < p->ntracks; i++) if (p->tracks[i].video == 1) return p->tracks[i].width; return 0; }
NMP(jint, getFrameHeightNative)(JNIEnv *env, jobject thiz) { P return 0; for (int i = 0; i < p->ntracks; i++) if (p->tracks[i].video == 1) return p->tracks[i].height; return 0; }
NMP(jstring, getLyricsNative)(JNIEnv *env, jobject thiz) {
    P return NULL;
    char *l; LOCKED(l = p->lyrics ? strdup(p->lyrics) : NULL);
    if (!l) return NULL;
    jstring r = (*env)->NewStringUTF(env, l); free(l);
    return r;
}
NMP(jstring, getFileHashNative)(JNIEnv *env, jobject thiz) { return NULL; }
NMP(jint, openStateNative)(JNIEnv *env, jobject thiz) { P return -1; return p->open_state; }
NMP(jint, playStateNative)(JNIEnv *env, jobject thiz) { P return 2; return p->play_state; }

JNIEXPORT jstring JNICALL Java_com_peldavo_nplayer_media_Utility_getFFmepgVersionNative(JNIEnv *env, jclass c, jstring what) {
    return (*env)->NewStringUTF(env, "none (stand-in, no decoder)");
}

/* ------------------------------------------------------------------ Subtitle */

typedef struct { double start, end; int track; char *text; } Cue;
typedef struct { char cls[32], name[64], lang[16]; int selected; } SubTrack;
typedef struct {
    Cue *cues; int n, cap;
    SubTrack tracks[8]; int ntracks;
    double delay_ms, time; int w, h;
    char *last;
    double cur_start, cur_dur;
} Sub;

static void sub_clear(Sub *s) {
    for (int i = 0; i < s->n; i++) free(s->cues[i].text);
    s->n = 0; s->ntracks = 0;
    free(s->last); s->last = NULL;
}

static int track_of(Sub *s, const char *cls) {
    for (int i = 0; i < s->ntracks; i++) if (!strcasecmp(s->tracks[i].cls, cls)) return i;
    if (s->ntracks == 8) return 7;
    SubTrack *t = &s->tracks[s->ntracks];
    memset(t, 0, sizeof *t);
    snprintf(t->cls, sizeof t->cls, "%s", cls);
    snprintf(t->name, sizeof t->name, "%s", cls);
    strcpy(t->lang, "und");
    return s->ntracks++;
}

static void add_cue(Sub *s, double st, double en, int track, char *text) {
    if (s->n == s->cap) { s->cap = s->cap ? s->cap * 2 : 64; s->cues = realloc(s->cues, s->cap * sizeof(Cue)); }
    s->cues[s->n].start = st; s->cues[s->n].end = en; s->cues[s->n].track = track; s->cues[s->n].text = text;
    s->n++;
}

/* Copies [a, b) trimmed, turning line breaks into <br/> and dropping <p ...> tags. */
static char *clean_text(const char *a, const char *b, int srt) {
    char *out = malloc((b - a) * 5 + 1), *o = out;
    int pending_br = 0;
    while (a < b) {
        if (*a == '\r') { a++; continue; }
        if (*a == '\n') { if (srt && o > out) pending_br = 1; a++; continue; }
        if (*a == '<') {
            const char *gt = memchr(a, '>', b - a);
            if (!gt) break;
            if (!strncasecmp(a, "<br", 3)) { if (o > out) pending_br = 1; a = gt + 1; continue; }
            if (!strncasecmp(a, "<p", 2) && (a[2] == ' ' || a[2] == '>')) { a = gt + 1; continue; }
            if (!strncasecmp(a, "</p", 3)) { a = gt + 1; continue; }
        }
        if (!srt && (*a == ' ' || *a == '\t') && (o == out || o[-1] == ' ' || pending_br)) { a++; continue; }
        if (pending_br) { strcpy(o, "<br/>"); o += 5; pending_br = 0; }
        *o++ = *a++;
    }
    while (o > out && (o[-1] == ' ' || o[-1] == '\t')) o--;
    *o = 0;
    return out;
}

static double srt_time(const char *t) {
    int h = 0, m = 0, s = 0, ms = 0;
    if (sscanf(t, "%d:%d:%d%*[,.]%d", &h, &m, &s, &ms) < 3) return -1;
    return h * 3600 + m * 60 + s + ms / 1000.0;
}

static int parse_srt(Sub *s, const char *txt) {
    int tr = track_of(s, "SRT");
    const char *p = txt;
    while ((p = strstr(p, "-->"))) {
        const char *ls = p; while (ls > txt && ls[-1] != '\n') ls--;
        double st = srt_time(ls), en = srt_time(p + 3 + strspn(p + 3, " "));
        const char *body = strchr(p, '\n');
        if (!body) break;
        body++;
        const char *end = body;
        while (*end) {                                   /* up to a blank line */
            const char *nl = strchr(end, '\n');
            const char *line_end = nl ? nl : end + strlen(end);
            int blank = 1; for (const char *q = end; q < line_end; q++) if (*q != '\r' && *q != ' ') { blank = 0; break; }
            if (blank) break;
            end = nl ? nl + 1 : line_end;
        }
        if (st >= 0 && en >= st) add_cue(s, st, en, tr, clean_text(body, end, 1));
        p = end;
    }
    return s->n > 0;
}

/* LRC: "[mm:ss.xx]text" lines (several tags may share one text); a line lasts until the next one starts. */
static int parse_lrc(Sub *s, const char *txt) {
    int tr = track_of(s, "LRC"), first = s->n;
    for (const char *p = txt; *p; ) {
        const char *nl = strchr(p, '\n'), *le = nl ? nl : p + strlen(p), *q = p;
        double st[16]; int k = 0, m, n; double sec;
        while (*q == '[' && sscanf(q, "[%d:%lf]%n", &m, &sec, &n) == 2 && k < 16) { st[k++] = m * 60 + sec; q += n; }
        for (int i = 0; i < k; i++) add_cue(s, st[i], 1e9, tr, clean_text(q, le, 1));
        p = nl ? nl + 1 : le;
    }
    for (int i = first; i < s->n; i++)
        for (int j = first; j < s->n; j++)
            if (s->cues[j].start > s->cues[i].start && s->cues[j].start < s->cues[i].end) s->cues[i].end = s->cues[j].start;
    return s->n > 0;
}

/* Attribute value after name= (quoted or bare) into out. */
static int attr(const char *tag, const char *end, const char *name, char *out, size_t n) {
    size_t nl = strlen(name);
    for (const char *q = tag; q + nl < end; q++) {
        if (!strncasecmp(q, name, nl) && (q[nl] == '=' )) {
            q += nl + 1;
            char quote = (*q == '"' || *q == '\'') ? *q++ : 0;
            size_t i = 0;
            while (q < end && i + 1 < n && (quote ? *q != quote : (*q != ' ' && *q != '>'))) out[i++] = *q++;
            out[i] = 0;
            return 1;
        }
    }
    return 0;
}

static int parse_smi(Sub *s, const char *txt) {
    /* style block: ".CLS { Name: Korean; lang: ko-KR; }" */
    const char *style = strcasestr(txt, "<style"), *style_end = style ? strcasestr(style, "</style") : NULL;
    for (const char *q = style; q && q < style_end && (q = strchr(q, '.')) && q < style_end; q++) {
        char cls[32]; int i = 0; const char *c = q + 1;
        while ((isalnum((unsigned char)*c) || *c == '_' || *c == '-') && i < 31) cls[i++] = *c++;
        cls[i] = 0;
        const char *br = strchr(c, '{'), *bre = br ? strchr(br, '}') : NULL;
        if (!i || !br || !bre || bre > style_end) continue;
        SubTrack *t = &s->tracks[track_of(s, cls)];
        char buf[256]; size_t bl = bre - br < 255 ? bre - br : 255; memcpy(buf, br, bl); buf[bl] = 0;
        char *v;
        if ((v = strcasestr(buf, "name:"))) sscanf(v + 5, " %63[^;}]", t->name);
        if ((v = strcasestr(buf, "lang:"))) sscanf(v + 5, " %15[^;} ]", t->lang);
    }
    double open_start[8]; char *open_text[8];
    for (int i = 0; i < 8; i++) open_text[i] = NULL;
    const char *p = txt;
    while ((p = strcasestr(p, "<sync"))) {
        const char *gt = strchr(p, '>');
        if (!gt) break;
        char v[32];
        double st = attr(p, gt, "start", v, sizeof v) ? atof(v) / 1000.0 : -1;
        const char *next = strcasestr(gt, "<sync"), *bodyend = strcasestr(gt, "</body");
        if (!next || (bodyend && bodyend < next)) next = bodyend ? bodyend : gt + strlen(gt);
        char cls[32] = "default";
        const char *ptag = strcasestr(gt, "<p");
        if (ptag && ptag < next) { const char *pg = strchr(ptag, '>'); if (pg) attr(ptag, pg, "class", cls, sizeof cls); }
        int tr = track_of(s, cls);
        char *text = clean_text(gt + 1, next, 0);
        char *nb; while ((nb = strcasestr(text, "&nbsp;"))) memmove(nb, nb + 6, strlen(nb + 6) + 1);
        int empty = 1; for (char *q = text; *q; q++) if (*q != ' ') { empty = 0; break; }
        if (open_text[tr] && st >= 0) { add_cue(s, open_start[tr], st, tr, open_text[tr]); open_text[tr] = NULL; }
        if (!empty && st >= 0) { open_start[tr] = st; open_text[tr] = text; } else free(text);
        p = next;
    }
    for (int i = 0; i < 8; i++) if (open_text[i]) add_cue(s, open_start[i], 1e9, i, open_text[i]);
    return s->n > 0;
}

/* Text of valid UTF-8 as is, else converted from CP949 (the usual SMI encoding). */
static char *to_utf8(char *in) {
    iconv_t cd = iconv_open("UTF-8", "UTF-8");
    size_t il = strlen(in), ol = il * 2 + 1; char *out = malloc(ol), *o = out, *i = in;
    if (iconv(cd, &i, &il, &o, &ol) != (size_t)-1) { iconv_close(cd); free(out); return in; }
    iconv_close(cd);
    cd = iconv_open("UTF-8", "CP949");
    i = in; il = strlen(in); o = out; ol = il * 2 + 1;
    if (cd == (iconv_t)-1) { free(out); return in; }
    iconv(cd, &i, &il, &o, &ol);
    iconv_close(cd);
    *o = 0; free(in);
    return out;
}

static int sub_load(Sub *s, char *txt, const char *ext) {
    sub_clear(s);
    int ok;
    if (!strcasecmp(ext, "smi") || !strcasecmp(ext, "sami")) ok = parse_smi(s, txt);
    else if (!strcasecmp(ext, "srt")) ok = parse_srt(s, txt);
    else if (!strcasecmp(ext, "lrc")) ok = parse_lrc(s, txt);
    else ok = 0;                              /* ass/ssa/idx/sub are not parsed by this stand-in */
    if (ok && s->ntracks) s->tracks[0].selected = 1;
    return ok;
}

#define SUB(ret, name) JNIEXPORT ret JNICALL Java_com_peldavo_nplayer_media_Subtitle_##name
#define S Sub *s = ctx_of(env, thiz); if (!s)
/* The player syncs from a timer thread while others load, select or release. */
static pthread_mutex_t sub_mu = PTHREAD_MUTEX_INITIALIZER;

SUB(jlong, newNativeContext)(JNIEnv *env, jobject thiz, jint w, jint h) {
    Sub *s = calloc(1, sizeof *s); s->w = w; s->h = h; s->time = -1;
    return (jlong)(intptr_t)s;
}
SUB(void, releaseNativeContext)(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&sub_mu);
    Sub *s = ctx_of(env, thiz);
    if (s) { sub_clear(s); free(s->cues); free(s); }
    /* zeroed here, under the lock, so a sync waiting on it finds no context */
    (*env)->SetLongField(env, thiz, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mNativeContext", "J"), 0);
    pthread_mutex_unlock(&sub_mu);
}
SUB(void, setSubtitleNative)(JNIEnv *env, jobject thiz, jlong media) {}
SUB(jboolean, loadNative)(JNIEnv *env, jobject thiz, jstring path, jstring ext) {
    S return 0;
    char *pa = jstr_dup(env, path), *ex = jstr_dup(env, ext);
    size_t n; char *txt = pa ? (char *)read_source(pa, &n) : NULL;
    pthread_mutex_lock(&sub_mu);
    int ok = txt && ex ? sub_load(s, txt = to_utf8(txt), ex) : 0;
    pthread_mutex_unlock(&sub_mu);
    free(txt); free(pa); free(ex);
    return ok;
}
SUB(jboolean, loadFromStringNative)(JNIEnv *env, jobject thiz, jstring content, jstring ext) {
    S return 0;
    char *c = jstr_dup(env, content), *ex = jstr_dup(env, ext);
    pthread_mutex_lock(&sub_mu);
    int ok = c && ex ? sub_load(s, c, ex) : 0;
    pthread_mutex_unlock(&sub_mu);
    free(c); free(ex);
    return ok;
}
SUB(void, syncNative)(JNIEnv *env, jobject thiz, jdouble time) {
    pthread_mutex_lock(&sub_mu);
    Sub *s = ctx_of(env, thiz);
    if (!s) { pthread_mutex_unlock(&sub_mu); return; }
    double t = time - s->delay_ms / 1000.0;
    s->time = time;
    size_t cap = 1; for (int i = 0; i < s->n; i++) cap += strlen(s->cues[i].text) + 5;
    char *text = malloc(cap); text[0] = 0;
    s->cur_start = -1; s->cur_dur = 0;
    for (int i = 0; i < s->n; i++) {
        Cue *c = &s->cues[i];
        if (!s->tracks[c->track].selected || t < c->start || t >= c->end) continue;
        if (text[0]) strcat(text, "<br/>");
        strcat(text, c->text);
        if (s->cur_start < 0) { s->cur_start = c->start; s->cur_dur = c->end - c->start; }
    }
    if (s->last && !strcmp(s->last, text)) { free(text); pthread_mutex_unlock(&sub_mu); return; }
    free(s->last); s->last = text;
    jstring js = (*env)->NewStringUTF(env, text);
    pthread_mutex_unlock(&sub_mu);                 /* the caption is handed over outside the lock */
    call_void(env, thiz, "onSubtitleChanged", "(Ljava/lang/String;)V", js);
    (*env)->DeleteLocalRef(env, js);
}
SUB(void, seekNative)(JNIEnv *env, jobject thiz, jdouble time) { S return; s->time = time; }
/* Start of the last selected cue before the one on screen (or, between cues, of the last one
   shown), -1 if none. */
SUB(jdouble, getPreviousTimeNative)(JNIEnv *env, jobject thiz) {
    S return -1;
    double t = s->time - s->delay_ms / 1000.0, cur = -1, best = -1;
    for (int i = 0; i < s->n; i++)
        if (s->tracks[s->cues[i].track].selected && s->cues[i].start <= t && t < s->cues[i].end && s->cues[i].start > cur) cur = s->cues[i].start;
    if (cur < 0) cur = t + 1e-6;
    for (int i = 0; i < s->n; i++) if (s->tracks[s->cues[i].track].selected && s->cues[i].start < cur && s->cues[i].start > best) best = s->cues[i].start;
    return best < 0 ? -1 : best + s->delay_ms / 1000.0;
}
SUB(jdouble, getNextTimeNative)(JNIEnv *env, jobject thiz) {
    S return -1;
    double t = s->time - s->delay_ms / 1000.0, best = -1;
    for (int i = 0; i < s->n; i++) if (s->tracks[s->cues[i].track].selected && s->cues[i].start > t && (best < 0 || s->cues[i].start < best)) best = s->cues[i].start;
    return best < 0 ? -1 : best + s->delay_ms / 1000.0;
}
SUB(jdouble, getDelayNative)(JNIEnv *env, jobject thiz) { S return 0; return s->delay_ms; }
SUB(void, setDelayNative)(JNIEnv *env, jobject thiz, jdouble d) { S return; s->delay_ms = d; }
SUB(jint, getFrameWidthNative)(JNIEnv *env, jobject thiz) { S return 0; return s->w; }
SUB(jint, getFrameHeightNative)(JNIEnv *env, jobject thiz) { S return 0; return s->h; }
SUB(jdoubleArray, currentTimingInfoNative)(JNIEnv *env, jobject thiz) {
    S return NULL;
    jdouble v[2] = { s->cur_start, s->cur_dur };
    if (s->last == NULL) v[0] = -1;
    jdoubleArray a = (*env)->NewDoubleArray(env, 2);
    (*env)->SetDoubleArrayRegion(env, a, 0, 2, v);
    return a;
}
SUB(jint, getTrackCountNative)(JNIEnv *env, jobject thiz) { S return 0; return s->ntracks; }
SUB(jstring, getTrackNative)(JNIEnv *env, jobject thiz, jint i) {
    S return NULL;
    if (i < 0 || i >= s->ntracks) return NULL;
    char js[256];
    snprintf(js, sizeof js, "{\"name\":\"%s\",\"language\":\"%s\",\"dataType\":\"text\",\"enabled\":%s}",
             s->tracks[i].name, s->tracks[i].lang, s->tracks[i].selected ? "true" : "false");
    return (*env)->NewStringUTF(env, js);
}
static void select_track(JNIEnv *env, jobject thiz, jint i, int on) {
    S return;
    pthread_mutex_lock(&sub_mu);
    if (i >= 0 && i < s->ntracks) s->tracks[i].selected = on;
    pthread_mutex_unlock(&sub_mu);
}
SUB(void, selectTrackNative)(JNIEnv *env, jobject thiz, jint i) { select_track(env, thiz, i, 1); }
SUB(void, deselectTrackNative)(JNIEnv *env, jobject thiz, jint i) { select_track(env, thiz, i, 0); }

static jboolean export(JNIEnv *env, jobject thiz, jint index, jstring file, int vtt) {
    S return 0;
    char *path = jstr_dup(env, file);
    FILE *f = path ? fopen(path, "w") : NULL;
    free(path);
    if (!f) return 0;
    if (vtt) fputs("WEBVTT\n\n", f);
    int k = 0;
    for (int i = 0; i < s->n; i++) {
        Cue *c = &s->cues[i];
        if (c->track != index) continue;
        double tt[2] = { c->start, c->end < 1e8 ? c->end : c->start + 5 };
        char ts[2][32];
        for (int j = 0; j < 2; j++) {
            long ms = (long)(tt[j] * 1000 + 0.5);
            snprintf(ts[j], 32, "%02ld:%02ld:%02ld%c%03ld", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, vtt ? '.' : ',', ms % 1000);
        }
        if (!vtt) fprintf(f, "%d\n", ++k);
        fprintf(f, "%s --> %s\n", ts[0], ts[1]);
        for (const char *q = c->text; *q; ) {
            if (!strncmp(q, "<br/>", 5)) { fputc('\n', f); q += 5; } else fputc(*q++, f);
        }
        fputs("\n\n", f);
    }
    fclose(f);
    return 1;
}
SUB(jboolean, exportSRTNative)(JNIEnv *env, jobject thiz, jint i, jstring file) { return export(env, thiz, i, file, 0); }
SUB(jboolean, exportVTTNative)(JNIEnv *env, jobject thiz, jint i, jstring file) { return export(env, thiz, i, file, 1); }
SUB(void, updateFontCacheNative)(JNIEnv *env, jobject thiz) {}
