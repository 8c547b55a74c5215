/*
 * A BaseQuickAdapter that binds each TestItemBean to one grid cell by writing its name into
 * itemTv. TestBusinessBaseDialog uses it for its menu grid.
 */
package com.live.voice_room.debug.business

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R

class BaseItemAdapter : BaseQuickAdapter<DebugBusinessMainActivity.TestItemBean, BaseViewHolder>(R.layout.test_activity_business_main_item) {
    override fun convert(holder: BaseViewHolder, item: DebugBusinessMainActivity.TestItemBean) {
        holder.setText(R.id.itemTv, item.name)
    }
}
