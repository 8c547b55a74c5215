package com.live.voice_room.bussness.user.userInfo.data.bean

/** A user's account and profile as the backend returns it on login and token check. */
class UserInfo {
    var id: Long = 0
    var nickname: String? = null
    var headimgUrl: String? = null

    /** 0 not chosen yet, 1 man, 2 woman. */
    var sex: Int = 0

    /** 0 when no phone is bound. */
    var phone: Long = 0
    var email: String? = null
    var token: String? = null
    var imPassword: String = ""
    var diamondBalance: Long = 0

    /** 1 once a promoter (invitation) code is bound. */
    var promoterBindStatus: Int? = 0
}
