package com.live.voice_room.bussness.user.anchorCenter.data.bean

/** The anchor's income summary in the anchor center (diamond amounts as decimal strings). */
class Count {
    /** 1 when a cash password is set. */
    var cashPwd: Int = 0
    var withdrawableOverDiamond: String = "0"
    var thisMonthDiamond: String = "0"
    var sumExchangeThisMonth: String = "0"
    var historyTotalDiamond: String = "0"

    /** Above 0 when exchanging income for diamonds is open. */
    var exchangeSwitch: Int = 0
}
