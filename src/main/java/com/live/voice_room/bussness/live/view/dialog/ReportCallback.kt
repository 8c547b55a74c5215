/*
 * Handles the reply to a report request: success and error alike dismiss the given user-info
 * dialog and show the same thanks string as a toast, so the user sees one outcome.
 */
package com.live.voice_room.bussness.live.view.dialog

import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException

import we.ToastUtils

import com.hray.library.util.http.HttpObserver

class ReportCallback(val dialog: UserInfoNewDialog, options: HttpObserver.ApiObserverOptions)
    : HttpObserver<Any>(options) {
    override fun onSuccess(data: Any) {
        dialog.dismiss()
        ToastUtils.show(dialog.context.getString(R.string.think_feedback))
    }

    override fun onError(e: HttpErrorException) {
        dialog.dismiss()
        ToastUtils.show(dialog.context.getString(R.string.think_feedback))
    }
}
