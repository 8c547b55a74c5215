package app.live.dialog

import com.hray.library.util.http.HttpErrorException
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import kh.ResultCallback

/** Makes users admins of the room the user is in. */
object AdminManager {

    /** [userId] becomes an admin of the current room (the anchor's call). */
    @JvmStatic
    fun addAdmin(userId: Long, callback: ResultCallback?) {
        LiveApi.instance.controlAdd(LiveRoomManager.instance.roomId, userId)
            .subscribe({ callback?.onSuccess(it) }, { e -> callback?.onError((e as? HttpErrorException)?.code ?: -1, e.message) })
    }
}
