package com.live.voice_room.bussness.live.data.imresult

/** Room notice of a gift: who gave what to whom, how many, and its worth. */
class GiftNotice {
    var giveUserId: Long = 0
    var giveNickname: String = ""
    var receiveUserId: Long = 0
    var receiveNickname: String = ""

    /** The room the receiver is in (a broadcast of another room's gift is tapped to go there). */
    var receiveRoomId: Long = 0
    var giftId: Long = 0
    var giftName: String = ""
    var iconUrl: String? = null

    /** How many of the gift one send holds, and the combo's total. */
    var baseNum: Int = 1
    var batterTotalQuantity: Int = 1
    var diamondNumTotal: Long = 0

    /** 1 the gift went to every seat. */
    var wholeWheatMark: Int = 0

    /** The giver hides as the mystery man. */
    var isMysteryMan: Boolean = false
    var wealthLevel: Int = 0
    var isManager: Int = 0
}
