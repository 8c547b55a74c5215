package contract

import com.hray.library.ui.base.mvp.HMvpView
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity

/** The live screen as its presenter drives it. */
interface LiveControlView : HMvpView {
    fun getContext(): LiveNewActivity

    /** Shows the audience's room pages, starting with [roomInfo]. */
    fun enterRoom(roomInfo: LiveRoomInfo)

    /** Shows the anchor's room. */
    fun enterAnchorRoom(roomInfo: LiveRoomInfo)

    /** The room can't be shown (the user is blocked): a page that leads back. */
    fun showBlackEmptyPage(info: LiveRoomInfo?)

    /** The anchor prepares a new live. */
    fun onPrepareRequested()

    /** Starts listening to the web pages' bridge calls. */
    fun onJsBridgeRequested()
}
