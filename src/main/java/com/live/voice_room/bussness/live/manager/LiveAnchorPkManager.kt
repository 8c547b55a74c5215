package com.live.voice_room.bussness.live.manager

/**
 * The anchor PK state of the current room: [currPkState] 0 none, 1 the PK runs, 2 its punishment
 * time. Gifts and pranks send it along so the server can count them for the PK.
 */
class LiveAnchorPkManager private constructor() {

    var currPkState: Int = PK_NONE

    val isPkNone: Boolean
        get() = currPkState == PK_NONE

    val isPkState: Boolean
        get() = currPkState != PK_NONE

    /** A PK runs and is not in its punishment time. */
    val isPkStateNotPunish: Boolean
        get() = currPkState == PK_RUNNING

    companion object {
        const val PK_NONE = 0
        const val PK_RUNNING = 1
        const val PK_PUNISH = 2

        @get:JvmName("instance")
        val instance: LiveAnchorPkManager by lazy { LiveAnchorPkManager() }

        @JvmStatic
        fun getInstance(): LiveAnchorPkManager = instance

        @JvmStatic
        fun get(): LiveAnchorPkManager = instance
    }
}
