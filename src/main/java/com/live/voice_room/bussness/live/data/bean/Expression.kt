package com.live.voice_room.bussness.live.data.bean

/**
 * A seat emoji of the room's emoji sheet: its picture, the animation it plays on a seat and its
 * kind ([type] 1 a plain emoji, 2 the water gun over the seats, 3 a dice, 4 a lucky number).
 */
class Expression {
    var id: Int = 0
    var name: String = ""
    var icon: String = ""
    var animationFile: String? = null
    var type: Int = 1
}

/** The server's emoji sheet. */
class Emoji {
    var result: MutableList<Expression> = ArrayList()
}

/** A fresh pull-stream address of the room. */
class PullUrlResult {
    var pullStreamUrl: String = ""
}
