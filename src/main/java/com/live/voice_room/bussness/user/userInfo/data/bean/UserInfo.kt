package com.live.voice_room.bussness.user.userInfo.data.bean

import com.alibaba.fastjson.annotation.JSONField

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

    /** 1 when a login password is set. */
    var passwordStatus: Int = 0

    var numId: Long = 0
    var redNameIcon: String? = null

    /** The account kind (2 guild member). */
    var userType: Int = 0
    var platformLevel: Int = 0
    var wealthLevel: Int = 0
    var wealthNum: Long = 0
    var charmLevel: Int = 0
    var charmNum: Long = 0
    var nobleType: Int = 0

    /** 3 when the noble title has expired. */
    var nobleStatus: Int = 0
    var nobleOpenType: Int = 0

    /** Real-name audit: 0 none, 1 in review, 2 passed, 3 refused. */
    var auditStatus: Int = 0

    /** 1 while juvenile mode is on. */
    var juvenileStatus: Int = 0
    var juvenileConfig: Long = 1

    var personalSign: String = ""
    var jobs: String? = null

    /** "year-month-day"; [birthdayLong] (ms) wins when set. */
    var birthday: String? = null
    var birthdayLong: String? = null
    var age: Int = 0
    var constellation: String? = null

    /** 1 private, 2 single, 3 in love, 4 married, 5 gay. */
    var emotionStatus: Int = 1

    /** 1 when the signed-in user follows this user. */
    @get:JSONField(name = "isAttention")
    @set:JSONField(name = "isAttention")
    var isAttention: Int = 0
    var attentionTotal: Int = 0
    var fanTotal: Int = 0
    var roomId: String? = null

    /** The room this user is live in, 0 when not live. */
    var userFollowTag: Long = 0

    /** Friendship with the signed-in user: 0 request pending, 1 friends, 2 not friends. */
    @get:JSONField(name = "isBuddy")
    @set:JSONField(name = "isBuddy")
    var isBuddy: Int? = null

    /** "1" while the user's own room is live. */
    var roomStatus: String? = null

    /** The room's password, empty for an open room. */
    var password: String? = null

    /** The icon of a special (pretty) id number. */
    var liangTypeIcon: String? = null

    /** The noble avatar frame, when one is worn. */
    var headimgInfo: HeadimgInfo? = null

    /** The single head image shown inside the frame. */
    var singleHeadUrl: String? = null

    /** False for an account of another app on the same backend. */
    @get:JSONField(name = "isThisAppUser")
    @set:JSONField(name = "isThisAppUser")
    var isThisAppUser: Boolean = true

    @JvmName("thisAppUser")
    fun isThisAppUser(): Boolean = isThisAppUser

    /** A noble level's dynamic profile background: the level and its alpha-mp4 animation. */
    class BackdropAnimationVo { var nobleType: Int = 0; var backdropSnimation: String? = null }

    /** The badges worn beside the name (the room-guard medal). */
    var userMedal: Medal? = null

    /** The privileges of the user's noble level; cardStatus 1 shows the noble user card. */
    var nobleConfig: com.live.voice_room.bussness.user.anchorCenter.data.bean.NobleType = com.live.voice_room.bussness.user.anchorCenter.data.bean.NobleType()
}
