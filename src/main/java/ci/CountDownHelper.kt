package ci

import android.content.Context
import android.os.Handler
import android.os.Looper

/** A screen's countdown timer: ticks on the main thread until cancelled or released with the screen. */
class CountDownHelper(private var context: Context?) {

    private val handler = Handler(Looper.getMainLooper())

    /** Stops the countdown. */
    fun cancel() {
        handler.removeCallbacksAndMessages(null)
    }

    /** Stops the countdown and lets go of the screen. */
    fun release() {
        cancel()
        context = null
    }
}
