/*
 * A CommonNavigator that installs its own adapter at construction, built from a fixed list of
 * titles. Each title becomes a ScaleTransitionPagerTitleView with black selected text and a
 * lighter unselected colour. The text size is 16sp by default, or the size given to the second
 * constructor. Title taps are not wired to a pager. Instead, the tapped index is reported to
 * OnItemClickListener. Both constructors assign the fields before calling init(), so the adapter
 * always sees the final values.
 */
package com.live.voice_room.main.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.TypedValue
import androidx.core.content.ContextCompat
import com.fengyou.books.R
import com.hray.library.widget.magic_indicator.ScaleTransitionPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

@SuppressLint("ViewConstructor")
class CommonNavigatorView : CommonNavigator {

    /**
     * The field is nullable even though both constructors take a non-null list. getCount treats
     * null as 0 titles.
     */
    private val titleList: List<String>?
    private val listener: OnItemClickListener?
    private var textSize = 16f

    /**
     * Receives the position of the tapped title. When the listener is null, taps do nothing.
     */
    interface OnItemClickListener {
        fun onItemClick(index: Int)
    }

    constructor(context: Context?, titleList: List<String>, listener: OnItemClickListener?) : super(
        context
    ) {
        this.titleList = titleList
        this.listener = listener
        init()
    }

    constructor(
        context: Context?,
        titleList: List<String>,
        textSize: Float,
        listener: OnItemClickListener?
    ) : super(context) {
        this.titleList = titleList
        this.listener = listener
        this.textSize = textSize
        init()
    }

    private fun init() {
        this.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titleList?.size ?: 0
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                return null
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                return ScaleTransitionPagerTitleView(context).apply {
                    // Out-of-range positions get an empty title
                    text = titleList?.let {
                        if (index >= 0 && index <= it.lastIndex) it[index] else ""
                    }
                    normalColor = ContextCompat.getColor(context, R.color.color_text_black_trans_60)
                    selectedColor = ContextCompat.getColor(context, R.color.color_text_black)
                    // The qualifier makes this read the navigator's field rather than the title
                    // view's own textSize property, which would otherwise win inside apply.
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, this@CommonNavigatorView.textSize)
                    setOnClickListener {
                        // The lambda captures index per title view, so each tap reports its own
                        // position.
                        listener?.onItemClick(index)
                    }
                }
            }

        }
    }


}
