package blacklist

import callback.BlackListCallback
import com.hray.library.util.http.HttpErrorException
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.manager.LiveRoomManager

/** The black list of the room the user is in. */
object BlackListApi {

    /** Takes [userId] off the black list of the current room. */
    @JvmStatic
    fun removeBlack(userId: Long, callback: BlackListCallback?) {
        LiveApi.instance.blackListRemove(LiveRoomManager.instance.roomId, userId)
            .subscribe({ callback?.onSuccess(it) }, { e -> callback?.onError((e as? HttpErrorException)?.code ?: -1, e.message) })
    }
}
