/*
 * Stand-in for the cdncore native library: the DRM core behind com.ixlefen.movieplayer.CDNDRM (download DRM
 * state) and CDNPlay (the loopback play core). Written from the Java callers only.
 *
 * - Download state: download contexts (with the CP settings they carry), download sessions, ended downloads
 *   (= recorded contents), deletions; kept in the database file given to Initialize (text lines), and content
 *   info is built from those records.
 * - A content is a DRM package when its first DRM_BLOCK bytes start with "CDNDRM\nsize=<content size>\n" (the
 *   package format of this stand-in and of the content server stand-in, stubs/java/stubs/content): the header
 *   calls then answer that block as the download header (read with a Range GET carrying the new session's
 *   cookie, or from the local file on continue), so the content follows it at DRM_BLOCK. Any other content
 *   is a plain (non-DRM) download: the header calls answer CONTENT_NOT_AVAILABLE.
 * - Play rights and rights renewal always refuse (no licence server here): GetContentPlayRight answers
 *   CONTENT_LICENSE_FAIL for a DRM package, UpdateContent/sdkUpdateContent ISSUE_RIGHT_FAIL, and content info
 *   reports a DRM package expired. A plain download holds no rights: its play right answers OK (UNSET_ZERO)
 *   and its content info is not expired.
 * - Encrypt/DecryptHttp/decryptString: the core's own reversible protocol encoding (hex of the bytes
 *   XORed with a fixed pad), so parameters can travel inside a URL.
 * - StartCore/GetPort/SetAuth/StopCore: an HTTP server on 127.0.0.1 that serves the downloaded files
 *   under /cddr_dnp (Range supported) and passes /<host[:port]>/<path> on to that host over plain http,
 *   with the query given by SetAuth.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <ctype.h>
#include <pthread.h>
#include <unistd.h>
#include <netdb.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <netinet/in.h>
#include <arpa/inet.h>

/* result codes, as DownloadErrorMessages names them */
#define OK 0
#define FILE_NOT_EXIST (-303)
#define CONTENT_NOT_AVAILABLE (-504)
#define WEB_DOWNLOAD_PARAM_PARSE_FAIL (-525)
#define REGISTER_DEVICE_FAIL (-530)
#define CONTENT_LICENSE_FAIL (-531)
#define ISSUE_RIGHT_FAIL (-532)
#define SID_AUTH_FAIL (-801)

#define MAXN 64
#define S 512

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int debug_log = 0;
static char device_id[S], lib_path[S], db_path[S];
static char ext_paths[10][S];
static int ext_count = 0;
static char cur_user[S], cur_customer[S];
static int next_id = 1;

typedef struct { int used; char customer[S], user[S], lms_url[S], mega_lms[S], dup_key[S], dup_domain[S];
	int lms_option, lms_progress, rooting, output, capture, dup_scope, dup_cycle, dup_user; } cp_t;
typedef struct { int used; char sid[64], tid[64], cid[S], url[S], customer[S]; int hash, count; } session_t;
typedef struct { int used; char path[S], cid[S], user[S], customer[S]; } content_t;
static cp_t cps[MAXN];
static session_t sessions[MAXN];
static content_t contents[MAXN];

#define LOG(...) do { if (debug_log) fprintf(stderr, "cdncore: " __VA_ARGS__); } while (0)

/* ---------- small helpers ---------- */

static void cpy(char *dst, const char *src) { snprintf(dst, S, "%s", src ? src : ""); }

static char *jstr(JNIEnv *env, jstring s, char *buf, size_t n) {
	buf[0] = 0;
	if (s) { const char *c = (*env)->GetStringUTFChars(env, s, 0); snprintf(buf, n, "%s", c); (*env)->ReleaseStringUTFChars(env, s, c); }
	return buf;
}

typedef struct { char *p; size_t len, cap; } sb_t;
static void sb_add(sb_t *b, const char *s) {
	size_t n = strlen(s);
	if (b->len + n + 1 > b->cap) { b->cap = (b->len + n + 1) * 2 + 256; b->p = realloc(b->p, b->cap); }
	memcpy(b->p + b->len, s, n + 1); b->len += n;
}
static void sb_fmt(sb_t *b, const char *fmt, long v) { char t[64]; snprintf(t, sizeof t, fmt, v); sb_add(b, t); }
static void sb_jstr(sb_t *b, const char *s) {
	char t[8];
	sb_add(b, "\"");
	for (; *s; s++) {
		if (*s == '"' || *s == '\\') { t[0] = '\\'; t[1] = *s; t[2] = 0; sb_add(b, t); }
		else if ((unsigned char)*s < 0x20) { snprintf(t, sizeof t, "\\u%04x", *s); sb_add(b, t); }
		else { t[0] = *s; t[1] = 0; sb_add(b, t); }
	}
	sb_add(b, "\"");
}
static void sb_kv(sb_t *b, const char *k, const char *v, int comma) { sb_jstr(b, k); sb_add(b, ":"); sb_jstr(b, v); if (comma) sb_add(b, ","); }
static void sb_ki(sb_t *b, const char *k, long v, int comma) { sb_jstr(b, k); sb_fmt(b, ":%ld", v); if (comma) sb_add(b, ","); }
static jstring sb_done(JNIEnv *env, sb_t *b) { jstring r = (*env)->NewStringUTF(env, b->p ? b->p : ""); free(b->p); return r; }

static jstring errjson(JNIEnv *env, int code) { sb_t b = {0}; sb_add(&b, "{"); sb_ki(&b, "errcode", code, 0); sb_add(&b, "}"); return sb_done(env, &b); }

/* value of key in a "k=v&k=v" query, "" when absent */
static void qget(const char *q, const char *key, char *out) {
	size_t kl = strlen(key);
	const char *p = q;
	out[0] = 0;
	while (p && *p) {
		if (strncmp(p, key, kl) == 0 && p[kl] == '=') {
			const char *v = p + kl + 1, *e = strchr(v, '&');
			size_t n = e ? (size_t)(e - v) : strlen(v);
			if (n >= S) n = S - 1;
			memcpy(out, v, n); out[n] = 0; return;
		}
		p = strchr(p, '&'); if (p) p++;
	}
}

static int hexv(int c) { return isdigit(c) ? c - '0' : (tolower(c) - 'a' + 10); }
static void urldecode(const char *in, char *out, size_t n) {
	size_t o = 0;
	for (; *in && o + 1 < n; in++) {
		if (*in == '%' && isxdigit((unsigned char)in[1]) && isxdigit((unsigned char)in[2])) { out[o++] = (char)(hexv(in[1]) * 16 + hexv(in[2])); in += 2; }
		else out[o++] = *in;
	}
	out[o] = 0;
}
static void urlencode(const char *in, char *out, size_t n) {
	size_t o = 0;
	for (; *in && o + 4 < n; in++) {
		unsigned char c = (unsigned char)*in;
		if (isalnum(c) || strchr("-_.~", c)) out[o++] = c;
		else o += snprintf(out + o, n - o, "%%%02X", c);
	}
	out[o] = 0;
}

/* ---------- protocol encoding ---------- */

static const char PAD[] = "cdncore-param";
static char *encode(const char *in) {
	size_t n = strlen(in), i;
	char *out = malloc(n * 2 + 1);
	for (i = 0; i < n; i++) sprintf(out + i * 2, "%02X", (unsigned char)(in[i] ^ PAD[i % (sizeof PAD - 1)]));
	out[n * 2] = 0;
	return out;
}
static char *decode(const char *in) {
	size_t n = strlen(in) / 2, i;
	char *out = malloc(n + 1);
	for (i = 0; i < n; i++) {
		if (!isxdigit((unsigned char)in[2 * i]) || !isxdigit((unsigned char)in[2 * i + 1])) { free(out); return NULL; }
		out[i] = (char)((hexv(in[2 * i]) * 16 + hexv(in[2 * i + 1])) ^ PAD[i % (sizeof PAD - 1)]);
	}
	out[n] = 0;
	return out;
}

/* ---------- records ---------- */

static cp_t *cp_find(const char *customer, int create) {
	int i;
	for (i = 0; i < MAXN; i++) if (cps[i].used && strcmp(cps[i].customer, customer) == 0) return &cps[i];
	if (create) for (i = 0; i < MAXN; i++) if (!cps[i].used) { memset(&cps[i], 0, sizeof cps[i]); cps[i].used = 1; cpy(cps[i].customer, customer); return &cps[i]; }
	return NULL;
}
static content_t *content_find(const char *path, int create) {
	int i;
	for (i = 0; i < MAXN; i++) if (contents[i].used && strcmp(contents[i].path, path) == 0) return &contents[i];
	if (create) for (i = 0; i < MAXN; i++) if (!contents[i].used) { memset(&contents[i], 0, sizeof contents[i]); contents[i].used = 1; cpy(contents[i].path, path); return &contents[i]; }
	return NULL;
}
static session_t *session_new(const char *cid, const char *url, const char *customer) {
	int i;
	for (i = 0; i < MAXN; i++) if (!sessions[i].used) {
		session_t *s = &sessions[i];
		memset(s, 0, sizeof *s); s->used = 1;
		snprintf(s->sid, sizeof s->sid, "S%06d", next_id);
		snprintf(s->tid, sizeof s->tid, "T%06d", next_id++);
		cpy(s->cid, cid); cpy(s->url, url); cpy(s->customer, customer);
		s->hash = (int)(strlen(s->cid) * 31 + i); s->count = 1;
		return s;
	}
	return NULL;
}
/* the session named by {"session":{"sid":...}} */
static session_t *session_of(const char *json) {
	const char *p = json ? strstr(json, "\"sid\"") : NULL;
	char sid[64]; int i = 0;
	if (!p) return NULL;
	p = strchr(p + 5, '"'); if (!p) return NULL;
	for (p++; *p && *p != '"' && i < 63; p++) sid[i++] = *p;
	sid[i] = 0;
	for (i = 0; i < MAXN; i++) if (sessions[i].used && strcmp(sessions[i].sid, sid) == 0) return &sessions[i];
	return NULL;
}
static void sb_session(sb_t *b, session_t *s) {
	sb_add(b, "\"session\":{"); sb_kv(b, "sid", s->sid, 1); sb_kv(b, "tid", s->tid, 1);
	sb_ki(b, "hash", s->hash, 1); sb_ki(b, "tid_hash_count", s->count, 0); sb_add(b, "}");
}

/* ---------- the database file the app hands to Initialize: one record a line, fields split by tabs ---------- */

static void save(void) {
	FILE *f; int i;
	if (!db_path[0] || !(f = fopen(db_path, "w"))) return;
	fprintf(f, "I\t%d\nU\t%s\t%s\n", next_id, cur_user, cur_customer);
	for (i = 0; i < MAXN; i++) if (cps[i].used) {
		cp_t *c = &cps[i];
		fprintf(f, "C\t%s\t%s\t%s\t%s\t%s\t%d\t%d\t%d\t%d\t%d\t%d\t%d\t%d\t%s\n", c->customer, c->lms_url, c->mega_lms, c->dup_key,
			c->dup_domain, c->lms_option, c->lms_progress, c->rooting, c->output, c->capture, c->dup_scope, c->dup_cycle, c->dup_user, c->user);
	}
	for (i = 0; i < MAXN; i++) if (sessions[i].used) {
		session_t *x = &sessions[i];
		fprintf(f, "S\t%s\t%s\t%s\t%s\t%s\t%d\t%d\n", x->sid, x->tid, x->cid, x->url, x->customer, x->hash, x->count);
	}
	for (i = 0; i < MAXN; i++) if (contents[i].used)
		fprintf(f, "N\t%s\t%s\t%s\t%s\n", contents[i].path, contents[i].cid, contents[i].user, contents[i].customer);
	fclose(f);
}

/* the i-th tab-separated field of line (0 = the record type), "" when absent */
static char *field(char *line, int i, char *out) {
	char *p = line, *e;
	while (i-- > 0 && p) { p = strchr(p, '\t'); if (p) p++; }
	out[0] = 0;
	if (!p) return out;
	e = strpbrk(p, "\t\n");
	snprintf(out, S, "%.*s", e ? (int)(e - p) : (int)strlen(p), p);
	return out;
}

static void load(void) {
	FILE *f; char line[S * 8], v[S]; int k;
	memset(cps, 0, sizeof cps); memset(sessions, 0, sizeof sessions); memset(contents, 0, sizeof contents);
	if (!db_path[0] || !(f = fopen(db_path, "r"))) return;
	while (fgets(line, sizeof line, f)) {
		if (line[0] == 'I') next_id = atoi(field(line, 1, v));
		else if (line[0] == 'U') { field(line, 1, cur_user); field(line, 2, cur_customer); }
		else if (line[0] == 'C') {
			cp_t *c = cp_find(field(line, 1, v), 1);
			int *n[8];
			if (!c) continue;
			field(line, 2, c->lms_url); field(line, 3, c->mega_lms); field(line, 4, c->dup_key); field(line, 5, c->dup_domain);
			n[0] = &c->lms_option; n[1] = &c->lms_progress; n[2] = &c->rooting; n[3] = &c->output;
			n[4] = &c->capture; n[5] = &c->dup_scope; n[6] = &c->dup_cycle; n[7] = &c->dup_user;
			for (k = 0; k < 8; k++) *n[k] = atoi(field(line, 6 + k, v));
			field(line, 14, c->user);
		} else if (line[0] == 'S') {
			for (k = 0; k < MAXN && sessions[k].used; k++);
			if (k == MAXN) continue;
			sessions[k].used = 1;
			snprintf(sessions[k].sid, sizeof sessions[k].sid, "%s", field(line, 1, v));
			snprintf(sessions[k].tid, sizeof sessions[k].tid, "%s", field(line, 2, v));
			field(line, 3, sessions[k].cid); field(line, 4, sessions[k].url); field(line, 5, sessions[k].customer);
			sessions[k].hash = atoi(field(line, 6, v)); sessions[k].count = atoi(field(line, 7, v));
		} else if (line[0] == 'N') {
			content_t *c = content_find(field(line, 1, v), 1);
			if (c) { field(line, 2, c->cid); field(line, 3, c->user); field(line, 4, c->customer); }
		}
	}
	fclose(f);
}

/* ---------- CDNDRM natives ---------- */
#define DRM(name) Java_com_ixlefen_movieplayer_CDNDRM_##name

JNIEXPORT void JNICALL DRM(setExtPath2)(JNIEnv *env, jobject o, jobjectArray paths) {
	int i, n = paths ? (*env)->GetArrayLength(env, paths) : 0;
	pthread_mutex_lock(&lock);
	ext_count = 0;
	for (i = 0; i < n && i < 10; i++) {
		jobject e = (*env)->GetObjectArrayElement(env, paths, i);
		jstr(env, (jstring)e, ext_paths[ext_count++], S);
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL DRM(Initialize)(JNIEnv *env, jobject o, jstring id, jstring lib, jstring db, jint flag) {
	jstr(env, id, device_id, S); jstr(env, lib, lib_path, S); jstr(env, db, db_path, S);
	LOG("Initialize device=%s lib=%s db=%s\n", device_id, lib_path, db_path);
	pthread_mutex_lock(&lock);
	load();
	pthread_mutex_unlock(&lock);
	return device_id[0] ? OK : REGISTER_DEVICE_FAIL;
}

JNIEXPORT void JNICALL DRM(Finalize)(JNIEnv *env, jobject o) {
	pthread_mutex_lock(&lock);
	save();
	memset(cps, 0, sizeof cps); memset(sessions, 0, sizeof sessions); memset(contents, 0, sizeof contents);
	pthread_mutex_unlock(&lock);
}
JNIEXPORT void JNICALL DRM(DebugLog)(JNIEnv *env, jobject o, jint on) { debug_log = on; }

JNIEXPORT jint JNICALL DRM(UpdateContent)(JNIEnv *env, jobject o, jstring path) { return ISSUE_RIGHT_FAIL; }
JNIEXPORT jint JNICALL DRM(sdkUpdateContent)(JNIEnv *env, jobject o, jstring path, jstring rights) { return ISSUE_RIGHT_FAIL; }

static int is_package(const char *path);
JNIEXPORT jstring JNICALL DRM(GetContentInfo)(JNIEnv *env, jobject o, jstring jpath) {
	char path[S], enc[S * 3];
	content_t *c;
	sb_t b = {0};
	jstr(env, jpath, path, S);
	pthread_mutex_lock(&lock);
	c = content_find(path, 0);
	if (!c) { pthread_mutex_unlock(&lock); return errjson(env, CONTENT_NOT_AVAILABLE); }
	urlencode(c->path, enc, sizeof enc);
	sb_add(&b, "{"); sb_ki(&b, "errcode", OK, 1); sb_add(&b, "\"contentinfo\":{");
	sb_kv(&b, "play_start_date", "", 1); sb_kv(&b, "play_end_date", "", 1);
	sb_ki(&b, "resttime", 0, 1); sb_ki(&b, "play_count", 0, 1); sb_ki(&b, "rest_play_count", 0, 1);
	sb_ki(&b, "expired", is_package(path), 1); /* no rights were ever issued; a plain download has none */
	sb_kv(&b, "content_path", enc, 1); sb_kv(&b, "cid", c->cid, 1);
	sb_kv(&b, "userid", c->user, 1); sb_kv(&b, "customerid", c->customer, 0);
	sb_add(&b, "}}");
	pthread_mutex_unlock(&lock);
	return sb_done(env, &b);
}

JNIEXPORT jint JNICALL DRM(DeleteContent)(JNIEnv *env, jobject o, jstring jpath) {
	char path[S]; content_t *c;
	jstr(env, jpath, path, S);
	pthread_mutex_lock(&lock);
	c = content_find(path, 0);
	if (c) c->used = 0;
	save();
	pthread_mutex_unlock(&lock);
	return c ? OK : CONTENT_NOT_AVAILABLE;
}

/* ---------- DRM packages ---------- */
#define DRM_BLOCK 4110
static void send_str(int fd, const char *s);

/* the content size a package header names, -1 when the block is no package header */
static long package_size(const unsigned char *blk, long n) {
	long size;
	if (n < DRM_BLOCK || memcmp(blk, "CDNDRM\nsize=", 12) != 0) return -1;
	return sscanf((const char *)blk + 12, "%ld", &size) == 1 ? size : -1;
}

/* the first DRM_BLOCK bytes of an http URL, asked with the session's cookie; the count read */
static long fetch_block(const char *url, session_t *s, unsigned char *blk) {
	char host[S], port[16] = "80", req[S * 3], *slash, *colon, *hdr;
	struct addrinfo hints, *ai = NULL;
	static char resp[DRM_BLOCK + 8192];
	long n = 0; ssize_t r; int up;
	if (strncmp(url, "http://", 7) != 0) return 0;
	snprintf(host, sizeof host, "%s", url + 7);
	slash = strchr(host, '/');
	if (slash) *slash = 0;
	colon = strchr(host, ':');
	if (colon) { snprintf(port, sizeof port, "%s", colon + 1); *colon = 0; }
	memset(&hints, 0, sizeof hints); hints.ai_socktype = SOCK_STREAM;
	if (getaddrinfo(host, port, &hints, &ai) != 0) return 0;
	up = socket(ai->ai_family, SOCK_STREAM, 0);
	if (up < 0 || connect(up, ai->ai_addr, ai->ai_addrlen) != 0) { freeaddrinfo(ai); if (up >= 0) close(up); return 0; }
	freeaddrinfo(ai);
	slash = strchr(url + 7, '/');
	snprintf(req, sizeof req, "GET %s HTTP/1.0\r\nHost: %s\r\nCookie: sid=%s;tid=%s\r\nX-Auth-Hash: %d\r\nRange: bytes=0-%d\r\nConnection: close\r\n\r\n",
		slash ? slash : "/", host, s->sid, s->tid, s->hash, DRM_BLOCK - 1);
	send_str(up, req);
	while (n < (long)sizeof resp && (r = recv(up, resp + n, sizeof resp - (size_t)n, 0)) > 0) n += r;
	close(up);
	if (n < 12 || strncmp(resp + 9, "206", 3) != 0 || !(hdr = memmem(resp, (size_t)n, "\r\n\r\n", 4))) return 0;
	n -= (hdr + 4 - resp);
	if (n > DRM_BLOCK) n = DRM_BLOCK;
	memcpy(blk, hdr + 4, (size_t)n);
	return n;
}

/* the local file a content path names (relative to the library path, or /EXTERNALn/...) */
static void local_file(const char *sub, char *file, size_t n) {
	if (strncmp(sub, "/EXTERNAL", 9) == 0 && isdigit((unsigned char)sub[9]) && sub[9] - '0' < ext_count)
		snprintf(file, n, "%s%s", ext_paths[sub[9] - '0'], sub + 10);
	else snprintf(file, n, "%s%s", lib_path, sub);
}

/* reads the first block of the local file at a content path into blk; answers the bytes read (0: none) */
static long local_block(const char *path, unsigned char *blk) {
	char file[S * 2]; FILE *f; long n = 0;
	local_file(path, file, sizeof file);
	if ((f = fopen(file, "rb"))) { n = (long)fread(blk, 1, DRM_BLOCK, f); fclose(f); }
	return n;
}

/* whether the local file at a content path is a DRM package */
static int is_package(const char *path) {
	unsigned char blk[DRM_BLOCK];
	return package_size(blk, local_block(path, blk)) >= 0;
}

/* no licence server: a DRM package's play right is never granted; a plain download has none to check */
JNIEXPORT jint JNICALL DRM(GetContentPlayRight)(JNIEnv *env, jobject o, jstring path, jstring customer, jstring user, jstring cid, jint net) {
	char p[S];
	return is_package(jstr(env, path, p, S)) ? CONTENT_LICENSE_FAIL : OK;
}

static void sb_base64(sb_t *b, const unsigned char *in, long n) {
	static const char T[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	char q[5]; long i;
	q[4] = 0;
	for (i = 0; i < n; i += 3) {
		unsigned v = (unsigned)in[i] << 16 | (i + 1 < n ? (unsigned)in[i + 1] << 8 : 0) | (i + 2 < n ? in[i + 2] : 0);
		q[0] = T[v >> 18 & 63]; q[1] = T[v >> 12 & 63];
		q[2] = i + 1 < n ? T[v >> 6 & 63] : '='; q[3] = i + 2 < n ? T[v & 63] : '=';
		sb_add(b, q);
	}
}

/* a session for the content: a DRM package (blk holds its header block, read from url when blk is empty)
 * answers OK with that header, any other content CONTENT_NOT_AVAILABLE */
static jstring header_answer(JNIEnv *env, const char *customer, const char *url, const char *path, unsigned char *blk, long n) {
	char dec[S]; session_t *s; sb_t b = {0}; long size;
	urldecode(path, dec, S);
	pthread_mutex_lock(&lock);
	s = session_new(dec, url, customer);
	if (!s) { pthread_mutex_unlock(&lock); return errjson(env, SID_AUTH_FAIL); }
	if (n == 0) n = fetch_block(url, s, blk);
	size = package_size(blk, n);
	sb_add(&b, "{"); sb_ki(&b, "errcode", size >= 0 ? OK : CONTENT_NOT_AVAILABLE, 1); sb_session(&b, s);
	sb_add(&b, ","); sb_ki(&b, "dldrmheaderlength", size >= 0 ? DRM_BLOCK : 0, 1); sb_ki(&b, "contentsize", size >= 0 ? size : 0, 1);
	sb_add(&b, "\"dldrmheader\":\""); if (size >= 0) sb_base64(&b, blk, DRM_BLOCK); sb_add(&b, "\"");
	sb_add(&b, "}");
	save();
	pthread_mutex_unlock(&lock);
	return sb_done(env, &b);
}
/* continue: the header block is the start of the local file */
static jstring continue_answer(JNIEnv *env, const char *path) {
	unsigned char blk[DRM_BLOCK];
	long n = local_block(path, blk);
	return header_answer(env, cur_customer, "", path, blk, n > 0 ? n : -1);
}

JNIEXPORT jstring JNICALL DRM(GetDownloadContentHeader)(JNIEnv *env, jobject o, jstring cust, jstring url, jstring key, jstring path) {
	unsigned char blk[DRM_BLOCK]; char c[S], u[S], p[S];
	return header_answer(env, jstr(env, cust, c, S), jstr(env, url, u, S), jstr(env, path, p, S), blk, 0);
}
JNIEXPORT jstring JNICALL DRM(sdkGetDownloadContentHeader)(JNIEnv *env, jobject o, jstring cust, jstring url, jstring key, jstring path, jstring rights) {
	unsigned char blk[DRM_BLOCK]; char c[S], u[S], p[S];
	return header_answer(env, jstr(env, cust, c, S), jstr(env, url, u, S), jstr(env, path, p, S), blk, 0);
}
JNIEXPORT jstring JNICALL DRM(CheckContinueDownloadContent)(JNIEnv *env, jobject o, jstring path) {
	char p[S];
	return continue_answer(env, jstr(env, path, p, S));
}
JNIEXPORT jstring JNICALL DRM(sdkCheckContinueDownloadContent)(JNIEnv *env, jobject o, jstring path, jstring rights) {
	char p[S];
	return continue_answer(env, jstr(env, path, p, S));
}

JNIEXPORT jstring JNICALL DRM(GetDownloadSession)(JNIEnv *env, jobject o, jstring jcid, jstring jurl) {
	char cid[S], url[S]; session_t *s; sb_t b = {0};
	jstr(env, jcid, cid, S); jstr(env, jurl, url, S);
	pthread_mutex_lock(&lock);
	s = session_new(cid, url, cur_customer);
	if (!s) { pthread_mutex_unlock(&lock); return errjson(env, SID_AUTH_FAIL); }
	sb_add(&b, "{"); sb_ki(&b, "errcode", OK, 1); sb_session(&b, s); sb_add(&b, "}");
	save();
	pthread_mutex_unlock(&lock);
	return sb_done(env, &b);
}

JNIEXPORT jstring JNICALL DRM(GetDownloadTid)(JNIEnv *env, jobject o, jstring json) {
	char j[S * 2]; session_t *s; sb_t b = {0};
	jstr(env, json, j, sizeof j);
	pthread_mutex_lock(&lock);
	s = session_of(j);
	if (!s) { pthread_mutex_unlock(&lock); return errjson(env, SID_AUTH_FAIL); }
	snprintf(s->tid, sizeof s->tid, "T%06d", next_id++);
	s->count++;
	sb_add(&b, "{"); sb_ki(&b, "errcode", OK, 1); sb_session(&b, s); sb_add(&b, "}");
	save();
	pthread_mutex_unlock(&lock);
	return sb_done(env, &b);
}

/* the end of a download records the content at its path */
static jint end_download(JNIEnv *env, jstring jpath, jstring json) {
	char path[S], j[S * 2]; session_t *s; content_t *c;
	jstr(env, jpath, path, S); jstr(env, json, j, sizeof j);
	pthread_mutex_lock(&lock);
	s = session_of(j);
	c = s ? content_find(path, 1) : NULL;
	if (c) { cp_t *cp = cp_find(s->customer, 0); cpy(c->cid, s->cid); cpy(c->customer, s->customer); cpy(c->user, cp ? cp->user : ""); }
	save();
	pthread_mutex_unlock(&lock);
	return !s ? SID_AUTH_FAIL : c ? OK : FILE_NOT_EXIST;
}
JNIEXPORT jint JNICALL DRM(EndDownload)(JNIEnv *env, jobject o, jstring path, jstring json) { return end_download(env, path, json); }
JNIEXPORT jint JNICALL DRM(sdkEndDownload)(JNIEnv *env, jobject o, jstring path, jint flag, jstring json) { return end_download(env, path, json); }

JNIEXPORT jint JNICALL DRM(DeleteSessionInfo)(JNIEnv *env, jobject o, jstring path, jstring json) {
	char j[S * 2]; session_t *s;
	jstr(env, json, j, sizeof j);
	pthread_mutex_lock(&lock);
	s = session_of(j);
	if (s) s->used = 0;
	save();
	pthread_mutex_unlock(&lock);
	return s ? OK : SID_AUTH_FAIL;
}

/* keeps the CP settings and the user the download query names, answers the download context */
static jstring init_context(JNIEnv *env, const char *q) {
	char v[S], t[S], size[S], color[S], shade[S], image[S], padding[S], pos[S];
	cp_t *cp; sb_t b = {0};
	pthread_mutex_lock(&lock);
	qget(q, "customer_id", cur_customer); qget(q, "user_id", cur_user);
	if (!cur_customer[0] || !cur_user[0]) { pthread_mutex_unlock(&lock); return errjson(env, WEB_DOWNLOAD_PARAM_PARSE_FAIL); }
	cp = cp_find(cur_customer, 1);
	if (cp) {
		cpy(cp->user, cur_user);
		qget(q, "lms_url", cp->lms_url); qget(q, "mega_lms", cp->mega_lms);
		qget(q, "dup_custom_key", cp->dup_key); qget(q, "dup_domain", cp->dup_domain);
		qget(q, "lms_option", v); cp->lms_option = atoi(v);
		qget(q, "lms_progress", v); cp->lms_progress = atoi(v);
		qget(q, "prevent_rooting", v); cp->rooting = atoi(v);
		qget(q, "prevent_output", v); cp->output = atoi(v);
		qget(q, "prevent_capture", v); cp->capture = atoi(v);
		qget(q, "dup_scope", v); cp->dup_scope = atoi(v);
		qget(q, "dup_cycle", v); cp->dup_cycle = atoi(v);
		qget(q, "dup_user", v); cp->dup_user = atoi(v);
	}
	sb_add(&b, "{"); sb_ki(&b, "errcode", OK, 1);
	qget(q, "download_list_url", v);
	sb_add(&b, "\"downloadcontext\":{"); sb_kv(&b, "userid", cur_user, 1); sb_kv(&b, "customerid", cur_customer, 1);
	sb_kv(&b, "childcustomerid", cur_customer, 1); sb_kv(&b, "download_list_url", v, 0); sb_add(&b, "}");
	qget(q, "wm_text", t); qget(q, "wm_image", image);
	if (t[0] || image[0]) {
		qget(q, "wm_size", size); qget(q, "wm_color", color); qget(q, "wm_shade_color", shade);
		qget(q, "wm_padding", padding); qget(q, "wm_pos", pos);
		sb_add(&b, ",\"watermarkcontext\":{");
		if (t[0]) {
			sb_add(&b, "\"wm_text\":{"); sb_kv(&b, "text", t, 1); sb_kv(&b, "color", color, 1);
			sb_ki(&b, "size", atoi(size), 1); sb_kv(&b, "shade_color", shade, 0); sb_add(&b, "},");
		}
		sb_kv(&b, "wm_image", image, 1); sb_kv(&b, "wm_padding", padding[0] ? padding : "0,0", 1);
		sb_ki(&b, "wm_pos", pos[0] ? atoi(pos) : 2, 0); sb_add(&b, "}");
	}
	sb_add(&b, "}");
	save();
	pthread_mutex_unlock(&lock);
	return sb_done(env, &b);
}

JNIEXPORT jstring JNICALL DRM(InitDownloadContext)(JNIEnv *env, jobject o, jstring enc, jstring model) {
	char e[S * 8]; char *q; jstring r;
	q = decode(jstr(env, enc, e, sizeof e));
	if (!q) return errjson(env, WEB_DOWNLOAD_PARAM_PARSE_FAIL);
	r = init_context(env, q);
	free(q);
	return r;
}
JNIEXPORT jstring JNICALL DRM(sdkInitDownloadContext)(JNIEnv *env, jobject o, jstring query, jstring model, jint flag) {
	char q[S * 8];
	return init_context(env, jstr(env, query, q, sizeof q));
}

JNIEXPORT jstring JNICALL DRM(Encrypt)(JNIEnv *env, jobject o, jstring s) {
	const char *c = (*env)->GetStringUTFChars(env, s, 0);
	char *e = encode(c); jstring r;
	(*env)->ReleaseStringUTFChars(env, s, c);
	r = (*env)->NewStringUTF(env, e); free(e);
	return r;
}
static jstring decrypt(JNIEnv *env, jstring s) {
	const char *c; char *d; jstring r;
	if (!s) return NULL;
	c = (*env)->GetStringUTFChars(env, s, 0);
	d = decode(c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	if (!d) return NULL;
	r = (*env)->NewStringUTF(env, d); free(d);
	return r;
}
JNIEXPORT jstring JNICALL DRM(DecryptHttp)(JNIEnv *env, jobject o, jstring s) { return decrypt(env, s); }

JNIEXPORT jstring JNICALL DRM(GetCPInfoList)(JNIEnv *env, jobject o) {
	int i, first = 1; sb_t b = {0};
	pthread_mutex_lock(&lock);
	sb_add(&b, "{"); sb_ki(&b, "errcode", OK, 1); sb_add(&b, "\"customers\":[");
	for (i = 0; i < MAXN; i++) if (cps[i].used) {
		cp_t *c = &cps[i];
		if (!first) sb_add(&b, ",");
		first = 0;
		sb_add(&b, "{"); sb_kv(&b, "customerid", c->customer, 1); sb_kv(&b, "lms_url", c->lms_url, 1);
		sb_kv(&b, "mega_lms", c->mega_lms, 1); sb_ki(&b, "lms_option", c->lms_option, 1);
		sb_ki(&b, "prevent_rooting", c->rooting, 1); sb_ki(&b, "prevent_output", c->output, 1);
		sb_ki(&b, "prevent_capture", c->capture, 1);
		sb_ki(&b, "lms_progress", c->lms_progress, 1); sb_kv(&b, "dup_custom_key", c->dup_key, 1);
		sb_kv(&b, "dup_domain", c->dup_domain, 1); sb_ki(&b, "dup_scope", c->dup_scope, 1);
		sb_ki(&b, "dup_cycle", c->dup_cycle, 1); sb_ki(&b, "dup_user", c->dup_user, 0); sb_add(&b, "}");
	}
	sb_add(&b, "]}");
	pthread_mutex_unlock(&lock);
	return sb_done(env, &b);
}

JNIEXPORT jint JNICALL DRM(DownloadNotify)(JNIEnv *env, jobject o, jstring customer) {
	char c[S]; LOG("DownloadNotify %s\n", jstr(env, customer, c, S)); return OK;
}

/* ---------- CDNPlay: the loopback play core ---------- */
#define PLAY(name) Java_com_ixlefen_movieplayer_CDNPlay_##name

static int srv_fd = -1, srv_port = 0, last_error = 0, auth_type = 0;
static char auth[S * 4];

static void send_str(int fd, const char *s) { size_t n = strlen(s); while (n > 0) { ssize_t w = send(fd, s, n, MSG_NOSIGNAL); if (w <= 0) return; s += w; n -= (size_t)w; } }
static void reply_status(int fd, int code, const char *text) {
	char h[256];
	snprintf(h, sizeof h, "HTTP/1.1 %d %s\r\nContent-Length: 0\r\nConnection: close\r\n\r\n", code, text);
	send_str(fd, h);
	last_error = code;
}

static const char *mime(const char *p) {
	const char *e = strrchr(p, '.');
	if (e && !strcasecmp(e, ".mp4")) return "video/mp4";
	if (e && !strcasecmp(e, ".smi")) return "application/smil";
	if (e && !strcasecmp(e, ".m3u8")) return "application/vnd.apple.mpegurl";
	return "application/octet-stream";
}

static void serve_file(int fd, const char *path, const char *range, int head) {
	char file[S * 2], sub[S], h[512];
	FILE *f; struct stat st; long from = 0, to, base = 0;
	int n = -1;
	urldecode(path + 9, sub, S); /* after "/cddr_dnp" */
	if (strncmp(sub, "/EXTERNAL", 9) == 0 && isdigit((unsigned char)sub[9])) {
		n = sub[9] - '0';
		if (n >= ext_count) { reply_status(fd, 404, "Not Found"); return; }
		snprintf(file, sizeof file, "%s%s", ext_paths[n], sub + 10);
	} else snprintf(file, sizeof file, "%s%s", lib_path, sub);
	if (strstr(sub, "..") || stat(file, &st) != 0 || !S_ISREG(st.st_mode) || !(f = fopen(file, "rb"))) { reply_status(fd, 404, "Not Found"); return; }
	{ /* a DRM package is served as the content it carries */
		unsigned char blk[DRM_BLOCK]; long n = (long)fread(blk, 1, DRM_BLOCK, f);
		if (package_size(blk, n) >= 0) { base = DRM_BLOCK; st.st_size -= DRM_BLOCK; }
	}
	to = (long)st.st_size - 1;
	if (range && sscanf(range, "bytes=%ld-%ld", &from, &to) >= 1) {
		if (to >= st.st_size) to = (long)st.st_size - 1;
		if (from > to && st.st_size > 0) { fclose(f); reply_status(fd, 416, "Range Not Satisfiable"); return; }
		snprintf(h, sizeof h, "HTTP/1.1 206 Partial Content\r\nContent-Type: %s\r\nAccept-Ranges: bytes\r\nContent-Range: bytes %ld-%ld/%ld\r\nContent-Length: %ld\r\nConnection: close\r\n\r\n",
			mime(file), from, to, (long)st.st_size, to - from + 1);
	} else
		snprintf(h, sizeof h, "HTTP/1.1 200 OK\r\nContent-Type: %s\r\nAccept-Ranges: bytes\r\nContent-Length: %ld\r\nConnection: close\r\n\r\n", mime(file), (long)st.st_size);
	send_str(fd, h);
	fseek(f, base + from, SEEK_SET);
	if (!head) {
		char buf[16384]; long left = to - from + 1;
		while (left > 0) {
			size_t r = fread(buf, 1, left < (long)sizeof buf ? (size_t)left : sizeof buf, f);
			if (r == 0) break;
			if (send(fd, buf, r, MSG_NOSIGNAL) <= 0) break;
			left -= (long)r;
		}
	}
	fclose(f);
}

/* /<host[:port]>/<path>?isSecure=0|1 -> http://host:port/path?<auth> */
static void proxy(int fd, const char *method, const char *target, const char *query, const char *range) {
	char host[S], port[16] = "80", req[S * 8], buf[16384], secure[8] = "";
	const char *slash = strchr(target + 1, '/'), *colon;
	struct addrinfo hints, *ai = NULL;
	int up; ssize_t r;
	size_t hl = slash ? (size_t)(slash - target - 1) : strlen(target + 1);
	if (hl == 0 || hl >= S) { reply_status(fd, 400, "Bad Request"); return; }
	memcpy(host, target + 1, hl); host[hl] = 0;
	if (query) qget(query, "isSecure", secure);
	if (atoi(secure) == 1) { reply_status(fd, 502, "Bad Gateway"); return; } /* no TLS in this core */
	colon = strchr(host, ':');
	if (colon) { snprintf(port, sizeof port, "%s", colon + 1); host[colon - host] = 0; }
	memset(&hints, 0, sizeof hints); hints.ai_socktype = SOCK_STREAM;
	if (getaddrinfo(host, port, &hints, &ai) != 0) { reply_status(fd, 502, "Bad Gateway"); return; }
	up = socket(ai->ai_family, SOCK_STREAM, 0);
	if (up < 0 || connect(up, ai->ai_addr, ai->ai_addrlen) != 0) { freeaddrinfo(ai); if (up >= 0) close(up); reply_status(fd, 502, "Bad Gateway"); return; }
	freeaddrinfo(ai);
	snprintf(req, sizeof req, "%s %s%s%s HTTP/1.0\r\nHost: %s\r\n%s%s%sConnection: close\r\n\r\n",
		method, slash ? slash : "/", auth[0] ? "?" : "", auth, host,
		range ? "Range: " : "", range ? range : "", range ? "\r\n" : "");
	send_str(up, req);
	while ((r = recv(up, buf, sizeof buf, 0)) > 0) if (send(fd, buf, (size_t)r, MSG_NOSIGNAL) <= 0) break;
	close(up);
}

static void *serve(void *arg) {
	int fd = (int)(long)arg;
	char req[S * 8], method[16], target[S * 4], *q, *range = NULL, *p;
	size_t n = 0; ssize_t r;
	while (n < sizeof req - 1 && (r = recv(fd, req + n, sizeof req - 1 - n, 0)) > 0) {
		n += (size_t)r; req[n] = 0;
		if (strstr(req, "\r\n\r\n")) break;
	}
	req[n] = 0;
	if (sscanf(req, "%15s %2047s", method, target) == 2) {
		p = strcasestr(req, "\r\nRange:");
		if (p) { p += 8; while (*p == ' ') p++; range = p; p = strstr(p, "\r\n"); if (p) *p = 0; }
		q = strchr(target, '?');
		if (q) *q++ = 0;
		LOG("%s %s range=%s\n", method, target, range ? range : "-");
		if (strncmp(target, "/cddr_dnp/", 10) == 0) serve_file(fd, target, range, strcmp(method, "HEAD") == 0);
		else proxy(fd, method, target, q, range);
	}
	close(fd);
	return NULL;
}

static void *accept_loop(void *arg) {
	int lfd = (int)(long)arg;
	for (;;) {
		pthread_t t;
		int fd = accept(lfd, NULL, NULL);
		if (fd < 0) break;
		if (pthread_create(&t, NULL, serve, (void *)(long)fd) == 0) pthread_detach(t);
		else close(fd);
	}
	return NULL;
}

/* arg: the port to listen on, "0" for any */
JNIEXPORT void JNICALL PLAY(StartCore)(JNIEnv *env, jclass c, jstring jport) {
	char p[16]; struct sockaddr_in a; socklen_t l = sizeof a; pthread_t t; int fd, one = 1;
	pthread_mutex_lock(&lock);
	if (srv_fd >= 0) { pthread_mutex_unlock(&lock); return; }
	jstr(env, jport, p, sizeof p);
	fd = socket(AF_INET, SOCK_STREAM, 0);
	setsockopt(fd, SOL_SOCKET, SO_REUSEADDR, &one, sizeof one);
	memset(&a, 0, sizeof a); a.sin_family = AF_INET; a.sin_addr.s_addr = htonl(INADDR_LOOPBACK); a.sin_port = htons((unsigned short)atoi(p));
	if (bind(fd, (struct sockaddr *)&a, sizeof a) != 0 || listen(fd, 16) != 0) { close(fd); last_error = -1; pthread_mutex_unlock(&lock); return; }
	getsockname(fd, (struct sockaddr *)&a, &l);
	srv_port = ntohs(a.sin_port); srv_fd = fd;
	pthread_create(&t, NULL, accept_loop, (void *)(long)fd); pthread_detach(t);
	pthread_mutex_unlock(&lock);
}
JNIEXPORT jint JNICALL PLAY(GetPort)(JNIEnv *env, jclass c) { return srv_port; }
JNIEXPORT void JNICALL PLAY(StopCore)(JNIEnv *env, jclass c) {
	pthread_mutex_lock(&lock);
	if (srv_fd >= 0) { shutdown(srv_fd, SHUT_RDWR); close(srv_fd); srv_fd = -1; srv_port = 0; }
	pthread_mutex_unlock(&lock);
}
JNIEXPORT void JNICALL PLAY(SetAuth)(JNIEnv *env, jclass c, jstring a) {
	pthread_mutex_lock(&lock);
	jstr(env, a, auth, sizeof auth);
	{ size_t n = strlen(auth); if (n && auth[n - 1] == '&') auth[n - 1] = 0; }
	pthread_mutex_unlock(&lock);
}
JNIEXPORT void JNICALL PLAY(SetAuthType)(JNIEnv *env, jclass c, jint t) { auth_type = t; }
JNIEXPORT jint JNICALL PLAY(GetError)(JNIEnv *env, jclass c) { return last_error; }
JNIEXPORT jstring JNICALL PLAY(decryptString)(JNIEnv *env, jclass c, jstring s) { return decrypt(env, s); }
