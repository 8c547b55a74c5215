package com.live.voice_room.bussness.live.data.imresult

/** The room's IM notice that a user came in. */
class AudienceEnterNotice {
    var userId: Long = 0
    var nickname: String = ""
    var headimgUrl: String = ""
    var wealthLevel: Int = 0
    var charmLevel: Int = 0
    var platformLevel: Int = 0
    var nobleType: Int = 0
    var userMedal: String = ""

    /** 1 a manager of the room. */
    var isManager: Int = 0
}
