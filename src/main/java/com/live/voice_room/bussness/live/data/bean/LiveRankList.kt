package com.live.voice_room.bussness.live.data.bean

/** A page of a room's contribution rank, with the room's total over the whole rank. */
class LiveRankList {
    var totalCount: Int = 0
    var totalPage: Int = 0
    var properties: Properties? = null
    var result: MutableList<Rank>? = null

    /** The sum of the diamonds of every user on the rank. */
    class Properties {
        var diamondTotal: Int = 0
    }

    /** One user on the rank, highest first. */
    class Rank {
        var userId: Long = 0
        var nickname: String? = null
        var headimgUrl: String? = null
        var diamondNum: Int = 0

        /** 2 when the user hides as a mystery man. */
        var mysteryFlag: Int = 0
    }
}
