package com.live.voice_room.bussness.live.features.box.data.bean

/** The result of a draw: the prizes won, their worth, and the user's balances after it. */
class KoiLottery {
    var diamondAalance: Long = 0
    var activitiyCoin: Int = 0
    var maxLucky: Int = 0
    var nowLucky: Int = 0
    var winDiamondWorth: Long = 0
    var winRecord: List<WinGift>? = null

    class WinGift {
        var giftId: Int = 0
        var giftName: String? = null
        var giftIcon: String? = null
        var giftNum: Int = 0
        var diamondNum: Int = 0
    }
}
