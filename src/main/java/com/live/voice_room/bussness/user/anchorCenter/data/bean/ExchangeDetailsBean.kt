package com.live.voice_room.bussness.user.anchorCenter.data.bean

/** A page of income-to-diamond exchanges. */
class ExchangeDetailsBean {
    var result: List<Result>? = null
    var totalPage: Int = 0
    var properties: Properties? = null

    class Properties {
        /** The diamonds exchanged in the whole query. */
        var sumExchangeDiamond: String = "0"
    }

    class Result {
        var exchangeTime: Long = 0
        var exchangeDiamondNum: String = "0"

        /** The diamond balance after the exchange. */
        var diamondBalance: Long = 0
    }
}
