package com.live.voice_room.bussness.live.presenter

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveSwitchManager
import com.live.voice_room.bussness.live.presenter.control.ILiveControl
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import util.Logger

/**
 * The live screen's presenter: reads the start request and shows the anchor's preparation, the
 * anchor's room or the audience's room pages.
 */
class LivePresenter : ILiveControl.ILivePresenter() {

    /** What to do once in the room ([LiveStartConfigBuilder.getAction]); [reenter] when the room was re-entered. */
    data class LiveActionEvent(val action: Int, val reenter: Boolean)

    /** The action asked for by the last start, done once the room shows. */
    var pendingAction = 0
        private set

    override fun onCreate(intent: Intent?, savedInstanceState: Bundle?) {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        current = this
        handleIntent(intent, savedInstanceState)
    }

    override fun handleIntent(intent: Intent?, savedInstanceState: Bundle?) {
        val view = view ?: return
        val builder = intent?.extras?.getSerializable("liveStartConfigBuilder") as? LiveStartConfigBuilder
        if (builder == null) {
            // Restored by the system: onRestoreInstanceState enters the stored room again.
            if (savedInstanceState == null) view.getContext().finish()
            return
        }
        pendingAction = builder.action
        view.onJsBridgeRequested()
        val manager = LiveRoomManager.getInstance()
        val info = builder.roomInfo ?: manager.roomInfo
        LiveSwitchManager.getInstance().handoverList.clear()
        if (manager.isAnchor) {
            if (info != null && manager.isLiveRoom && info.isAnchor()) {
                view.enterAnchorRoom(info)
            } else {
                view.onPrepareRequested()
            }
            return
        }
        if (info == null) {
            Logger.log("LivePresenter", "no room to enter")
            view.getContext().finish()
            return
        }
        view.enterRoom(info)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLiveAction(event: LiveActionEvent) {
        pendingAction = event.action
    }

    override fun onDestroy(owner: LifecycleOwner) {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        if (current === this) current = null
        super.onDestroy(owner)
    }

    companion object {
        private var current: LivePresenter? = null

        /** A room screen is open (its presenter created and not destroyed): room effects may show. */
        @JvmStatic
        fun isActive(): Boolean = current != null
    }
}
