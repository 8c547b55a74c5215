/*
 * Handles the result of a camera and audio permission request made after the server returned room
 * info. It leaves any current room, stores the new room's id, info and password in LiveRoomManager
 * and on the builder, then opens LiveNewActivity.
 */
package com.live.voice_room.bussness.live

import android.content.Context

import com.fengyou.books.R
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveSwitchManager
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity

import nk.UserSession
import callback.PermissionCallback
import we.ToastUtils

class EnterRoomCallback(
        private val context: Context,
        private val info: LiveRoomInfo,
        private val builder: LiveStartConfigBuilder) : PermissionCallback {

    override fun onSuccess(obj: Any?) {
    }

    override fun onResult(allowed: Boolean) {
        // Stops with a toast only when the permission is denied and the user is logged in; a
        // denied request from a visitor still goes on to enter the room.
        if (!allowed && UserSession.isLogin()) {
            ToastUtils.show(context.getString(R.string.enter_the_room_failure))
            return
        }
        LiveSwitchManager.getInstance().destroySwitchApi()
        //已经进入一个房间
        LiveStartHelperNew.leaveRoom(info.roomId)
        //更新
        LiveRoomManager.getInstance().roomId = info.roomId
        LiveRoomManager.getInstance().roomInfo = info
        LiveRoomManager.getInstance().password = builder.password
        builder.roomInfo = info
        LiveNewActivity.start(context, builder)
    }

    override fun onError(code: Int, msg: String?) {
    }
}
