package com.live.voice_room.bussness.user.userInfo.data.bean

/** A page of the follow or fan list. */
class AttentionListResult {
    var result: MutableList<AttentionBean> = ArrayList()

    /** One user of the list. */
    class AttentionBean {
        /** The other user's id (the fan in the fan list). */
        var userId: Long = 0

        /** The followed user's id (the follow list). */
        var followUserId: Long = 0

        /** The room the user is broadcasting in, 0 when not live. */
        var userFollowTag: Long = 0
        var headimgUrl: String = ""
        var nickname: String? = null
        var personalSign: String? = null
        var sex: Int = 0
        var age: Int = 0
    }
}
