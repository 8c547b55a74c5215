/*
 * Supplies the tab strip with one color-transition title per string, plus an image-based line
 * indicator. The tab count equals the list size, so the strings must line up with the activity's
 * pages. Clicking a title sets the activity's ViewPager2 to that title's index, and the pager is
 * fetched through the activity's view cache.
 */
package com.live.voice_room.bussness.user.personalized.activity

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.fengyou.books.R
import com.hray.library.widget.magic_indicator.ImagePagerIndicator
import com.hray.library.widget.magic_indicator.LinePagerIndicatorEx
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import com.fengyou.books.R.id as ViewIds
import we.DensityUtils

class PersonalizedDressTabAdapter(
    private val list: List<String>, private val activity: PersonalizedDressActivity
) : CommonNavigatorAdapter() {

    // 页数
    override fun getCount(): Int {
        return list.size
    }

    override fun getIndicator(context: Context): IPagerIndicator {
        // The image indicator is typed as LinePagerIndicatorEx so the line setters below apply;
        // its size is 24dp wide and 15dp high, converted to pixels.
        val indicator: LinePagerIndicatorEx = ImagePagerIndicator(context, R.mipmap.tab_line_white)
        indicator.setColors(Color.parseColor("#41464B"))
        indicator.setLineWidth(DensityUtils.dp2px(24f))
        indicator.setLineHeight(DensityUtils.dp2px(15f))
        indicator.setMode(2)
        return indicator
    }

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val titleView = ColorTransitionPagerTitleView(context)
        titleView.text = list[index]
        // Unselected titles use normalColor and the selected title uses selectedColor, with the
        // colors blended while the page scrolls.
        titleView.normalColor = ContextCompat.getColor(context, R.color.color_text_white_trans_40)
        titleView.selectedColor = ContextCompat.getColor(context, R.color.color_text_white)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        // Each listener captures its own index, so tapping the third title sets currentItem to 2.
        titleView.setOnClickListener {
            (activity.findCachedViewById(ViewIds.viewPager) as ViewPager2).currentItem = index
        }
        return titleView
    }
}
