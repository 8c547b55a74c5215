/*
 * Binds each gift-quantity option as a number in the app font for the quantity popup in
 * JokeSaveView.
 */
package com.live.voice_room.bussness.live.features.joke.view

import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.live.voice_room.bussness.live.data.bean.GiftNumberVo
import ff.ViewClickUtil

class NumberAdapter(val mList: List<GiftNumberVo>) : BaseQuickAdapter<GiftNumberVo, BaseViewHolder>(R.layout.item_joke_number) {
    override fun convert(holder: BaseViewHolder, item: GiftNumberVo) {
        val tvNum = holder.getView<AppCompatTextView>(R.id.tv_num)
        tvNum.text = item.num.toString()
        ViewClickUtil.applyFont(tvNum, context.assets)
        // The item_space view is hidden on the last row, compared against the constructor list's
        // size; with 8 quantities, that is position 7.
        holder.setGone(R.id.item_space, holder.adapterPosition == mList.size - 1)
    }

}
