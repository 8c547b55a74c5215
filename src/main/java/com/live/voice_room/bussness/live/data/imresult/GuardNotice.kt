package com.live.voice_room.bussness.live.data.imresult

/** Room notice: [userInfo] became a guard of the anchor; [icon] is the guard badge. */
class GuardNotice {
    var userId: Long = 0
    var userInfo: NoticeUser? = null
    var icon: String? = null

    /** The badge's width as a multiple of its height. */
    var medalAnimScaleRate: Float = 1f
    var isManager: Int = 0
}
