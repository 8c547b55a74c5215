package com.hray.library.widget.swipeback

import android.app.Activity
import android.content.Context
import android.view.MotionEvent
import android.view.VelocityTracker
import android.widget.FrameLayout

/**
 * Wraps an activity's content: a drag that starts within [setEdgeSize] of the left edge moves the
 * content right, and finishes the activity when released past a third of the width or flung.
 */
class SwipeBackLayout(context: Context) : FrameLayout(context) {

    private var edgeSize = (20 * context.resources.displayMetrics.density).toInt()
    private var downX = 0f
    private var dragging = false
    private var velocityTracker: VelocityTracker? = null

    /** Whether the gesture is active. */
    var isSwipeEnabled = true

    /** The width of the strip at the left edge where a swipe may start, in pixels. */
    fun setEdgeSize(size: Int) {
        edgeSize = size
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!isSwipeEnabled) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> if (downX <= edgeSize && ev.x - downX > 10 * resources.displayMetrics.density) {
                dragging = true
            }
        }
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!dragging && !(event.actionMasked == MotionEvent.ACTION_MOVE && onInterceptTouchEvent(event))) {
            val handled = super.onTouchEvent(event)
            return handled || (event.actionMasked == MotionEvent.ACTION_DOWN && isSwipeEnabled && downX <= edgeSize)
        }
        val content = getChildAt(0) ?: return false
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain()
        velocityTracker?.addMovement(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> content.translationX = (event.x - downX).coerceAtLeast(0f)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                velocityTracker?.computeCurrentVelocity(1000)
                val flung = (velocityTracker?.xVelocity ?: 0f) > 1000 * resources.displayMetrics.density
                velocityTracker?.recycle()
                velocityTracker = null
                dragging = false
                if (content.translationX > width / 3f || flung) {
                    content.animate().translationX(width.toFloat()).withEndAction { (context as? Activity)?.finish() }.start()
                } else {
                    content.animate().translationX(0f).start()
                }
            }
        }
        return true
    }
}
