package com.live.voice_room.bussness.user.userInfo.data.bean

/** One slot of the profile photo grid: [imgUrl] is null while empty, a local path before upload. */
class Photo(val id: Int) {
    var imgUrl: String? = null
}
