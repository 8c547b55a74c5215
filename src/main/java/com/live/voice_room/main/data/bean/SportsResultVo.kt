package com.live.voice_room.main.data.bean

/**
 * A reward of a sports (cusType 0) or dart (cusType 1) game to claim: [returnIntegral] diamonds of
 * the day [returnDate]; [allMess] is the notice's text, [msgTime] when it came (ms).
 */
class SportsResultVo {
    var cusType: Int = 0
    var msgTime: Long = 0
    var returnIntegral: Long = 0
    var returnDate: String? = null
    var allMess: String = ""
}
