package com.live.voice_room.bussness.live.data.bean

/** A choice of how many gifts to send at once, with its label. */
class GiftNumberVo @JvmOverloads constructor(var num: Int, var name: String? = null) {
    /** The label shown beside the number (the gift panel's name for [name]). */
    val str: String?
        get() = name
}
