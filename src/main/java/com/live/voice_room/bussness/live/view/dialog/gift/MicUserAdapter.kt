/*
 * Binds seated room users as rows of avatar and seat label for picking gift recipients. Each row's
 * selected state mirrors the item's isGiftCheck flag, so a changed flag shows only after that row
 * is bound again.
 */
package com.live.voice_room.bussness.live.view.dialog.gift

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.live.voice_room.bussness.live.data.bean.VoiceLianmaiBean
import image.ImageLoader

class MicUserAdapter : BaseQuickAdapter<VoiceLianmaiBean, BaseViewHolder>(R.layout.item_gift_mic_user) {
    override fun convert(holder: BaseViewHolder, item: VoiceLianmaiBean) {
        ImageLoader.loadImage(context, holder.getView<ImageView>(R.id.iv_mic_avatar), item.headimgUrl)
        // A seatNum of -1 is shown with the host label instead of a seat number.
        holder.setText(R.id.tv_mic_num, if (item.seatNum == -1) context.getString(R.string.str_host) else item.seatNum.toString())
        holder.getView<ImageView>(R.id.iv_mic_avatar).isSelected = item.isGiftCheck
        holder.getView<TextView>(R.id.tv_mic_num).isSelected = item.isGiftCheck
    }
}
