package com.live.voice_room.bussness.live.data.bean

/** The metadata an anchor's CDN stream carries: [app_data] is the JSON of an [AppData]. */
class MediaPlayerMetadataBean {
    var app_data: String? = null

    /** The screen regions of the streams in the picture. */
    var regions: MutableList<Any>? = null

    /** How the stream is laid out. */
    class AppData {
        /** 0 a PC, 1 an Android phone. */
        var device: Int = 0

        /** 0 one anchor, 1 linked, 2 a PK of two anchors. */
        var type: Int = 0

        /** When the layout was pushed, to tell a new layout from a repeated one. */
        var pushts: Long = 0

        /** The screen regions of the streams in the picture. */
        var regions: MutableList<Any> = ArrayList()

        /** The anchor's phone pushes its single stream. */
        fun setAndroidSingleVideo() {
            device = 1
            type = 0
            pushts = System.currentTimeMillis()
        }

        /** The anchor's phone pushes a PK picture. */
        fun setAndroidPkVideo() {
            device = 1
            type = 2
            pushts = System.currentTimeMillis()
        }
    }
}
