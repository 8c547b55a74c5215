package com.live.voice_room.bussness.chat.data.bean

/** A page of the friend list. */
class FriendListResult {
    var result: List<FriendBean>? = null
    var totalPage: Int = 0
}
