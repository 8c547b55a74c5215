package com.live.voice_room.bussness.chat.data.bean

/** Whether the session's user may chat with a friend. */
class CheckChatEnableResult {
    /** 1 when the friend's account is banned. */
    var ban: Int = 0

    /** 1 when both are friends, so messages may be sent. */
    var verification: Int = 0
}
