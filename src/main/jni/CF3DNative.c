/*
 * JNI side of eu.chainfire.cf3d.CF3DNative: asks the EGL and GLES drivers for their versions.
 * Versions come back as major * 10 + minor, 0 where a value can't be read.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <EGL/egl.h>
#include <GLES2/gl2.h>

static int parseVersion(const char *s) {
    int major, minor;
    if (s != NULL) {
        for (; *s; s++) {
            if (sscanf(s, "%d.%d", &major, &minor) == 2) return major * 10 + minor;
        }
    }
    return 0;
}

/* GL_VERSION of a context of the given GLES version, made current on a small pbuffer */
static int getGLESVersion(EGLint renderableType, EGLint clientVersion) {
    int ret = 0;
    EGLint major, minor, count;
    EGLConfig config;
    EGLint configAttribs[] = { EGL_SURFACE_TYPE, EGL_PBUFFER_BIT, EGL_RENDERABLE_TYPE, renderableType, EGL_NONE };
    EGLint surfaceAttribs[] = { EGL_WIDTH, 16, EGL_HEIGHT, 16, EGL_NONE };
    EGLint contextAttribs[] = { EGL_CONTEXT_CLIENT_VERSION, clientVersion, EGL_NONE };
    EGLDisplay display = eglGetDisplay(EGL_DEFAULT_DISPLAY);

    if (!eglInitialize(display, &major, &minor)) return 0;
    if (eglChooseConfig(display, configAttribs, &config, 1, &count) && (count > 0) && eglBindAPI(EGL_OPENGL_ES_API)) {
        EGLSurface surface = eglCreatePbufferSurface(display, config, surfaceAttribs);
        EGLContext context = eglCreateContext(display, config, EGL_NO_CONTEXT, contextAttribs);
        if ((surface != EGL_NO_SURFACE) && (context != EGL_NO_CONTEXT) && eglMakeCurrent(display, surface, surface, context)) {
            ret = parseVersion((const char *) glGetString(GL_VERSION));
            eglMakeCurrent(display, EGL_NO_SURFACE, EGL_NO_SURFACE, EGL_NO_CONTEXT);
        }
        if (context != EGL_NO_CONTEXT) eglDestroyContext(display, context);
        if (surface != EGL_NO_SURFACE) eglDestroySurface(display, surface);
    }
    eglTerminate(display);
    return ret;
}

JNIEXPORT jint JNICALL Java_eu_chainfire_cf3d_CF3DNative_getEGLVersion(JNIEnv *env, jclass cls, jstring pack) {
    EGLint major, minor;
    EGLDisplay display = eglGetDisplay(EGL_DEFAULT_DISPLAY);
    if (!eglInitialize(display, &major, &minor)) return 0;
    eglTerminate(display);
    return major * 10 + minor;
}

JNIEXPORT jint JNICALL Java_eu_chainfire_cf3d_CF3DNative_getEGLMaxMSAA(JNIEnv *env, jclass cls) {
    EGLint major, minor, count, samples, i, ret = 0;
    EGLConfig *configs;
    EGLDisplay display = eglGetDisplay(EGL_DEFAULT_DISPLAY);
    if (!eglInitialize(display, &major, &minor)) return 0;
    if (eglGetConfigs(display, NULL, 0, &count) && (configs = malloc(count * sizeof(EGLConfig))) != NULL) {
        if (eglGetConfigs(display, configs, count, &count)) {
            for (i = 0; i < count; i++) {
                if (eglGetConfigAttrib(display, configs[i], EGL_SAMPLES, &samples) && (samples > ret)) ret = samples;
            }
        }
        free(configs);
    }
    eglTerminate(display);
    return ret;
}

JNIEXPORT jint JNICALL Java_eu_chainfire_cf3d_CF3DNative_getGLESv1Version(JNIEnv *env, jclass cls) {
    return getGLESVersion(EGL_OPENGL_ES_BIT, 1);
}

JNIEXPORT jint JNICALL Java_eu_chainfire_cf3d_CF3DNative_getGLESv2Version(JNIEnv *env, jclass cls) {
    return getGLESVersion(EGL_OPENGL_ES2_BIT, 2);
}
