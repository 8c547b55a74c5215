package com.live.voice_room.bussness.live.data.bean

/** The mic queue of a room: who asked to go on mic, in order. */
class LiveMicroSortList {
    var totalCount: Int = 0
    var result: MutableList<LiveMicroSort>? = null

    /** One user waiting in the queue (or on mic). */
    class LiveMicroSort {
        var userId: Long = 0
        var numId: Long = 0
        var nickname: String = ""
        var headimgUrl: String? = null
        var sex: Int = 0
        var age: Int = 0
        var wealthLevel: Int = 0

        /** 3 counting down; otherwise waiting or linked. */
        var status: Int = 0

        /** 1 video link, otherwise voice. */
        var lianmaiType: Long = 0
    }
}
