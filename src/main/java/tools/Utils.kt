package tools

import nk.StringUtils

object Utils {
    /** A count below a million, written in full with thousands separators (e.g. "12,345"). */
    @JvmStatic
    fun formatNumber2(numStr: String): String = StringUtils.formatNumber(numStr)
}
