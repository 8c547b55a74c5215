package util

import com.fengyou.books.R
import com.live.voice_room.app.App
import java.util.Locale

/**
 * Validity periods as text. Chinese writes the bare number and the day character (the callers'
 * own form); other languages get the counted form ("1 day", "7 days") from here.
 */
object ValidDayFormatter {

    /** True when the app language needs the counted form. */
    @JvmStatic
    fun isEnabled(): Boolean = Locale.getDefault().language != Locale.CHINESE.language

    @JvmStatic
    fun format(validDay: Any?): String {
        val days = validDay?.toString()?.toDoubleOrNull()?.toInt() ?: 0
        return App.getContext().resources.getQuantityString(R.plurals.valid_days, days, days)
    }
}
