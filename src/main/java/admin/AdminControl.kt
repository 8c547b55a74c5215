package admin

import com.hray.library.util.http.HttpErrorException
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import kh.ApiCallback

/** Removes admins of the room the user is in. */
object AdminControl {

    /** [userId] stops being an admin of the current room. */
    @JvmStatic
    fun removeAdmin(userId: Long, callback: ApiCallback<Any?>?) {
        LiveApi.instance.controlRemove(LiveRoomManager.instance.roomId, userId)
            .subscribe({ callback?.onSuccess(it) }, { e -> callback?.onError((e as? HttpErrorException)?.code ?: -1, e.message) })
    }
}
