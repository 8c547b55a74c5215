package com.live.voice_room.bussness.live.data.bean

/** One page of the live-room list. */
class LiveRoomList {
    var result: List<Result> = ArrayList()
    var totalPage: Int = 0

    /** A room in the list. */
    class Result {
        var id: Long = 0
        var roomNum: Long = 0
        var roomName: String? = null
        var roomTagName: String? = null
        var coverImg: String? = null
        var popularity: Long = 0

        /** 1 a personal room (half-width item), anything else a guild room (full width). */
        var roomAttribution: Int = 0

        /** 1 voice, 2 video. */
        var roomType: Int = 0

        /** 1 live now. */
        var status: Int = 0
        var userId: Long = 0
        var nickname: String? = null
    }
}
