package com.live.voice_room.bussness.live.data.bean

/** An item of the user's backpack: a gift held [giftQuantity] times, or a card to use. */
class PackageInfo {
    var giftId: Int = 0
    var giftName: String = ""
    var iconUrl: String = ""
    var diamondNum: Int = 0
    var giftQuantity: Int = 0

    /** 0 a gift to send; 3 a noble card; 4 a thousand-people message card. */
    var actionType: Int = 0

    /** What the item does (shown for cards). */
    var giftDescribe: String? = null

    /** Days a noble card lasts. */
    var validDay: Int = 0
    var isvip: Int = 0
    var batterEffect: Int = 0
    var giftLable: String? = null
    var syncStatus: Int = 0

    /** How many of it go into a gift red packet (chosen on the packet view, not sent by the server). */
    var sendQuantity: Int = 0
}
