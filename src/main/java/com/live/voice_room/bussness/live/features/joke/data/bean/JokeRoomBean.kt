package com.live.voice_room.bussness.live.features.joke.data.bean

/** The prank list of one user on mic in the room. */
class JokeRoomBean {
    var userId: Long = 0
    var nickname: String? = null
    var headimgUrl: String? = null
    var prankList: MutableList<JokeItemBean>? = null

    /** Only the first prank shows while folded (local state). */
    var isFold: Boolean = false
}
