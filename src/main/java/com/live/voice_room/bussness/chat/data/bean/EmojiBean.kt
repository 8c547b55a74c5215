package com.live.voice_room.bussness.chat.data.bean

/** A seat emoji sent in a live room: who sent it, the emoji and the seat it plays on. */
class EmojiBean {
    var userId: Long = 0
    var sendUserId: Long = 0
    var nickname: String = ""
    var headimgUrl: String = ""
    var sex: Int = 0
    var userType: Int = 0
    var wealthLevel: Int = 0
    var charmLevel: Int = 0
    var platformLevel: Int = 0
    var userMedal: com.live.voice_room.bussness.user.userInfo.data.bean.Medal? = null

    /** 1 the sender guards the anchor (a guard's own emojis). */
    var ownIcon: Int = 0

    /** 0 a plain emoji, 1 the water gun over all seats, 2 a dice. */
    var notify: Int = 0
    var seat: Seat = Seat()
    var emoji: com.live.voice_room.bussness.live.data.bean.Expression = com.live.voice_room.bussness.live.data.bean.Expression()

    /** The seats of the emoji: it plays on [endIndex] (0 the anchor, 1-8 the mic seats). */
    class Seat {
        var startIndex: Int = 0
        var endIndex: Int = 0

        /** The dice's face (1-6) or the lucky number the sender drew. */
        var resultPoit: Int = 0
    }

}
