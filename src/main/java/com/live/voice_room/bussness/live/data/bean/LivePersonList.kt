package com.live.voice_room.bussness.live.data.bean

import com.live.voice_room.bussness.user.userInfo.data.bean.HeadimgInfo
import com.live.voice_room.bussness.user.userInfo.data.bean.Medal

/** A page of the people in a room. */
class LivePersonList {
    var totalCount: Int = 0
    var totalPage: Int = 0
    var result: MutableList<LivePerson>? = null

    /** One person in the room. */
    class LivePerson : java.io.Serializable {
        var userId: Long = 0
        var numId: Long = 0
        var nickname: String? = null
        var headimgUrl: String? = null
        var headimgInfo: HeadimgInfo? = null

        /** 1 the room's anchor. */
        var anchor: Int = 0

        /** 1 a manager of the room. */
        var role: Int = 0
        var wealthLevel: Int = 0
        var userMedal: Medal? = null
    }
}
