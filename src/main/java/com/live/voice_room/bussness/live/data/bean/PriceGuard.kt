package com.live.voice_room.bussness.live.data.bean

/** One price tier of guarding an anchor: [deadlineDuration] days for [discountDiamondNum] diamonds. */
class PriceGuard {
    var id: Int = 0
    var deadlineDuration: Int = 0

    /** The list price, before the discount. */
    var diamondNum: Int = 0
    var discountDiamondNum: Int = 0
}
