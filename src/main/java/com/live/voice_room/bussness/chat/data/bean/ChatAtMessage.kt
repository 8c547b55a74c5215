package com.live.voice_room.bussness.chat.data.bean

/** The users an @message names. */
class ChatAtMessage {

    /** One named user: id, name, and whether the name shows red (a pretty number). */
    class ReceiverUser {
        var atUserID: Long = 0
        var atUserName: String? = null
        var redName: Boolean = false
    }
}
