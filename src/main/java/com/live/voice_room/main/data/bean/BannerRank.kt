package com.live.voice_room.main.data.bean

/** The leaders of each rank shown on the home rank strip, first three of each. */
class BannerRank {
    var charmRank: List<RankData>? = null
    var prideRank: List<RankData>? = null
    var popularityRank: List<RankData>? = null
    var shenhaoRank: List<RankData>? = null
    var tigerRank: List<RankData>? = null

    /** A leader: the avatar, or the mystery avatar when mysteryFlag is 2. */
    class RankData {
        var userId: Long = 0
        var headimgUrl: String? = null
        var mysteryFlag: Int = 0
    }
}
