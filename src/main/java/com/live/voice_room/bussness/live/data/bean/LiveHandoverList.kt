package com.live.voice_room.bussness.live.data.bean

/** The rooms one can swipe between in the live screen. */
class LiveHandoverList {
    var list: MutableList<LiveInfo> = ArrayList()

    class LiveInfo {
        var roomId: Long = 0
        var img: String = ""

        override fun toString(): String = "LiveInfo(roomId=$roomId)"
    }
}
