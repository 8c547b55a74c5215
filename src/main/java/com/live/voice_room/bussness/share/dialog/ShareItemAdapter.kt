/*
 * Binds each share platform entry to a single TextView row, with the icon drawn above the label.
 * The first and last items get a 10 dp outer margin so the horizontal list has space at both ends.
 */
package com.live.voice_room.bussness.share.dialog

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import we.DensityUtils

class ShareItemAdapter :
    BaseQuickAdapter<ShareMobDialog.SharePlatformItem, BaseViewHolder>(R.layout.item_share_view) {

    override fun convert(holder: BaseViewHolder, item: ShareMobDialog.SharePlatformItem) {
        // The params are cast to RecyclerView.LayoutParams below, so this TextView must be the
        // root view of the item layout.
        val textView = holder.getView<TextView>(R.id.itemShareTextView)
        // 设置文本
        textView.text = item.itemText
        // 设置图标到文字上方
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
            0,
            item.itemImg,
            0,
            0
        )

        // 首尾项添加边距
        val layoutParams = textView.layoutParams as RecyclerView.LayoutParams


        // Position 0 gets marginStart and the last index gets marginEnd. A one-item list matches 0
        // first, so it gets only the start margin. Middle items return early without writing the
        // params back.
        when (getItemPosition(item)) {
            0 -> {
                layoutParams.marginStart = DensityUtils.dp2px(10f)
            }

            data.size - 1 -> {
                layoutParams.marginEnd = DensityUtils.dp2px(10f)
            }

            else -> return
        }
        textView.layoutParams = layoutParams

    }
}
