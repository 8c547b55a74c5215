package com.live.voice_room.bussness.live.features.box.data.bean

/** After buying props: the user's diamonds, their activity coins now, stock left, and any gift given with them. */
class PropExchangeVo {
    var diamondBalance: Long = 0
    var totalGiveNum: Int = 0
    var surplusNum: Int = 0
    var goodsGiveResp: GoodsGiveResp? = null

    class GoodsGiveResp {
        var giveGiftName: String? = null
        var giveGiftNum: Int = 0
        var giveGiftFile: String? = null
        var giveGiftAnimationFile: String? = null
    }
}
