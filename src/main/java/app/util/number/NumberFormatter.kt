/*
 * Turns numeric count strings into localized text scaled to ten-thousands (万) or hundred-millions
 * (亿), with at most three fraction digits.
 */
package app.util.number

import com.fengyou.books.R
import we.ResourceHelper
import tools.Utils
import java.text.NumberFormat

object NumberFormatter {

    /**
     * 按「万 / 亿」格式返回字符串。
     * @param numStr 原始数字字符串（不含千分位）
     */
    fun formatCount(numStr: String): String {
        val l = numStr.toLong()
        // toLong throws NumberFormatException on non-numeric input; below 10,000 the input string
        // is returned unchanged.
        if (l < 10_000) return numStr
        val nf = NumberFormat.getInstance()
        nf.maximumFractionDigits = 3
        return if (l >= 100_000_000) {
            ResourceHelper.getString(R.string.billion_format, nf.format(l / 1e8f))
        } else { // 万
            // For example, "123456" becomes 12.3456, which is formatted as 12.346.
            ResourceHelper.getString(R.string.ten_thousand2, nf.format(l / 1e4f))
        }
    }

    /**
     * This variant uses the 万 form only from 1,000,000 upward; anything smaller goes to
     * Utils.formatNumber2 instead.
     */
    fun formatCountShort(numStr: String): String {
        val l = numStr.toLong()
        val nf = NumberFormat.getInstance()
        nf.maximumFractionDigits = 3
        return when {
            l >= 100_000_000 -> ResourceHelper.getString(R.string.billion_format, nf.format(l / 1e8f))
            l >= 1_000_000  -> ResourceHelper.getString(R.string.ten_thousand2, nf.format(l / 1e4f))
            else            -> Utils.formatNumber2(numStr)
        }
    }
}
