package nk

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.InputFilter
import com.fengyou.books.R
import image.ImageLoader
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Number, URL and date text shared by the screens. */
object StringUtils {

    /** The star signs, in order from Aries (index 0) to Pisces. */
    @JvmField
    val constellations = intArrayOf(
        R.string.constellation_aries, R.string.constellation_taurus, R.string.constellation_gemini,
        R.string.constellation_cancer, R.string.constellation_leo, R.string.constellation_virgo,
        R.string.constellation_libra, R.string.constellation_scorpio, R.string.constellation_sagittarius,
        R.string.constellation_capricorn, R.string.constellation_aquarius, R.string.constellation_pisces
    )

    /** Filters for names: they drop emoji and other pictographs. */
    @JvmField
    val inputFilters: Array<InputFilter> = arrayOf(InputFilter { source, start, end, _, _, _ ->
        val kept = StringBuilder()
        var i = start
        while (i < end) {
            val cp = Character.codePointAt(source, i)
            val type = Character.getType(cp)
            if (type != Character.SURROGATE.toInt() && type != Character.OTHER_SYMBOL.toInt() &&
                Character.charCount(cp) == 1
            ) kept.appendCodePoint(cp)
            i += Character.charCount(cp)
        }
        if (kept.length == end - start) null else kept
    })

    /** A number (or numeric text) with thousands separators and at most two decimals. */
    @JvmStatic
    fun formatNumber(value: Any?): String {
        val number = value?.toString()?.trim()?.toBigDecimalOrNull() ?: BigDecimal.ZERO
        return DecimalFormat("#,##0.##").format(number)
    }

    /** A heart-rate value; ten thousand and up in "w" (ten-thousands) with one decimal. */
    @JvmStatic
    fun formatHeartRate(context: Context?, value: Any?): String {
        val number = value?.toString()?.toDoubleOrNull() ?: 0.0
        return if (number < 10000) DecimalFormat("0.#").format(number)
        else DecimalFormat("0.#").format(number / 10000) + "w"
    }

    /** A full URL for a server path, as [ImageLoader.formatUrl] makes it (local files stay). */
    @JvmStatic
    fun formatUrl(url: String?): String = ImageLoader.formatUrl(url)

    @JvmStatic
    fun safe(text: String?): String = text ?: ""

    /** A byte count as B, KB, MB or GB. */
    @JvmStatic
    fun formatSize(bytes: Long): String {
        val units = arrayOf("B", "KB", "MB", "GB")
        var size = bytes.toDouble()
        var unit = 0
        while (size >= 1024 && unit < units.size - 1) {
            size /= 1024
            unit++
        }
        return DecimalFormat("0.##").format(size) + units[unit]
    }

    @JvmStatic
    fun copyToClipboard(context: Context, text: String?) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text ?: ""))
    }

    @JvmStatic
    fun isActivityDestroyed(activity: Activity?): Boolean =
        activity == null || activity.isFinishing || activity.isDestroyed

    /** The noble level of a noble type value, 0 when there is none. */
    @JvmStatic
    fun nobleLevel(nobleType: Any?): Int = nobleType?.toString()?.toIntOrNull() ?: 0

    @JvmStatic
    fun formatDate(pattern: String, time: Long): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time))

    /** The day of [time] (yyyy-MM-dd), with the clock time too when [withTime]. */
    @JvmStatic
    @JvmOverloads
    fun formatDate(time: Long, withTime: Boolean = false): String =
        formatDate(if (withTime) "yyyy-MM-dd HH:mm" else "yyyy-MM-dd", time)

    @JvmStatic
    fun formatTime(time: Long, pattern: String): String = formatDate(pattern, time)

    @JvmStatic
    fun formatDay(time: Long): String = formatDate(time)

    /** Today as yyyy-MM-dd. */
    @JvmStatic
    fun today(): String = formatDay(System.currentTimeMillis())

    /** True when day [a] comes before day [b] (both yyyy-MM-dd). */
    @JvmStatic
    fun isBefore(a: String?, b: String?): Boolean = (a ?: "") < (b ?: "")

    /** True when day [a] is not after day [b] (both yyyy-MM-dd). */
    @JvmStatic
    fun isNotAfter(a: String?, b: String?): Boolean = !isBefore(b, a)

    /** The age in whole years of a birthday given as yyyy-MM-dd. */
    @JvmStatic
    fun calculateAge(birthday: String): Int {
        val parts = birthday.split("-").map { it.trim().toInt() }
        val now = Calendar.getInstance()
        var age = now[Calendar.YEAR] - parts[0]
        val month = now[Calendar.MONTH] + 1
        if (month < parts[1] || (month == parts[1] && now[Calendar.DAY_OF_MONTH] < parts[2])) age--
        return maxOf(age, 0)
    }

    /** The full address of an animation resource [url] (as [formatUrl]), ready to be fetched. */
    fun process(url: String?): String = formatUrl(url)
}
