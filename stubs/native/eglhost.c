/*
 * Stand-in for the device's EGL under Robolectric, used by the test host (GameHost): android-all's
 * com.google.android.gles_jni classes have no native half on the JVM, so EGLContext.getEGL(), which
 * GameRenderer calls each frame, fails there. GameHost.bindEgl gives EGLImpl and GLImpl their
 * class-init natives and EGLImpl.eglGetError, which answers EGL_SUCCESS: with no real context there
 * is none to lose. No other EGL or GL call is served.
 */
#include <jni.h>

static void JNICALL class_init(JNIEnv *env, jclass c)
{
}

static jint JNICALL egl_get_error(JNIEnv *env, jobject self)
{
	return 0x3000; /* EGL_SUCCESS */
}

JNIEXPORT void JNICALL Java_com_nordanix_android_GameHost_bindEgl(JNIEnv *env, jclass host, jclass egl, jclass gl)
{
	JNINativeMethod e[] = { { "_nativeClassInit", "()V", (void *)class_init }, { "eglGetError", "()I", (void *)egl_get_error } };
	JNINativeMethod g[] = { { "_nativeClassInit", "()V", (void *)class_init } };
	(*env)->RegisterNatives(env, egl, e, 2);
	(*env)->RegisterNatives(env, gl, g, 1);
}
