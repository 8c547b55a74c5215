package com.live.voice_room.bussness.live.presenter

import android.content.Context
import android.view.View
import com.fengyou.books.R
import com.live.voice_room.bussness.live.data.bean.LiveMicroSortList
import kh.ApiCallback
import mvpview.ShangMaiListView
import we.ResourceHelper
import we.ToastUtils

/** [item] was taken from the queue onto a seat: the queue is loaded again. */
class SortItemCallback(
    val item: LiveMicroSortList.LiveMicroSort,
    val presenter: LiveVoiceShangMaiListtPresenter,
) : ApiCallback<Any?> {
    override fun onSuccess(data: Any?) {
        ToastUtils.show(ResourceHelper.getString(R.string.operation_success))
        presenter.requestData(true)
    }

    override fun onError(code: Int, msg: String?) {
        ToastUtils.show(msg)
    }
}

/** The context of the queue list (a view). */
internal val ShangMaiListView.context: Context
    get() = (this as View).context
