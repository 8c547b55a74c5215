package com.live.voice_room.bussness.pay.data.bean

import java.io.Serializable

/** A diamond package of the recharge center: its price and the diamonds it gives, bonus apart. */
class RechargeBean {
    var id: Long = 0
    var moneyTotal: Double = 0.0
    var diamondsBaseNum: Int = 0
    var diamondsGiveNum: Int = 0
}

/** The limits of a custom recharge amount and the diamonds one unit of money buys. */
class CustomInfoVo {
    var minPayAmount: Double = 0.0
    var maxPayAmount: Double = 0.0
    var diamondsBaseNum: Int = 0
}

/** The recharge center's packages and, when a custom amount is offered, its limits. */
class RechargeUsdtVo {
    var rateList: MutableList<RechargeBean>? = null
    var customInfo: CustomInfoVo? = null
}

/** A way to pay of a country: its name and logo, and whether the user picked it. */
class RechargeChannelBean : Serializable {
    var id: String = ""
    var name: String = ""
    var payLogo: String? = null
    var isCheck: Boolean = false
}

/** A country with the pay channels it offers, loaded when it is chosen. */
class CountryBean(var payCountry: String = "") {
    var select: Boolean = false
    var payChannelList: MutableList<RechargeChannelBean>? = null
}

/** An order's state: [orderStatus] 0 still processing, 1 paid, 2 failed. */
class OrderResult {
    var orderId: String = ""
    var orderStatus: Int = 0
}
