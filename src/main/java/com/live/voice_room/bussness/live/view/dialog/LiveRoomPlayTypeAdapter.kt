/*
 * Binds each LiveToolsItemVo to an item_room_play_type cell: entryName goes into menuTv, and
 * entryIcon is loaded into menuImg through ImageLoader.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.live.voice_room.bussness.live.data.bean.LiveToolsItemVo
import image.ImageLoader

class LiveRoomPlayTypeAdapter :
    BaseQuickAdapter<LiveToolsItemVo, BaseViewHolder>(R.layout.item_room_play_type) {
    override fun convert(holder: BaseViewHolder, item: LiveToolsItemVo) {
        holder.setText(R.id.menuTv, item.entryName)

        val view = holder.getView<ImageView>(R.id.menuImg)
        ImageLoader.loadImage(context, view, item.entryIcon)
    }
}
