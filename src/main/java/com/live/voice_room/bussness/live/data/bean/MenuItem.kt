package com.live.voice_room.bussness.live.data.bean

/**
 * An item of the room's more menu: [title] and [imgResource] show normally, [titlePre] and
 * [imgResourcePre] while [select] is true (a switched-on setting).
 */
class MenuItem(
    var id: Int,
    var title: String,
    var titlePre: String,
    var imgResource: Int,
    var imgResourcePre: Int,
    var select: Boolean,
) {
    /** An item that looks the same in both states. */
    constructor(id: Int, title: String, imgResource: Int, select: Boolean) :
        this(id, title, title, imgResource, imgResource, select)
}
