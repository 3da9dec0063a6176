/*
 * Declares three native Bitmap filters from the sketch_image library, each taking an input Bitmap
 * and a Bitmap array.
 */
package com.syrovio.sketch;

import android.graphics.Bitmap;

public class SketchImageNative {
    static {
        // Runs at class initialization, so the library is loaded before any native method here
        // runs.
        System.loadLibrary("sketch_image");
    }

    static public native int nativeFilterRedImage(Bitmap input, Bitmap[] output);

    static public native int nativeFilterBlueImage(Bitmap input, Bitmap[] output);

    static public native int nativeThresholdImage(Bitmap input,Bitmap[] output);

}
