package utils

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** [time] as yyyy-MM-dd, or yyyy-MM-dd HH:mm unless [dayOnly]. */
fun formatDate(time: Long, dayOnly: Boolean = true): String =
    SimpleDateFormat(if (dayOnly) "yyyy-MM-dd" else "yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(time))

/** Today as year, month (1–12) and day. */
fun currentDateArray(): IntArray = Calendar.getInstance().let {
    intArrayOf(it.get(Calendar.YEAR), it.get(Calendar.MONTH) + 1, it.get(Calendar.DAY_OF_MONTH))
}

/** A price with two decimals, e.g. 6.5 as "6.50". */
fun formatPrice(price: Double): String = DecimalFormat("0.00").format(price)
