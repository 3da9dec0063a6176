package com.syrovio.corrected_notes

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The B/W, Red and Blue buttons, on a board in dark, light, red and blue upright bands. */
@RunWith(RobolectricTestRunner::class)
class InkFilterTest {
    private val dark = 0xFF303030.toInt()
    private val light = 0xFFD0D0D0.toInt()
    private val red = 0xFFD03030.toInt()
    private val blue = 0xFF3030D0.toInt()
    private val white = 0xFFFFFFFF.toInt()
    private val black = 0xFF000000.toInt()

    /** The button shows the bands in the expected colours, and a second tap the colour image again. */
    private fun assertToggle(button: Int, vararg expected: Int) {
        val main = startApp()
        main.call("SketchBoard", imageFile(main.cacheDir, 40, 30, dark, light, red, blue).path)
        val sketch = main.openStarted()
        sketch.awaitBoard()
        val board = sketch.sketchImageView
        val bands = { render(board).let { image -> (0..3).map { image.getPixel(board.width * (2 * it + 1) / 8, board.height / 2) } } }

        sketch.tap(button)
        assertEquals(expected.toList(), bands())
        sketch.tap(button)
        assertEquals(listOf(dark, light, red, blue), bands())
    }

    @Test
    fun blackAndWhiteTurnsLightWhiteAndTheRestBlack() = assertToggle(R.id.sketch_threshold, black, white, black, black)

    @Test
    fun redFilterWhitensRedInkOnly() = assertToggle(R.id.sketch_filter_red, dark, light, white, blue)

    @Test
    fun blueFilterWhitensBlueInkOnly() = assertToggle(R.id.sketch_filter_blue, dark, light, red, white)
}
