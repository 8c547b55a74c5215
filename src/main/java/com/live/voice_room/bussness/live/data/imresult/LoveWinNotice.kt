package com.live.voice_room.bussness.live.data.imresult

/** Room notice: [userInfo] won [winNum] of [giftName] in the love draw. */
class LoveWinNotice {
    var userInfo: NoticeUser? = null
    var giftName: String = ""
    var winNum: Int = 0
}
