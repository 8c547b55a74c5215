package com.live.voice_room.bussness.live.features.box.data.bean

/**
 * A prop of the shop: [diamond] diamonds each after a [discount] (in tenths, 10 none) of
 * [orgDiamond]; [surplusNum] still on sale to the user; [goodsFlag] names it when bought.
 */
class PropVo {
    var goodsFlag: String? = null
    var goodsName: String? = null
    var iconFile: String? = null
    var animationFile: String? = null
    var diamond: Int = 0
    var orgDiamond: Int = 0
    var discount: Int = 10
    var surplusNum: Int = 0
}
