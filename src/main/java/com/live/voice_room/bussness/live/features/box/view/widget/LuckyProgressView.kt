/*
 * Draws a vertical progress bar in three layers. The first is a background bitmap stretched to the
 * view. The second is a gradient column that rises from the bottom in proportion to progress. The
 * third is a marker bitmap at the lucky threshold. setLucky turns counts into fractions and
 * invalidates; onSizeChanged records the size and builds the scaled bitmaps once; onDraw reads all
 * of these.
 */
package com.live.voice_room.bussness.live.features.box.view.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.fengyou.books.R
import we.DensityUtils

class LuckyProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : View(context, attrs, defStyleAttr) {
    init {
        init()
    }

    /**
     * Filled fraction of the bar, normally 0..1. With all equal to 0 it can become NaN, which
     * onDraw replaces.
     */
    private var position = 0f
    /**
     * Marker height as a fraction from the bottom; -1 or any value ≤ 0 means no marker is drawn.
     */
    private var luckyPointPosition = 0f
    private var bgBitmap: Bitmap? = null
    private var luckyBitmap: Bitmap? = null

    private lateinit var progressBgPaint: Paint
    private lateinit var progressPaint: Paint
    private lateinit var progressThresholdPaint: Paint

    /**
     * Width of the filled column, and the gap kept between the bar and the view's top and bottom
     * edges.
     */
    private val progressWidth = DensityUtils.dp2px(12f)
    private val padding = DensityUtils.dp2px(4f)

    private fun init() {
        progressBgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
        }
        progressBgPaint.color = Color.parseColor("#66000000")
        progressBgPaint.isAntiAlias = true
        progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
        }
        progressPaint.isAntiAlias = true
        progressThresholdPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
        }
        progressThresholdPaint.isAntiAlias = true
    }

    private var viewW = 0
    private var viewH = 0
    /**
     * Stretches the bitmap to exactly viewW × viewH, ignoring aspect ratio; null input gives null.
     */
    private fun scanBitmap(bitmap: Bitmap?): Bitmap? {
        bitmap ?: return null
        val matrix = Matrix()
        matrix.postScale((viewW.toFloat() / bitmap.width), (viewH.toFloat() / bitmap.height))
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }


    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        bgBitmap?.let {
            // bg
            canvas.drawBitmap(bgBitmap!!, 0f, 0f, progressBgPaint)
        }

        // Centres the column horizontally; its right edge is viewW - startX.
        val startX = (viewW - progressWidth) / 2f
        // The bottom edge stays at viewH - padding, so the bar grows upward. With viewH 400,
        // padding 12 and position 0.5, startY = 388 - 376 × 0.5 = 200.
        var startY = (viewH - padding) - (viewH - padding * 2) * position
        // NaN arises when setLucky divided by an all of 0; the top then falls back to 8dp.
        if (startY.isNaN()) startY = DensityUtils.dp2px(8f).toFloat()
        // The gradient runs from the bar's top to the view's bottom, so the colours stretch with
        // the bar's height. The stops sit at 10%, 20% and 70%, and values beyond them are clamped.
        val shader = LinearGradient(
            0f, startY, 0f, viewH.toFloat(),
            intArrayOf(
                Color.parseColor("#FFFFFF"),
                Color.parseColor("#4EDCFF"),
                Color.parseColor("#5780DF")
            )
            ,
            floatArrayOf(
                0.1f, 0.2f, 0.7f
            ),
            Shader.TileMode.CLAMP
        )
        progressPaint.shader = shader
        val progressRectF = RectF(
            startX, startY,
            viewW.toFloat() - startX, viewH.toFloat() - padding
        )
        // draw at bg front
        canvas.drawRect(progressRectF, progressPaint)


        // draw above
        if (luckyPointPosition <= 0) return
        // temp is the marker centre measured from the top, and y is clamped so the marker stays
        // inside the view. With viewH 400, luckyPointPosition 0.75 and a 40px marker, temp is 100
        // and y is 80.
        luckyBitmap?.let {
            val temp = viewH * (1 - luckyPointPosition)
            val y: Float = when {
                temp < luckyBitmap!!.height / 2 -> 0f
                temp > viewH - luckyBitmap!!.height / 2f -> viewH - luckyBitmap!!.height.toFloat()
                else -> temp - luckyBitmap!!.height / 2
            }
            // lucky point marker
            canvas.drawBitmap(luckyBitmap!!, (viewW - luckyBitmap!!.width) / 2.toFloat(), y, Paint())
        }
    }

    /**
     * The bitmaps are built only the first time; later size changes keep the old scaled bitmaps.
     * The marker is scaled uniformly to the view's width.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        this.viewW = w
        this.viewH = h
        if (bgBitmap == null) bgBitmap = scanBitmap(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_live_box_lucky_progress_bg))
        if (luckyBitmap == null) {
            val matrix = Matrix()
            val tempBitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_live_box_lucky)
            matrix.postScale((viewW.toFloat() / tempBitmap.width), (viewW.toFloat() / tempBitmap.width))
            luckyBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.width, tempBitmap.height, matrix, true)
        }

    }

    /**
     * Current is capped at all. A threshold above all hides the marker. For example current 150,
     * all 100 and lucky 80 give position 1 and a marker at 0.8.
     */
    fun setLucky(current: Int, all: Int, lucky: Int) {
        val c = if (current > all) all else current
        this.position = c.toFloat() / all
        if (lucky > all) {
            this.luckyPointPosition = -1f
        } else {
            this.luckyPointPosition = lucky.toFloat() / all
            if (this.luckyPointPosition > 1) this.luckyPointPosition = 1f
        }
        invalidate()
    }
}
