package com.live.voice_room.common.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * The combo button of the gift panel: it shows the seconds left of a countdown (5 by default) and
 * calls its listener when the countdown runs out.
 */
class CountDownView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val handler = Handler(Looper.getMainLooper())
    private var countdownTime = 5
    private var left = 0
    private var listener: (() -> Unit)? = null

    /** True while the countdown runs. */
    var isCounting = false
        private set

    private val tick = object : Runnable {
        override fun run() {
            left--
            if (left <= 0) {
                isCounting = false
                text = "0"
                listener?.invoke()
            } else {
                text = left.toString()
                handler.postDelayed(this, 1000)
            }
        }
    }

    init {
        gravity = Gravity.CENTER
    }

    /** The seconds the next [startCountDown] counts from. */
    fun setCountdownTime(seconds: Int) {
        countdownTime = seconds
    }

    /** Starts (or restarts) the countdown from [setCountdownTime]'s seconds. */
    fun startCountDown() {
        handler.removeCallbacks(tick)
        left = countdownTime
        isCounting = true
        text = left.toString()
        handler.postDelayed(tick, 1000)
    }

    /** Stops the countdown without calling the listener. */
    fun stopCountDdwn() {
        handler.removeCallbacks(tick)
        isCounting = false
    }

    /** [listener] runs when a countdown reaches 0. */
    fun setOnCountDownListener(listener: () -> Unit) {
        this.listener = listener
    }

    override fun onDetachedFromWindow() {
        stopCountDdwn()
        super.onDetachedFromWindow()
    }
}
