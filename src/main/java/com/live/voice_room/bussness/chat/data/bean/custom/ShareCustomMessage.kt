package com.live.voice_room.bussness.chat.data.bean.custom

/** A shared live room in a chat (c_type 1001): a tap enters the room when [shareInstruct] says so. */
class ShareCustomMessage {
    var roomId: Long = 0
    var roomTitle: String = ""
    var roomCover: String = ""
    var anchorName: String = ""
    var shareInstruct: String = ""
}
