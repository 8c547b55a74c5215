/*
 * A RecyclerView that reports each touch start and end to a single listener before handling the
 * event as usual, so the listener hears the gesture whether or not the list or a child consumes
 * it.
 */
package com.live.voice_room.bussness.live.features.packet

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/** The packet view's grid: it tells its listener when a finger goes down on it and when it lifts. */
class MyRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var touchListener: OnViewPagerTouchEventListener? = null

    fun setOnViewPagerTouchEventListener(listener: OnViewPagerTouchEventListener?) {
        touchListener = listener
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> touchListener?.onTouchDown()
            // CANCEL counts as a lift, so a gesture taken over by a parent still ends with
            // onTouchUp after its onTouchDown.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> touchListener?.onTouchUp()
        }
        return super.dispatchTouchEvent(ev)
    }

    interface OnViewPagerTouchEventListener {
        fun onTouchDown()
        fun onTouchUp()
    }
}
