package com.live.voice_room.bussness.live.data.bean

/** The guild the user belongs to: [guildId] 0 for none. */
class MyGuild {
    var guildId: Int = 0
}
