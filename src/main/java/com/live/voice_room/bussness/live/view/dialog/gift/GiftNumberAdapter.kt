/*
 * Binds gift quantity options to rows, showing the number in a custom font with an optional label
 * and a divider between rows.
 */
package com.live.voice_room.bussness.live.view.dialog.gift

import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.live.voice_room.bussness.live.data.bean.GiftNumberVo
import ff.ViewClickUtil

class GiftNumberAdapter(val numbers: List<GiftNumberVo>) : BaseQuickAdapter<GiftNumberVo, BaseViewHolder>(R.layout.item_gift_number) {
    override fun convert(holder: BaseViewHolder, item: GiftNumberVo) {
        val tvNum = holder.getView<AppCompatTextView>(R.id.tv_num)
        val tvText = holder.getView<AppCompatTextView>(R.id.tv_text)
        ViewClickUtil.applyFont(tvNum, tvNum.context.assets)
        // The label is hidden when it only repeats the number, e.g. num 10 with str "10" shows
        // only "10".
        holder.setGone(R.id.tv_text, item.num.toString() == item.str)
        tvNum.text = item.num.toString()
        tvText.text = item.str
        // The divider is hidden on the row at the last index of numbers, e.g. position 4 when
        // numbers has 5 entries.
        holder.setGone(R.id.view_divide, numbers.size - 1 == holder.adapterPosition)
    }
}
