/*
 * Handles the server reply to a room-type conversion. On success it compares the submitted
 * OpenRoomTypeVo with the room info cached in LiveRoomSwitchGate, shows at most one toast, saves
 * the new settings over the cache and closes the dialog.
 */
package com.live.voice_room.bussness.live.view.dialog.charge_room

import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.live.voice_room.bussness.live.data.OpenRoomTypeVo
import gh.LiveRoomSwitchGate
import we.ToastUtils
import com.hray.library.util.http.HttpObserver

/**
 * onError shows the error message and leaves the dialog open. onSuccess checks the new
 * settings against the cached room info.
 */
class ConvertPaidRoomCallback(val vo: OpenRoomTypeVo, val dialog : LiveVideoOpenRoomTypeDialog) : HttpObserver<Any>() {
    override fun onError(e: HttpErrorException?) {
        ToastUtils.show(e?.message)
    }

    override fun onSuccess(param: Any?) {
        val roomInfo = LiveRoomSwitchGate.instance.getRoomInfo()
        if (roomInfo != null) {
            // The checks are ordered so only one toast shows: a payment-mode change wins over a
            // room-mode change, which wins over a password change. If no room info is cached, no
            // toast appears.
            if(vo.paymentMode != roomInfo.paymentMode) {
                ToastUtils.show(R.string.str_room_mode_modify)
            } else if (vo.roomMode != roomInfo.roomMode) {
                ToastUtils.show(if (vo.roomMode == 2) R.string.str_room_encrypted else R.string.str_room_unlocked)
            } else if (roomInfo.roomMode == 2 && vo.password != roomInfo.password){
                ToastUtils.show(R.string.str_psd_modify_suc)
            }
        }
        // The save must come after the comparison, because it overwrites the baseline that the
        // comparison reads.
        LiveRoomSwitchGate.instance.saveRoomInfo(vo)
        dialog.dismiss()
    }
}
