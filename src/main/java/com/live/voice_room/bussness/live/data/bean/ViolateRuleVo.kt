package com.live.voice_room.bussness.live.data.bean

/**
 * A seat user broke the room's rules: the violating user ([userId], [nickname]) and the room's
 * anchor are told. [warnType] 2 is a handled case (a notice only); otherwise [violationNum] counts
 * the user's violations and [contentMsg] says what was wrong.
 */
class ViolateRuleVo {
    var userId: Long = 0
    var nickname: String = ""
    var anchorUserId: Long = 0
    var roomId: Long = 0
    var warnType: Int = 0
    var violationNum: Int = 0
    var contentMsg: String = ""
}
