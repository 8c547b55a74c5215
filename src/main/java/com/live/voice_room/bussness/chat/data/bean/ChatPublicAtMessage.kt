package com.live.voice_room.bussness.chat.data.bean

/** A public-screen message that names (@) some users of the room. */
class ChatPublicAtMessage : ChatMessage() {
    var atUserList: List<ChatAtMessage.ReceiverUser>? = null
}
