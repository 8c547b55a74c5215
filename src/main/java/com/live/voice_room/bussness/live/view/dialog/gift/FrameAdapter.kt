package com.live.voice_room.bussness.live.view.dialog.gift

import android.view.View
import android.widget.FrameLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R

class FrameAdapter : BaseQuickAdapter<View, BaseViewHolder>(R.layout.item_framelayout) {
    override fun convert(holder: BaseViewHolder, item: View) {
        // A View can have only one parent, so each item must not already be attached elsewhere
        // when it is bound here.
        holder.getView<FrameLayout>(R.id.item_framelayout).addView(item)
    }
}
