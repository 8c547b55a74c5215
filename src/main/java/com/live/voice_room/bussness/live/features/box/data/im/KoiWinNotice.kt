package com.live.voice_room.bussness.live.features.box.data.im

import com.live.voice_room.bussness.live.data.imresult.NoticeUser

/** Room notice: [userInfo] won [giftInfo] on the koi wheel. */
class KoiWinNotice {
    var userInfo: NoticeUser? = null
    var giftInfo: GiftInfo? = null

    class GiftInfo {
        var giftName: String = ""
        var giftNum: Int = 0
    }
}
