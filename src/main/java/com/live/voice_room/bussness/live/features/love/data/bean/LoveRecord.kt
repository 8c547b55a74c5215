package com.live.voice_room.bussness.live.features.love.data.bean

/** A page of the user's wishes, newest first. */
class LoveRecord {
    var result: List<Record>? = null

    class Record {
        var giftName: String? = null
        var createTime: Long = 0
        var lotteryNum: Int = 0
        var winNum: Int = 0
    }
}
