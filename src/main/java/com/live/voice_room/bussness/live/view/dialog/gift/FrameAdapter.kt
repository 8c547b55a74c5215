package com.live.voice_room.bussness.live.view.dialog.gift

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R

class FrameAdapter : BaseQuickAdapter<View, BaseViewHolder>(R.layout.item_framelayout) {
    override fun convert(holder: BaseViewHolder, item: View) {
        // A View can have only one parent, so each item is detached from any previous parent
        // before it is bound here.
        val frame = holder.getView<FrameLayout>(R.id.item_framelayout)
        frame.removeAllViews()
        (item.parent as? ViewGroup)?.removeView(item)
        frame.addView(item)
    }
}
