package com.live.voice_room.bussness.user.nobleCenter.data.bean

/** The price of opening or renewing one noble level for a month, and the diamonds given back. */
class NobleConfig {
    var type: Int = 0
    var name: String? = null
    var moneyPrice: Double = 0.0
    var renewPrice: Double = 0.0
    var rebateDiamond: Int = 0
    var renewRebateDiamond: Int = 0
}
