package com.live.voice_room.bussness.live.view.dialog

import com.fengyou.books.R
import kh.ApiCallback
import we.ResourceHelper
import we.ToastUtils

/** The violating user was taken off the mic by the anchor. */
class DownLinkerCallback : ApiCallback<Any?> {
    override fun onSuccess(data: Any?) {
        ToastUtils.show(ResourceHelper.getString(R.string.operation_success))
    }

    override fun onError(code: Int, msg: String?) {
        ToastUtils.show(msg)
    }
}

/** The anchor opened or closed a seat user's mic. */
class MicStateCallback : ApiCallback<Any?> {
    override fun onSuccess(data: Any?) {
        ToastUtils.show(ResourceHelper.getString(R.string.operation_success))
    }

    override fun onError(code: Int, msg: String?) {
        ToastUtils.show(msg)
    }
}
