package we

import android.os.Handler
import android.os.Looper

/** Runs actions after a delay on the main thread; [cancel] drops the ones not run yet. */
class DelayTimeUtil {

    private val handler = Handler(Looper.getMainLooper())

    fun delay(millis: Long, action: () -> Unit) {
        handler.postDelayed(action, millis)
    }

    fun cancel() {
        handler.removeCallbacksAndMessages(null)
    }
}
