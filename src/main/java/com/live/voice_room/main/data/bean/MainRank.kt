package com.live.voice_room.main.data.bean

/** A charm, wealth, popularity or rich rank of a day, week or month, highest first. */
class MainRank {
    var result: List<RankInfo>? = null

    class RankInfo {
        var userId: Long = 0
        var nickname: String? = null
        var headimgUrl: String? = null
        var diamondNum: Long = 0
        var rankNum: Int = 0

        /** 2 the user hides as a mystery man. */
        var mysteryFlag: Int = 0

        /** The room the user is live in, 0 when not live. */
        var userFollowTag: Long = 0
    }
}
