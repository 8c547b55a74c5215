package com.live.voice_room.bussness.live.data.imresult

/** The public screen's "follow the anchor" row, with the anchor's name and avatar. */
class AttentionAnchorButton {
    var anchorId: Long? = null
    var anchorNickname: String = ""
    var anchorHeaderSrc: String? = null
}
