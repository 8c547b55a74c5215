package format

import java.math.BigDecimal
import java.text.DecimalFormat

/** The decimal number in this text formatted by [pattern] (e.g. ",##0"); not a number gives "0". */
fun String?.formatNumber(pattern: String): String =
    DecimalFormat(pattern).format(this?.trim()?.toBigDecimalOrNull() ?: BigDecimal.ZERO)
