package com.live.voice_room.bussness.chat.data.bean

import com.live.voice_room.bussness.user.userInfo.data.bean.HeadimgInfo
import com.live.voice_room.bussness.user.userInfo.data.bean.Medal

/**
 * A public-screen chat message of a live room, as sent over the room's IM group: the sender's
 * card (name, avatar, levels, badges) and the text [mess].
 */
open class ChatMessage {
    var sendUserId: Long = 0
    var nickname: String = ""
    var headimgUrl: String? = null
    var headimgInfo: HeadimgInfo? = null
    var mess: String? = null

    /** The sender has a pretty number (a "red name"). */
    var isRedName: Boolean = false

    /** "1" when the sender manages the room. */
    var roomManager: String = "0"
    var wealthLevel: Int = 0
    var charmLevel: Int = 0
    var platformLevel: Int = 0
    var userMedal: Medal? = null
    var bubbleInfo: BubbleInfo? = null

    /** The chat bubble the sender wears. */
    class BubbleInfo {
        var bubbleImg: String? = null

        /** The bubble's image as its dress item names it (its animation file), and when it expires (ms). */
        var imgUrl: String? = null
        var expiredTime: Long = 0
    }

    /** The room (the IM group) the message goes to. */
    var userId: String = ""

    /** 2 a message of a user (as the room's notices are sent). */
    var userType: Int = 0
    var sex: Int = 0
    var numId: Long = 0
    var redNameIcon: String? = null
}
