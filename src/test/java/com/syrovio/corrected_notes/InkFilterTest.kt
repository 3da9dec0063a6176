/*
 * Each test opens the board on a 40x30 PNG of four 10 px bands (dark, light, red and blue) and
 * taps filter buttons. It then reads one pixel from the middle of each band on the rendered board.
 * assertToggle also checks that a second tap on the same button brings back the exact source
 * colours.
 */
package com.syrovio.corrected_notes

import com.syrovio.sketch_board.SketchBoardActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The B/W, Red and Blue buttons, on a board in dark, light, red and blue upright bands. */
@RunWith(RobolectricTestRunner::class)
class InkFilterTest {
    private val dark = 0xFF303030.toInt()
    /**
     * Light's channels are 208, below the 230 that isWhite needs, so a band can only turn white
     * through a filter.
     */
    private val light = 0xFFD0D0D0.toInt()
    private val red = 0xFFD03030.toInt()
    private val blue = 0xFF3030D0.toInt()
    private val white = 0xFFFFFFFF.toInt()
    private val black = 0xFF000000.toInt()

    /**
     * Samples the middle row at 1/8, 3/8, 5/8 and 7/8 of the width, the centre of each quarter;
     * for a render 40 px wide that is x 5, 15, 25 and 35.
     */
    private fun SketchBoardActivity.bands() = render(sketchImageView).let { image ->
        (0..3).map { image.getPixel(image.width * (2 * it + 1) / 8, image.height / 2) }
    }

    private fun openBoard(method: String): SketchBoardActivity {
        val main = startApp()
        main.call(method, imageFile(main.cacheDir, 40, 30, dark, light, red, blue).path)
        return main.openStarted()
    }

    /** The button shows the bands in the expected colours, and a second tap the colour image again. */
    private fun assertToggle(button: Int, vararg expected: Int) {
        val sketch = openBoard("SketchBoard")
        sketch.awaitBoard()
        sketch.tap(button)
        assertEquals(expected.toList(), sketch.bands())
        sketch.tap(button)
        assertEquals(listOf(dark, light, red, blue), sketch.bands())
    }

    @Test
    fun blackAndWhiteTurnsLightWhiteAndTheRestBlack() = assertToggle(R.id.sketch_threshold, black, white, black, black)

    @Test
    fun redFilterWhitensRedInkOnly() = assertToggle(R.id.sketch_filter_red, dark, light, white, blue)

    @Test
    fun blueFilterWhitensBlueInkOnly() = assertToggle(R.id.sketch_filter_blue, dark, light, red, white)

    @Test
    fun filtersStartFromTheColourImageAndBlackAndWhiteStaysShownAfterDone() {
        val sketch = openBoard("SketchBoard")
        sketch.awaitBoard()
        sketch.tap(R.id.sketch_threshold)
        sketch.tap(R.id.sketch_filter_red)
        // Tapping Red while B/W is on shows the colour image with only the red band whitened, not
        // the thresholded image.
        assertEquals(listOf(dark, light, white, blue), sketch.bands())
        sketch.tap(R.id.sketch_threshold)
        sketch.tap(R.id.sketch_done)
        await { sketch.isFinishing }
        // After Done the board still shows B/W, the last button tapped before it.
        assertEquals(listOf(black, white, black, black), sketch.bands())
    }

    /** Back, then a crop of the red and blue half: Red whitens the new crop's red half (JPEG colours). */
    @Test
    fun redFilterFollowsANewCrop() {
        val sketch = openBoard("CropImage")
        val cropper = sketch.cropperView
        await { cropper.wholeImageRect.width() > 0 }
        sketch.tap(R.id.action_done)
        sketch.awaitBoard()
        sketch.tap(R.id.sketch_filter_red)
        sketch.tap(R.id.sketch_cancel)
        // A drag from the top middle to the bottom right picks the right half, the red and blue
        // bands, so the new crop is red on its left half and blue on its right half.
        drag(cropper, cropper.width / 2f, 0f, cropper.width.toFloat(), cropper.height.toFloat())
        sketch.tap(R.id.action_done)
        sketch.awaitBoard()
        sketch.tap(R.id.sketch_filter_red)
        assertEquals(listOf(true, true, false, false), sketch.bands().map(::isWhite))
    }
}
