package com.live.voice_room.bussness.live.data.bean

/** A page of the nobles in a room. */
class Noble {
    var totalCount: Int = 0
    var totalPage: Int = 0
    var result: MutableList<Result> = ArrayList()

    /** One noble: [nobleType] its level 1 to 5; [medalStatus] 1 shows the wealth badge. */
    class Result {
        var userId: Long = 0
        var nickname: String? = null
        var headimgUrl: String? = null
        var nobleType: Int = 0
        var wealthLevel: Int = 0
        var medalStatus: Int = 0
    }
}
