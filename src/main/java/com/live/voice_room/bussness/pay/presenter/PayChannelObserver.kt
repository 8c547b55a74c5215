/*
 * Turns a channel request's answer for one country into a view callback, storing the loaded
 * channels on that country first.
 */
package com.live.voice_room.bussness.pay.presenter

import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.http.HttpObserver
import com.live.voice_room.bussness.pay.data.bean.CountryBean
import com.live.voice_room.bussness.pay.data.bean.RechargeChannelBean

/** Keeps the channels loaded for [country] and shows them on the pay screen. */
class PayChannelObserver(private val country: CountryBean, private val presenter: PayChannelPresenter) :
    HttpObserver<List<RechargeChannelBean>>() {

    override fun onSuccess(channels: List<RechargeChannelBean>) {
        // toMutableList gives the country its own new, editable list rather than the received one.
        country.payChannelList = channels.toMutableList()
        // The safe call skips the callback when the presenter has no view.
        presenter.view?.onPayChannelResult(true, listOf(country))
    }

    override fun onError(e: HttpErrorException) {
        presenter.view?.onPayChannelResult(false, null)
    }
}
