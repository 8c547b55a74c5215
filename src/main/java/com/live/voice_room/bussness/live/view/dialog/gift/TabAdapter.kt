/*
 * Builds the tab strip for GiftNewDialog, with one title per string, a fixed-width rounded line
 * indicator, and titles that fade between translucent white and the main color. Clicking a title
 * moves the dialog's viewpager2Gift to the same index, so title order must match page order.
 */
package com.live.voice_room.bussness.live.view.dialog.gift

import android.content.Context
import android.util.TypedValue
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.fengyou.books.R
import ff.ViewClickUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import com.fengyou.books.R.id as ViewIds
import androidx.core.content.ContextCompat
import we.DensityUtils
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class TabAdapter(private val titles: List<String>, private val dialog: GiftNewDialog) : CommonNavigatorAdapter() {
    override fun getCount(): Int {
        return titles.size
    }

    override fun getIndicator(context: Context): IPagerIndicator {
        return LinePagerIndicator(context).apply {
            // MODE_EXACTLY draws the line at lineWidth, 28dp, whatever the width of the title.
            mode = LinePagerIndicator.MODE_EXACTLY
            setRoundRadius(DensityUtils.dp2pxFloat(2).toFloat())
            lineHeight = DensityUtils.dp2pxFloat(3).toFloat()
            lineWidth = DensityUtils.dp2pxFloat(28).toFloat()
            setColors(ContextCompat.getColor(context, R.color.color_main_1))
        }
    }

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        return ColorTransitionPagerTitleView(context).apply {
            setPadding(DensityUtils.dp2px(20f), 0, DensityUtils.dp2px(20f), 0)
            text = titles[index]
            ViewClickUtil.setupTitleView(this)
            normalColor = ContextCompat.getColor(context, R.color.color_white_tra40)
            selectedColor = ContextCompat.getColor(context, R.color.color_main_1)
            setTextSize(TypedValue.COMPLEX_UNIT_SP,14f)
            // Each title view captures its own index, so clicking the third title moves the pager
            // to page 2.
            setOnClickListener {
                selectTab(dialog,index,it)
            }
        }
    }

    companion object {
        /**
         * Looks up the pager through the dialog on every click, so the dialog's layout must
         * contain viewpager2Gift by then. Setting currentItem through the property scrolls
         * smoothly to the page.
         */
        private fun selectTab(dialog:GiftNewDialog,index:Int,view: View){
            val viewPager = dialog.findViewById<ViewPager2>(ViewIds.viewpager2Gift)
            viewPager.currentItem = index
        }
    }
}
