package com.live.voice_room.bussness.user.anchorCenter.data.bean

import java.io.Serializable

/** A VIP offer: its config id, price and how long it lasts, in seconds. */
class VipVo : Serializable {
    var id: Long = 0
    var moneyTotal: Double = 0.0
    var durationNum: Int = 0
}
