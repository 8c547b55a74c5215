package nk

import java.math.BigDecimal
import java.math.RoundingMode

/** Money arithmetic on decimal text, free of floating-point error. */
object MoneyFormatter {

    private fun decimal(value: Any?): BigDecimal = value?.toString()?.trim()?.toBigDecimalOrNull() ?: BigDecimal.ZERO

    /** The amount without trailing zeros ("12.50" gives "12.5", "10.00" gives "10"). */
    @JvmStatic
    fun format(value: Any?): String = decimal(value).stripTrailingZeros().toPlainString()

    @JvmStatic
    fun multiply(a: Any?, b: Any?): BigDecimal = decimal(a).multiply(decimal(b))

    /** [a] / [b] to two decimals, 0 when [b] is 0. */
    @JvmStatic
    fun divide(a: Any?, b: Any?): BigDecimal {
        val divisor = decimal(b)
        if (divisor.signum() == 0) return BigDecimal.ZERO
        return decimal(a).divide(divisor, 2, RoundingMode.HALF_UP)
    }
}
