package com.live.voice_room.bussness.user.userInfo.data.bean

/**
 * The senders of one gift to a user, most given first, and where the viewing user stands among
 * them.
 */
class GiftWallRank {
    /** The gift's price in diamonds. */
    var diamondNum: String? = null

    /** Head image of the top sender (the gift's "naming" holder); empty when nobody sent it. */
    var rankHeadImgUrl: String? = null

    /** 2 when the top sender hides their identity. */
    var rankMysteryFlag: Int = 0

    /** How many of this gift the viewer gave. */
    var giveGiftNum: Int = 0

    /** How many more the viewer must give to become (or stay ahead as) the top sender. */
    var disparityNum: Int = 0

    /** The viewer's place, from 1; 0 when they gave none. */
    var personalRank: Int = 0
    var rankData: RankData? = null

    class RankData {
        var totalPage: Int = 0
        var result: MutableList<RankDataResult> = ArrayList()
    }
}

/** One sender of a gift and how many they gave. */
class RankDataResult {
    var userId: Long = 0
    var userName: String? = null
    var headImg: String? = null
    var giftNum: String = "0"

    /** 2 when the sender hides their identity. */
    var mysteryFlag: Int = 0
}

/** Whether the viewer can send a gift to a user now: the room the user is in, or null. */
class UserGiveGiftStatus {
    var roomId: String? = null
}
