package com.live.voice_room.bussness.live.view.widget.voice

import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.http.HttpObserver
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveSettingManager
import we.ToastUtils

/**
 * The anchor set [password] on the room (empty: took it off): the room is locked or unlocked, and
 * the more menu [menuView] shows the new state.
 */
class AnchorPasswordObserver(
    private val password: String,
    private val menuView: LiveVoiceBottomMoreMenuView,
) : HttpObserver<Any>() {

    override fun onSuccess(data: Any?) {
        LiveSettingManager.getInstance().setRoomPassword(password.isNotEmpty())
        LiveRoomManager.getInstance().roomInfo?.password = password
        ToastUtils.show(if (password.isNotEmpty()) R.string.str_room_encrypted else R.string.str_room_unlocked)
        if (menuView.isShown) menuView.showMenuItemList()
    }

    override fun onError(e: HttpErrorException) {
        ToastUtils.show(e.message)
    }
}
