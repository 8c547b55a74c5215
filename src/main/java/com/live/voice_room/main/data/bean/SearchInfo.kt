package com.live.voice_room.main.data.bean

/** A search answer: the users (type 1) or the rooms (type 2) found. */
class SearchInfo {
    var userResult: Page<Result> = Page()
    var broadcastUserResult: Page<RoomInfo> = Page()

    class Page<T> {
        var result: List<T> = ArrayList()
    }

    /** A user found. */
    class Result {
        var userId: Long = 0
        var numId: Long = 0
        var nickname: String = ""
        var headimgUrl: String? = null
        var sex: Int = 0
        var age: Int = 0
    }

    /** A room found, with its owner. */
    class RoomInfo {
        var roomId: Long = 0
        var roomName: String? = null
        var nickname: String? = null
        var headimgUrl: String? = null

        /** 1 live now. */
        var status: Int = 0
    }
}
