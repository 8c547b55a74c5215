/*
 * Builds the title tabs for SquareNewFragment's CommonNavigator: one ScaleTransitionPagerTitleView
 * per title string, with 20sp text, minScale 0.83, a faint black colour when unselected and solid
 * black when selected. A tap on a title moves the fragment's viewpager to that index. No indicator
 * is drawn under the titles.
 */
package com.live.voice_room.main.view.fragment

import android.content.Context
import android.util.TypedValue
import androidx.core.content.ContextCompat
import com.fengyou.books.R
import com.hray.library.widget.magic_indicator.ScaleTransitionPagerTitleView
import kotlinx.android.synthetic.main.square_fragment_new.*
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class SquareTitleAdapter(
    private val titles: List<String>,
    private val fragment: SquareNewFragment
) : CommonNavigatorAdapter() {

    /**
     * The tab count follows the title list, so the list must have one entry per pager page.
     */
    override fun getCount() = titles.size

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val scaleTitleView = ScaleTransitionPagerTitleView(context)
        scaleTitleView.minScale = 0.83f
        scaleTitleView.text = titles[index]
        scaleTitleView.normalColor = ContextCompat.getColor(context, R.color.color_text_black_trans_20)
        scaleTitleView.selectedColor = ContextCompat.getColor(context, R.color.color_text_black)
        scaleTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        // The lambda captures index, so each title selects its own page.
        scaleTitleView.setOnClickListener { v -> fragment.viewpager.currentItem = index }
        return scaleTitleView
    }

    /**
     * Returning null leaves the bar without an indicator line.
     */
    override fun getIndicator(context: Context): IPagerIndicator? = null
}
