/*
 * Builds the chat section's header and a pager with two tabs, a conversation page and a friend
 * page, switched by swiping or by tapping a title. The title bar is padded down by the status bar
 * height, the search icon opens the user search list, and the navigator titles are linked to the
 * ViewPager2 through bindIndicator. createFragments must list the pages in the same order as the
 * titles, because the title click and refreshCurrentPage both pick pages by index. Views are
 * cached by id until onDestroyView clears them.
 */
package com.live.voice_room.bussness.chat.view.fragment

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.fengyou.books.R
import com.hray.library.ui.base.HFragment
import com.hray.library.ui.base.HTabFragment
import com.hray.library.widget.magic_indicator.ScaleTransitionPagerTitleView
import com.live.voice_room.bussness.chat.view.activity.SearchUserListActivity
import ff.ViewClickUtil
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import com.fengyou.books.R.id as ViewIds
import we.DensityUtils

class ChatTabFragment : HTabFragment() {

    override fun getLayoutId(): Int {
        return R.layout.chat_fragment_tab
    }

    override fun initView(view: View) {

        (findCachedView(ViewIds.titleLayout) as FrameLayout)
                .setPaddingRelative(
                        0,
                        DensityUtils.getStatusBarHeight(mContext),
                        0,
                        0
                )

        (findCachedView(ViewIds.searchIv) as ImageView)
                .setOnClickListener {

                    SearchUserListActivity.launch(mContext)

                }

        // Title order matches createFragments: index 0 is chat, index 1 is friends.
        val strings = listOf(getString(R.string.chat), getString(R.string.friend))

        //导航栏对象
        val commonNavigator = CommonNavigator(mContext)
        val navigatorAdapter =
                object : CommonNavigatorAdapter() {
                    override fun getCount(): Int {
                        return strings.size
                    }

                    // Returning null draws no indicator, so only the titles' normal and selected
                    // colors show which tab is selected.
                    override fun getIndicator(context: Context): IPagerIndicator? {
                        return null
                    }

                    override fun getTitleView(
                            context: Context,
                            index: Int
                    ): IPagerTitleView {
                        val clipPagerTitleView = ScaleTransitionPagerTitleView(context)
                        clipPagerTitleView.setText(strings[index])
                        ViewClickUtil.scalePress(clipPagerTitleView)
                        clipPagerTitleView.setNormalColor(
                                ContextCompat.getColor(
                                    context, R.color.color_text_black_trans_20
                                )
                        )
                        clipPagerTitleView.setSelectedColor(
                                ContextCompat.getColor(
                                    context, R.color.color_text_black
                                )
                        )
                        clipPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24F)

                        // Tapping a title moves the pager to the same index.
                        clipPagerTitleView.setOnClickListener {
                            (findCachedView(ViewIds.viewPager) as ViewPager2)
                                    .currentItem = index
                        }
                        return clipPagerTitleView
                    }
                }

        commonNavigator.adapter = navigatorAdapter
        val magicIndicator = findCachedView(ViewIds.magicIndicator) as MagicIndicator
        val viewPager2 = findCachedView(ViewIds.viewPager) as ViewPager2
        bindIndicator(
                magicIndicator,
                commonNavigator,
                viewPager2
        )
    }

    /**
     * Time of the last accepted refreshCurrentPage call, in milliseconds.
     */
    private var lastRefreshTime: Long = 0
    override fun refreshCurrentPage() {
        val currentTime = System.currentTimeMillis()
        // Calls less than 1000 ms apart are ignored: after a run at 5000, a call at 5600 does
        // nothing and one at 6000 runs. The call is also skipped when the pager view is missing or
        // the page list is empty.
        if(currentTime - lastRefreshTime >= 1000 && findCachedView(ViewIds.viewPager) != null && fragmentList.isNotEmpty()){
            lastRefreshTime = currentTime
            when ((findCachedView(ViewIds.viewPager) as ViewPager2?)?.currentItem) {
                // The casts rely on the order in createFragments; this only scrolls the visible
                // page to its top and does not reload data.
                0 -> (fragmentList[0] as ChatConversationFragment).scrollToTop()
                1 -> (fragmentList[1] as ChatFriendPageFragment).scrollToTop()
            }
        }
    }

    /**
     * Index 0 must stay ChatConversationFragment and index 1 ChatFriendPageFragment, matching the
     * titles and the casts in refreshCurrentPage.
     */
    override fun createFragments(): List<Fragment> {

        return listOf<HFragment<*>>(
                ChatConversationFragment(),
                ChatFriendPageFragment()
        )
    }

    override fun initData() {}

    companion object{

    }

    private var viewCache: MutableMap<Int, View> = mutableMapOf()

    // Looks a view up once and keeps it for later calls.
    private fun findCachedView(id: Int): View? {
        // A miss while the view is absent returns null without caching anything.
        return viewCache[id]
            ?: view?.findViewById<View>(id)?.also { viewCache[id] = it }
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Dropping cached views here keeps a recreated layout from reusing the old ones.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

}
