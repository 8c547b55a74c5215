package com.live.voice_room.bussness.user.userInfo.data.bean

/** A user's gift wall: the gifts they got (lit) and the ones they have not got yet. */
class GiftWall {
    var haverGiftResultMap: HaverGifts? = null
    var noHaverGiftResultMap: NoHaverGifts? = null

    class HaverGifts {
        var total: Int = 0
        var haverGiftResult: MutableList<HaverGiftResult> = ArrayList()
    }

    class NoHaverGifts {
        var total: Int = 0
        var noHaverGiftResult: MutableList<NoHaverGiftResult> = ArrayList()
    }
}

/** A gift the user got, with its top sender ("0" or empty when none). */
class HaverGiftResult {
    var giftId: String = ""
    var giftName: String = ""
    var giftImgUrl: String = ""
    var lableName: String? = null
    var giveUserId: String? = null
    var headimgUrl: String? = null

    /** 2 when the sender hides their identity. */
    var mysteryFlag: Int = 0
}

/** A gift the user has not got yet. */
class NoHaverGiftResult {
    var giftId: String = ""
    var giftName: String = ""
    var giftImgUrl: String = ""
    var lableName: String? = null
}
