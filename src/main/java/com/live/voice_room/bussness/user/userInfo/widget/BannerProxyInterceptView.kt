package com.live.voice_room.bussness.user.userInfo.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/** A view laid over the profile banner that hands every touch it gets to [setListener]'s listener. */
class BannerProxyInterceptView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    private var listener: ((MotionEvent) -> Unit)? = null

    fun setListener(listener: (MotionEvent) -> Unit) {
        this.listener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val l = listener ?: return super.onTouchEvent(event)
        l(event)
        return true
    }
}
