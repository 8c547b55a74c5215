package com.live.voice_room.bussness.live.data.bean

/** The anchors lined up for the mic of a guild room. */
class AnchorWheatListResult {
    var result: MutableList<AnchorWheatBean>? = null

    /** One anchor in the line. */
    class AnchorWheatBean {
        var userId: Long = 0
        var nickname: String? = null
        var headimgUrl: String? = null

        /** 3 counting down. */
        var status: Int = 0
    }
}
