/*
 * Gives a CommonNavigator one title view per string, plus a line indicator drawn under the
 * selected title. Each title fades from grey to the indicator's dark colour as the selection
 * moves. A click finds the pager by id in the activity, so the activity's layout must hold a
 * ViewPager2 with that id.
 */
package com.live.voice_room.bussness.user.userInfo.activity

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import androidx.viewpager2.widget.ViewPager2
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import com.fengyou.books.R.id as ViewIds
import we.DensityUtils

/** The period tabs of the fans rank: one title per entry of [list]; a click shows its page. */
class TabIndicatorAdapter(
    private val list: List<String>, private val activity: Activity
) : CommonNavigatorAdapter() {

    override fun getCount(): Int = list.size

    override fun getIndicator(context: Context): IPagerIndicator {
        val indicator = LinePagerIndicator(context)
        indicator.setColors(Color.parseColor("#41464B"))
        indicator.lineWidth = DensityUtils.dp2px(16f).toFloat()
        indicator.lineHeight = DensityUtils.dp2px(3f).toFloat()
        // MODE_EXACTLY draws the line at lineWidth, 16 dp, centred under the title, instead of as
        // wide as the title.
        indicator.mode = LinePagerIndicator.MODE_EXACTLY
        return indicator
    }

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val titleView = ColorTransitionPagerTitleView(context)
        titleView.text = list[index]
        titleView.normalColor = Color.parseColor("#B3B3B3")
        titleView.selectedColor = Color.parseColor("#41464B")
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        // The click captures its own index, so tapping the third title sets the pager's
        // currentItem to 2.
        titleView.setOnClickListener {
            activity.findViewById<ViewPager2>(ViewIds.fragmentPager).currentItem = index
        }
        return titleView
    }
}
