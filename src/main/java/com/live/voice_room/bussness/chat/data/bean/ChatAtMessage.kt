package com.live.voice_room.bussness.chat.data.bean

/** An @message: its sender and the users it names. */
class ChatAtMessage {
    var sendUserId: Long = 0
    var atUserList: List<ReceiverUser>? = null

    /** One named user: id, name, and whether the name shows red (a pretty number). */
    class ReceiverUser {
        var atUserID: Long = 0
        var atUserName: String = ""
        var redName: Boolean = false
    }
}
