package com.live.voice_room.bussness.live.data.imresult

/**
 * The room's IM notice of a gift sent: who gave what to whom, how many ([baseNum] a time, the
 * combo's [batterInitNum] and [batterNum]), its worth and the effect to play.
 */
class GiftNotice {
    var giveUserId: Long = 0
    var giveNickname: String = ""
    var giveHeadimgUrl: String = ""
    var receiveUserId: Long = 0
    var receiveNickname: String = ""

    /** The room the gift was sent in (a broadcast can come from another room); 0 this one. */
    var receiveRoomId: Long = 0
    var giftId: Int = 0
    var giftName: String = ""
    var iconUrl: String = ""

    /** The big effect (an mp4, mp4.zip or zip url); empty for a small gift. */
    var animationUrl: String = ""
    var animationCode: String = ""

    /** How many are sent at a time (the number chosen in the panel). */
    var baseNum: Int = 1

    /** A combo: the first number of this notice and how many taps it carries. */
    var batterInitNum: Int = 1
    var batterNum: Int = 1
    var batterTotalQuantity: Int = 1

    /** 1 the gift can be sent as a combo. */
    var batterEffect: Int = 0

    /** The notices of one combo share this id. */
    var sameBatterId: String = ""
    var diamondNumTotal: Int = 0

    /** 1 sent to every seat at once. */
    var wholeWheatMark: Int = 0

    /** 1 a prank's gift (not shown as a gift card). */
    var isPrank: Int = 0
    var isMysteryMan: Boolean = false

    /** The combo numbers already animated on the card (kept on this device only). */
    @Transient
    var numbers: MutableList<Int> = ArrayList()
    var wealthLevel: Int = 0
    var isManager: Int = 0
}
