package com.live.voice_room.bussness.live.data.bean

/** Room notice: the star rank counts [doubly] times for [nickname] for [lastTime] more ms. */
class StarRankMultipleNotice {
    var userId: Long = 0
    var nickname: String = ""
    var doubly: String = ""
    var lastTime: Long = 0
}
