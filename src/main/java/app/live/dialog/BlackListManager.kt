package app.live.dialog

import com.hray.library.util.http.HttpErrorException
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import kh.ResultCallback

/** Puts users out of the room the user is in. */
object BlackListManager {

    /** Kicks [userId] out of the current room and keeps them out (the black list). */
    @JvmStatic
    fun addBlack(userId: Long, callback: ResultCallback?) {
        LiveApi.instance.blackListAdd(LiveRoomManager.instance.roomId, userId)
            .subscribe({ callback?.onSuccess(it) }, { e -> callback?.onError((e as? HttpErrorException)?.code ?: -1, e.message) })
    }
}
