package nk

import android.os.Handler
import android.os.Looper

/** Counts down once a second on the main thread, from [seconds] to 0, telling [callback] each second left. */
class CountdownHelper @JvmOverloads constructor(private val callback: Callback, private val seconds: Long = 60) {

    /** Gets the seconds left: [seconds] first, 0 last. */
    interface Callback {
        fun onTick(seconds: Long)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var left = 0L
    private val tick = object : Runnable {
        override fun run() {
            callback.onTick(left)
            if (left-- > 0) handler.postDelayed(this, 1000)
        }
    }

    /** Starts over from the full count. */
    fun start() {
        cancel()
        left = seconds
        tick.run()
    }

    fun cancel() {
        handler.removeCallbacks(tick)
    }
}
