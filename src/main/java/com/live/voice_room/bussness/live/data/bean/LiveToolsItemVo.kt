package com.live.voice_room.bussness.live.data.bean

/** One entry of the room's tools grid: its caption, icon and where it leads. */
class LiveToolsItemVo {
    var entryName: String? = null
    var entryIcon: String? = null

    /** "openPage:Personalize", "hihi:adLove", or a web page shown in a half sheet. */
    var jumpLink: String? = null
}
