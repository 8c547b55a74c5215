package com.live.voice_room.bussness.live.data.imresult

/** Room notice: [userInfo] followed the anchor. */
class AttentionAnchorNotice {
    var userInfo: NoticeUser? = null
}
