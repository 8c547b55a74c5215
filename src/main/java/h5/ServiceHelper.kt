/*
 * Starts, stops and checks the app's own services through the application context, choosing a
 * foreground start from Android 8 on and logging a refused start instead of throwing.
 */
package h5

import android.app.ActivityManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import com.live.voice_room.app.App
import util.Logger

/** Starts and stops the app's own services. */
object ServiceHelper {

    /** Whether [service] runs in this app. */
    @Suppress("DEPRECATION")
    fun isServiceRunning(service: Class<out Service>): Boolean {
        val manager = App.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Int.MAX_VALUE asks for every running service so none is cut off; a match is by full
        // class name.
        return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == service.name }
    }

    /** Starts [service] (in the foreground from Android 8 on). */
    fun startService(service: Class<out Service>) {
        val intent = Intent(App.context, service)
        try {
            // A service started this way must call startForeground soon after, or the system stops
            // it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                App.context.startForegroundService(intent)
            } else {
                App.context.startService(intent)
            }
        } catch (e: IllegalStateException) {
            // A refused start is only logged, so the caller is not told.
            Logger.log("ServiceHelper", "cannot start ${service.simpleName}: ${e.message}")
        }
    }

    fun stopService(service: Class<out Service>) {
        // Stopping a service that is not running does nothing.
        App.context.stopService(Intent(App.context, service))
    }
}
