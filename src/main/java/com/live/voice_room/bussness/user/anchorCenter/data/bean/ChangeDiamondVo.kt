package com.live.voice_room.bussness.user.anchorCenter.data.bean

/** The balances after an exchange: the user's diamonds and the income left to exchange. */
class ChangeDiamondVo {
    var diamondBalance: Long = 0
    var withdrawableOverDiamond: String = "0"
}
