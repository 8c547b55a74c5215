/*
 * Shows prebuilt page views in a list adapter, one page per view, with each view hosted in its
 * item_framelayout container.
 */
package com.live.voice_room.bussness.live.view.widget.tab

import android.view.View
import android.widget.FrameLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R

/**
 * 描述：直播间Tab Adapter
 */
class LiveTabAdapter : BaseQuickAdapter<View, BaseViewHolder>(R.layout.item_framelayout) {

    /**
     * addView throws if the view already has a parent, so each page view can be attached only
     * once.
     */
    public override fun convert(holder: BaseViewHolder, item: View) {
        holder.getView<FrameLayout>(R.id.item_framelayout).addView(item)
    }

}
