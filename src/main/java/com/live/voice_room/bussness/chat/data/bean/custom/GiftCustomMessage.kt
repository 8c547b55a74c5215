package com.live.voice_room.bussness.chat.data.bean.custom

/** A gift sent in a chat (c_type 1002). */
class GiftCustomMessage {
    var giftId: Long = 0
    var giftName: String = ""
    var giftIcon: String = ""
    var giftNum: Int = 0
}
