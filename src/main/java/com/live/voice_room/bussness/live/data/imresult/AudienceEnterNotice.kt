package com.live.voice_room.bussness.live.data.imresult

import com.live.voice_room.bussness.user.userInfo.data.bean.Medal

/** The room's IM notice that a user came in. */
class AudienceEnterNotice() {
    var userId: Long = 0
    var nickname: String = ""
    var headimgUrl: String = ""
    var wealthLevel: Int = 0
    var charmLevel: Int = 0
    var platformLevel: Int = 0
    var nobleType: Int = 0
    var userMedal: Medal? = null

    /** 1 a manager of the room. */
    var isManager: Int = 0

    /** The mount the user rides in on (its animation file), and its width as a multiple of its height. */
    var mountUrl: String? = null
    var carAnimScaleRate: Int = 0

    /** A noble's entrance animation (none: its approachAnimation is null). */
    var nobleConfig: NobleConfig = NobleConfig()

    /** A notice the app makes itself; a factory, not a 2nd constructor: fastjson reads no Kotlin class with two. */
    companion object {
        operator fun invoke(
            nickname: String, headimgUrl: String, mountUrl: String?, wealthLevel: Int, charmLevel: Int, userMedal: Medal?,
        ) = AudienceEnterNotice().apply {
            this.nickname = nickname
            this.headimgUrl = headimgUrl
            this.mountUrl = mountUrl
            this.wealthLevel = wealthLevel
            this.charmLevel = charmLevel
            this.userMedal = userMedal
        }
    }

    /** 1 a guardian of this room (its medal's guard icon shows on the entrance). */
    var isRoomGuardian: Int = 0

    /** The mount plays in the big flash view (carAnimScaleRate is EnterFlashView's play type), so it stays longer. */
    val isBigAnimFlash: Boolean
        get() = carAnimScaleRate == 1
}
