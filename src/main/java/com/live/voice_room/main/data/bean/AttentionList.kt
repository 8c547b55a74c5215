package com.live.voice_room.main.data.bean

/** One page of the anchors the user follows. */
class AttentionList {
    var result: List<Attention> = ArrayList()
    var pageNo: Int = 0
    var totalPage: Int = 0
}
