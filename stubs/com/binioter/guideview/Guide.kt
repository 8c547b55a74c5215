// Stand-in for guideview's com.binioter.guideview.Guide (library not served here): an overlay on
// the activity's decor view that darkens the screen except the target and shows the components
// beside it.
package com.binioter.guideview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * A guide made by GuideBuilder. [show] adds it over the activity and tells the listener onShown;
 * a tap on the overlay, back, or [dismiss] removes it and tells the listener onDismiss.
 */
class Guide internal constructor(private val builder: GuideBuilder) {

    private var overlay: Overlay? = null

    /** Shows the guide over [activity]; nothing happens when it is shown already. */
    fun show(activity: Activity?) {
        if (activity == null || overlay != null) return
        val decor = activity.window.decorView as ViewGroup
        val view = Overlay(activity)
        val inflater = LayoutInflater.from(activity)
        for (component in builder.components) {
            val child = component.getView(inflater)
            (child.parent as? ViewGroup)?.removeView(child)
            view.addView(child, FrameLayout.LayoutParams(
                child.layoutParams?.width ?: FrameLayout.LayoutParams.WRAP_CONTENT,
                child.layoutParams?.height ?: FrameLayout.LayoutParams.WRAP_CONTENT
            ))
            view.placed[child] = component
        }
        overlay = view
        decor.addView(view, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ))
        view.requestFocus()
        builder.listener?.onShown()
    }

    /** Removes the guide; nothing happens when it is not shown. */
    fun dismiss() {
        val view = overlay ?: return
        overlay = null
        (view.parent as? ViewGroup)?.removeView(view)
        builder.listener?.onDismiss()
    }

    @SuppressLint("ViewConstructor")
    private inner class Overlay(context: Context) : FrameLayout(context) {
        val placed = LinkedHashMap<View, Component>()
        private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val holePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }

        init {
            setWillNotDraw(false)
            isFocusableInTouchMode = true
        }

        /** The target's area in this view's coordinates, padded as the builder says. */
        fun targetRect(): RectF? {
            val target = builder.targetView ?: return null
            val at = IntArray(2).also { target.getLocationOnScreen(it) }
            val self = IntArray(2).also { getLocationOnScreen(it) }
            val left = (at[0] - self[0]).toFloat()
            val top = (at[1] - self[1]).toFloat()
            return RectF(
                left - builder.paddingLeft, top - builder.paddingTop,
                left + target.width + builder.paddingRight, top + target.height + builder.paddingBottom
            )
        }

        override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
            super.onLayout(changed, left, top, right, bottom)
            val rect = targetRect() ?: return
            val density = resources.displayMetrics.density
            for ((child, component) in placed) {
                val w = child.measuredWidth
                val h = child.measuredHeight
                val fit = component.getFitPosition()
                fun along(start: Float, end: Float, size: Int): Float = when (fit) {
                    Component.FIT_START -> start
                    Component.FIT_END -> end - size
                    else -> (start + end - size) / 2f
                }
                var x: Float
                var y: Float
                when (component.getAnchor()) {
                    Component.ANCHOR_LEFT -> { x = rect.left - w; y = along(rect.top, rect.bottom, h) }
                    Component.ANCHOR_TOP -> { x = along(rect.left, rect.right, w); y = rect.top - h }
                    Component.ANCHOR_RIGHT -> { x = rect.right; y = along(rect.top, rect.bottom, h) }
                    Component.ANCHOR_BOTTOM -> { x = along(rect.left, rect.right, w); y = rect.bottom }
                    else -> { x = along(rect.left, rect.right, w); y = along(rect.top, rect.bottom, h) }
                }
                x += component.getXOffset() * density
                y += component.getYOffset() * density
                val l = x.toInt()
                val t = y.toInt()
                child.layout(l, t, l + w, t + h)
            }
        }

        override fun dispatchDraw(canvas: Canvas) {
            val layer = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
            maskPaint.color = Color.argb(builder.alpha, 0, 0, 0)
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), maskPaint)
            targetRect()?.let {
                val r = builder.corner.toFloat()
                canvas.drawRoundRect(it, r, r, holePaint)
            }
            canvas.restoreToCount(layer)
            super.dispatchDraw(canvas)
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            if (event.actionMasked == MotionEvent.ACTION_UP) dismiss()
            return true
        }

        override fun dispatchKeyEvent(event: KeyEvent): Boolean {
            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_UP) dismiss()
                return true
            }
            return super.dispatchKeyEvent(event)
        }
    }
}
