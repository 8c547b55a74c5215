package util

import android.util.Log

/**
 * The app's log. With one argument it is the message; with more, the first is the tag and the
 * rest make the message.
 */
object Logger {

    private const val TAG = "VoiceRoom"

    private fun write(priority: Int, parts: Array<out Any?>) {
        if (parts.isEmpty()) return
        val tag = if (parts.size > 1) parts[0].toString() else TAG
        val message = (if (parts.size > 1) parts.drop(1) else parts.toList()).joinToString(" ")
        Log.println(priority, tag, message)
    }

    /** A debug line. */
    @JvmStatic
    fun log(vararg parts: Any?) = write(Log.DEBUG, parts)

    /** An info line. */
    @JvmStatic
    fun info(vararg parts: Any?) = write(Log.INFO, parts)

    /** An error line. */
    @JvmStatic
    fun error(vararg parts: Any?) = write(Log.ERROR, parts)
}
