/*
 * A SketchBoard call opens the board directly on the source, with the crop panel hidden, and
 * answers an image that keeps the source's 40:30 proportions and has the drawn white stroke across
 * its middle.
 */
package com.syrovio.corrected_notes

import android.graphics.BitmapFactory
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SketchBoardTest {

    @Test
    fun sketchBoardOpensOnTheSourceAndAnswersTheDrawnJpeg() {
        val main = startApp()
        val answer = main.call("SketchBoard", imageFile(main.cacheDir, 40, 30, 0xFF303A40.toInt()).path)
        val sketch = main.openStarted()
        sketch.awaitBoard()
        assertEquals(View.INVISIBLE, sketch.cropperLayout.visibility)

        val image = BitmapFactory.decodeFile(main.drawAndFinish(sketch, answer).path)
        // Nothing is turned on this path, so the ratio stays 40/30, within 0.02 to allow for
        // rounding.
        assertEquals(40.0 / 30, image.width.toDouble() / image.height, 0.02)
        assertTrue(isWhite(image.getPixel(image.width / 2, image.height / 2)))
    }
}
