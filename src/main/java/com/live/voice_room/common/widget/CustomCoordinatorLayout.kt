/*
 * Sees every touch before the children do. While the zoom view's top is not negative, a downward
 * drag scales the zoom view and shifts the move views by the same pull. Lifting or cancelling
 * snaps them back at once, with no animation. Every touch still goes on to super, so scrolling
 * children get it unchanged; with no zoom view set, nothing is stretched.
 */
package com.live.voice_room.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import kotlin.math.max
import kotlin.math.min

/**
 * The profile page's coordinator: pulling down past the top stretches the header. [setMoveView]
 * names the views that move down with the pull, [setZoomView] the one that is scaled up.
 */
class CustomCoordinatorLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : CoordinatorLayout(context, attrs) {

    private var moveViews: List<View> = emptyList()
    private var zoomView: View? = null
    private var startY = -1f

    fun setMoveView(vararg views: View) {
        moveViews = views.toList()
    }

    fun setZoomView(view: View) {
        zoomView = view
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val zoom = zoomView
        if (zoom != null) {
            when (ev.actionMasked) {
                MotionEvent.ACTION_DOWN -> startY = ev.y
                MotionEvent.ACTION_MOVE -> if (startY >= 0 && zoom.top >= 0) {
                    // The pull is half the drag, capped at half the zoom view's height. With a 400
                    // px view, a 300 px drag gives 150 and a 500 px drag caps at 200.
                    val pull = min(max(ev.y - startY, 0f) / 2, zoom.height / 2f)
                    stretch(pull)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    startY = -1f
                    stretch(0f)
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun stretch(pull: Float) {
        val zoom = zoomView ?: return
        // A scale of 1 + pull/height makes the view pull pixels taller: 200 on 400 px gives 1.5,
        // or 600 px. A height of 0 keeps the scale at 1 and avoids dividing by zero.
        val scale = if (zoom.height > 0) 1f + pull / zoom.height else 1f
        zoom.scaleX = scale
        zoom.scaleY = scale
        moveViews.forEach { it.translationY = pull }
    }
}
