package com.live.voice_room.bussness.live.data.bean

/** The owner (anchor) of a live room, as the room info carries it. */
class LiveAnchorInfo : java.io.Serializable {
    var userId: Long = 0
    var numId: Long = 0
    var nickname: String = ""
    var headimgUrl: String = ""
    var sex: Int = 0
    var charmNum: Long = 0
    var charmLevel: Int = 0
    var wealthLevel: Int = 0
    var fansCount: Long = 0

    /** 1 when the user has a pretty ("liang") number, shown with [liangTypeIcon]. */
    var isLiangType: Boolean = false
    var liangTypeIcon: String = ""
    var headimgInfo: com.live.voice_room.bussness.user.userInfo.data.bean.HeadimgInfo? = null

    /** Marry room: the anchor's heart value. */
    var heartRate: Double = 0.0
}
