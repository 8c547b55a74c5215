package com.live.voice_room.bussness.live.features.joke.data.bean

/** A gift that pays for pranks ([isJokeGift]) or saves a mic user from one ([isSaveGift]). */
class JokeGiftBean {
    var giftId: Int = 0
    var giftName: String? = null
    var iconUrl: String? = null
    var diamondNum: Int = 0
    var isJokeGift: Boolean = false
    var isSaveGift: Boolean = false

    /** How many are sent at once (the save panel's number picker). */
    var giftNumber: Int = 1

    /** Chosen in the list (local state). */
    var isSelect: Boolean = false
}
