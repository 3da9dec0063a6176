package com.syrovio.corrected_notes

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import com.theartofdev.edmodo.cropper.CropImage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CropImageTest {
    private val dark = 0xFF303A40.toInt()

    @Test
    fun cropAnswersTheRotatedCropWithTheStrokeDrawn() {
        val main = startApp()
        val answer = main.call("CropImage", imageFile(main.cacheDir, 40, 30, dark).path)
        val sketch = main.openStarted()
        val cropper = sketch.cropperView
        await { cropper.wholeImageRect.width() > 0 }
        drag(cropper, cropper.width / 2f, cropper.height / 2f, cropper.width.toFloat(), cropper.height.toFloat())
        assertEquals(Rect(20, 15, 40, 30), cropper.cropRect)
        sketch.tap(R.id.action_undo)
        assertEquals(cropper.wholeImageRect, cropper.cropRect)
        sketch.rotateAndCrop()

        val saved = main.drawAndFinish(sketch, answer)
        assertEquals(main.cacheDir, saved.parentFile)
        val image = BitmapFactory.decodeFile(saved.path)
        assertEquals(30.0 / 40, image.width.toDouble() / image.height, 0.02)
        assertTrue(isWhite(image.getPixel(image.width / 2, image.height / 2)))
        assertFalse(isWhite(image.getPixel(image.width / 2, image.height / 6)))
    }

    @Test
    fun cancelAnswersNullAndAnErrorResultAnswersCropError() {
        val main = startApp()
        val source = imageFile(main.cacheDir, 40, 30, dark).path
        val cancelled = main.call("CropImage", source)
        val sketch = main.openStarted()
        sketch.tap(R.id.action_cancel)
        main.returnFrom(sketch)
        assertEquals(listOf("success", null), cancelled.got)

        val failed = main.call("CropImage", source)
        val error = CropImage.ActivityResult(null, null, Exception("unreadable"), null, null, 0, null, 1)
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent,
            CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, error))
        assertEquals(listOf("error", "crop_error", "unreadable"), failed.got)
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
        assertTrue(isWhite(render(board).getPixel(x / 2, y / 2)))

        sketch.tap(R.id.sketch_cancel)
        assertEquals(View.VISIBLE, sketch.cropperLayout.visibility)
        assertEquals(View.INVISIBLE, sketch.sketchLayout.visibility)
    }
}
