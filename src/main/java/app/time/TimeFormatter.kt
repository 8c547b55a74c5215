/*
 * Turns millisecond timestamps and durations into display strings. Every date pattern goes through
 * formatWithPattern, which uses an English locale and the default time zone and yields an empty
 * string if the pattern is rejected. compareDays ranks a timestamp against a reference time by
 * calendar fields and formatSmartTime picks a pattern from that rank, while
 * formatRelativeTimeWithFallback picks text by elapsed seconds and falls back to a date pattern
 * after a week.
 */
package app.time

import com.fengyou.books.R
import we.ResourceHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object TimeFormatter {

    fun formatWithPattern(timestamp: Long, pattern: String): String {
        return try {
            // A new formatter per call; Locale.ENGLISH keeps digits ASCII whatever the device
            // locale, and a bad pattern throws IllegalArgumentException, caught below.
            SimpleDateFormat(pattern, Locale.ENGLISH).format(Date(timestamp))
        } catch (e: Exception) {
            ""
        }
    }

    fun formatYearMonth(timestamp: Long): String {
        return formatWithPattern(timestamp, "yyyy-MM")
    }

    fun formatYearMonthChinese(timestamp: Long): String {
        return formatWithPattern(timestamp, "yyyy年MM月")
    }

    /**
     * 根据时间戳计算与当前时间的日期关系
     * @param messageTime 消息时间戳
     * @param currentTime 当前时间戳
     * @return Int 1:同一天 2:同年同月 3:同年 4:不同年
     */
    fun compareDays(messageTime: Long, currentTime: Long): Int {
        // Despite the names, messageEndTime holds the message time and messageCalendar holds the
        // current time.
        val messageEndTime = Calendar.getInstance().apply {
            timeInMillis = messageTime
        }

        val messageCalendar = Calendar.getInstance().apply {
            timeInMillis = currentTime
        }

        val messageYear = messageEndTime.get(Calendar.YEAR)
        val currentYear = messageCalendar.get(Calendar.YEAR)
        val messageMonth = messageEndTime.get(Calendar.MONTH) + 1 // Calendar.MONTH从0开始
        val currentMonth = messageCalendar.get(Calendar.MONTH) + 1
        val messageDay = messageEndTime.get(Calendar.DAY_OF_MONTH)
        val currentDay = messageCalendar.get(Calendar.DAY_OF_MONTH)

        // Branches go from most to least specific and the first match wins: a message on the 5th
        // and now on the 20th of the same month fail the day check and return 2.
        return when {
            // 同年同月同日 - 今天
            messageYear == currentYear &&
                    messageMonth == currentMonth &&
                    messageDay == currentDay -> {
                1
            }
            // 同年同月不同日
            messageYear == currentYear && messageMonth == currentMonth -> {
                2
            }
            // 同年不同月 - 本年
            messageYear == currentYear -> {
                3
            }
            // 跨年 - 更早
            else -> {
                4
            }
        }
    }

    fun formatSmartTime(timestamp: Long, currentTime: Long): String {
        // Zero or negative timestamps give an empty string before any comparison.
        if (timestamp <= 0) return ""

        // Ranks 2 and 3 both show MM-dd; only the same day shows hours and minutes, and the else
        // branch is never reached since compareDays returns only 1 to 4.
        return when (compareDays(timestamp, currentTime)) {
            1 -> formatHourMinute(timestamp) // 今天,时间
            2 -> formatMonthDay(timestamp) // 本月,月日
            3 -> formatMonthDay(timestamp) // 本年,月日
            4 -> formatDate(timestamp) // 更早的时间,年月日
            else -> formatDate(timestamp)
        }
    }

    fun formatDate(timestamp: Long): String = formatWithPattern(timestamp, "yyyy-MM-dd")

    fun formatHourMinute(timestamp: Long): String = formatWithPattern(timestamp, "HH:mm")

    fun formatMonthDay(timestamp: Long): String = formatWithPattern(timestamp, "MM-dd")

    fun formatMonthDayHourMinute(timestamp: Long): String = formatWithPattern(timestamp, "MM月dd日 HH:mm")

    /**
     * 将毫秒转换为时分秒格式的时间，格式为 HH:mm:ss 或 mm:ss，
     * @param mSec        待转换的毫秒数
     * @param isHour      是否需要转换成时分秒，true 表示格式为 HH:mm:ss，false 表示格式为 mm:ss
     * @return            返回格式化后的时间字符，
     */
    fun formatDuration(mSec: Long, isHour: Boolean = true): String {

        // Hours are not wrapped at 24, so 90,061,000 ms gives 25:01:01; with isHour false hours
        // are dropped, so 3,725,000 ms gives 02:05, not 62:05.
        var hour = (mSec / 1000 / 3600).toInt()
        var minute = (mSec / 1000 / 60 % 60).toInt()
        var second = (mSec / 1000 % 60).toInt()
        // Negative input would give negative parts, so any non-positive value prints as all zeros.
        if (mSec <= 0) {
            hour = 0
            minute = 0
            second = 0
        }
        val sb = StringBuilder()
        // 计算小时数，如果需要转换成时分秒格式，则添加小时数
        if (isHour) {
            sb.append(padTwoDigits(hour)).append(":")
        }

        // 计算分钟数和秒数，并添加到时间字符串中
        sb.append(padTwoDigits(minute)).append(":")
        sb.append(padTwoDigits(second))

        // 返回格式化后的时间字符串
        return sb.toString()
    }

    fun padTwoDigits(value: Int): String {
        // Only single-digit values get a leading zero; 125 stays "125".
        return if (value >= 10) value.toString() else "0$value"
    }

    /**
     * 时间格式化为 分:秒
     * @param mSec 毫秒数
     * @return 格式化后的字符串，分钟不补零，秒补足两位
     */
    fun formatMinuteSecond(mSec: Long): String {
        // Minutes wrap at 60 with no hour part, so 3,725,000 ms gives "2:05"; non-positive input
        // gives "0:00".
        val minute = (mSec / 1000 / 60 % 60).toInt()
        val second = (mSec / 1000 % 60).toInt()

        val value = mSec<=0

        return (if (value) 0 else minute).toString() + ":" + padTwoDigits(if (value) 0 else second)
    }

    fun formatFullDateTime(timestamp: Long): String =
        formatWithPattern(timestamp, "yyyy-MM-dd HH:mm:ss")

    fun formatDateTimeMinute(timestamp: Long): String =
        formatWithPattern(timestamp, "yyyy-MM-dd HH:mm")

    /**
     * 格式化发布时间（用于动态等内容）
     * @param timestamp 发布时间戳
     * @param currentTime 当前时间戳
     * @return 格式化后的时间字符串
     */
    fun formatPublishTime(timestamp: Long, currentTime: Long): String {
        return formatRelativeTimeWithFallback(timestamp, currentTime, "yyyy-MM-dd")
    }

    /**
     * 格式化相对时间（通用版本）
     * @param timestamp 时间戳
     * @param currentTime 当前时间戳
     * @param olderPattern 更早时间的格式化模式（如"yyyy-MM-dd"）
     * @return 格式化后的时间字符串
     */
    fun formatRelativeTimeWithFallback(
        timestamp: Long,
        currentTime: Long,
        olderPattern: String
    ): String {
        // Seconds are truncated, so 119 s reads as 1 minute and 7,200 s as 2 hours; a future
        // timestamp makes the difference negative and lands in the first branch. 3600, 86400 and
        // 604800 are one hour, day and week.
        val diffInSeconds = (currentTime - timestamp) / 1000

        return when {
            diffInSeconds < 60 -> ResourceHelper.getString(R.string.square_time_0)
            diffInSeconds < 3600 -> ResourceHelper.getString(
                R.string.square_time_1,
                diffInSeconds / 60
            )
            diffInSeconds < 86400 -> ResourceHelper.getString(
                R.string.square_time_2,
                diffInSeconds / 3600
            )
            diffInSeconds < 604800 -> ResourceHelper.getString(
                R.string.square_time_3,
                diffInSeconds / 86400
            )
            else -> formatWithPattern(timestamp, olderPattern) // 使用指定格式
        }
    }

    /**
     * Returns the object itself for callers that expect an instance getter.
     */
    val instance: TimeFormatter
        get() = this
}
