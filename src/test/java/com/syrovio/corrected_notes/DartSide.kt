package com.syrovio.corrected_notes

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import com.syrovio.sketch_board.SketchBoardActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

// What the tests and the start example do in the place of the Dart side and the user.

/** The answer that the Dart side got: ["success", value], ["error", code, message] or ["notImplemented"]. */
class Answer : MethodChannel.Result {
    var got: List<Any?>? = null

    override fun success(result: Any?) {
        got = listOf("success", result)
    }

    override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {
        got = listOf("error", errorCode, errorMessage)
    }

    override fun notImplemented() {
        got = listOf("notImplemented")
    }
}

fun startApp(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

fun MainActivity.call(method: String, sourcePath: String? = null): Answer =
    Answer().also { messenger.send("sketch_board", MethodCall(method, mapOf("source_path" to sourcePath)), it) }

/** Opens the screen that the plugin started for a result. */
fun MainActivity.openStarted(): SketchBoardActivity {
    val started = shadowOf(this).nextStartedActivityForResult
    return Robolectric.buildActivity(SketchBoardActivity::class.java, started.intent).setup().get()
}

fun MainActivity.returnFrom(screen: Activity) =
    shadowOf(this).receiveResult(screen.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)

/** Runs the main looper until the condition holds: decoding and saving finish on other threads. */
fun await(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

fun Activity.tap(id: Int) {
    findViewById<View>(id)!!.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** A drag in a straight line; with lift false the finger stays down at its end. */
fun drag(view: View, fromX: Float, fromY: Float, toX: Float, toY: Float, lift: Boolean = true) {
    val actions = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)
    for ((i, action) in actions.take(if (lift) 4 else 3).withIndex()) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, if (i == 0) fromX else toX, if (i == 0) fromY else toY, 0))
    }
    shadowOf(Looper.getMainLooper()).idle()
}

fun render(view: View): Bitmap =
    Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

fun isWhite(pixel: Int) = Color.red(pixel) > 230 && Color.green(pixel) > 230 && Color.blue(pixel) > 230

/** A PNG in dir of the given size, in upright bands of the given colours from left to right. */
fun imageFile(dir: File, width: Int, height: Int, vararg colors: Int): File {
    val image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    for (x in 0 until width) for (y in 0 until height) image.setPixel(x, y, colors[x * colors.size / width])
    return File(dir, "source.png").also { file -> file.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) } }
}

fun SketchBoardActivity.awaitBoard() =
    await { sketchLayout.visibility == View.VISIBLE && !sketchImageView.isLayoutRequested }

fun SketchBoardActivity.rotateAndCrop() {
    await { cropperView.wholeImageRect.width() > 0 }
    tap(R.id.action_roate)
    tap(R.id.action_done)
    awaitBoard()
}

/** Draws a stroke across the board's middle, taps Done and hands the result back; gives the file answered. */
fun MainActivity.drawAndFinish(sketch: SketchBoardActivity, answer: Answer): File {
    val board = sketch.sketchImageView
    drag(board, board.width * 0.1f, board.height / 2f, board.width * 0.9f, board.height / 2f)
    sketch.tap(R.id.sketch_done)
    await { sketch.isFinishing }
    returnFrom(sketch)
    return File(answer.got!![1] as String)
}
