/*
 * Builds the noble center's tab strip for a MagicIndicator CommonNavigator: one coloured title
 * view per entry of titles, plus a single line indicator. Tapping a title sets the activity's
 * ViewPager2 to that title's index, so titles must be listed in the same order as the pages. The
 * adapter keeps no state besides the list and the activity.
 */
package com.live.voice_room.bussness.user.nobleCenter.activity

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import androidx.viewpager2.widget.ViewPager2
import com.fengyou.books.R
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import we.DensityUtils

/** The level tabs of the noble center: a tap on a title shows that level's page. */
class NobleNavigatorAdapter(
    private val titles: List<String>, private val activity: NobleNewActivity
) : CommonNavigatorAdapter() {

    /**
     * The navigator asks for titles at indexes below this count, so titles[index] stays in bounds.
     */
    override fun getCount(): Int = titles.size

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val titleView = ColorTransitionPagerTitleView(context)
        titleView.text = titles[index]
        titleView.normalColor = Color.parseColor("#99FFE199")
        titleView.selectedColor = Color.parseColor("#FFFFE199")
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        // The pager is looked up by id on each tap rather than held in a field, so it is the one
        // in the activity's current layout.
        titleView.setOnClickListener {
            activity.findViewById<ViewPager2>(R.id.viewpager).currentItem = index
        }
        return titleView
    }

    override fun getIndicator(context: Context): IPagerIndicator {
        val indicator = LinePagerIndicator(context)
        // MODE_EXACTLY gives the line the fixed lineWidth below (24dp, converted to pixels)
        // instead of the title's width.
        indicator.mode = LinePagerIndicator.MODE_EXACTLY
        indicator.lineHeight = DensityUtils.dp2px(2f).toFloat()
        indicator.lineWidth = DensityUtils.dp2px(24f).toFloat()
        indicator.setColors(Color.parseColor("#FFFFE199"))
        return indicator
    }
}
