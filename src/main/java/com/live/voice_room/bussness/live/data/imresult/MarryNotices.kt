package com.live.voice_room.bussness.live.data.imresult

/** Marry room: a guest's choice of a seat, as the server keeps it. */
class MarryChooseLoveNotice {
    var userId: Long = 0
    var optSeatNum: Int = -1
}

/** Marry room: a published pair ("joined hands"): the choosing user (pu) and the partner (pair). */
class MarryPairNotice {
    var roomId: Long = 0
    var puUserId: Long = 0
    var puNickname: String = ""
    var puHeadimgUrl: String = ""
    var puSex: Int = 0
    var puHeartRate: Int = 0

    /** When the pair was published, in ms. */
    var puTime: Long = 0
    var pairUserId: Long = 0
    var pairNickname: String = ""
    var pairHeadimgUrl: String = ""
    var pairSex: Int = 0
    var pairHeartRate: Int = 0
}
