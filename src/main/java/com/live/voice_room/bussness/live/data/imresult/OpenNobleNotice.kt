package com.live.voice_room.bussness.live.data.imresult

/** The IM notice (type 560) that [userId]'s noble was opened: its level, way, expiry and new balance. */
class OpenNobleNotice {
    var userId: Long = 0
    var nobleType: Int = 0
    var nobleOpenType: Long = 0
    var expireTime: Long = 0
    var userInfo: NoticeUser? = null

    /** The user's account after the purchase. */
    class NoticeUser {
        var diamondAalance: Long = 0
    }
}
