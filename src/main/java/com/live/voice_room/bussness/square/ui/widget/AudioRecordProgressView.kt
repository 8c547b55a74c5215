/*
 * Draws a circular recording indicator with three layers. The bottom layer is an oval filled with
 * a gradient and inset by padding. Above it sits a faint full ring, shown once drawProBg has been
 * called. On top is a gradient arc that starts at the top and sweeps clockwise by 360 degrees
 * times the progress. The paints are created in init, the fill gradient is set in onSizeChanged,
 * and draw builds a new arc gradient on every pass. setProgress and drawProBg only change state
 * and request a redraw through postInvalidate, which may be called off the UI thread.
 */
package com.live.voice_room.bussness.square.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.fengyou.books.R
import androidx.core.content.ContextCompat
import we.DensityUtils

class AudioRecordProgressView : View {

    constructor(context: Context?) : super(context)

    /**
     * This two-argument constructor, which XML inflation uses, creates the paints that
     * onSizeChanged and draw read.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * 进度条外部背景间隔
     */
    private var padding = DensityUtils.dp2px(6f).toFloat();
    /**
     * Stroke width of both rings. It also insets the progress arc's bounds, so the centred stroke
     * stays inside the view.
     */
    private var progressWidth = DensityUtils.dp2px(2f).toFloat()
    private var viewW: Int = 0
    private var viewH: Int = 0
    private var currProgress: Float = 0f
    private lateinit var mBgPaint: Paint
    private lateinit var mProgressPaint: Paint
    private lateinit var mProBgPaint: Paint

    /**
     * drawProBg sets this flag and nothing here clears it, so once shown the faint ring stays for
     * the life of the view.
     */
    private var isStartDrawBg = false

    private fun init() {
        mBgPaint = Paint().apply {
            style = Paint.Style.FILL
            isAntiAlias = true
        }
        mProgressPaint = Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = progressWidth
            isAntiAlias = true
            strokeCap = Paint.Cap.ROUND // 设置为圆角
        }
        mProBgPaint = Paint().apply {
            style = Paint.Style.STROKE
            color = Color.parseColor("#0A000000")
            strokeWidth = progressWidth
            isAntiAlias = true
            strokeCap = Paint.Cap.ROUND // 设置为圆角
        }
    }

    /**
     * draw is overridden instead of onDraw, so these shapes are painted after super.draw, on top
     * of the background and any content it draws.
     */
    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        //画跟背景
        canvas.drawOval(padding, padding, viewW - padding, viewH - padding, mBgPaint)
        //画进度背景
        if (isStartDrawBg) {
            // The radius is derived from the width only, so in a non-square view the ring's size
            // follows the width.
            canvas.drawCircle(
                viewW / 2f,
                viewH / 2f,
                (viewW / 2f) - progressWidth,
                mProBgPaint
            )
        }
        // The gradient runs diagonally from the top-left to the bottom-right corner.
        val gradient = LinearGradient(
            0f, 0f, viewW.toFloat(), viewH.toFloat(),
            intArrayOf(
                ContextCompat.getColor(context, R.color.color_main_1), ContextCompat.getColor(
                    context, R.color.color_main_2
                )
            ), // 起始颜色渐变为结束颜色
            null,
            Shader.TileMode.CLAMP
        )
        mProgressPaint.shader = gradient

        //画进度
        val rectF = RectF(
            progressWidth,
            progressWidth,
            viewW - progressWidth,
            viewH - progressWidth
        )


        // The arc starts at -90 degrees, which is 12 o'clock. Progress 0.25 sweeps 90 degrees to 3
        // o'clock, and a sweep of 360 or more draws the whole ring.
        canvas.drawArc(rectF, -90f, 360 * currProgress, false, mProgressPaint)
    }

    fun drawProBg() {
        isStartDrawBg = true
        postInvalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewW = w
        viewH = h
        // The oval fill uses the same diagonal gradient, rebuilt only when the size changes.
        val gradient = LinearGradient(
            0f, 0f, viewW.toFloat(), viewH.toFloat(),
            intArrayOf(
                ContextCompat.getColor(context, R.color.color_main_1), ContextCompat.getColor(
                    context, R.color.color_main_2
                )
            ), // 起始颜色渐变为结束颜色
            null,
            Shader.TileMode.CLAMP
        )
        mBgPaint.shader = gradient
    }

    fun setProgress(progress: Float) {
        // Any value is stored as given; 1 corresponds to a full circle.
        currProgress = progress
        postInvalidate()
    }
}
