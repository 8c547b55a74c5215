package com.live.voice_room.bussness.live.features.rank

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.fengyou.books.R
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * The titles of the room rank pages in [fragment] (the rank dialog or one of its pages): a tap on
 * a title shows that page of the fragment's `viewPagerRank`. The title at [selectedIndex] is bold.
 */
class RankTitleAdapter(private val titles: List<String>, private val fragment: Fragment) : CommonNavigatorAdapter() {

    /** The page shown now; [RankPageChangeListener] keeps it up to date. */
    var selectedIndex = 0

    override fun getCount(): Int = titles.size

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val view = ColorTransitionPagerTitleView(context)
        view.text = titles[index]
        view.normalColor = ContextCompat.getColor(context, R.color.color_text_white_trans_40)
        view.selectedColor = ContextCompat.getColor(context, R.color.color_text_white)
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (index == selectedIndex) 16f else 14f)
        view.typeface = if (index == selectedIndex) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        view.setOnClickListener {
            fragment.view?.findViewById<ViewPager2>(R.id.viewPagerRank)?.currentItem = index
        }
        return view
    }

    /** No line is drawn under the titles. */
    override fun getIndicator(context: Context): IPagerIndicator? = null
}
