package nk

/** An amount (numeric text) with thousands separators, as [StringUtils.formatNumber] writes it. */
fun String?.formatAmount(): String = StringUtils.formatNumber(this)
