/*
 * Hosts a crop-then-sketch screen that is launched with CropImage extras. An int type extra picks
 * the mode: an image cropper, or a drawing board opened directly on the source image. A finished
 * crop hands its saved output URI to the board, which is sized to fit its container's aspect ratio
 * and then shown in place of the cropper. The extraResult field carries the
 * CropImage.ActivityResult between these steps, and Done on the board saves the drawing to the
 * destination URI and returns that result. Load and save failures finish the activity with the
 * cropper's error code.
 */
package com.syrovio.sketch_board

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.syrovio.sketch_board.drawboard.BrushRecord
import com.syrovio.sketch_board.drawboard.SketchBoardView
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import java.io.IOException

class SketchBoardActivity : Activity(), View.OnClickListener {

    lateinit var cropperLayout: LinearLayout
    lateinit var sketchLayout: LinearLayout
    lateinit var cropperView: CropImageView
    lateinit var sketchImageView: SketchBoardView
    lateinit var sketchContainer: LinearLayout
    /**
     * Null until a crop completes or sketch mode starts; Done on the board returns a result only
     * once this is set.
     */
    var extraResult: CropImage.ActivityResult? = null
    /**
     * The destination URI from the launch bundle, used both by the cropper's save and by the
     * board's save, so the sketch is written over the cropped file.
     */
    private var dstUri: Uri? = null

    /**
     * Marks only the tab whose id equals vid as selected among the three brush tabs; an id outside
     * the list leaves all three deselected.
     */
    fun checkBrush(vid: Int) {
        val tabViewIds = arrayListOf(
            R.id.sketch_min,
            R.id.sketch_max,
            R.id.sketch_rect
        )
        for (viewId in tabViewIds) {
            val view: TextView = findViewById(viewId)
            view.isSelected = viewId == vid
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_sketch_baord)
        // initView must run first because initData uses cropperView and sketchContainer.
        initView()
        initData()
    }

    private fun initData() {
        val args = intent.getBundleExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE)
        val sourceUri: Uri = args.getParcelable(CropImage.CROP_IMAGE_EXTRA_SOURCE)
        dstUri = args.getParcelable(CropImage.CROP_IMAGE_EXTRA_RESULT)
        // The type defaults to 0; a value matching neither constant loads nothing into either
        // view.
        val type = intent.getIntExtra(SketchBoardDelegate.SKETCH_BOARD_TYPE, 0)
        if (SketchBoardDelegate.TYPE_CROP_IMAGE == type) {
            cropperView.setImageUriAsync(sourceUri)
        } else if (SketchBoardDelegate.TYPE_SKETCH_IMAGE == type) {
            // The board opens on the source itself once its container is laid out; the result
            // reports the source as both original and output until Done saves the drawing.
            sketchContainer.post {
                extraResult = CropImage.ActivityResult(sourceUri, sourceUri, null, null, null, 0, null, 1)
                toggleSketchImage(sourceUri)
            }
        }
    }

    private fun initView() {
        cropperLayout = findViewById(R.id.cropperLayout)
        sketchLayout = findViewById(R.id.sketchLayout)
        cropperView = findViewById(R.id.cropImageView)
        sketchContainer = findViewById(R.id.sketch_container)
        sketchImageView = findViewById(R.id.sketchImageView)
        // click events
        assembleView(R.id.action_done, R.id.action_undo, R.id.action_roate, R.id.action_cancel)
        assembleView(
            R.id.sketch_done,
            R.id.sketch_min,
            R.id.sketch_max,
            R.id.sketch_rect,
            R.id.sketch_threshold,
            R.id.sketch_undo,
            R.id.sketch_cancel,
            R.id.sketch_filter_red,
            R.id.sketch_filter_blue
        )
        // default brush icon
        checkBrush(R.id.sketch_min)
        // Fires after saveCroppedImageAsync from the cropper's Done button, with result.uri
        // pointing at the saved crop.
        cropperView.setOnCropImageCompleteListener { mCropImageView, result ->
            extraResult = CropImage.ActivityResult(
                mCropImageView.imageUri, result.uri, result.error,
                mCropImageView.cropPoints,
                mCropImageView.cropRect,
                mCropImageView.rotatedDegrees,
                mCropImageView.wholeImageRect,
                result.sampleSize
            )
            // A crop that could not be saved goes back to the caller as a crop error.
            if (result.error != null) finishWithError(result.error) else toggleSketchImage(result.uri)
        }
    }

    private fun toggleSketchImage(imageUri: Uri) {
        sketchImageView.clearThresholdImage()
        // An image that is missing or cannot be decoded goes back to the caller as a crop error.
        var bitmap = try {
            this.contentResolver.openInputStream(imageUri).use { BitmapFactory.decodeStream(it) }
                ?: throw IOException("Cannot decode $imageUri")
        } catch (e: IOException) {
            return finishWithError(e)
        }
        // Fits the image inside the container and keeps its aspect ratio, e.g. a 1200x800 bitmap
        // (1.5) in a 1000x1000 container (1.0) becomes 1000x666, and a 600x900 bitmap (0.67)
        // becomes 666x1000. The container must already be laid out, which is why sketch mode posts
        // to it.
        val cropRatio = bitmap.width.toFloat() / bitmap.height
        val STAND_WIDTH = sketchContainer.width.toFloat()
        val STAND_HEIGHT = sketchContainer.height.toFloat()
        val ratio = STAND_WIDTH / STAND_HEIGHT
        var resultWidth = 0f
        var resultHeight = 0f
        if (cropRatio > ratio) {
            resultWidth = STAND_WIDTH
            resultHeight = STAND_WIDTH / cropRatio
        } else {
            resultHeight = STAND_HEIGHT
            resultWidth = STAND_HEIGHT * cropRatio
        }
        val layoutParams = sketchImageView.layoutParams
        // Float sizes are truncated to whole pixels.
        layoutParams.width = resultWidth.toInt()
        layoutParams.height = resultHeight.toInt()
        sketchImageView.setLayoutParams(layoutParams)
        // A fresh stream is opened because the first one was closed by use.
        bitmap = this.contentResolver.openInputStream(imageUri).use { BitmapFactory.decodeStream(it) }
        sketchImageView.setContentBgImage(bitmap)
        sketchLayout.visibility = View.VISIBLE
        // INVISIBLE rather than GONE, so the cropper keeps its layout space while hidden.
        cropperLayout.visibility = View.INVISIBLE
    }

    /**
     * Returns the error as the cropper's error result, which the caller answers with crop_error.
     */
    private fun finishWithError(error: Exception) {
        val resultIntent = Intent()
        // Only the original URI and the error are reported; the other fields are left null, 0 or
        // 1.
        resultIntent.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
            CropImage.ActivityResult(extraResult?.originalUri, null, error, null, null, 0, null, 1))
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, resultIntent)
        finish()
    }

    /**
     * Leaves the board without finishing; in sketch mode the cropper was never given an image,
     * since only crop mode loads one.
     */
    private fun toggleCropperView() {
        sketchLayout.visibility = View.INVISIBLE
        cropperLayout.visibility = View.VISIBLE
    }

    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.action_done) {
            // The outcome arrives in the crop-complete listener set up in initView.
            cropperView.saveCroppedImageAsync(dstUri)
        } else if (id == R.id.action_undo) {
            cropperView.resetCropRect()
        } else if (id == R.id.action_roate) {
            cropperView.rotateImage(90)
        } else if (id == R.id.action_cancel) {
            finish()
        } else if (id == R.id.sketch_done) {
            // Nothing happens when no destination URI was supplied.
            dstUri?.let { uri ->
                sketchImageView.saveBoard(uri) {
                    // A result is only returned after a crop has completed or in sketch mode; the
                    // sketched file replaces the output URI and the other fields are kept.
                    if (extraResult != null) {
                        // Builds a new result with the saved URI as output and copies every other
                        // field from the current one.
                        extraResult = CropImage.ActivityResult(
                            extraResult!!.originalUri, uri, extraResult!!.error,
                            extraResult!!.cropPoints,
                            extraResult!!.cropRect,
                            extraResult!!.rotation,
                            extraResult!!.wholeImageRect,
                            extraResult!!.sampleSize
                        )
                        val resultIntent = Intent()
                        resultIntent.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, extraResult)
                        setResult(Activity.RESULT_OK, resultIntent)
                        finish()
                    }
                }
            }
        } else if (id == R.id.sketch_min) {
            checkBrush(v.id);
            sketchImageView.brushType = BrushRecord.BRUSH_DRAW;
            // The two draw brushes differ only in stroke width, 20 versus 50.
            sketchImageView.brushWidth = 20f;
        } else if (id == R.id.sketch_max) {
            checkBrush(v.id);
            sketchImageView.brushType = BrushRecord.BRUSH_DRAW;
            sketchImageView.brushWidth = 50f;
        } else if (id == R.id.sketch_rect) {
            checkBrush(v.id);
            // The rectangle brush keeps whatever width the last draw brush set.
            sketchImageView.brushType = BrushRecord.BRUSH_RECT;
        } else if (id == R.id.sketch_threshold) {
            // The threshold and colour filters run with empty completion callbacks, so nothing
            // happens here after they finish.
            sketchImageView.thresholdImage({})
        } else if (id == R.id.sketch_filter_blue) {
            sketchImageView.filterBlueImage({})
        } else if (id == R.id.sketch_filter_red) {
            sketchImageView.filterRedImage({})
        } else if (id == R.id.sketch_undo) {
            // Undo clears the whole board instead of removing a single stroke.
            sketchImageView.clearBoard();
        } else if (id == R.id.sketch_cancel) {
            toggleCropperView();
        }
    }

    /**
     * Each id must resolve to a TextView; each one gets this activity as its click listener and
     * the icon font from the assets.
     */
    private fun assembleView(vararg ids: Int) {
        for (vid in ids) {
            val view: TextView = findViewById(vid)
            view.setOnClickListener(this)
            val iconFont = Typeface.createFromAsset(assets, "iconfont.ttf")
            view.setTypeface(iconFont)
        }
    }
}
