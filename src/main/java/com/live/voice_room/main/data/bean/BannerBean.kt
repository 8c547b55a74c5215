package com.live.voice_room.main.data.bean

/** A banner: an image or mp4 cover and where a tap leads. */
class BannerBean {
    var id: Long = 0
    var title: String? = null
    var coverUrl: String = ""
    var linkUrl: String? = null

    /** How [linkUrl] is opened (1 in-app page, 2 web page). */
    var transferType: Int = 0
}
