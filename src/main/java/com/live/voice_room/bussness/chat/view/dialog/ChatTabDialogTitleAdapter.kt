/*
 * Supplies the MagicIndicator titles for ChatTabDialog, one ColorTransitionPagerTitleView per
 * entry in titles. Each is 18sp and shifts between a faded black and a solid black as the selected
 * page changes. Tapping a title moves the dialog's ViewPager2 to the same index.
 */
package com.live.voice_room.bussness.chat.view.dialog

import android.content.Context
import android.util.TypedValue
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.fengyou.books.R
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class ChatTabDialogTitleAdapter(private val titles: List<String?>,  private val dialog: ChatTabDialog) : CommonNavigatorAdapter() {

    override fun getCount() = titles.size

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {

        val view = ColorTransitionPagerTitleView(context)
        // A null title, which comes from a detached context in ChatTabDialog, shows as empty text.
        view.text = titles.get(index)
        view.normalColor = ContextCompat.getColor(context,R.color.color_text_black_trans_20)
        view.selectedColor = ContextCompat.getColor(context,R.color.color_text_black)
        view.setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            18F
        )
        // The pager is looked up when the click happens, so the dialog's view must still exist.
        // The index maps one-to-one to the fragment list.
        view.setOnClickListener { v -> dialog.view!!.findViewById<ViewPager2>(R.id.viewPagerChat).setCurrentItem(index) }
        return view
    }

    override fun getIndicator(context: Context): IPagerIndicator? {

        return null
    }
}
