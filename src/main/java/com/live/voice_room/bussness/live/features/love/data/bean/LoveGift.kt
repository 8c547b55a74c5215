package com.live.voice_room.bussness.live.features.love.data.bean

/**
 * A gift one can wish for: a wish costs [everyUseDia] wishing cards and wins it with
 * [chanceRate] (a fraction); [cumulationCourage] of [fullCourage] is the user's courage towards a
 * sure win. [status] 0 when the wish is closed.
 */
class LoveGift {
    var activityConfigId: Long = 0
    var giftId: Int = 0
    var giftName: String = ""
    var giftIconUrl: String? = null
    var giftDiamondNum: Long = 0
    var everyUseDia: Int = 0
    var chanceRate: Double = 0.0
    var fullCourage: Int = 0
    var cumulationCourage: Int = 0
    var status: Int = 1
}
