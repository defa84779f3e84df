/*
 * Stand-in for the game's native engine bridge (libglujni.so): every native of
 * com.nordanix.android.GluJNI, with a small engine behind it instead of the game. It draws nothing.
 * What it does:
 * - keeps a game clock that tickAndDraw advances by the frame time (not while suspended or
 *   destroyed, nor with delta flag 0), and notes every system event, key, touch, purchase,
 *   settings and Facebook call it gets;
 * - writes that state as key=value lines to <save dir>/engine.sav on systemEvent 9 (save now) and 3
 *   (destroy), the save dir being the one initResPaths gave it; so a run or a test sees what
 *   reached the engine;
 * - calls back into Java (GluJNICallback) as the engine does: on its first tick it asks for the
 *   wake lock (systemEvent 4); the tick after BACK was released it opens the quit prompt
 *   (systemEvent 9); on its first tick it sets up and starts the PCM playback
 *   (initAudioPlayback, soundEvent 2), starts it again on resume (systemEvent 2), and each
 *   requestAudioData feeds it a quiet 440 Hz tone (getAudioDataArray, soundEvent 6);
 * - systemEvent 7 and 11: CRC-32 of the given bytes; nativeChecksum: its own checksum of the named
 *   file (CRC-32 of `sample` bytes taken every `step` bytes up to the given size), so it only
 *   matches files made for it, never the real game data's constants;
 * - getGGNUrl: the value of Glu-GGN-URL in <save dir>/properties.dat, as the engine reads its
 *   settings, else http://localhost:8765/ggn/count.
 * Thread-safe: one mutex guards the state and is never held while Java is called, so callbacks may
 * call natives again from any thread.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <dlfcn.h>
#include <link.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include <strings.h>

#define CB_CLASS "com/nordanix/android/GluJNICallback"
#define GGN_URL_DEFAULT "http://localhost:8765/ggn/count"
#define AUDIO_RATE 22050
#define AUDIO_BYTES (AUDIO_RATE * 2 * 40 / 1000) /* 40 ms of 16-bit mono */

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jclass cb_class;

static struct { /* what Java set up */
	int gl[5], constants[15];
	char save_dir[1024], scratch_dir[1024], fb_dir[1024], pack[256];
} cfg;

static struct { /* the game, new at each initNativeLibrary */
	int inited, destroyed, suspended, playing, back_released, keypad, textures_lost;
	int width, height, update_ms, audio_phase;
	long long clock_ms, ticks;
	char device[1024], system[1024], input[1024], other[1024], items[1024];
} eng;

/* ---- helpers (call with the lock held where they touch eng) ---- */

static void note(char *log, size_t size, const char *fmt, ...)
{
	char entry[256];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(entry, sizeof entry, fmt, ap);
	va_end(ap);
	if (strlen(log) + strlen(entry) + 2 > size) { /* full: drop the older half */
		char *rest = strchr(log + strlen(log) / 2, ' ');
		memmove(log, rest ? rest + 1 : "", rest ? strlen(rest + 1) + 1 : 1);
	}
	size_t len = strlen(log);
	snprintf(log + len, size - len, "%s%s", len ? " " : "", entry);
}

/* Removes one word from a space-separated list; 1 if it was there. */
static int unnote(char *log, const char *word)
{
	size_t n = strlen(word);
	for (char *at = log; (at = strstr(at, word)); at += n) {
		if ((at == log || at[-1] == ' ') && (at[n] == ' ' || !at[n])) {
			char *next = at[n] ? at + n + 1 : at + n;
			if (!*next && at > log) at--;
			memmove(at, next, strlen(next) + 1);
			return 1;
		}
	}
	return 0;
}

static unsigned int crc32_update(unsigned int crc, const unsigned char *p, size_t n)
{
	crc = ~crc;
	while (n--) {
		crc ^= *p++;
		for (int k = 0; k < 8; k++) crc = (crc >> 1) ^ (0xEDB88320u & -(crc & 1));
	}
	return ~crc;
}

/* Copies a Java byte array (NUL-terminated or not) into a C string. */
static void copy_bytes(JNIEnv *env, jbyteArray a, char *out, size_t size)
{
	out[0] = 0;
	if (!a) return;
	jsize n = (*env)->GetArrayLength(env, a);
	if ((size_t)n >= size) n = size - 1;
	(*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *)out);
	out[n] = 0;
}

static void save_state(void)
{
	char path[1100];
	if (!cfg.save_dir[0]) return;
	snprintf(path, sizeof path, "%s/engine.sav", cfg.save_dir);
	FILE *f = fopen(path, "w");
	if (!f) return;
	fprintf(f, "clock=%lld\nticks=%lld\nsuspended=%d\ndestroyed=%d\nwidth=%d\nheight=%d\n"
		"gl=%d,%d,%d,%d,%d\nkeypad=%d\ntexturesLost=%d\nupdateTime=%d\ndevice=%s\npack=%s\nsystem=%s\ninput=%s\nother=%s\nitems=%s\n",
		eng.clock_ms, eng.ticks, eng.suspended, eng.destroyed, eng.width, eng.height,
		cfg.gl[0], cfg.gl[1], cfg.gl[2], cfg.gl[3], cfg.gl[4], eng.keypad, eng.textures_lost, eng.update_ms, eng.device, cfg.pack, eng.system, eng.input,
		eng.other, eng.items);
	fclose(f);
}

static jclass callback_class(JNIEnv *env)
{
	pthread_mutex_lock(&lock);
	if (!cb_class) {
		jclass c = (*env)->FindClass(env, CB_CLASS);
		if (c) {
			cb_class = (*env)->NewGlobalRef(env, c);
			(*env)->DeleteLocalRef(env, c);
		} else {
			(*env)->ExceptionClear(env);
		}
	}
	pthread_mutex_unlock(&lock);
	return cb_class;
}

/* GluJNICallback.systemEvent(id, param, null); 0 if it threw (the exception stays pending). */
static jint java_system_event(JNIEnv *env, jint id, jint param)
{
	jclass c = callback_class(env);
	if (!c) return 0;
	jmethodID m = (*env)->GetStaticMethodID(env, c, "systemEvent", "(II[B)I");
	return m ? (*env)->CallStaticIntMethod(env, c, m, id, param, NULL) : 0;
}

/* Sets up the PCM playback (init) and starts it: GluJNICallback.initAudioPlayback, soundEvent 2. */
static void java_audio_start(JNIEnv *env, int init)
{
	jclass c = callback_class(env);
	if (!c) return;
	if (init) {
		jmethodID m = (*env)->GetStaticMethodID(env, c, "initAudioPlayback", "(III)V");
		(*env)->CallStaticVoidMethod(env, c, m, 16, 1, AUDIO_RATE);
		if ((*env)->ExceptionCheck(env)) return;
	}
	jmethodID sound = (*env)->GetStaticMethodID(env, c, "soundEvent", "(II[B)I");
	(*env)->CallStaticIntMethod(env, c, sound, 2, 0, NULL);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	JNIEnv *env;
	if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
	callback_class(env); /* FindClass here uses the loader of the class that loads the library */
	return JNI_VERSION_1_6;
}

/* ---- GluJNI natives ---- */

struct lib_search { const char *name; char path[1024]; };

static int find_loaded(struct dl_phdr_info *info, size_t size, void *data)
{
	struct lib_search *s = data;
	const char *base = strrchr(info->dlpi_name, '/');
	if (info->dlpi_name[0] && !strcmp(base ? base + 1 : info->dlpi_name, s->name)) {
		snprintf(s->path, sizeof s->path, "%s", info->dlpi_name);
		return 1;
	}
	return 0;
}

/* Links the engine library: by its path, else a library of that file name already loaded. */
JNIEXPORT jint JNICALL Java_com_nordanix_android_GluJNI_initJNILink(JNIEnv *env, jclass cls, jbyteArray path, jint abi)
{
	struct lib_search s;
	char p[1024];
	copy_bytes(env, path, p, sizeof p);
	s.name = strrchr(p, '/') ? strrchr(p, '/') + 1 : p;
	if (dlopen(p, RTLD_NOW)) return 0;
	if (dl_iterate_phdr(find_loaded, &s) && dlopen(s.path, RTLD_NOW | RTLD_NOLOAD)) return 0;
	return -1;
}

JNIEXPORT void JNICALL Java_com_nordanix_android_GluJNI_setJavaGeneratedConstants(JNIEnv *env, jclass cls,
	jint a, jint b, jint c, jint d, jint e, jint f, jint g, jint h, jint i, jint j, jint k, jint l, jint m, jint n, jint o)
{
	int v[15] = { a, b, c, d, e, f, g, h, i, j, k, l, m, n, o };
	pthread_mutex_lock(&lock);
	memcpy(cfg.constants, v, sizeof v);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_nordanix_android_GluJNI_initGLAttributes(JNIEnv *env, jclass cls,
	jint colour, jint major, jint minor, jint depth, jint stencil)
{
	int v[5] = { colour, major, minor, depth, stencil };
	pthread_mutex_lock(&lock);
	memcpy(cfg.gl, v, sizeof v);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_nordanix_android_GluJNI_initResPaths(JNIEnv *env, jclass cls,
	jbyteArray scratch, jbyteArray save, jbyteArray fb)
{
	char s[1024], d[1024], f[1024];
	copy_bytes(env, scratch, s, sizeof s);
	copy_bytes(env, save, d, sizeof d);
	copy_bytes(env, fb, f, sizeof f);
	pthread_mutex_lock(&lock);
	strcpy(cfg.scratch_dir, s);
	strcpy(cfg.save_dir, d);
	strcpy(cfg.fb_dir, f);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_nordanix_android_GluJNI_initInternalResFile(JNIEnv *env, jclass cls,
	jobject fd, jbyteArray path, jint a, jint b)
{
	return 0;
}

/* Size of the surface, then locale, language, device id, version major/minor/micro, SDK, time zone,
   model, package, country, release. */
JNIEXPORT jint JNICALL Java_com_nordanix_android_GluJNI_initNativeLibrary(JNIEnv *env, jclass cls,
	jint width, jint height, jint heap, jbyteArray s0, jbyteArray s1, jbyteArray s2, jbyteArray s3,
	jbyteArray s4, jbyteArray s5, jbyteArray s6, jbyteArray s7, jbyteArray s8, jbyteArray s9,
	jbyteArray s10, jbyteArray s11)
{
	jbyteArray s[12] = { s0, s1, s2, s3, s4, s5, s6, s7, s8, s9, s10, s11 };
	char device[1024] = "", one[128];
	for (int i = 0; i < 12; i++) {
		copy_bytes(env, s[i], one, sizeof one);
		snprintf(device + strlen(device), sizeof device - strlen(device), "%s%s", i ? "|" : "", one);
	}
	pthread_mutex_lock(&lock);
	/* a new game: the state of an earlier one in this process is dropped */
	memset(&eng, 0, sizeof eng);
	eng.inited = 1;
	eng.width = width;
	eng.height = height;
	strcpy(eng.device, device);
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_nordanix_android_GluJNI_systemEvent(JNIEnv *env, jclass cls, jint id, jint data, jbyteArray params)
{
	if (id == 7 || id == 11) { /* checksum of data[0..len), key of a string */
		if (!params) return 0;
		jsize n = (*env)->GetArrayLength(env, params);
		jbyte *p = (*env)->GetByteArrayElements(env, params, NULL);
		size_t len = id == 7 ? (size_t)(data < n ? data : n) : strnlen((char *)p, n);
		jint crc = (jint)crc32_update(0, (unsigned char *)p, len);
		(*env)->ReleaseByteArrayElements(env, params, p, JNI_ABORT);
		return crc;
	}
	char name[256];
	copy_bytes(env, params, name, sizeof name);
	pthread_mutex_lock(&lock);
	note(eng.system, sizeof eng.system, "%d", id);
	switch (id) {
	case 1: eng.suspended = 1; break;
	case 2: eng.suspended = 0; break;
	case 3: eng.destroyed = 1; save_state(); break;
	case 4: eng.textures_lost++; break;
	case 9: save_state(); break;
	case 10: eng.keypad = data; break;
	case 30: strcpy(cfg.pack, name); break;
	}
	pthread_mutex_unlock(&lock);
	if (id == 2) java_audio_start(env, 0); /* resumed: the paused PCM track plays again */
	return 0;
}

JNIEXPORT void JNICALL Java_com_nordanix_android_GluJNI_tickAndDraw(JNIEnv *env, jclass cls, jint ms, jint delta)
{
	pthread_mutex_lock(&lock);
	int running = eng.inited && !eng.destroyed;
	int first = running && !eng.playing;
	int quit = running && eng.back_released;
	if (running) {
		if (!eng.suspended && delta) eng.clock_ms += ms;
		eng.ticks++;
		eng.playing = 1;
		eng.back_released = 0;
	}
	pthread_mutex_unlock(&lock);
	if (first) java_system_event(env, 4, 0); /* keep the screen on while playing */
	if (first && !(*env)->ExceptionCheck(env)) java_audio_start(env, 1);
	if (quit && !(*env)->ExceptionCheck(env)) java_system_event(env, 9, 0); /* quit prompt */
}

JNIEXPORT void JNICALL Java_com_nordanix_android_GluJNI_updateTime(JNIEnv *env, jclass cls, jint ms)
{
	pthread_mutex_lock(&lock);
	eng.update_ms = ms;
	pthread_mutex_unlock(&lock);
}

static void key(int code, int down)
{
	pthread_mutex_lock(&lock);
	note(eng.input, sizeof eng.input, "key%c%d", down ? '+' : '-', code);
	if (code == 4 && !down) eng.back_released = 1;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_nordanix_android_GluJNI_keyPressed(JNIEnv *env, jclass cls, jint code) { key(code, 1); }
JNIEXPORT void JNICALL Java_com_nordanix_android_GluJNI_keyReleased(JNIEnv *env, jclass cls, jint code) { key(code, 0); }

/* The callers pass (x, y, slot). */
static void pointer(const char *what, int x, int y, int slot)
{
	pthread_mutex_lock(&lock);
	note(eng.input, sizeof eng.input, "%s%d@%d,%d", what, slot, x, y);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_nordanix_android_GluJNI_pointerPressed(JNIEnv *env, jclass cls, jint x, jint y, jint slot) { pointer("press", x, y, slot); }
JNIEXPORT void JNICALL Java_com_nordanix_android_GluJNI_pointerDragged(JNIEnv *env, jclass cls, jint x, jint y, jint slot) { pointer("drag", x, y, slot); }
JNIEXPORT void JNICALL Java_com_nordanix_android_GluJNI_pointerReleased(JNIEnv *env, jclass cls, jint x, jint y, jint slot) { pointer("release", x, y, slot); }

/* The checksum of the file at path[0..len): CRC-32 of `sample` bytes every `step` bytes up to size. */
JNIEXPORT jlong JNICALL Java_com_nordanix_android_GluJNI_nativeChecksum(JNIEnv *env, jclass cls,
	jbyteArray path, jint len, jint size, jint sample, jint step)
{
	char p[1024];
	unsigned char buf[4096];
	copy_bytes(env, path, p, sizeof p);
	if (len >= 0 && len < (jint)sizeof p) p[len] = 0;
	FILE *f = fopen(p, "rb");
	if (!f || sample <= 0 || step <= 0) {
		if (f) fclose(f);
		return -1;
	}
	unsigned int crc = 0;
	for (long off = 0; off < size; off += step) {
		long want = size - off < sample ? size - off : sample;
		if (fseek(f, off, SEEK_SET)) break;
		while (want > 0) {
			size_t got = fread(buf, 1, want < (long)sizeof buf ? (size_t)want : sizeof buf, f);
			if (!got) break;
			crc = crc32_update(crc, buf, got);
			want -= got;
		}
	}
	fclose(f);
	return (jlong)crc;
}

/* A completed purchase (2) or an item added (5) is owned; 6 removes an owned item. */
JNIEXPORT jint JNICALL Java_com_nordanix_android_GluJNI_iapCallbackEvent(JNIEnv *env, jclass cls, jint id, jint data, jbyteArray params)
{
	char item[200];
	int result = 0;
	copy_bytes(env, params, item, sizeof item);
	pthread_mutex_lock(&lock);
	note(eng.other, sizeof eng.other, "iap%d:%s", id, item);
	if ((id == 2 || id == 5) && item[0]) {
		note(eng.items, sizeof eng.items, "%s", item);
		result = 1;
	} else if (id == 6 && item[0]) {
		result = unnote(eng.items, item);
	}
	pthread_mutex_unlock(&lock);
	return result;
}

JNIEXPORT void JNICALL Java_com_nordanix_android_GluJNI_gnsCallbackEvent(JNIEnv *env, jclass cls, jint id, jint data, jbyteArray params)
{
	char text[200];
	copy_bytes(env, params, text, sizeof text);
	pthread_mutex_lock(&lock);
	note(eng.other, sizeof eng.other, "gns%d=%d%s%s", id, data, text[0] ? ":" : "", text);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_nordanix_android_GluJNI_javaToNativeFacebook(JNIEnv *env, jclass cls,
	jint mode, jint state, jbyteArray text, jobjectArray images)
{
	char t[200];
	copy_bytes(env, text, t, sizeof t);
	/* Names handed as char arrays (the user's, a friend list's uids and names) follow, comma-separated. */
	jsize n = images ? (*env)->GetArrayLength(env, images) : 0;
	size_t len = strlen(t);
	for (jsize k = 0; k < n && len + 2 < sizeof t; k++) {
		jcharArray a = (jcharArray)(*env)->GetObjectArrayElement(env, images, k);
		jsize m = a ? (*env)->GetArrayLength(env, a) : 0;
		jchar *chars = a ? (*env)->GetCharArrayElements(env, a, NULL) : NULL;
		if (len) t[len++] = ',';
		for (jsize c = 0; c < m && chars[c] && len + 1 < sizeof t; c++) t[len++] = chars[c] < 128 ? (char)chars[c] : '?';
		t[len] = 0;
		if (chars) (*env)->ReleaseCharArrayElements(env, a, chars, JNI_ABORT);
		if (a) (*env)->DeleteLocalRef(env, a);
	}
	pthread_mutex_lock(&lock);
	note(eng.other, sizeof eng.other, "fb%d=%d%s%s", mode, state, t[0] ? ":" : "", t);
	pthread_mutex_unlock(&lock);
}

/* On each request (DeviceSound's notifier thread, every 40 ms) 40 ms of a quiet 440 Hz tone. */
JNIEXPORT void JNICALL Java_com_nordanix_android_GluJNI_requestAudioData(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&lock);
	int up = eng.inited && !eng.destroyed;
	pthread_mutex_unlock(&lock);
	if (!up) return;
	jclass c = callback_class(env);
	if (!c) return;
	jmethodID get = (*env)->GetStaticMethodID(env, c, "getAudioDataArray", "(I)[B");
	jbyteArray buf = (jbyteArray)(*env)->CallStaticObjectMethod(env, c, get, AUDIO_BYTES);
	if (!buf || (*env)->ExceptionCheck(env)) return;
	jsize len = (*env)->GetArrayLength(env, buf);
	if (len > AUDIO_BYTES) len = AUDIO_BYTES;
	jbyte *pcm = (*env)->GetByteArrayElements(env, buf, NULL);
	pthread_mutex_lock(&lock);
	for (jsize i = 0; i + 1 < len; i += 2) { /* triangle wave, 1/32 of full scale */
		eng.audio_phase = (eng.audio_phase + 440) % AUDIO_RATE;
		int t = eng.audio_phase * 4096 / AUDIO_RATE; /* 0 .. 4095 */
		int v = t < 2048 ? t - 1024 : 3072 - t; /* -1024 .. 1024 */
		pcm[i] = (jbyte)(v & 0xff);
		pcm[i + 1] = (jbyte)((v >> 8) & 0xff);
	}
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseByteArrayElements(env, buf, pcm, 0);
	jmethodID sound = (*env)->GetStaticMethodID(env, c, "soundEvent", "(II[B)I");
	(*env)->CallStaticIntMethod(env, c, sound, 6, len, buf);
}

/* The GGN count URL from the settings file, as the engine reads its settings. */
JNIEXPORT jstring JNICALL Java_com_nordanix_android_GluJNI_getGGNUrl(JNIEnv *env, jclass cls)
{
	char path[1100], line[1024], url[1024] = GGN_URL_DEFAULT;
	pthread_mutex_lock(&lock);
	snprintf(path, sizeof path, "%s/properties.dat", cfg.save_dir);
	FILE *f = cfg.save_dir[0] ? fopen(path, "r") : NULL;
	pthread_mutex_unlock(&lock);
	while (f && fgets(line, sizeof line, f)) {
		char *eq = strchr(line, '='), *k = line, *v, *end;
		if (line[0] == '#' || !eq) continue;
		*eq = 0;
		v = eq + 1;
		while (*k == ' ' || *k == '\t') k++;
		for (end = eq; end > k && (end[-1] == ' ' || end[-1] == '\t'); ) *--end = 0;
		while (*v == ' ' || *v == '\t') v++;
		for (end = v + strlen(v); end > v && strchr(" \t\r\n", end[-1]); ) *--end = 0;
		if (!strcasecmp(k, "Glu-GGN-URL")) snprintf(url, sizeof url, "%s", v);
	}
	if (f) fclose(f);
	return (*env)->NewStringUTF(env, url);
}

JNIEXPORT void JNICALL Java_com_nordanix_android_GluJNI_doReferenceHandlingTest(JNIEnv *env, jclass cls, jobjectArray refs) {}
JNIEXPORT void JNICALL Java_com_nordanix_android_GluJNI_reportAccelerometerPosition(JNIEnv *env, jclass cls, jint x, jint y, jint z) {}
JNIEXPORT void JNICALL Java_com_nordanix_android_GluJNI_testNotification(JNIEnv *env, jclass cls, jlong l) {}
JNIEXPORT void JNICALL Java_com_nordanix_android_GluJNI_setAdDimensions(JNIEnv *env, jclass cls, jint x, jint y, jint w, jint h, jint aw, jint ah) {}
