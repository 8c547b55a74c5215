package com.live.voice_room.bussness.live.data.imresult

/**
 * Notice of the lucky goddess: [bigPrize] 1 a prize, 2 a super prize ([resultName]) of
 * [resultDiamondsNum] diamonds won by [userName], 3 the goddess came to [liveUserName]'s room.
 */
class LuckyGoddessComeVo {
    var bigPrize: Int = 0
    var userName: String = ""
    var resultName: String = ""
    var resultDiamondsNum: Long = 0
    var liveUserName: String = ""
    var liveRoomId: Long = 0
}
