/*
 * Shows search results on two pages, users and live rooms, in a ViewPager2 with a MagicIndicator
 * title strip. dispatchSearch stores the keyword and passes it only to the child on the current
 * page. Each page change calls dispatchSearch again with the stored keyword, so the other child
 * gets it when it becomes visible. Views are looked up through findViewCached, whose map is
 * cleared in onDestroyView.
 */
package com.live.voice_room.main.view.fragment

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import androidx.core.content.ContextCompat
import com.fengyou.books.R
import com.hray.library.ui.base.HFragment
import com.hray.library.ui.base.HTabFragment
import we.DensityUtils
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import com.fengyou.books.R.id as ViewIds

class SearchResultPagerFragment : HTabFragment() {

    /**
     * The last keyword given to dispatchSearch. It stays null until the first call and is re-sent
     * on every page change.
     */
    private var keyword: String? = null

    private var userFragment: SearchResultUserFragment? = null
    private var roomFragment: SearchResultRoomFragment? = null

    private val viewCache = mutableMapOf<Int, View>()

    override fun getLayoutId(): Int = R.layout.main_fragment_search_result_pager

    override fun createFragments(): List<Fragment> {
        userFragment = SearchResultUserFragment()
        roomFragment = SearchResultRoomFragment()
        // The order user, room must match the titles order and the currentItem == 0 check in
        // dispatchSearch.
        return mutableListOf<HFragment<*>>(userFragment!!, roomFragment!!)
    }

    override fun initView(view: View) {
        val titles = listOf(
            getHostContext().getString(R.string.user),
            getHostContext().getString(R.string.live_room_s)
        )

        val navigator = CommonNavigator(getHostContext())
        navigator.adapter = TitleAdapter(titles, this)
        // Adjust mode spreads the two titles across the full width of the indicator.
        navigator.isAdjustMode = true

        (findViewCached(ViewIds.searchViewPager2) as ViewPager2).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Re-sends the stored keyword to the child that just became current.
                dispatchSearch(keyword)
            }
        })
        (findViewCached(ViewIds.searchViewPager2) as ViewPager2).offscreenPageLimit = 2
        bindIndicator(findViewCached(ViewIds.indicator) as MagicIndicator, navigator, findViewCached(ViewIds.searchViewPager2) as ViewPager2)
    }

    /**
     * 按 id 查找 View，并缓存结果
     */
    fun findViewCached(id: Int): View? {
        var cached = viewCache[id]
        if (cached == null) {
            cached = this.view?.findViewById(id) ?: return null
            viewCache[id] = cached
        }
        return cached
    }

    /**
     * Keeps a reference to the fragment so title clicks can reach the pager through its view
     * cache.
     */
    private class TitleAdapter(
        private val titles: List<String>,
        private val fragment: SearchResultPagerFragment
    ) : CommonNavigatorAdapter() {

        override fun getCount(): Int = titles.size

        override fun getTitleView(context: Context, index: Int): IPagerTitleView {
            val colorTransitionPagerTitleView = ColorTransitionPagerTitleView(context)
            // An index beyond the list gets empty text instead of throwing.
            colorTransitionPagerTitleView.text = titles.getOrElse(index) { "" }
            colorTransitionPagerTitleView.setNormalColor(ContextCompat.getColor(context, R.color.color_text_black_trans_60))
            colorTransitionPagerTitleView.setSelectedColor(ContextCompat.getColor(context, R.color.color_main_1))
            colorTransitionPagerTitleView.textSize = 16f
            // Changing currentItem fires onPageSelected, which forwards the stored keyword to the
            // newly shown child.
            colorTransitionPagerTitleView.setOnClickListener {
                (fragment.findViewCached(ViewIds.searchViewPager2) as ViewPager2).currentItem = index
            }
            return colorTransitionPagerTitleView
        }

        override fun getIndicator(context: Context): IPagerIndicator {
            val indicator = LinePagerIndicator(context)
            indicator.mode = LinePagerIndicator.MODE_EXACTLY
            indicator.lineHeight = UIUtil.dip2px(context, 4.0).toFloat()
            indicator.lineWidth = DensityUtils.dp2px(16f).toFloat()
            // A radius of half the line height gives fully rounded ends, e.g. a 12 px line at 3x
            // density gets radius 6.
            indicator.roundRadius = indicator.lineHeight / 2
            indicator.setColors(ContextCompat.getColor(context, R.color.color_main_1))
            return indicator
        }
    }

    /**
     * Call only after the view exists, since the cast needs the pager. For example, while the room
     * page is showing, only roomFragment gets the keyword, and userFragment gets it when its page
     * is selected.
     */
    fun dispatchSearch(keyword: String?) {
        this.keyword = keyword
        if ((findViewCached(ViewIds.searchViewPager2) as ViewPager2).currentItem == 0) {
            userFragment?.setSearchKeyword(keyword)
        } else {
            roomFragment?.setSearchKeyword(keyword)
        }
    }

    override fun initData() {}

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing after the view is destroyed stops a recreated view from getting the old pager
        // or indicator from the map.
        clearViewCache()
    }
}
