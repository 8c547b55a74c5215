/*
 * Builds the tab title views for BlackShutupDialog's navigator, one per title. Each title shows
 * its name with a count, read from the dialog's fields at the moment the view is built. So counts
 * change on screen only when the dialog re-notifies this adapter.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.content.Context
import android.util.TypedValue
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.fengyou.books.R
import com.fengyou.books.R.id as ViewIds
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class TabTitleAdapter(
    private val titles: List<String>,
    private val dialog: BlackShutupDialog
) : CommonNavigatorAdapter() {

    override fun getCount(): Int = titles.size

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val view = ColorTransitionPagerTitleView(context)
        // Index 1 takes blackListCount and any other index takes shutUpCount; for example, index 0
        // with shutUpCount 4 shows the first title followed by (4).
        val count = if (index == 1) dialog.blackListCount else dialog.shutUpCount
        view.text = "${titles[index]}($count)"
        view.normalColor = ContextCompat.getColor(context, R.color.color_text_white_trans_40)
        view.selectedColor = ContextCompat.getColor(context, R.color.color_text_white)
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        view.setOnClickListener {
            // Tapping a title moves the pager to that page; requireView throws if the dialog's
            // view has already been destroyed.
            dialog.requireView().findViewById<ViewPager2>(ViewIds.viewPager).currentItem = index
        }
        return view
    }

    /**
     * No indicator is supplied, so only the title colours mark the selected tab.
     */
    override fun getIndicator(context: Context): IPagerIndicator? = null
}
