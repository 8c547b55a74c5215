package com.live.voice_room.bussness.live.features.love.data.bean

/**
 * The result of [lotteryNum] wishes for [giftName]: [winNum] won, worth [winDiamondWorth]
 * diamonds, for [costDiamondNum] wishing cards; [activitiyCoin] cards are left, and the courage now.
 */
class LoveLottery {
    var giftName: String? = null
    var giftIconUrl: String? = null
    var lotteryNum: Int = 0
    var winNum: Int = 0
    var winDiamondWorth: Long = 0
    var costDiamondNum: Int = 0
    var activitiyCoin: Int = 0
    var fullCourage: Int = 0
    var cumulationCourage: Int = 0
}
