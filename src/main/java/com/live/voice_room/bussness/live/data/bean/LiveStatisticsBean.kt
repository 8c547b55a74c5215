package com.live.voice_room.bussness.live.data.bean

/** The anchor's figures of a live that ended. */
class LiveStatisticsBean {
    /** Seconds live. */
    var liveDuration: Long = 0
    var popularity: Long = 0
    var incomeExcDiamondNum: Long = 0
    var attentionCount: Long = 0
}
