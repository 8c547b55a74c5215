/*
 * Holds one page of guild rows parsed from the backend.
 */
package com.live.voice_room.bussness.live.data.bean

import com.live.voice_room.main.data.bean.ChairmanPersonInfo

/** A page of guilds. */
class ListGuild {
    var result: List<Result> = ArrayList()
    var totalPage: Int = 0

    class Result {
        var guildId: Int = 0
        var guildName: String? = null
        var guildLogo: String? = null
        var guildRemark: String? = null
        /**
         * Defaults to an empty ChairmanPersonInfo, so a row that lacks it still has a non-null
         * value.
         */
        var chairmanPersonInfo: ChairmanPersonInfo = ChairmanPersonInfo()
    }
}
