package com.live.voice_room.main.data.bean

/** A guild: its info, chairman and the user's join status (0 none, 1 applied, 2 member). */
class GuildDetail {
    var guildId: Int = 0
    var guildName: String = ""
    var guildLogo: String? = null
    var guildCover: String? = null
    var guildRemark: String? = null
    var createTime: Long = 0
    var joinGuildStatus: Int = 0
    var chairmanPersonInfo: ChairmanPersonInfo? = null
}

/** The chairman of a guild. */
class ChairmanPersonInfo {
    var userId: Long = 0
    var nickname: String? = null
    var headimgUrl: String? = null
}
