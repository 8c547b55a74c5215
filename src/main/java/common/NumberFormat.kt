package common

import java.text.DecimalFormat

/** The number with thousands grouped, e.g. 1234567 as "1,234,567". */
fun Long.format(): String = DecimalFormat("#,###").format(this)
