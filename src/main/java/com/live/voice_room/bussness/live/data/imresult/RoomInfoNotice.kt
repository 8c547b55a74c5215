package com.live.voice_room.bussness.live.data.imresult

/** The room's IM notice of changed room data (title, people, popularity, the anchor's charm). */
class RoomInfoNotice {
    var roomId: Long = 0
    var roomName: String = ""
    var totalPerson: Long = 0
    var popularity: Long = 0
    var charmNum: Long = 0
    var charmLevel: Int = 0
}
