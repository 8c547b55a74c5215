package com.live.voice_room.main.data.bean

/** A page of a guild's rooms. */
class RoomList {
    var result: List<Room> = ArrayList()
    var totalPage: Int = 0
    var properties: GuildListProperties = GuildListProperties()

    class Room {
        var id: Long = 0
        var roomName: String? = null
        var coverImg: String? = null

        /** 0 closed, 1 live. */
        var status: Int = 0
    }
}
