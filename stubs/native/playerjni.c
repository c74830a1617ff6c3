/* Stand-in for the LHT201 camera's player library libplayerjni (StreamPlayer shows the stream that
 * libAVAPIs receives; AlarmStream plays local alarm clips and converts .alr clips to .mp4). The simulated
 * stream has no picture: the player reports it prepared with its size, tracks the playing position, and
 * writes snapshots as grey BMP frames of the video size; a record appends the frames it receives. libAVAPIs
 * calls evt_player_feed and hands each received frame to evt_player_frame. */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <time.h>

#define FN(cls, m) Java_com_evtebex_ipc_ipcam_##cls##_##m
#define POST_SIG "(Ljava/lang/Object;IIILjava/lang/Object;)V"

static JavaVM *vm;
static jobject player;      /* weak global ref to the current StreamPlayer */
static jobject playerRef;   /* the WeakReference it handed to native_setup */
static jclass playerCls;
static int on, width, height, duration, started, paused;
static double startAt, pausedAt;
static FILE *rec;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER; /* rec, written from libAVAPIs' sender */

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved) {
    vm = jvm;
    return JNI_VERSION_1_6;
}

static double seconds(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec + t.tv_nsec / 1e9;
}

static void post(JNIEnv *env, jclass cls, jobject ref, int what, int a1, int a2) {
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "postEventFromNative", POST_SIG);
    (*env)->CallStaticVoidMethod(env, cls, m, ref, what, a1, a2, NULL);
}

static void setContext(JNIEnv *env, jobject thiz, int v) {
    jclass c = (*env)->GetObjectClass(env, thiz);
    (*env)->SetIntField(env, thiz, (*env)->GetFieldID(env, c, "mNativeContext", "I"), v);
}

/* MEDIA_PREPARED, then MEDIA_SET_VIDEO_SIZE */
static void announce(JNIEnv *env) {
    if (!player || !on) return;
    post(env, playerCls, playerRef, 1, 0, 0);
    post(env, playerCls, playerRef, 5, width, height);
}

JNIEXPORT void evt_player_feed(int o, int w, int h, int dur) {
    JNIEnv *env;
    on = o;
    width = w;
    height = h;
    duration = dur;
    paused = 0;
    startAt = seconds();
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) == JNI_OK) announce(env);
}

JNIEXPORT void evt_player_frame(const unsigned char *frame, int n) {
    pthread_mutex_lock(&lock);
    if (rec) fwrite(frame, 1, n, rec);
    pthread_mutex_unlock(&lock);
}

/* ---- StreamPlayer ---- */
JNIEXPORT void JNICALL FN(StreamPlayer, native_1setup)(JNIEnv *env, jobject thiz, jobject weakThis, jboolean needRec) {
    if (player) {
        (*env)->DeleteWeakGlobalRef(env, player);
        (*env)->DeleteGlobalRef(env, playerRef);
    }
    if (!playerCls) playerCls = (*env)->NewGlobalRef(env, (*env)->GetObjectClass(env, thiz));
    player = (*env)->NewWeakGlobalRef(env, thiz);
    playerRef = (*env)->NewGlobalRef(env, weakThis);
    started = 0;
    setContext(env, thiz, 1);
    announce(env);
}

JNIEXPORT void JNICALL FN(StreamPlayer, native_1finalize)(JNIEnv *env, jobject thiz) {
    setContext(env, thiz, 0);
    if (player && (*env)->IsSameObject(env, player, thiz)) {
        (*env)->DeleteWeakGlobalRef(env, player);
        (*env)->DeleteGlobalRef(env, playerRef);
        player = playerRef = NULL;
    }
}

JNIEXPORT void JNICALL FN(StreamPlayer, native_1UseDataCallback)(JNIEnv *env, jobject thiz, jboolean useView, jboolean hard) {}
JNIEXPORT void JNICALL FN(StreamPlayer, native_1SetPlayback)(JNIEnv *env, jobject thiz, jboolean playback) {}
JNIEXPORT void JNICALL FN(StreamPlayer, native_1Mute)(JNIEnv *env, jobject thiz, jboolean mute) {}
JNIEXPORT void JNICALL FN(StreamPlayer, native_1Start)(JNIEnv *env, jobject thiz) { started = 1; }
JNIEXPORT void JNICALL FN(StreamPlayer, native_1Stop)(JNIEnv *env, jobject thiz) { started = 0; }

JNIEXPORT void JNICALL FN(StreamPlayer, native_1Pause)(JNIEnv *env, jobject thiz) {
    if (!paused) pausedAt = seconds();
    paused = 1;
}

JNIEXPORT void JNICALL FN(StreamPlayer, native_1Resume)(JNIEnv *env, jobject thiz) {
    if (paused) startAt += seconds() - pausedAt;
    paused = 0;
}

JNIEXPORT jint JNICALL FN(StreamPlayer, native_1getVideoWidth)(JNIEnv *env, jobject thiz) { return on ? width : 0; }
JNIEXPORT jint JNICALL FN(StreamPlayer, native_1getVideoHeight)(JNIEnv *env, jobject thiz) { return on ? height : 0; }
JNIEXPORT jboolean JNICALL FN(StreamPlayer, native_1isPlaying)(JNIEnv *env, jobject thiz) { return on && started && !paused; }

/* seconds played; a recording stops at its duration */
JNIEXPORT jint JNICALL FN(StreamPlayer, native_1getCurrentPosition)(JNIEnv *env, jobject thiz) {
    if (!on) return 0;
    int t = (int) ((paused ? pausedAt : seconds()) - startAt);
    return duration && t > duration ? duration : t;
}

static void le(unsigned char *p, unsigned v, int n) {
    for (int i = 0; i < n; i++) p[i] = (unsigned char) (v >> (8 * i));
}

/* writes the current frame as a 24-bit BMP, then MEDIA_SNAPSHOP_COMPLETED */
JNIEXPORT jint JNICALL FN(StreamPlayer, native_1SnapShot)(JNIEnv *env, jobject thiz, jstring path, jint showtime) {
    if (!on || !path) return -1;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "wb");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (!f) return -1;
    unsigned row = (width * 3 + 3) & ~3u;
    unsigned char h[54] = {'B', 'M'};
    le(h + 2, 54 + row * height, 4);
    le(h + 10, 54, 4);
    le(h + 14, 40, 4);
    le(h + 18, width, 4);
    le(h + 22, height, 4);
    le(h + 26, 1, 2);
    le(h + 28, 24, 2);
    fwrite(h, 1, 54, f);
    unsigned char line[4096 * 3];
    for (unsigned i = 0; i < row && i < sizeof line; i++) line[i] = 0x40;
    for (int y = 0; y < height; y++) fwrite(line, 1, row, f);
    fclose(f);
    post(env, (*env)->GetObjectClass(env, thiz), playerRef, 11, 0, showtime);
    return 0;
}

JNIEXPORT jint JNICALL FN(StreamPlayer, native_1RecordStart)(JNIEnv *env, jobject thiz, jstring path) {
    if (!on || rec || !path) return -1;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "wb");
    (*env)->ReleaseStringUTFChars(env, path, p);
    pthread_mutex_lock(&lock);
    rec = f;
    pthread_mutex_unlock(&lock);
    return f ? 0 : -1;
}

JNIEXPORT jint JNICALL FN(StreamPlayer, native_1RecordStop)(JNIEnv *env, jobject thiz) {
    if (!rec) return -1;
    pthread_mutex_lock(&lock);
    fclose(rec);
    rec = NULL;
    pthread_mutex_unlock(&lock);
    return 0;
}

/* ---- AlarmStream ---- */
JNIEXPORT void JNICALL FN(AlarmStream, native_1setup)(JNIEnv *env, jobject thiz, jobject weakThis) {
    setContext(env, thiz, 1);
}

/* bdown: play the local clip; otherwise copy its media into finalpath and report the result (305). */
JNIEXPORT jint JNICALL FN(AlarmStream, native_1PlayStart)(JNIEnv *env, jobject thiz, jstring path, jboolean bdown, jstring finalpath) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *in = fopen(p, "rb");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (!in) return 4;
    if (bdown) {
        fclose(in);
        return 0;
    }
    p = (*env)->GetStringUTFChars(env, finalpath, NULL);
    FILE *out = fopen(p, "wb");
    (*env)->ReleaseStringUTFChars(env, finalpath, p);
    if (!out) {
        fclose(in);
        return 7;
    }
    char buf[65536];
    size_t n;
    while ((n = fread(buf, 1, sizeof buf, in)) > 0) fwrite(buf, 1, n, out);
    fclose(in);
    int err = fclose(out);
    if (err) return 7;
    jclass wr = (*env)->FindClass(env, "java/lang/ref/WeakReference");
    jobject ref = (*env)->NewObject(env, wr, (*env)->GetMethodID(env, wr, "<init>", "(Ljava/lang/Object;)V"), thiz);
    post(env, (*env)->GetObjectClass(env, thiz), ref, 305, 0, 0);
    return 0;
}

JNIEXPORT jint JNICALL FN(AlarmStream, native_1GetTotalTime)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint JNICALL FN(AlarmStream, native_1PlayPause)(JNIEnv *env, jobject thiz, jboolean pause) { return 0; }
JNIEXPORT jint JNICALL FN(AlarmStream, native_1PlayStop)(JNIEnv *env, jobject thiz) { return 0; }
