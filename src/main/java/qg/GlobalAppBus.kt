package qg

import android.os.Handler
import android.os.Looper

/**
 * Tells screens when the app's shared start-up data is ready. Nothing is fetched ahead here, so it
 * is ready from the start: [awaitReady] answers on the main thread with true.
 */
object GlobalAppBus {
    private val main = Handler(Looper.getMainLooper())

    fun awaitReady(callback: (Boolean) -> Unit) {
        main.post { callback(true) }
    }
}
