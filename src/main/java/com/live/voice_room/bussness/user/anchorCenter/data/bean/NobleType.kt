package com.live.voice_room.bussness.user.anchorCenter.data.bean

import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo

/**
 * A noble level (1–5) as the backend describes it: its prices in money and the diamonds given
 * back, and which privileges it has (each `…Status` is 1 when it does).
 */
class NobleType {
    var type: Int = 0
    var name: String? = null
    var moneyPrice: Double = 0.0
    var renewPrice: Double = 0.0
    var rebateDiamond: Int = 0
    var renewRebateDiamond: Int = 0
    var medalStatus: Int = 0
    var approachStatus: Int = 0
    var vipStatus: Int = 0
    var empiricStatus: Int = 0

    /** The extra experience share, e.g. 0.25 for 25%. */
    var empiricRadio: Double = 0.0
    var bubbleStatus: Int = 0
    var headimgStatus: Int = 0
    var promotionNoticeStatus: Int = 0

    /** Which upgrade notice opening (promotionNoticeType) or renewing (…RenewType) sends: 0–4. */
    var promotionNoticeType: Int = 0
    var promotionNoticeRenewType: Int = 0
    var rebateStatus: Int = 0
    var backdropStatus: Int = 0
    var cardStatus: Int = 0
    var defenseMuteStatus: Int = 0
    var defenseKickStatus: Int = 0
    var chatSpecialStatus: Int = 0

    /** How many broadcast messages a day the level may send. */
    var quantity: Int = 0
    var mysteryManStatus: Int = 0
    var carStatus: Int = 0
    var customizeLiangStatus: Int = 0

    /** The level's entrance car animation (alpha mp4), if any. */
    var carAnimation: String? = null

    /** The dynamic profile backgrounds of the levels, for their preview. */
    var backdropAnimations: MutableList<UserInfo.BackdropAnimationVo>? = null
}
