// Stand-in for net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
// (MagicIndicator library, not served): lays out the adapter's titles in a row, draws its
// indicator, and marks the title of the pager's page selected.
package net.lucode.hackware.magicindicator.buildins.commonnavigator

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData

class CommonNavigator(context: Context) : FrameLayout(context) {

    private val titleContainer = LinearLayout(context)
    private val indicatorContainer = FrameLayout(context)
    private var pagerIndicator: IPagerIndicator? = null
    private val positions = mutableListOf<PositionData>()
    private val refresh: () -> Unit = { if (attached) rebuild() }
    private var attached = false
    private var selectedIndex = 0

    /** When true the titles share the width evenly instead of scrolling. */
    var isAdjustMode = false

    var adapter: CommonNavigatorAdapter? = null
        set(value) {
            if (field === value) return
            field?.unregisterObserver(refresh)
            field = value
            value?.registerObserver(refresh)
            if (attached) rebuild()
        }

    internal fun onAttachToMagicIndicator() {
        attached = true
        rebuild()
    }

    internal fun onDetachFromMagicIndicator() {
        attached = false
    }

    private fun rebuild() {
        removeAllViews()
        titleContainer.removeAllViews()
        indicatorContainer.removeAllViews()
        val adapter = adapter ?: return
        val count = adapter.getCount()
        for (i in 0 until count) {
            val title = adapter.getTitleView(context, i) as? View ?: continue
            val lp = if (isAdjustMode) {
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
            } else {
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
            titleContainer.addView(title, lp)
        }
        pagerIndicator = adapter.getIndicator(context)
        (pagerIndicator as? View)?.let {
            indicatorContainer.addView(it, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        val row = FrameLayout(context)
        row.addView(indicatorContainer, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        row.addView(titleContainer, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        if (isAdjustMode) {
            addView(row, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        } else {
            val scroll = HorizontalScrollView(context)
            scroll.isHorizontalScrollBarEnabled = false
            scroll.addView(row, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
            addView(scroll, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        selectedIndex = selectedIndex.coerceIn(0, maxOf(count - 1, 0))
        updateSelection()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        positions.clear()
        for (i in 0 until titleContainer.childCount) {
            val child = titleContainer.getChildAt(i)
            positions.add(PositionData().apply {
                this.left = child.left
                this.top = child.top
                this.right = child.right
                this.bottom = child.bottom
            })
        }
        pagerIndicator?.onPositionDataProvide(positions)
        pagerIndicator?.onPageScrolled(selectedIndex, 0f, 0)
    }

    private fun updateSelection() {
        val count = titleContainer.childCount
        for (i in 0 until count) {
            val title = titleContainer.getChildAt(i) as? IPagerTitleView ?: continue
            if (i == selectedIndex) title.onSelected(i, count) else title.onDeselected(i, count)
        }
    }

    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        val count = titleContainer.childCount
        if (position in 0 until count) {
            (titleContainer.getChildAt(position) as? IPagerTitleView)?.onLeave(position, count, positionOffset, true)
            if (position + 1 < count) {
                (titleContainer.getChildAt(position + 1) as? IPagerTitleView)?.onEnter(position + 1, count, positionOffset, true)
            }
        }
        pagerIndicator?.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    fun onPageSelected(position: Int) {
        selectedIndex = position
        updateSelection()
        pagerIndicator?.onPageSelected(position)
    }

    fun onPageScrollStateChanged(state: Int) {
        pagerIndicator?.onPageScrollStateChanged(state)
    }
}
