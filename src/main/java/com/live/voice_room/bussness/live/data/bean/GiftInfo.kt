package com.live.voice_room.bussness.live.data.bean

/** A gift of the gift panel: its price in diamonds, art and how it is sent. */
class GiftInfo {
    var giftId: Int = 0
    var giftName: String = ""
    var iconUrl: String = ""

    /** The effect played when it is sent (an mp4 or image url, may be empty). */
    var animUrl: String? = null
    var diamondNum: Int = 0

    /** 1: only nobles may send it. */
    var isvip: Int = 0

    /** Not 0: the gift can be sent as a combo (tap again within the countdown). */
    var batterEffect: Int = 0

    /** A short label shown on the item ("new", "hot"...). */
    var giftLable: String? = null

    /** 90 is the free gift claimed in the room. */
    var giftType: Int = 0

    /** 1: the gift's animation may be synced to the chat partner. */
    var syncStatus: Int = 0

    /** Free gift: how many the user holds, and the seconds until the next may be claimed. */
    var freeGiftNum: Int = 0
    var freeCountDownTime: Long = 0
}
