/*
 * Draws an outlined yellow ring whose arc shrinks from full to nothing: startAnim runs a linear
 * animator whose value becomes the fraction onDraw sweeps, and detaching stops that animator.
 */
package com.live.voice_room.bussness.live.features.box.view.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import we.DensityUtils

/** A ring that empties over a countdown of [startAnim]'s seconds (the box multiplier's time). */
class CountTimeCircleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = DensityUtils.dp2px(2f).toFloat()
        color = Color.parseColor("#FFD34D")
    }
    private val rect = RectF()
    /**
     * Fraction of the ring still drawn; it is 0 until startAnim runs, so nothing shows before
     * then.
     */
    private var left = 0f
    private var animator: ValueAnimator? = null

    /** Starts the ring full and empties it in [seconds]. */
    fun startAnim(seconds: Int) {
        // A second call drops the running countdown, so only one animator writes the fraction.
        animator?.cancel()
        animator = ValueAnimator.ofFloat(1f, 0f).apply {
            // Example: 30 seconds gives a 30000 ms run in which the fraction falls evenly from 1
            // to 0.
            duration = seconds * 1000L
            interpolator = LinearInterpolator()
            addUpdateListener { left = it.animatedValue as Float; invalidate() }
            start()
        }
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        val half = paint.strokeWidth / 2
        // Inset by half the stroke so the 2 dp line is not clipped at the view's edges.
        rect.set(half, half, width - half, height - half)
        // Starts at 12 o'clock and sweeps clockwise; at fraction 0.25 the arc covers 90 degrees.
        canvas.drawArc(rect, -90f, 360f * left, false, paint)
    }
}
