package com.live.voice_room.bussness.chat.data.bean

import com.live.voice_room.bussness.user.userInfo.data.bean.HeadimgInfo
import com.live.voice_room.bussness.user.userInfo.data.bean.Medal

/** The room's welcome words [welcomeMsg], said by the anchor [liveUserInfo] to a user who came in. */
class WelcomeMsgVo {
    var liveUserInfo: LiveUserInfo = LiveUserInfo()
    var welcomeMsg: String = ""

    /** The anchor's card. */
    class LiveUserInfo {
        var userId: Long = 0
        var nickname: String = ""
        var headimgUrl: String = ""
        var headimgInfo: HeadimgInfo? = null
        var bubbleInfo: ChatMessage.BubbleInfo? = null
        var userMedal: Medal? = null
        var wealthLevel: Int = 0
        var charmLevel: Int = 0
        var platformLevel: Int = 0

        /** The pretty number's icon; not empty for a pretty number. */
        var liangTypeIcon: String = ""
    }
}
