package com.live.voice_room.bussness.user.anchorCenter.data.bean

/** A guild's rank of a day or month: anchors by income (type 1) or users by what they gave (2). */
class GuildRank {
    var result: MutableList<Rank> = ArrayList()
    var totalPage: Int = 0

    /** The page this is (set by the paged call). */
    var pageNo: Int = 0

    class Rank {
        var id: Long = 0
        var userId: Long = 0
        var rankNum: Int = 0
        var nickname: String? = null
        var headimgUrl: String? = null
        var diamondNum: String = "0"

        /** 2 when the user hides as a mystery man. */
        var mysteryFlag: Int = 0
    }
}
