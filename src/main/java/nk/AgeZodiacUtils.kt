package nk

import com.live.voice_room.app.App
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Age and star sign of a birthday, and today's date in parts. */
object AgeZodiacUtils {

    /** First day (month * 100 + day) of each sign from Aries on, as in [StringUtils.constellations]. */
    private val signStarts = intArrayOf(321, 420, 521, 622, 723, 823, 923, 1024, 1123, 1222, 120, 219)

    /** The 1-based star sign index (1 Aries … 12 Pisces) of a month (1-12) and day. */
    private fun signIndex(month: Int, day: Int): Int {
        val md = month * 100 + day
        for (i in signStarts.indices) {
            val start = signStarts[i]
            val end = signStarts[(i + 1) % signStarts.size]
            val inSign = if (start < end) md in start until end else md >= start || md < end
            if (inSign) return i + 1
        }
        return 1
    }

    /** The star sign index (1-12) as the profile stores it. */
    @JvmStatic
    fun getConstellation(month: Int, day: Int): String? = signIndex(month, day).toString()

    /** The star sign name. */
    @JvmStatic
    fun getZodiac(month: Int, day: Int): String =
        App.getContext().getString(StringUtils.constellations[signIndex(month, day) - 1])

    /** The age in whole years on a birthday [date]. */
    @JvmStatic
    fun getAge(date: Date): Int =
        StringUtils.calculateAge(SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date))

    /** Today as yyyy-MM-dd. */
    @JvmStatic
    fun currentDate(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    @JvmStatic
    fun currentYear(): Int = Calendar.getInstance()[Calendar.YEAR]

    /** The year, month and day numbers of a date written yyyy-MM-dd (or yyyy-MM-d). */
    @JvmStatic
    fun splitDate(date: String): List<Int> = date.split("-").map { it.trim().toInt() }
}
