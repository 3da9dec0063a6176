/*
 * A drawing view where touch gestures add freehand paths or filled rectangles on top of a
 * background picture. Native code can swap that picture for a threshold, red-filtered or
 * blue-filtered version. onTouchEvent builds curBrushRecord, publishes a copy of it to
 * tempCoverBrushRecord while the finger moves, and adds it to recordList on release. onDraw paints
 * contentImage, then each record, then that copy. setContentBgImage should come first, because the
 * filter methods read colorImage and cache their results until a new picture is set. saveBoard
 * renders the view on a background task, writes it as JPEG to a content URI and passes the bitmap
 * to a callback.
 */
package com.syrovio.sketch_board.drawboard

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.AsyncTask
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.syrovio.sketch.SketchImageNative
import java.io.OutputStream

class SketchBoardView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val TAG = "SketchBoardView"

    /**
     * 绘制过的笔画/图形集合
     */
    var recordList: ArrayList<BrushRecord> = ArrayList()
    /**
     * 当前笔画
     */
    var curBrushRecord: BrushRecord? = null

    /**
     * 当前笔画的副本，用于覆盖层绘制
     */
    var tempCoverBrushRecord: BrushRecord? = null

    /**
     * 笔画宽度
     */
    var brushWidth = 20f
    /**
     * 笔画类型，默认是绘制类型
     */
    var brushType = BrushRecord.BRUSH_DRAW


    //上一次的触碰事件
    var preX = 0f
    var preY = 0f
    //当前触碰事件
    var curX = 0f
    var curY = 0f
    /**
     * The touch-down point stays fixed for the whole gesture and is the anchor corner of a
     * rectangle.
     */
    var downX = 0f
    var downY = 0f



    /**
     * 绘制在当前View可视区域里的背景图像
     *
     */
    private var contentImage: Bitmap? = null
    /**
     * colorImage is the unfiltered picture and the input to every native filter; contentImage
     * points either at it or at one of the three filtered bitmaps.
     */
    private var colorImage: Bitmap? = null
    private var thresholdImage: Bitmap? = null
    private var filterRedImage: Bitmap? = null
    private var filterBlueImage: Bitmap? = null

    /**
     * Each toggle clears the other two flags and setContentBgImage clears all three, so at most
     * one is true; it names the filtered bitmap on show.
     */
    var isThresholdBitmap = false
    var isRedBitmap = false
    var isBlueBitmap = false


    fun clearThresholdImage() {
        thresholdImage?.apply {
            // The image on show is left to the collector, since onDraw still draws it.
            if (this !== contentImage) recycle()
            thresholdImage = null
        }
    }


    /**
     * 处理绘制事件
     *
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        curX = event.x
        curY = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                curBrushRecord = BrushRecord(brushType)
                curBrushRecord?.apply {
                    if (brushType == BrushRecord.BRUSH_DRAW) {
                        // Only freehand strokes use brushWidth; rectangles are filled, so their
                        // stroke width has no effect.
                        brushPaint.strokeWidth = this@SketchBoardView.brushWidth
                        this.path = Path()
                        path?.moveTo(curX, curY)
                    } else if (brushType == BrushRecord.BRUSH_RECT) {
                        brushPaint.style = Paint.Style.FILL
                        this.rect = RectF(downX, downY, downX, downY)
                    }
                }
            }
            MotionEvent.ACTION_MOVE -> {
                when {
                    brushType == BrushRecord.BRUSH_DRAW -> curBrushRecord?.apply {
                        // The path curves through the previous point and ends midway to the
                        // current one, e.g. pre (10,10) and cur (20,30) give control (10,10) and
                        // end (15,20), which smooths the line.
                        path?.quadTo(preX, preY, (curX + preX) / 2, (curY + preY) / 2)
                    }
                    brushType == BrushRecord.BRUSH_RECT -> curBrushRecord?.apply {
                        // The rectangle is normalised so left/top stay smallest whatever the drag
                        // direction, e.g. down (50,40) and cur (30,60) give (30,40,50,60).
                        rect?.set(
                            if (downX < curX) downX else curX,
                            if (downY < curY) downY else curY,
                            if (downX > curX) downX else curX,
                            if (downY > curY) downY else curY
                        )
                    }
                }

                // onDraw paints this snapshot in the cover colour until release clears it.
                tempCoverBrushRecord = curBrushRecord?.copy()
                postInvalidate()
            }
            MotionEvent.ACTION_UP -> {
                curBrushRecord?.apply {
                    // curBrushRecord survives after release, so the check keeps a repeated up
                    // event from adding the same record twice.
                    if (!recordList.contains(this))
                        recordList.add(this)
                }
                tempCoverBrushRecord = null
                postInvalidate()
            }
        }
        // The previous point updates after every event, so the first move curves from the down
        // point.
        preX = curX
        preY = curY
        return true
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        contentImage?.let {
            // The background is stretched to the view bounds, whatever its aspect ratio.
            val drawRect = Rect(0, 0, this.width, this.height)
            canvas?.drawBitmap(it, null, drawRect, null)
        }
        for ((index, _) in recordList.withIndex()) {
            drawBrush(canvas, recordList[index])
        }
        // The cover is drawn last, so the stroke in progress sits above committed ones.
        drawBrush(canvas, tempCoverBrushRecord, true)
    }

    private fun drawBrush(canvas: Canvas?,
                          brushRecord: BrushRecord?,
                          isCover: Boolean = false) {
        if (brushRecord == null) return
        //处理是否是覆盖层面板的绘制
        if (isCover) {
            // The colour is reassigned on each draw, so a committed record is always painted white
            // and the cover copy always in the cover colour.
            brushRecord.brushPaint.color = Color.parseColor("#90FF5722")
        } else {
            brushRecord.brushPaint.color = Color.WHITE
        }

        if (brushRecord.brushType == BrushRecord.BRUSH_DRAW) {
            canvas?.drawPath(brushRecord.path!!, brushRecord.brushPaint)
        } else if (brushRecord.brushType == BrushRecord.BRUSH_RECT) {
            brushRecord.brushPaint.style = Paint.Style.FILL
            canvas?.drawRect(brushRecord.rect, brushRecord.brushPaint)
        }
    }


    /**
     * 设置初始的图像位图
     */
    fun setContentBgImage(bitmap: Bitmap) {
        colorImage = bitmap
        contentImage = colorImage
        // Filters made from an earlier picture no longer match it, and the colour image shows.
        filterRedImage = null
        filterBlueImage = null
        isThresholdBitmap = false
        isRedBitmap = false
        isBlueBitmap = false
    }

    fun thresholdImage(function: (Boolean) -> Unit) {
        if (thresholdImage == null) {
            // The native call returns 0 on success and puts its bitmap in the one-slot array; any
            // other code leaves the cache null, so the next call tries again.
            val array = arrayOfNulls<Bitmap>(1)
            val result = SketchImageNative.nativeThresholdImage(colorImage, array)
            if (result == 0)
                thresholdImage = array[0]
        }
        // The flag is true while the threshold image is shown, so a second call swaps back to
        // colorImage. A failed native call leaves the picture and flags as they are and reports
        // false.
        contentImage = if ( isThresholdBitmap) colorImage else thresholdImage ?: return function(false)
        isThresholdBitmap = !isThresholdBitmap
        isBlueBitmap = false
        isRedBitmap = false
        function(true)
        postInvalidate()
    }

    fun filterRedImage(function : (Boolean) -> Unit) {
        if (filterRedImage == null) {
            val array = arrayOfNulls<Bitmap>(1)
            val result = SketchImageNative.nativeFilterRedImage(colorImage, array)
            if (result == 0)
                filterRedImage = array[0]
        }
        // This is the same toggle as thresholdImage. While red is shown the call returns to
        // colorImage; otherwise it shows the cached red image, or reports false and changes
        // nothing.
        contentImage = if ( isRedBitmap) colorImage else filterRedImage ?: return function(false)
        isThresholdBitmap = false
        isBlueBitmap = false
        isRedBitmap = !isRedBitmap
        function(true)
        postInvalidate()
    }



    fun filterBlueImage(function : (Boolean) -> Unit) {
        if (filterBlueImage == null) {
            val array = arrayOfNulls<Bitmap>(1)
            val result = SketchImageNative.nativeFilterBlueImage(colorImage, array)
            if (result == 0)
                filterBlueImage = array[0]
        }
        contentImage = if ( isBlueBitmap) colorImage else filterBlueImage ?: return function(false)
        isThresholdBitmap = false
        isBlueBitmap = !isBlueBitmap
        isRedBitmap = false
        function(true)
        postInvalidate()
    }


    fun saveBoard(dstUri : Uri, function: (Bitmap) -> Unit) {
        object : AsyncTask<Void, Void, Bitmap>() {
            override fun doInBackground(vararg params: Void?): Bitmap {
                // The output matches the view's size, not the background bitmap's.
                var bitmap = Bitmap.createBitmap(this@SketchBoardView.width,
                    this@SketchBoardView.height,
                    Bitmap.Config.ARGB_4444)
                var canvas = Canvas(bitmap)
                // Drawing is shifted by the scroll offset before draw renders the background,
                // strokes and cover.
                canvas.translate(scrollX.toFloat(), scrollY.toFloat())
                draw(canvas)

                // The file is written on the background thread; onPostExecute then hands the
                // bitmap to the callback on the main thread.
                saveBitmap(bitmap, dstUri)
                return bitmap
            }

            override fun onPostExecute(result: Bitmap) {
                super.onPostExecute(result)
                function(result)
            }
        }.execute()
    }


    private fun saveBitmap(bitmap : Bitmap, dstUri : Uri) {
        var outStream : OutputStream? = null
        try {
            outStream = context.getContentResolver().openOutputStream(dstUri)
            // JPEG at quality 80, so any transparency in the ARGB bitmap is not kept.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outStream);

        } finally {
            // Closing in finally releases the stream even when opening or compressing throws. The
            // exception still propagates and skips clearThresholdImage.
            outStream?.close()
        }
        // After a save the cached threshold image is dropped, so the next thresholdImage call
        // recomputes it from colorImage.
        clearThresholdImage()
    }


    fun clearBoard() {
        // Only strokes are removed; the background picture and the filter flags stay as they are.
        recordList.clear()
        postInvalidate()
    }
}
