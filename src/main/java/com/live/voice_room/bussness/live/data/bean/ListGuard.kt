package com.live.voice_room.bussness.live.data.bean

/** A page of the guardians of a room's anchor. */
class ListGuard {
    var totalCount: Int = 0
    var totalPage: Int = 0
    var result: MutableList<Result>? = null

    /** One guardian. */
    class Result {
        var userId: Long = 0
        var nickname: String? = null
        var headimgUrl: String? = null
        var wealthLevel: Int = 0

        /** When the guard ends, in milliseconds. */
        var expireTime: Long = 0
    }
}
