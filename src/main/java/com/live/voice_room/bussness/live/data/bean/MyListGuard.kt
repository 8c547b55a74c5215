package com.live.voice_room.bussness.live.data.bean

/** A page of the users guarding the anchor. */
class MyListGuard {
    var result: List<Result> = ArrayList()
    var totalPage: Int = 0

    class Result {
        var userId: Long = 0
        var nickname: String? = null
        var headimgUrl: String? = null

        /** When the guard ends, in milliseconds. */
        var expireTime: Long = 0
    }
}
