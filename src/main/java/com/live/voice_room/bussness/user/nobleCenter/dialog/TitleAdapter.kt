/*
 * Builds the level tabs of NobleFeaturePreviewDialog in the same way as the noble center's tabs:
 * one colour-transition title per entry of titles and a fixed-width line indicator. A tap moves
 * the dialog's ViewPager2 to the same index. The file also gives ViewHolder an
 * absoluteAdapterPosition property that reads adapterPosition. In Kotlin a member always wins over
 * an extension, so if ViewHolder declares its own absoluteAdapterPosition, this one is shadowed.
 */
package com.live.voice_room.bussness.user.nobleCenter.dialog

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.fengyou.books.R
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import we.DensityUtils

/** The level tabs of the feature preview: a tap on a title shows that level's image. */
class TitleAdapter(private val titles: List<String>, private val dialog: NobleFeaturePreviewDialog) :
    CommonNavigatorAdapter() {

    /**
     * The count bounds the index passed to getTitleView, so titles[index] cannot go out of range.
     */
    override fun getCount(): Int = titles.size

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val titleView = ColorTransitionPagerTitleView(context)
        titleView.text = titles[index]
        titleView.normalColor = Color.parseColor("#99FFE199")
        titleView.selectedColor = Color.parseColor("#FFFFE199")
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        titleView.setOnClickListener {
            // findChildView returns a nullable view, so if the pager is not found the tap does
            // nothing.
            dialog.findChildView<ViewPager2>(R.id.viewPager)?.currentItem = index
        }
        return titleView
    }

    override fun getIndicator(context: Context): IPagerIndicator {
        val indicator = LinePagerIndicator(context)
        indicator.mode = LinePagerIndicator.MODE_EXACTLY
        indicator.lineHeight = DensityUtils.dp2px(2f).toFloat()
        // The line is 40dp wide, converted to pixels by DensityUtils, and MODE_EXACTLY keeps it at
        // that width whatever the title's length.
        indicator.lineWidth = DensityUtils.dp2px(40f).toFloat()
        indicator.setColors(Color.parseColor("#FFFFE199"))
        return indicator
    }
}

/** The holder's position in the adapter (RecyclerView 1.1 names it adapterPosition). */
internal val RecyclerView.ViewHolder.absoluteAdapterPosition: Int
    get() = adapterPosition
