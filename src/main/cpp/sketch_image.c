/*
 * The native library sketch_image behind com.syrovio.sketch.SketchImageNative: black-and-white
 * threshold, and red-ink and blue-ink filters. Pixels are read and written through Bitmap's own
 * Java methods, so the same code runs on a device and on a desktop JVM.
 */
#include <jni.h>

#define WHITE ((jint) 0xFFFFFFFF)
#define BLACK ((jint) 0xFF000000)
#define RED(p) (((p) >> 16) & 0xFF)
#define GREEN(p) (((p) >> 8) & 0xFF)
#define BLUE(p) ((p) & 0xFF)

/* A luminance (0.299 R + 0.587 G + 0.114 B) of 128 or more turns white, any other black. */
static jint threshold(jint p) {
    return 299 * RED(p) + 587 * GREEN(p) + 114 * BLUE(p) >= 128000 ? WHITE : BLACK;
}

/* Red ink, whose red exceeds both green and blue by more than 50, turns white. */
static jint filter_red(jint p) {
    return RED(p) - GREEN(p) > 50 && RED(p) - BLUE(p) > 50 ? WHITE : p;
}

/* Blue ink, whose blue exceeds both red and green by more than 50, turns white. */
static jint filter_blue(jint p) {
    return BLUE(p) - RED(p) > 50 && BLUE(p) - GREEN(p) > 50 ? WHITE : p;
}

/*
 * Stores in output[0] a new ARGB_8888 bitmap of the input's size, each pixel passed through rule,
 * and returns 0; returns -1 and leaves output alone when there is no input or a Java call fails.
 */
static jint map_pixels(JNIEnv *env, jobject input, jobjectArray output, jint (*rule)(jint)) {
    if (input == NULL || output == NULL) return -1;
    jclass bitmap_class = (*env)->FindClass(env, "android/graphics/Bitmap");
    jclass config_class = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
    if (bitmap_class == NULL || config_class == NULL) return -1;
    jint width = (*env)->CallIntMethod(env, input,
            (*env)->GetMethodID(env, bitmap_class, "getWidth", "()I"));
    jint height = (*env)->CallIntMethod(env, input,
            (*env)->GetMethodID(env, bitmap_class, "getHeight", "()I"));
    jintArray pixels = (*env)->NewIntArray(env, width * height);
    if (pixels == NULL) return -1;
    (*env)->CallVoidMethod(env, input,
            (*env)->GetMethodID(env, bitmap_class, "getPixels", "([IIIIIII)V"),
            pixels, 0, width, 0, 0, width, height);
    if ((*env)->ExceptionCheck(env)) return -1;

    jint *p = (*env)->GetIntArrayElements(env, pixels, NULL);
    for (jint i = 0; i < width * height; i++) p[i] = rule(p[i]);
    (*env)->ReleaseIntArrayElements(env, pixels, p, 0);

    jobject argb_8888 = (*env)->GetStaticObjectField(env, config_class,
            (*env)->GetStaticFieldID(env, config_class, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
    jobject result = (*env)->CallStaticObjectMethod(env, bitmap_class,
            (*env)->GetStaticMethodID(env, bitmap_class, "createBitmap",
                    "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;"),
            width, height, argb_8888);
    if ((*env)->ExceptionCheck(env)) return -1;
    (*env)->CallVoidMethod(env, result,
            (*env)->GetMethodID(env, bitmap_class, "setPixels", "([IIIIIII)V"),
            pixels, 0, width, 0, 0, width, height);
    if ((*env)->ExceptionCheck(env)) return -1;
    (*env)->SetObjectArrayElement(env, output, 0, result);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_syrovio_sketch_SketchImageNative_nativeThresholdImage(
        JNIEnv *env, jclass clazz, jobject input, jobjectArray output) {
    return map_pixels(env, input, output, threshold);
}

JNIEXPORT jint JNICALL Java_com_syrovio_sketch_SketchImageNative_nativeFilterRedImage(
        JNIEnv *env, jclass clazz, jobject input, jobjectArray output) {
    return map_pixels(env, input, output, filter_red);
}

JNIEXPORT jint JNICALL Java_com_syrovio_sketch_SketchImageNative_nativeFilterBlueImage(
        JNIEnv *env, jclass clazz, jobject input, jobjectArray output) {
    return map_pixels(env, input, output, filter_blue);
}
