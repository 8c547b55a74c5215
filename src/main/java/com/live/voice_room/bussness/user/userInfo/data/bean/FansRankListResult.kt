package com.live.voice_room.bussness.user.userInfo.data.bean

/** A page of a user's fans contribution rank. */
class FansRankListResult {
    var result: MutableList<FansBean> = ArrayList()
    var totalPage: Int = 0

    /** Whose fans these are; set by the page that keeps the result. */
    var userId: Long = 0

    /** One fan and the diamonds they gave. */
    class FansBean {
        var userId: Long = 0
        var numId: Long = 0
        var userName: String = ""
        var headImg: String? = null
        var diamondNum: Long = 0
        var wealthLevel: Int = 0

        /** 2 when the fan hides their identity. */
        var mysteryFlag: Int = 0
    }
}
