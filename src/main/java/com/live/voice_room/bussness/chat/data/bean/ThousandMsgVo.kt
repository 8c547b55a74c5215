package com.live.voice_room.bussness.chat.data.bean

/** A thousand-people message: [nickname] wrote [content] from room [roomId], shown in every room. */
class ThousandMsgVo {
    var userId: Long = 0
    var numId: Long = 0
    var nickname: String = ""
    var headimgUrl: String = ""
    var wealthLevel: Int = 0
    var roomId: Long = 0
    var type: Int = 0
    var content: String = ""
}
