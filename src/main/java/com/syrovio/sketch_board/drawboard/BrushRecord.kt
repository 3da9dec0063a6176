/*
 * Holds one drawn mark: a freehand curve in path or a rectangle in rect, chosen by brushType. The
 * paint is set up as an anti-aliased white round stroke.
 */
package com.syrovio.sketch_board.drawboard

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF

// 生成一个画笔记录对象
data class BrushRecord(var brushType: Int,//画笔类型
                       var rect: RectF? = null,//绘制矩形
                       var path: Path? = null,//绘制路径
                       var brushPaint: Paint = Paint()) {//画笔
    companion object {
        val BRUSH_DRAW = 1        // 画笔类型为绘制曲线
        val BRUSH_RECT = 2        // 画笔类型为绘制矩形
    }

    /**
     * Runs after construction, so it overwrites these settings even on a Paint passed in by the
     * caller.
     */
    init {
        brushPaint.isAntiAlias = true
        brushPaint.isDither = true
        brushPaint.color = Color.WHITE
        brushPaint.style = Paint.Style.STROKE
        brushPaint.strokeJoin = Paint.Join.ROUND
        brushPaint.strokeCap = Paint.Cap.ROUND
    }
}
