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

    /** The day of [time] (yyyy-MM-dd), with the clock time too unless [dayOnly] (the birthday picker passes true). */
    @JvmStatic
    @JvmOverloads
    fun formatDate(time: Long, dayOnly: Boolean = true): String =
        getDateFormat(if (dayOnly) "yyyy-MM-dd" else "yyyy-MM-dd HH:mm").format(Date(time))

    /** A length in seconds as mm:ss, or h:mm:ss from an hour up. */
    @JvmStatic
    fun formatDuration(seconds: Int): String {
        val s = maxOf(seconds, 0)
        return if (s >= 3600) String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
        else String.format(Locale.US, "%02d:%02d", s / 60, s % 60)
    }
}
