package com.live.voice_room.bussness.live.data.bean

/** The answer to a gift sent: the sender's new balance and levels. */
class SendGiftInfo {
    var diamondAalance: String = "0"
    var platformLevel: Int = 0
    var wealthNum: Long = 0
    var wealthLevel: Int = 0
    var charmNum: Long = 0
    var charmLevel: Int = 0

    /** 2 the gift went out from a mystery man. */
    var mysteryFlag: Int = 1
}
