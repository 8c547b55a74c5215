/*
 * Lets the user drag the content sideways to uncover menu buttons laid out just outside the
 * content's bounds. The drag moves the view's own scrollX. Measuring sets menuWidth, the sum of
 * the visible menu widths, which bounds the scroll. Touches are intercepted once they pass the
 * touch slop. On release the layout animates to fully open or fully closed, and setOpen reports
 * each change once to the listener.
 */
package com.hray.library.widget.menulayout

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import com.fengyou.books.R
import kotlin.math.abs

/**
 * A list row whose first child is the content and whose other children are menu buttons, hidden
 * beside it: a horizontal swipe slides the content aside to show them (on the end side, or on the
 * start side when the left menu is on). The state listener hears when the menu opens and closes.
 */
class SwipeMenuLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    /** Told true when the menu opens and false when it closes. */
    fun interface SwipeMenuStateListener {
        fun onStateChanged(isOpen: Boolean)
    }

    /**
     * Horizontal distance a finger must move before the gesture counts as a swipe and not a tap.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var enableSwipe = true
    private var leftMenu = false
    /**
     * Recomputed on each measure pass; 0 turns swiping off in both touch methods.
     */
    private var menuWidth = 0
    private var downX = 0f
    private var lastX = 0f
    private var dragging = false
    private var open = false
    /**
     * Kept so that a new touch or settle can cancel a running slide before starting its own.
     */
    private var animator: ValueAnimator? = null
    private var stateListener: SwipeMenuStateListener? = null

    init {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.SwipeMenuLayout)
            enableSwipe = a.getBoolean(R.styleable.SwipeMenuLayout_sml_enableSwipe, true)
            leftMenu = a.getBoolean(R.styleable.SwipeMenuLayout_sml_enableLeftMenu, false)
            a.recycle()
        }
    }

    fun setEnableSwipe(enable: Boolean) {
        enableSwipe = enable
        if (!enable) closeMenu(false)
    }

    /** Puts the menu on the start (left) side instead of the end side. */
    fun setEnableLeftMenu(enable: Boolean) {
        if (leftMenu == enable) return
        leftMenu = enable
        closeMenu(false)
        requestLayout()
    }

    fun setSwipeMenuStateListener(listener: SwipeMenuStateListener?) {
        stateListener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var height = 0
        var width = 0
        menuWidth = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            // Only the content is measured against the parent's specs; its size becomes the row's
            // size, and a GONE content leaves it 0 by 0.
            if (i == 0) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec)
                width = child.measuredWidth
                height = child.measuredHeight
            }
        }
        val menuHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        for (i in 1 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            // Each menu button takes its natural width and is forced to the content's height.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), menuHeightSpec)
            menuWidth += child.measuredWidth
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (childCount == 0) return
        val content = getChildAt(0)
        content.layout(0, 0, content.measuredWidth, content.measuredHeight)
        // Menu buttons start at the content's right edge, or at 0 and grow leftward into negative
        // x for a left menu, so all stay off screen until scrolled.
        var x = if (leftMenu) 0 else content.measuredWidth
        for (i in 1 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            if (leftMenu) {
                x -= child.measuredWidth
                child.layout(x, 0, x + child.measuredWidth, child.measuredHeight)
            } else {
                child.layout(x, 0, x + child.measuredWidth, child.measuredHeight)
                x += child.measuredWidth
            }
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // With swiping off or no visible menu, no touch is taken from the children.
        if (!enableSwipe || menuWidth == 0) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A finger going down stops any slide in progress, so the drag picks up from the
                // current scrollX.
                animator?.cancel()
                downX = ev.x
                lastX = ev.x
                dragging = false
                // A tap on the content while the menu is open only closes it.
                if (open && isOnContent(ev.x)) return true
            }
            MotionEvent.ACTION_MOVE -> if (abs(ev.x - downX) > touchSlop) {
                dragging = true
                lastX = ev.x
                // Stops a scrolling parent such as a list from taking the gesture over once the
                // swipe has begun.
                parent?.requestDisallowInterceptTouchEvent(true)
                return true
            }
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!enableSwipe || menuWidth == 0) return super.onTouchEvent(event)
        when (event.actionMasked) {
            // Claiming DOWN is needed to receive the MOVE and UP events that follow.
            MotionEvent.ACTION_DOWN -> return true
            MotionEvent.ACTION_MOVE -> {
                if (!dragging && abs(event.x - downX) > touchSlop) dragging = true
                if (dragging) {
                    parent?.requestDisallowInterceptTouchEvent(true)
                    // If lastX is 200 and the finger is at 150, scrollX grows by 50, clamped to
                    // the range 0 to menuWidth (or -menuWidth to 0 for a left menu).
                    scrollTo(clamp(scrollX + (lastX - event.x).toInt()), 0)
                }
                lastX = event.x
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    // Opens if more than half the menu is showing: with menuWidth 180, a scroll of
                    // 100 opens it and one of 80 closes it.
                    settle(abs(scrollX) > menuWidth / 2)
                } else if (open) {
                    closeMenu(true)
                }
                dragging = false
            }
        }
        return true
    }

    private fun isOnContent(x: Float): Boolean {
        // Turns the touch x into the content's coordinates by adding back the scroll offset.
        val contentX = x + scrollX
        return contentX >= 0 && contentX <= getChildAt(0).width
    }

    private fun clamp(x: Int): Int =
        if (leftMenu) x.coerceIn(-menuWidth, 0) else x.coerceIn(0, menuWidth)

    private fun settle(toOpen: Boolean) {
        val target = if (!toOpen) 0 else if (leftMenu) -menuWidth else menuWidth
        animator?.cancel()
        animator = ValueAnimator.ofInt(scrollX, target).apply {
            duration = 200L
            addUpdateListener { scrollTo(it.animatedValue as Int, 0) }
            start()
        }
        // The state and listener change at once, not when the slide ends.
        setOpen(toOpen)
    }

    private fun closeMenu(animate: Boolean) {
        if (animate) {
            settle(false)
        } else {
            animator?.cancel()
            scrollTo(0, 0)
            setOpen(false)
        }
    }

    private fun setOpen(isOpen: Boolean) {
        // Repeated calls with the same state are dropped, so the listener hears only real changes.
        if (open == isOpen) return
        open = isOpen
        stateListener?.onStateChanged(isOpen)
    }

    override fun onDetachedFromWindow() {
        // Resets the row to closed without animation, so it does not come back half open when
        // attached again.
        closeMenu(false)
        super.onDetachedFromWindow()
    }
}
