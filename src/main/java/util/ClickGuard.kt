package util

import android.os.SystemClock

/** Guards actions against repeated taps: a click within the window after the last one is rejected. */
object ClickGuard {

    private const val DEFAULT_WINDOW = 500L

    private var lastClick = 0L

    /** True when the previous accepted click was less than [window] ms ago; else records this one. */
    @JvmStatic
    @JvmOverloads
    fun isFastClick(window: Long = DEFAULT_WINDOW): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastClick != 0L && now - lastClick < window) return true
        lastClick = now
        return false
    }
}
