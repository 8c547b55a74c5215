// Stand-in for XPopup's com.lxj.xpopup.core.BottomPopupView (library not served here): a popup at
// the bottom of the screen that can be dragged down to close.
package com.lxj.xpopup.core

import android.content.Context
import android.view.Gravity
import android.view.MotionEvent
import android.view.View

/**
 * Popup whose content sits at the bottom of the screen, full width unless its layout says
 * otherwise. With enableDrag (the default) dragging the content down by a third of its height
 * closes it; a shorter drag lets it spring back.
 */
abstract class BottomPopupView(context: Context) : BasePopupView(context) {

    private var dragStartY = -1f

    override fun placeImplView(params: LayoutParams) {
        params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
    }

    override fun defaultShowAnimation(view: View) {
        view.translationY = popupInfo.offsetY.toFloat() + resources.displayMetrics.heightPixels / 2f
        view.animate().translationY(popupInfo.offsetY.toFloat()).setDuration(ANIMATION_MS).start()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val view = implView
        if (!popupInfo.enableDrag || view == null) return super.onTouchEvent(event)
        val base = popupInfo.offsetY.toFloat()
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> dragStartY = if (isOnImplView(event.x, event.y)) event.y else -1f
            MotionEvent.ACTION_MOVE -> if (dragStartY >= 0) {
                view.translationY = base + (event.y - dragStartY).coerceAtLeast(0f)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragStartY >= 0) {
                val dragged = view.translationY - base
                dragStartY = -1f
                if (dragged > view.height / 3f) {
                    view.translationY = base
                    dismiss()
                } else {
                    view.animate().translationY(base).setDuration(ANIMATION_MS).start()
                }
                return true
            }
        }
        return super.onTouchEvent(event)
    }
}
