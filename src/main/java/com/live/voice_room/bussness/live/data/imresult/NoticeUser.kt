package com.live.voice_room.bussness.live.data.imresult

import com.live.voice_room.bussness.user.userInfo.data.bean.Medal

/** The user a room notice is about: name, avatar, levels and badges. */
class NoticeUser {
    var userId: Long = 0
    var nickname: String = ""
    var headimgUrl: String = ""
    var wealthLevel: Int = 0
    var charmLevel: Int = 0
    var platformLevel: Int = 0
    var userMedal: Medal? = null

    /** The user has a pretty number (a "red name"). */
    var isRedName: Boolean = false
}
