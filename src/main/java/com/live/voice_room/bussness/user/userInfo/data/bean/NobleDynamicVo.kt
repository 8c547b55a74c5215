package com.live.voice_room.bussness.user.userInfo.data.bean

/** A noble's dynamic profile background. */
class NobleDynamicVo {
    var id: Long = 0
    var imgUrl: String? = null
}
