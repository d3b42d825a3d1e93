/*
 * Replacement for the native library rslibMp, whose own code cannot be had: the functions that
 * rs.lib.android.RslibMpNative declares and the project calls. The image functions do the real
 * work on RGBA pixels (4 bytes a pixel), decoding handed on to stb_image. The Spine runtime and
 * the GPU upload (glBufferData) belong to the renderer, which is not rebuilt: those are plain
 * stand-ins that let the calling code run.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define STB_IMAGE_IMPLEMENTATION
#define STBI_NO_STDIO
#include "stb_image.h"

#define FN(name) JNICALL Java_rs_lib_android_RslibMpNative_##name

static unsigned char clamp_byte(float v) {
    return v <= 0 ? 0 : v >= 255 ? 255 : (unsigned char) (v + 0.5f);
}

JNIEXPORT jbyteArray FN(loadFromMemory)(JNIEnv *env, jobject self, jbyteArray bytes, jintArray size) {
    jsize length = (*env)->GetArrayLength(env, bytes);
    jbyte *data = (*env)->GetByteArrayElements(env, bytes, NULL);
    int width, height, channels;
    unsigned char *pixels = stbi_load_from_memory((unsigned char *) data, length, &width, &height, &channels, 4);
    (*env)->ReleaseByteArrayElements(env, bytes, data, JNI_ABORT);
    if (pixels == NULL) return NULL;
    jsize count = width * height * 4;
    jbyteArray result = (*env)->NewByteArray(env, count);
    (*env)->SetByteArrayRegion(env, result, 0, count, (jbyte *) pixels);
    stbi_image_free(pixels);
    jint dims[2] = {width, height};
    (*env)->SetIntArrayRegion(env, size, 0, 2, dims);
    return result;
}

/* Nearest pixel, or bilinear when smooth; returns a new array of width * height pixels. */
JNIEXPORT jbyteArray FN(imgResize)(JNIEnv *env, jobject self, jbyteArray pixels, jintArray size,
                                   jint width, jint height, jint channels, jboolean smooth) {
    jint dims[2];
    (*env)->GetIntArrayRegion(env, size, 0, 2, dims);
    int sw = dims[0], sh = dims[1];
    unsigned char *src = (unsigned char *) (*env)->GetByteArrayElements(env, pixels, NULL);
    unsigned char *dst = malloc((size_t) width * height * channels);
    for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
            unsigned char *out = dst + ((size_t) y * width + x) * channels;
            float fx = (x + 0.5f) * sw / width - 0.5f, fy = (y + 0.5f) * sh / height - 0.5f;
            if (!smooth) {
                int nx = (int) ((long) x * sw / width), ny = (int) ((long) y * sh / height);
                memcpy(out, src + ((size_t) ny * sw + nx) * channels, channels);
                continue;
            }
            if (fx < 0) fx = 0;
            if (fy < 0) fy = 0;
            int x0 = (int) fx, y0 = (int) fy;
            int x1 = x0 + 1 < sw ? x0 + 1 : x0, y1 = y0 + 1 < sh ? y0 + 1 : y0;
            float ax = fx - x0, ay = fy - y0;
            for (int c = 0; c < channels; c++) {
                float top = src[((size_t) y0 * sw + x0) * channels + c] * (1 - ax) + src[((size_t) y0 * sw + x1) * channels + c] * ax;
                float bottom = src[((size_t) y1 * sw + x0) * channels + c] * (1 - ax) + src[((size_t) y1 * sw + x1) * channels + c] * ax;
                out[c] = clamp_byte(top * (1 - ay) + bottom * ay);
            }
        }
    }
    (*env)->ReleaseByteArrayElements(env, pixels, (jbyte *) src, JNI_ABORT);
    jsize count = width * height * channels;
    jbyteArray result = (*env)->NewByteArray(env, count);
    (*env)->SetByteArrayRegion(env, result, 0, count, (jbyte *) dst);
    free(dst);
    return result;
}

/* Blurs the first `channels` channels of RGBA pixels in place, rows then columns. */
JNIEXPORT void FN(imgGaussianBlur)(JNIEnv *env, jobject self, jbyteArray pixels, jintArray size, jint radius, jint channels) {
    if (radius < 1) return;
    jint dims[2];
    (*env)->GetIntArrayRegion(env, size, 0, 2, dims);
    int w = dims[0], h = dims[1];
    float *kernel = malloc(sizeof(float) * (2 * radius + 1));
    float sigma = radius / 2.0f, sum = 0;
    for (int i = -radius; i <= radius; i++) sum += kernel[i + radius] = expf(-(i * i) / (2 * sigma * sigma));
    for (int i = 0; i <= 2 * radius; i++) kernel[i] /= sum;
    unsigned char *p = (unsigned char *) (*env)->GetByteArrayElements(env, pixels, NULL);
    unsigned char *tmp = malloc((size_t) w * h * 4);
    for (int pass = 0; pass < 2; pass++) {
        memcpy(tmp, p, (size_t) w * h * 4);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                for (int c = 0; c < channels; c++) {
                    float v = 0;
                    for (int i = -radius; i <= radius; i++) {
                        int sx = pass == 0 ? x + i : x, sy = pass == 0 ? y : y + i;
                        sx = sx < 0 ? 0 : sx >= w ? w - 1 : sx;
                        sy = sy < 0 ? 0 : sy >= h ? h - 1 : sy;
                        v += tmp[((size_t) sy * w + sx) * 4 + c] * kernel[i + radius];
                    }
                    p[((size_t) y * w + x) * 4 + c] = clamp_byte(v);
                }
            }
        }
    }
    free(tmp);
    free(kernel);
    (*env)->ReleaseByteArrayElements(env, pixels, (jbyte *) p, 0);
}

/* Copies one channel of every pixel; target and source may be the same array. */
JNIEXPORT void FN(imgCopyChannel)(JNIEnv *env, jobject self, jbyteArray target, jbyteArray source, jint width,
                                  jint sourceChannel, jint targetChannel) {
    jsize tl = (*env)->GetArrayLength(env, target), sl = (*env)->GetArrayLength(env, source);
    jsize count = (tl < sl ? tl : sl) / 4;
    jbyte *s = (*env)->GetByteArrayElements(env, source, NULL);
    jbyte *t = (*env)->GetByteArrayElements(env, target, NULL);
    for (jsize i = 0; i < count; i++) t[i * 4 + targetChannel] = s[i * 4 + sourceChannel];
    (*env)->ReleaseByteArrayElements(env, source, s, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, target, t, 0);
}

/* Mode 1 draws source over target by the source's alpha; other modes copy the source. */
JNIEXPORT void FN(imgBlend)(JNIEnv *env, jobject self, jbyteArray target, jbyteArray source, jintArray size, jint mode) {
    jint dims[2];
    (*env)->GetIntArrayRegion(env, size, 0, 2, dims);
    size_t count = (size_t) dims[0] * dims[1];
    unsigned char *s = (unsigned char *) (*env)->GetByteArrayElements(env, source, NULL);
    unsigned char *t = (unsigned char *) (*env)->GetByteArrayElements(env, target, NULL);
    for (size_t i = 0; i < count; i++) {
        float a = mode == 1 ? s[i * 4 + 3] / 255.0f : 1;
        for (int c = 0; c < 3; c++) t[i * 4 + c] = clamp_byte(s[i * 4 + c] * a + t[i * 4 + c] * (1 - a));
        t[i * 4 + 3] = clamp_byte(s[i * 4 + 3] + t[i * 4 + 3] * (1 - a));
    }
    (*env)->ReleaseByteArrayElements(env, source, (jbyte *) s, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, target, (jbyte *) t, 0);
}

/* Stand-ins for the GPU upload and the Spine runtime. */
JNIEXPORT void FN(glBufferDataF)(JNIEnv *env, jobject self, jint target, jlong size, jfloatArray data, jint usage) {}
JNIEXPORT void FN(glBufferDataS)(JNIEnv *env, jobject self, jint target, jlong size, jshortArray data, jint usage) {}
JNIEXPORT jint FN(spineLoadSkeleton)(JNIEnv *env, jobject self, jint id, jobject renderer, jstring url, jbyteArray atlas, jbyteArray data) { return id; }
JNIEXPORT jint FN(spineFreeSkeleton)(JNIEnv *env, jobject self, jint id) { return 0; }
JNIEXPORT void FN(spineGetBounds)(JNIEnv *env, jobject self, jint id, jfloatArray bounds) {}
JNIEXPORT jint FN(spineRenderSkeleton)(JNIEnv *env, jobject self, jint id) { return 0; }
JNIEXPORT void FN(spinePlay)(JNIEnv *env, jobject self, jint id) {}
JNIEXPORT void FN(spinePause)(JNIEnv *env, jobject self, jint id) {}
JNIEXPORT void FN(spineSetAnimation)(JNIEnv *env, jobject self, jint id, jint track, jstring name, jfloat mix, jfloat timeScale, jboolean loop, jboolean add) {}
JNIEXPORT void FN(spineSetEmptyAnimation)(JNIEnv *env, jobject self, jint id, jint track, jboolean add, jfloat mixDuration) {}
JNIEXPORT void FN(spineSetAttachment)(JNIEnv *env, jobject self, jint id, jstring slot, jstring value) {}
JNIEXPORT void FN(spineSetColor)(JNIEnv *env, jobject self, jint id, jfloatArray light, jfloatArray dark) {}
JNIEXPORT void FN(spineSetColorForSlot)(JNIEnv *env, jobject self, jint id, jstring slot, jfloatArray light, jfloatArray dark) {}
JNIEXPORT void FN(spineSetDefaultMix)(JNIEnv *env, jobject self, jint id, jfloat duration) {}
JNIEXPORT void FN(spineSetMix)(JNIEnv *env, jobject self, jint id, jstring from, jstring to, jfloat duration) {}
