package com.live.voice_room.bussness.user.userInfo.data.bean

/** A noble avatar frame: [imgUrl] the frame (an image or an .mp4 animation), until [expiredTime] (ms). */
class HeadimgInfo {
    var icon: String? = null
    var imgUrl: String = ""
    var expiredTime: Long = 0
}
