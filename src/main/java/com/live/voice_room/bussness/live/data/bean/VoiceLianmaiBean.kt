package com.live.voice_room.bussness.live.data.bean

import com.live.voice_room.bussness.user.userInfo.data.bean.HeadimgInfo

/** A user on a mic seat of a voice room (seat 0 is the host's seat). */
class VoiceLianmaiBean : java.io.Serializable {
    var userId: Long = 0
    var nickname: String = ""
    var headimgUrl: String = ""
    var headimgInfo: HeadimgInfo? = null
    var sex: Int = 0

    /** The seat, 0..8. */
    var seatNum: Int = 0

    /** The mic is open (not muted). */
    var isOpenMicro: Boolean = true

    /** Heart value of a marry room. */
    var heartRate: Double = 0.0

    /** Marry room: the hat level (0 none) won by the heart value. */
    var hatLevel: Int = 0

    /** Marry room: the seat this user chose, -1 none. */
    var optSeatNum: Int = -1

    /** Marry room: the choice was published. */
    var isPublish: Boolean = false

    /** Marry room: the local MVP mark. */
    var mvpLocalMark: Int = 0

    /** Marry room: the guest number shown for the seat. */
    val seatValue: String
        get() = seatNum.toString()

    /** Marry room: the guest number of the chosen seat. */
    val optSeatValue: Int
        get() = optSeatNum

    /** Marry room result: already shown in a pair. */
    @Transient
    var isFilter: Boolean = false

    /** 1 a man, 2 a woman. */
    val isMan: Boolean
        get() = sex == 1

    /** The room of the seat (the gift panel's recipient list). */
    var roomId: Long = 0

    /** The user's short id shown to people. */
    var numId: Int = 0

    /** Checked as a gift recipient in the gift panel. */
    var isGiftCheck: Boolean = false
}
