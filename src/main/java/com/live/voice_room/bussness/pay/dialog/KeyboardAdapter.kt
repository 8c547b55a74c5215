/*
 * Shows each string in its list as the tv_number text of one item_keyboard_num cell, so list order
 * sets key order.
 */
package com.live.voice_room.bussness.pay.dialog

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R

class KeyboardAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_keyboard_num) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_number, item)
    }
}
