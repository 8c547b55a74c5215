/*
 * Handles one room page's switch events for the live activity: a failed entry passes the page's
 * roomId, with a null room, to the switch manager's listener, and a ready room calls
 * checkHandoverList(0) while the handover list holds fewer than two entries.
 */
package com.live.voice_room.bussness.live.view.activity

import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.manager.LiveSwitchManager
import com.live.voice_room.bussness.live.view.fragment.LiveControlFragment
import util.Logger

/** Hears a room page of [activity]: a room that can't be entered is swiped away from. */
class PagerFragmentListener(
    private val activity: LiveNewActivity,
    private val fragment: LiveControlFragment,
) : LiveControlFragment.SwitchListener {

    override fun onSwitchFailed(code: Int, reason: String?) {
        // No switch is started once the activity is finishing.
        if (activity.isFinishing) return
        LiveSwitchManager.getInstance().onLiveSwitchListener?.onSwitch(null, fragment.roomId)
    }

    override fun onRoomReady(roomInfo: LiveRoomInfo) {
        Logger.log("switchLive", "room ${roomInfo.roomId} ready")
        if (LiveSwitchManager.getInstance().handoverList.size < 2) {
            LiveSwitchManager.getInstance().checkHandoverList(0)
        }
    }

    override fun onFragmentDestroyed() {
        Logger.log("switchLive", "page of room ${fragment.roomId} was destroyed")
    }
}
