/*
 * Launches SketchBoardActivity for either cropping or free drawing over an image and returns the
 * outcome to a Flutter method call. A public entry method saves the call's Result, packs the
 * source and destination file URIs into a bundle, tags the intent with a mode value and starts the
 * activity. onActivityResult later reports the saved Result as a file path, an error or null, then
 * clears it. Only one request is tracked at a time: a second call before the first returns
 * replaces the saved Result.
 */
package com.syrovio.sketch_board

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import com.theartofdev.edmodo.cropper.CropImage
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import java.io.File
import java.util.Date

/**
 * Registered as an activity result listener, so onActivityResult sees results from every activity
 * the host starts, not just its own.
 */
class SketchBoardDelegate(activity: Activity) : PluginRegistry.ActivityResultListener {

    companion object {
        val TYPE_CROP_IMAGE = 0
        var TYPE_SKETCH_IMAGE = 1//涂鸦
            private set

        /**
         * Intent extra key whose value, TYPE_CROP_IMAGE or TYPE_SKETCH_IMAGE, tells the launched
         * activity which mode to run.
         */
        var SKETCH_BOARD_TYPE = "SKETCH_BOARD_TYPE"
    }

    var activity: Activity = activity
    /**
     * Set by cropImage or sketchBoard and set back to null once a reply is sent, so each Result is
     * answered at most once.
     */
    private var pendingResult: MethodChannel.Result? = null
    private var methodCall: MethodCall? = null
    private var fileUtils: FileUtils = FileUtils()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {

        // Both entry methods launch with CROP_IMAGE_ACTIVITY_REQUEST_CODE, so this one branch
        // handles crop and sketch results alike.
        when (requestCode) {

            CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {
                val result = CropImage.getActivityResult(data)

                if (resultCode == Activity.RESULT_OK) {
                    val filePath = fileUtils.getPathFromUri(activity, result.uri)
                    finishWithSuccess(filePath)
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    val exception = result.error
                    finishWithError("crop_error", exception.localizedMessage, exception)
                } else { // result cancelled
                    if (pendingResult != null) {
                        pendingResult!!.success(null)
                    }
                    clearMethodCallAndResult()
                }

                // Returning true marks the result as consumed; other request codes fall through to
                // false for the host's other listeners.
                return true
            }
        }
        return false
    } // end onActivityResult


    fun cropImage(call: MethodCall, result: MethodChannel.Result) {
        methodCall = call
        pendingResult = result

        // source_path must be present, because File cannot be built from a null path.
        val sourcePath = call.argument<String>("source_path")
        val maxWidth = call.argument<Int>("max_width")
        val maxHeight = call.argument<Int>("max_height")
        val ratioX = call.argument<Double>("ratio_x")
        val ratioY = call.argument<Double>("ratio_y")
        val toolbarTitle = call.argument<String>("toolbar_title")
        val toolbarColor = call.argument<Long>("toolbar_color")
        val circleShape = call.argument<Boolean>("circle_shape")

        val outputDir = activity.cacheDir
        // The output goes to the app cache with the current time in milliseconds in its name, so
        // calls made in different milliseconds write different files.
        val outputFile = File(outputDir, "image_cropper_" + Date().time + ".jpg")
        val sourceUri = Uri.fromFile(File(sourcePath))
        val destinationUri = Uri.fromFile(outputFile)
        val intent = Intent()
        intent.setClass(activity, SketchBoardActivity::class.java)
        val bundle = Bundle()
        bundle.putParcelable(CropImage.CROP_IMAGE_EXTRA_SOURCE, sourceUri)
        bundle.putParcelable(CropImage.CROP_IMAGE_EXTRA_RESULT, destinationUri)
        intent.putExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE, bundle)
        // TYPE_CROP_IMAGE selects the crop mode; otherwise the intent matches the one built in
        // sketchBoard.
        intent.putExtra(SKETCH_BOARD_TYPE, TYPE_CROP_IMAGE)
        activity.startActivityForResult(intent, CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
    }

    /**
     * Uses only source_path and sends TYPE_SKETCH_IMAGE, so the activity opens in drawing mode
     * with the same source and destination layout.
     */
    fun sketchBoard(call: MethodCall, result: MethodChannel.Result) {
        methodCall = call
        pendingResult = result

        val sourcePath = call.argument<String>("source_path")

        val sourceUri = Uri.fromFile(File(sourcePath))
        val outputDir = activity.cacheDir
        val outputFile = File(outputDir, "image_cropper_" + Date().time + ".jpg")
        val destinationUri = Uri.fromFile(outputFile)
        val intent = Intent()
        intent.setClass(activity, SketchBoardActivity::class.java)
        val bundle = Bundle()
        bundle.putParcelable(CropImage.CROP_IMAGE_EXTRA_SOURCE, sourceUri)
        bundle.putParcelable(CropImage.CROP_IMAGE_EXTRA_RESULT, destinationUri)
        intent.putExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE, bundle)
        intent.putExtra(SKETCH_BOARD_TYPE, TYPE_SKETCH_IMAGE)
        activity.startActivityForResult(intent, CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
    }


    private fun finishWithSuccess(imagePath: String) {
        // The null check skips the reply when no call is pending, for example after it was already
        // answered.
        if (pendingResult != null) {
            pendingResult!!.success(imagePath)
        }
        clearMethodCallAndResult()
    }

    private fun finishWithError(errorCode: String, errorMessage: String, throwable: Throwable) {
        if (pendingResult != null) {
            pendingResult!!.error(errorCode, errorMessage, throwable)
        }
        clearMethodCallAndResult()
    }

    /**
     * Called after every reply so a later result cannot be sent to an old call.
     */
    private fun clearMethodCallAndResult() {

        methodCall = null
        pendingResult = null
    }


    private fun darkenColor(color: Int): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        hsv[2] *= 0.8f // value component
        return Color.HSVToColor(hsv)
    }
}
