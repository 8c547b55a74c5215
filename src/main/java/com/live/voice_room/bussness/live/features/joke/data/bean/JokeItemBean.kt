package com.live.voice_room.bussness.live.features.joke.data.bean

import java.io.Serializable

/**
 * One prank of an anchor's list: [themeContent] is what the sender asks the anchor to do, paid
 * with [giftQuantity] of gift [giftId] ([diamondNum] diamonds each). [status] 1 shown, 2 blocked.
 */
class JokeItemBean : Serializable {
    var id: Long = 0

    /** The user the prank is on. */
    var userId: Long = 0
    var themeContent: String? = null
    var giftId: Int = 0
    var giftName: String? = null
    var iconUrl: String? = null
    var giftQuantity: Int = 1
    var diamondNum: Int = 0
    var status: Int = 1
}
