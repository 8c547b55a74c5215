package com.live.voice_room.main.data.bean

/** The daily sign-in task and its reward. */
class SignVo {
    var taskId: String? = null

    /** 1 the reward of today can be taken. */
    var hasGet: Int = 0

    /** The diamonds the sign-in gave. */
    var diamondFun: Int = 0

    /** The page that shows more rewards, and how it opens (2 web page). */
    var linkUrl: String? = null
    var transferType: Int = 0
}
