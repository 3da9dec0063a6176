package com.syrovio.corrected_notes

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The README's start example: the host's part around the app under Robolectric. It sends
 * -Dmethod (CropImage, or SketchBoard) with -Dsource on channel "sketch_board", rotates and crops
 * on the crop panel, draws one stroke, taps Done, prints what the Dart side got and copies the
 * JPEG to -Dout.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {

    @Test
    fun run() {
        val main = startApp()
        val method = System.getProperty("method", "CropImage")
        val answer = main.call(method, File(System.getProperty("source")).absolutePath)
        val sketch = main.openStarted()
        if (method == "CropImage") sketch.rotateAndCrop() else sketch.awaitBoard()
        val saved = main.drawAndFinish(sketch, answer)
        println("Dart Result got: ${answer.got}")
        saved.copyTo(File(System.getProperty("out")), overwrite = true)
    }
}
