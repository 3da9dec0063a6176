/*
 * Checks that starting MainActivity registers a handler on channel "sketch_board":
 * getPlatformVersion answers with the Android release, and rotateImage answers not-implemented.
 */
package com.syrovio.corrected_notes

import android.os.Build
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startRegistersThePluginOnChannelSketchBoard() {
        val main = startApp()

        assertEquals(listOf("success", "Android ${Build.VERSION.RELEASE}"), main.call("getPlatformVersion").got)
        assertEquals(listOf("notImplemented"), main.call("rotateImage").got)
    }
}
