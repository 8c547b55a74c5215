package com.live.voice_room.bussness.live.data.imresult

/** Room notice: [nickname] reached a new level, [type] 1 charm or 2 wealth, named [levelName]. */
class LevelUpNotice {
    var userId: Long = 0
    var type: Int = 0
    var nickname: String = ""
    var levelName: String = ""
    var charmLevel: Int = 0
    var wealthLevel: Int = 0
}
