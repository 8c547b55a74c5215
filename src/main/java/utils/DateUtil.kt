package utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Dates and durations as text. */
object DateUtil {

    @JvmStatic
    fun getDateFormat(pattern: String): SimpleDateFormat = SimpleDateFormat(pattern, Locale.getDefault())

    /** The day of [time] as yyyy-MM-dd. */
    @JvmStatic
    fun getYMD(time: Long): String = getDateFormat("yyyy-MM-dd").format(Date(time))

    /** The day of [time] (yyyy-MM-dd), with the clock time too when [withTime]. */
    @JvmStatic
    @JvmOverloads
    fun formatDate(time: Long, withTime: Boolean = false): String =
        getDateFormat(if (withTime) "yyyy-MM-dd HH:mm" else "yyyy-MM-dd").format(Date(time))

    /** A length in seconds as mm:ss, or h:mm:ss from an hour up. */
    @JvmStatic
    fun formatDuration(seconds: Int): String {
        val s = maxOf(seconds, 0)
        return if (s >= 3600) String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
        else String.format(Locale.US, "%02d:%02d", s / 60, s % 60)
    }
}
