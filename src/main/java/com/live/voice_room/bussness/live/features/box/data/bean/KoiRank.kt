package com.live.voice_room.bussness.live.features.box.data.bean

/** One row of the box's records: a user and the diamonds' worth they won. */
class KoiRank {
    var userId: Long = 0
    var nickname: String? = null
    var headimgUrl: String? = null
    var winDiamondTotal: Long = 0
}
