package com.live.voice_room.bussness.live.manager

import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.http.HttpObserver
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.VideoGuildRoomInfo

/** A guild video room's anchors: their list is read again when the room tells it changed. */
class LiveVideoGuildRoomManager private constructor() {

    /** The room's pending "anchor list changed" notice, null when none. */
    var imUpdateAnchorListNotice: Any? = null

    /** Reads the guild room's anchors again into the room info and clears the pending notice. */
    fun updateAnchorInfo() {
        val roomId = LiveRoomManager.getInstance().roomId
        imUpdateAnchorListNotice = null
        if (roomId <= 0) return
        LiveApi.getInstance().guildRoomInfo(roomId).subscribe(object : HttpObserver<VideoGuildRoomInfo>() {
            override fun onSuccess(info: VideoGuildRoomInfo?) {
                val room = LiveRoomManager.getInstance().roomInfo ?: return
                if (room.roomId == roomId && info != null) room.guildInfo = info
            }

            override fun onError(e: HttpErrorException) {}
        })
    }

    companion object {
        private val manager = LiveVideoGuildRoomManager()

        @JvmStatic
        val instance: LiveVideoGuildRoomManager
            get() = manager
    }
}
