package com.live.voice_room.bussness.live.features.rank

import androidx.viewpager2.widget.ViewPager2
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

/** Marks the page the rank pager shows in [navigator]'s titles (bold) as the pages change. */
class RankPageChangeListener(private val navigator: CommonNavigator) : ViewPager2.OnPageChangeCallback() {

    override fun onPageSelected(position: Int) {
        val adapter = navigator.adapter as? RankTitleAdapter ?: return
        if (adapter.selectedIndex == position) return
        adapter.selectedIndex = position
        adapter.notifyDataSetChanged()
    }
}
