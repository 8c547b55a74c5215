package com.live.voice_room.bussness.live.data.bean

/** The guild data of a guild room, loaded when such a room is entered. */
class VideoGuildRoomInfo {
    var guildId: Long = 0
    var guildName: String = ""
    var paimaiAnchorCount: Int = 0

    /** The anchor of the guild room's current slot, null when the owner hosts. */
    var paimaiAnchorUserInfo: LiveAnchorInfo? = null
}
