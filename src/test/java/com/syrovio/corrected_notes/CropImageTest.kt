/*
 * Robolectric tests that stand in for the Dart side and the user. Each test sends a call on the
 * plugin's channel through MainActivity and opens the SketchBoardActivity that the call started.
 * It then drives the crop panel and sketch board with taps and drags, hands the result back, and
 * checks the Answer. The tests cover cropping, undoing and turning a crop, the cancel and error
 * answers, and the brush tabs of the sketch board.
 */
package com.syrovio.corrected_notes

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CropImageTest {
    /**
     * Every channel of this colour is below the 230 that isWhite needs, so any white pixel found
     * later is drawn ink.
     */
    private val dark = 0xFF303A40.toInt()

    @Test
    fun cropAnswersTheRotatedCropWithTheStrokeDrawn() {
        val main = startApp()
        val answer = main.call("CropImage", imageFile(main.cacheDir, 40, 30, dark).path)
        val sketch = main.openStarted()
        val cropper = sketch.cropperView
        await { cropper.wholeImageRect.width() > 0 }
        // With the 40x30 image centred in the view, the view's centre maps to image pixel (20,15)
        // and its far corner to (40,30) or beyond, where the crop rectangle is clipped to the
        // image.
        drag(cropper, cropper.width / 2f, cropper.height / 2f, cropper.width.toFloat(), cropper.height.toFloat())
        assertEquals(Rect(20, 15, 40, 30), cropper.cropRect)
        // Undo puts the crop back to the whole image, so the crop that follows covers all 40x30
        // pixels.
        sketch.tap(R.id.action_undo)
        assertEquals(cropper.wholeImageRect, cropper.cropRect)
        sketch.rotateAndCrop()

        val saved = main.drawAndFinish(sketch, answer)
        assertEquals(main.cacheDir, saved.parentFile)
        val image = BitmapFactory.decodeFile(saved.path)
        // A quarter turn of the 40x30 source gives 30 wide by 40 high, a ratio of 0.75; the
        // tolerance allows for rounding when the image is scaled.
        assertEquals(30.0 / 40, image.width.toDouble() / image.height, 0.02)
        // drawAndFinish draws its stroke across the middle row, so the centre is white, while a
        // point a sixth of the way down keeps the dark source colour.
        assertTrue(isWhite(image.getPixel(image.width / 2, image.height / 2)))
        assertFalse(isWhite(image.getPixel(image.width / 2, image.height / 6)))
    }

    @Test
    fun cancelAnswersNullAndAnUnreadableImageAnswersCropError() {
        val main = startApp()
        val cancelled = main.call("CropImage", imageFile(main.cacheDir, 40, 30, dark).path)
        val sketch = main.openStarted()
        sketch.tap(R.id.action_cancel)
        main.returnFrom(sketch)
        assertEquals(listOf("success", null), cancelled.got)

        // A text file: the crop panel's Done fails to save a crop, and the sketch panel to decode it.
        val text = File(main.cacheDir, "notes.txt").apply { writeText("not an image") }
        val failedCrop = main.call("CropImage", text.path)
        val cropper = main.openStarted()
        cropper.tap(R.id.action_done)
        await { cropper.isFinishing }
        main.returnFrom(cropper)
        // Only the answer kind and the code are compared; the message of a failed crop is left
        // unchecked.
        assertEquals(listOf("error", "crop_error"), failedCrop.got!!.take(2))
        val failedSketch = main.call("SketchBoard", text.path)
        val board = main.openStarted()
        await { board.isFinishing }
        main.returnFrom(board)
        assertEquals(listOf("error", "crop_error", "Cannot decode ${Uri.fromFile(text)}"), failedSketch.got)
    }

    @Test
    fun brushTabsDrawThinThickAndFilledRectanglesUndoAndBack() {
        val main = startApp()
        main.call("CropImage", imageFile(main.cacheDir, 40, 30, dark).path)
        val sketch = main.openStarted()
        sketch.rotateAndCrop()
        val board = sketch.sketchImageView
        val tabs = listOf(R.id.sketch_min, R.id.sketch_max, R.id.sketch_rect)
        val (x, y) = board.width / 2 to board.height / 2
        val across = { lift: Boolean -> drag(board, 5f, y.toFloat(), board.width - 5f, y.toFloat(), lift) }

        // 15 px beside a stroke's middle line lies inside a thick (50) stroke and outside a thin (20) one.
        sketch.tap(R.id.sketch_max)
        assertEquals(listOf(false, true, false), tabs.map { sketch.findViewById<View>(it)!!.isSelected })
        across(false)
        val live = render(board).getPixel(x, y)
        assertTrue("translucent orange while the finger is down", Color.red(live) > Color.blue(live) + 50)
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x.toFloat(), y.toFloat(), 0))
        assertTrue(isWhite(render(board).getPixel(x, y + 15)))
        sketch.tap(R.id.sketch_undo)
        assertFalse(isWhite(render(board).getPixel(x, y)))
        sketch.tap(R.id.sketch_min)
        across(true)
        assertTrue(isWhite(render(board).getPixel(x, y)))
        assertFalse(isWhite(render(board).getPixel(x, y + 15)))

        sketch.tap(R.id.sketch_rect)
        assertEquals(listOf(false, false, true), tabs.map { sketch.findViewById<View>(it)!!.isSelected })
        drag(board, 10f, 10f, board.width - 10f, board.height - 10f)
        // The rectangle runs from 10 px inside one corner to 10 px inside the opposite one, so
        // (x/2, y/2) lies within it, and a white pixel there shows that the rectangle is filled
        // rather than outlined.
        assertTrue(isWhite(render(board).getPixel(x / 2, y / 2)))

        sketch.tap(R.id.sketch_cancel)
        assertEquals(View.VISIBLE, sketch.cropperLayout.visibility)
        assertEquals(View.INVISIBLE, sketch.sketchLayout.visibility)
    }
}
