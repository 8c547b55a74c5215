package com.live.voice_room.main.data.bean

/** A page of a guild's anchors. */
class AnchorList {
    var result: List<Anchor> = ArrayList()
    var totalPage: Int = 0
    var properties: GuildListProperties = GuildListProperties()

    class Anchor {
        var userId: Long = 0
        var nickname: String? = null
        var headimgUrl: String? = null
        var sex: Int = 0
        var age: Int = 0

        /** 1 live now (in [roomId]), 0 not. */
        var status: Int = 0
        var roomId: Long = 0
    }
}

/** What a page of a guild's anchors or rooms tells beside its rows. */
class GuildListProperties {
    /** How many of them are live now. */
    var startLiveCount: Int = 0
}
