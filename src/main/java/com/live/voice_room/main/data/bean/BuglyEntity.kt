package com.live.voice_room.main.data.bean

/** A hot patch progress event: [getPathStatus] 2 once the patch is applied. */
class BuglyEntity(private val pathStatus: Int) {

    fun getPathStatus(): Int = pathStatus
}
