/* Stand-in for the LHT201 camera's network library libAVAPIs (smart Wi-Fi connection, device check and
 * config, TUTK login, live stream, talk, recording, SD-card history search and playback). The device is
 * simulated: it joins the Wi-Fi whose settings it is sent, takes the server config sent to it, and records
 * each live-stream span on its SD card. Stream start/stop is handed to the stand-in player (libplayerjni).
 * While a stream is open the camera sends small synthetic frames at a steady rate: each is counted as bytes
 * the phone received (under Robolectric those counters are ShadowTrafficStats'), written to an open
 * recording and handed to the player. */
#define _GNU_SOURCE
#include <jni.h>
#include <dlfcn.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <strings.h>
#include <time.h>

#define FN(cls, m) Java_com_evtebex_ipc_ipcam_##cls##_##m
#define N 256
#define FPS 15

typedef struct { char id[64], tutk[64], user[64], pass[64]; } Config;
typedef struct { char tutk[64], begin[16], end[16]; } Clip;

static char joined[64];          /* device that received the Wi-Fi settings */
static Config configs[16];
static int nconfigs;
static char session[64];         /* TUTK id of the logged-in device */
static int connected, live, voice, playing, quality;
static char liveBegin[16];
static FILE *rec;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER; /* rec and sending, shared with the sender */
static pthread_t sender;
static int sending, frameBytes;
static JavaVM *vm;
static jclass stats;             /* the host's traffic counters, when they can be set */
static jmethodID getRx, setRx;
static void (*playFrame)(const unsigned char *, int);
static Clip clips[N];
static int nclips, cursor, querying;
static char qBegin[16], qEnd[16];

static void str(JNIEnv *env, jstring s, char *out, size_t n) {
    out[0] = 0;
    if (!s) return;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(out, n, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static void strField(JNIEnv *env, jobject o, const char *name, char *out, size_t n) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "Ljava/lang/String;");
    str(env, (jstring) (*env)->GetObjectField(env, o, f), out, n);
}

static int intField(JNIEnv *env, jobject o, const char *name) {
    return (*env)->GetIntField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "I"));
}

static void setStr(JNIEnv *env, jobject o, const char *name, const char *v) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "Ljava/lang/String;");
    (*env)->SetObjectField(env, o, f, (*env)->NewStringUTF(env, v));
}

static void setInt(JNIEnv *env, jobject o, const char *name, int v) {
    (*env)->SetIntField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "I"), v);
}

static void now(char out[16]) {
    time_t t = time(NULL);
    struct tm tm;
    localtime_r(&t, &tm);
    strftime(out, 16, "%Y%m%d%H%M%S", &tm);
}

static time_t parse(const char *s) {
    struct tm tm = {0};
    if (sscanf(s, "%4d%2d%2d%2d%2d%2d", &tm.tm_year, &tm.tm_mon, &tm.tm_mday, &tm.tm_hour, &tm.tm_min, &tm.tm_sec) != 6) return 0;
    tm.tm_year -= 1900;
    tm.tm_mon -= 1;
    tm.tm_isdst = -1;
    return mktime(&tm);
}

/* A function of the player in the sibling libplayerjni.so. */
static void *playerFn(const char *name) {
    Dl_info info;
    char path[4096];
    if (!dladdr((void *) playerFn, &info) || !info.dli_fname) return NULL;
    snprintf(path, sizeof path, "%s", info.dli_fname);
    char *slash = strrchr(path, '/');
    snprintf(slash ? slash + 1 : path, sizeof path - (slash ? slash + 1 - path : 0), "libplayerjni.so");
    void *lib = dlopen(path, RTLD_NOW | RTLD_NOLOAD);
    return lib ? dlsym(lib, name) : NULL;
}

/* Tells the player that a stream started (on=1) or ended (on=0). */
static void feedPlayer(int on, int w, int h, int duration) {
    static void (*feed)(int, int, int, int);
    if (!feed) feed = (void (*)(int, int, int, int)) playerFn("evt_player_feed");
    if (feed) feed(on, w, h, duration);
}

/* The camera's side of an open stream: one frame (a sequence number, then grey) every 1/FPS s. */
static void *camera(void *arg) {
    JNIEnv *env = NULL;
    unsigned char frame[16384];
    memset(frame, 0x40, sizeof frame);
    if (stats) (*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
    for (unsigned seq = 0;; seq++) {
        struct timespec t = {0, 1000000000 / FPS};
        nanosleep(&t, NULL);
        pthread_mutex_lock(&lock);
        if (!sending) break;
        memcpy(frame, &seq, sizeof seq);
        if (rec) fwrite(frame, 1, frameBytes, rec);
        if (playFrame) playFrame(frame, frameBytes);
        pthread_mutex_unlock(&lock);
        if (env) {
            (*env)->CallStaticVoidMethod(env, stats, setRx, (jint) ((*env)->CallStaticLongMethod(env, stats, getRx) + frameBytes));
            (*env)->ExceptionClear(env);
        }
    }
    pthread_mutex_unlock(&lock);
    if (env) (*vm)->DetachCurrentThread(vm);
    return NULL;
}

static void startSending(JNIEnv *env, int w, int h) {
    if (!vm) {
        (*env)->GetJavaVM(env, &vm);
        playFrame = (void (*)(const unsigned char *, int)) playerFn("evt_player_frame");
        jclass c = (*env)->FindClass(env, "org/robolectric/shadows/ShadowTrafficStats");
        (*env)->ExceptionClear(env);
        if (c) {
            stats = (*env)->NewGlobalRef(env, c);
            getRx = (*env)->GetStaticMethodID(env, c, "getTotalRxBytes", "()J");
            setRx = (*env)->GetStaticMethodID(env, c, "setTotalRxBytes", "(I)V");
        }
    }
    frameBytes = w * h / 64;
    sending = 1;
    if (pthread_create(&sender, NULL, camera, NULL)) sending = 0;
}

static void stopSending(void) {
    pthread_mutex_lock(&lock);
    int was = sending;
    sending = 0;
    pthread_mutex_unlock(&lock);
    if (was) pthread_join(sender, NULL);
}

static void videoSize(int *w, int *h) {
    *w = quality == 1 ? 1280 : quality == 4 ? 640 : 320;
    *h = *w * 9 / 16;
}

static Config *configOf(const char *tutk) {
    for (int i = 0; i < nconfigs; i++)
        if (!strcmp(configs[i].tutk, tutk)) return &configs[i];
    return NULL;
}

/* A device configured here answers to its own account; others keep the account they were given before. */
static int auth(JNIEnv *env, jstring user, jstring pass) {
    char u[64], p[64];
    if (!session[0]) return 9;
    str(env, user, u, sizeof u);
    str(env, pass, p, sizeof p);
    Config *c = configOf(session);
    if (!u[0] || (c && (strcmp(c->user, u) || strcmp(c->pass, p)))) return 5;
    return 0;
}

/* ---- WIFIConfig ---- */
JNIEXPORT jint JNICALL FN(WIFIConfig, native_1InitSmartConnection)(JNIEnv *env, jobject thiz) { return 0; }

JNIEXPORT jint JNICALL FN(WIFIConfig, native_1StartSmartConnection)(JNIEnv *env, jobject thiz, jobject info) {
    char ssid[64], pwd[128], id[64];
    strField(env, info, "sSSID", ssid, sizeof ssid);
    strField(env, info, "sPassWord", pwd, sizeof pwd);
    strField(env, info, "sCustomInfo", id, sizeof id);
    if (!ssid[0]) return 4;
    size_t len = strlen(pwd);
    int mode = intField(env, info, "dwAuthMode");
    /* the device only joins a network whose key it can use */
    if ((mode == 3 && (len < 8 || len > 63)) || (mode == 2 && len != 5 && len != 13 && len != 10 && len != 26)) return 0;
    snprintf(joined, sizeof joined, "%s", id);
    return 0;
}

JNIEXPORT jint JNICALL FN(WIFIConfig, native_1StopSmartConnection)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint JNICALL FN(WIFIConfig, native_1UninitSmartConnection)(JNIEnv *env, jobject thiz) { return 0; }

/* ---- DeviceCheck ---- */
JNIEXPORT jint JNICALL FN(DeviceCheck, native_1InitDeviceCheck)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint JNICALL FN(DeviceCheck, native_1DeInitDeviceCheck)(JNIEnv *env, jobject thiz) { return 0; }

JNIEXPORT jint JNICALL FN(DeviceCheck, native_1CheckDeviceOnLine)(JNIEnv *env, jobject thiz, jstring deviceId) {
    char id[64];
    str(env, deviceId, id, sizeof id);
    if (joined[0] && !strcasecmp(id, joined)) {
        jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "CallbackCheckResult", "(Ljava/lang/String;)V");
        (*env)->CallVoidMethod(env, thiz, m, deviceId);
    }
    return 0;
}

JNIEXPORT jint JNICALL FN(DeviceCheck, native_1SetDeviceConfig)(JNIEnv *env, jobject thiz, jstring deviceId, jobject info) {
    char id[64];
    str(env, deviceId, id, sizeof id);
    if (!joined[0] || strcasecmp(id, joined)) return 0; /* no device on the LAN answers */
    Config *c = NULL;
    for (int i = 0; i < nconfigs; i++)
        if (!strcasecmp(configs[i].id, id)) c = &configs[i];
    if (!c && nconfigs < 16) c = &configs[nconfigs++];
    if (!c) return 7;
    snprintf(c->id, sizeof c->id, "%s", id);
    strField(env, info, "sTUTKID", c->tutk, sizeof c->tutk);
    strField(env, info, "sUser", c->user, sizeof c->user);
    strField(env, info, "sPasswd", c->pass, sizeof c->pass);
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "CallbackConfigResult", "(Ljava/lang/String;I)V");
    (*env)->CallVoidMethod(env, thiz, m, deviceId, 0);
    return 0;
}

/* ---- DeviceLogin ---- */
static void stopLive(void) {
    stopSending();
    if (rec) fclose(rec);
    rec = NULL;
    voice = 0;
    if (live && nclips < N) {
        Clip *c = &clips[nclips];
        snprintf(c->tutk, sizeof c->tutk, "%s", session);
        snprintf(c->begin, sizeof c->begin, "%s", liveBegin);
        now(c->end);
        if (strcmp(c->begin, c->end)) nclips++;
    }
    if (live || playing) feedPlayer(0, 0, 0, 0);
    live = playing = 0;
}

JNIEXPORT jint JNICALL FN(DeviceLogin, native_1Device_1Login)(JNIEnv *env, jobject thiz, jstring tutkId) {
    char id[64];
    str(env, tutkId, id, sizeof id);
    for (char *p = id; *p; p++)
        if (!((*p >= '0' && *p <= '9') || (*p >= 'A' && *p <= 'Z') || (*p >= 'a' && *p <= 'z'))) return 4;
    snprintf(session, sizeof session, "%s", id);
    return 0;
}

JNIEXPORT jint JNICALL FN(DeviceLogin, native_1Device_1Logout)(JNIEnv *env, jobject thiz) {
    stopLive();
    connected = querying = 0;
    session[0] = 0;
    return 0;
}

/* ---- MediaStream ---- */
JNIEXPORT jint JNICALL FN(MediaStream, RealStreamConnect)(JNIEnv *env, jobject thiz, jstring user, jstring pass) {
    int r = auth(env, user, pass);
    connected = r == 0;
    return r;
}

JNIEXPORT jint JNICALL FN(MediaStream, RealStreamStart)(JNIEnv *env, jobject thiz, jint ch, jint mediaType) {
    int w, h;
    if (!connected) return 9;
    if (live) return 10;
    if (playing) stopLive();
    quality = mediaType;
    live = 1;
    now(liveBegin);
    videoSize(&w, &h);
    feedPlayer(1, w, h, 0);
    startSending(env, w, h);
    return 0;
}

JNIEXPORT jint JNICALL FN(MediaStream, RealStreamStop)(JNIEnv *env, jobject thiz) {
    stopLive();
    connected = 0;
    return 0;
}

JNIEXPORT jint JNICALL FN(MediaStream, VoiceStart)(JNIEnv *env, jobject thiz) {
    if (!live) return 9;
    voice = 1;
    return 0;
}

JNIEXPORT jint JNICALL FN(MediaStream, VoiceStop)(JNIEnv *env, jobject thiz) {
    if (!voice) return 9;
    voice = 0;
    return 0;
}

JNIEXPORT jint JNICALL FN(MediaStream, RecordStart)(JNIEnv *env, jobject thiz, jstring path, jint saveType, jint fps) {
    char p[4096];
    if (!live) return 9;
    if (rec) return 10;
    str(env, path, p, sizeof p);
    FILE *f = fopen(p, "wb");
    pthread_mutex_lock(&lock);
    rec = f;
    pthread_mutex_unlock(&lock);
    return f ? 0 : 4;
}

JNIEXPORT jint JNICALL FN(MediaStream, RecordStop)(JNIEnv *env, jobject thiz) {
    if (!rec) return 9;
    pthread_mutex_lock(&lock);
    fclose(rec);
    rec = NULL;
    pthread_mutex_unlock(&lock);
    return 0;
}

/* ---- HistoryStreamPreview ---- */
JNIEXPORT jint JNICALL FN(HistoryStreamPreview, QueryStart)(JNIEnv *env, jobject thiz, jstring user, jstring pass, jobject factor) {
    int r = auth(env, user, pass);
    if (r) return r;
    strField(env, factor, "cBeginTime", qBegin, sizeof qBegin);
    strField(env, factor, "cEndTime", qEnd, sizeof qEnd);
    cursor = 0;
    querying = 1;
    return 0;
}

/* 0 fills one recording; 1 means no more. */
JNIEXPORT jint JNICALL FN(HistoryStreamPreview, QueryNext)(JNIEnv *env, jobject thiz, jobject result) {
    if (!querying) return 9;
    for (; cursor < nclips; cursor++) {
        Clip *c = &clips[cursor];
        if (strcmp(c->tutk, session) || strcmp(c->begin, qBegin) < 0 || strcmp(c->begin, qEnd) > 0) continue;
        cursor++;
        setStr(env, result, "cBeginTime", c->begin);
        setStr(env, result, "cEndTime", c->end);
        setInt(env, result, "eStreamType", 1);
        setInt(env, result, "dwChannel", 0);
        setInt(env, result, "dwStreamSize", (int) (parse(c->end) - parse(c->begin)) * 64 * 1024);
        return 0;
    }
    querying = 0;
    return 1;
}

JNIEXPORT jint JNICALL FN(HistoryStreamPreview, QueryStop)(JNIEnv *env, jobject thiz) {
    querying = 0;
    return 0;
}

JNIEXPORT jint JNICALL FN(HistoryStreamPreview, PlayStart)(JNIEnv *env, jobject thiz, jstring user, jstring pass, jobject para) {
    char begin[16];
    int w, h, r = auth(env, user, pass);
    if (r) return r;
    if (live) return 19;
    strField(env, para, "cBeginTime", begin, sizeof begin);
    for (int i = 0; i < nclips; i++) {
        if (strcmp(clips[i].tutk, session) || strcmp(clips[i].begin, begin)) continue;
        stopSending();
        if (playing) feedPlayer(0, 0, 0, 0);
        playing = 1;
        videoSize(&w, &h);
        feedPlayer(1, w, h, (int) (parse(clips[i].end) - parse(clips[i].begin)));
        startSending(env, w, h);
        return 0;
    }
    return 4;
}

JNIEXPORT jint JNICALL FN(HistoryStreamPreview, PlayStop)(JNIEnv *env, jobject thiz) {
    stopSending();
    if (playing) feedPlayer(0, 0, 0, 0);
    playing = 0;
    return 0;
}

JNIEXPORT jint JNICALL FN(HistoryStreamPreview, PlayStopAll)(JNIEnv *env, jobject thiz) {
    return FN(HistoryStreamPreview, PlayStop)(env, thiz);
}
