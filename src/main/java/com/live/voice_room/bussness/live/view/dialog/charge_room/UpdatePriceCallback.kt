/*
 * Handles the reply to a live ticket-price change. On success it toasts, writes the price into the
 * cached room info if there is any, and dismisses the dialog; an error only toasts and leaves it
 * open.
 */
package com.live.voice_room.bussness.live.view.dialog.charge_room

import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import gh.LiveRoomSwitchGate
import we.ToastUtils
import com.hray.library.util.http.HttpObserver

class UpdatePriceCallback(val price: Long, val dialog : LiveVideoOpenRoomTypeDialog) : HttpObserver<Any>() {
    override fun onError(e: HttpErrorException?) {
        ToastUtils.show(e?.message)
    }

    override fun onSuccess(param: Any?) {
        ToastUtils.show(R.string.str_ticket_price_modify)
        LiveRoomSwitchGate.instance.getRoomInfo()?.ticketPrice = price
        dialog.dismiss()
    }
}
