package com.live.voice_room.bussness.live.view.dialog.gift

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.http.HttpObserver
import com.live.voice_room.bussness.live.data.bean.PackageInfo
import com.live.voice_room.bussness.live.data.bean.VoiceLianmaiBean
import we.ToastUtils

/** The gift panel's recipients in seat order, the anchor (seat -1) first. */
class MicSeatComparator : Comparator<VoiceLianmaiBean> {
    override fun compare(a: VoiceLianmaiBean, b: VoiceLianmaiBean): Int = a.seatNum.compareTo(b.seatNum)
}

/** After the seats changed: the anchor entry stays first, the linked users follow by seat. */
class LinkerOrderComparator : Comparator<VoiceLianmaiBean> {
    override fun compare(a: VoiceLianmaiBean, b: VoiceLianmaiBean): Int = when {
        a.seatNum == -1 && b.seatNum != -1 -> -1
        b.seatNum == -1 && a.seatNum != -1 -> 1
        else -> a.seatNum.compareTo(b.seatNum)
    }
}

/**
 * The answer to using a noble card of the backpack: the card was taken off [packageInfo] before
 * the call; on success an empty item leaves the grid, on an error the card is given back.
 */
class NobleCardUseObserver(
    private val packageInfo: PackageInfo,
    private val adapter: BaseQuickAdapter<PackageInfo, BaseViewHolder>?,
    private val dialog: GiftNewDialog,
) : HttpObserver<Any>() {
    override fun onSuccess(t: Any?) {
        ToastUtils.show(R.string.str_noble_card_used)
        if (packageInfo.giftQuantity <= 0) {
            adapter?.remove(packageInfo)
            dialog.packageInfoList.remove(packageInfo)
        }
        dialog.needRefreshPackage = true
        adapter?.notifyDataSetChanged()
    }

    override fun onError(e: HttpErrorException) {
        packageInfo.giftQuantity += 1
        adapter?.notifyDataSetChanged()
        ToastUtils.show(e.message)
    }
}
