/*
 * Hosts three SquareChildFragment pages under a scaling title bar, with a post button and a filter
 * button. The current filter and sort choices live in two fields, which the filter dialog reads
 * and updates. applyFilter pushes them to every page through initArgs. EventBus is registered in
 * initView and unregistered in onDestroy; while registered, a login event or a SetSquare event
 * resets both choices to 0 and jumps to page 2. refreshCurrentPage asks the visible page to reset
 * its offset, at most once every three seconds.
 */
package com.live.voice_room.main.view.fragment

import android.view.View
import androidx.fragment.app.Fragment
import com.fengyou.books.R
import com.hray.library.ui.base.HTabFragment
import com.live.voice_room.bussness.square.ui.activity.SquarePublishActivity
import com.live.voice_room.bussness.square.ui.dialog.SquareFilterDialog
import com.live.voice_room.bussness.square.ui.fragment.SquareChildFragment
import com.live.voice_room.event.SetSquare
import com.live.voice_room.event.UserLoginBus
import kotlinx.android.synthetic.main.square_fragment_new.*
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ff.ViewClickUtil
import nk.UserSession
import we.DensityUtils

class SquareNewFragment : HTabFragment(), View.OnClickListener {

    /**
     * Both choices start at 0 and return to 0 in setSquare. They are the starting values shown in
     * the filter dialog.
     */
    private var sortType = 0
    private var filterType = 0

    override fun getLayoutId() = R.layout.square_fragment_new

    override fun onHiddenChanged(visible: Boolean) {
        super.onHiddenChanged(visible)
        // Forward the change to the child page that is currently shown
        val position = viewpager.currentItem
        // Skips forwarding when currentItem has no matching page, for example when mFragments is
        // still empty.
        if (position < mFragments.size) {
            mFragments[position].onHiddenChanged(visible)
        }
    }

    override fun initView(view: View) {
        // Unregistered in onDestroy. Both @Subscribe methods below only receive events while registered.
        EventBus.getDefault().register(this)
        // Top padding equal to the status bar height keeps the content below the status bar.
        sContent.setPaddingRelative(0, DensityUtils.getStatusBarHeight(getHostContext()), 0, 0)
        bindClickListeners()
        // Title i labels pager page i, because a tap on title i sets viewpager.currentItem to i.
        val titles = listOf(
            getHostContext().getString(R.string.square_attention),
            getHostContext().getString(R.string.square_hot),
            getHostContext().getString(R.string.square_least)
        )
        val commonNavigator = CommonNavigator(getHostContext())
        commonNavigator.adapter = SquareTitleAdapter(titles, this)
        bindIndicator(indicator, commonNavigator, viewpager)
        // With three pages, a limit of 3 keeps every page alive, so switching tabs does not
        // rebuild them.
        viewpager.offscreenPageLimit = 3
        // Opens on the third page, titled square_least, with no scroll animation.
        viewpager.setCurrentItem(2, false)
    }

    override fun initData() {}

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun isLoginState(bus: UserLoginBus?) {
        setSquare(SetSquare())
    }

    /**
     * Example: after a refresh at t=0, a call at t=1500 ms returns at once and a call at t=3000
     * passes. lastRefreshTime is set only after the null and empty checks, so an early return on a
     * missing pager does not start the 3 s window.
     */
    override fun refreshCurrentPage() {
        // Refresh the visible page at most once every 3 seconds
        if (System.currentTimeMillis() - lastRefreshTime < 3000) return
        if (viewpager == null || mFragments.isEmpty()) return
        lastRefreshTime = System.currentTimeMillis()
        // Only indices 0 to 2 are handled; any other index returns without touching
        // lastRefreshTime's effect on a page.
        val fragment = when (viewpager.currentItem) {
            0 -> mFragments[0]
            1 -> mFragments[1]
            2 -> mFragments[2]
            else -> return
        }
        (fragment as SquareChildFragment).setViewOffset(0)
    }

    override fun createFragments(): MutableList<Fragment> {
        // This order fixes which child each index selects: page 0 gets newInstance(2), page 1
        // newInstance(1) and page 2 newInstance(3).
        return mutableListOf(
            SquareChildFragment.newInstance(2),
            SquareChildFragment.newInstance(1),
            SquareChildFragment.newInstance(3)
        )
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_post -> {
                // When the user is not logged in, the tap does nothing.
                if (UserSession.isLogin()) {
                    SquarePublishActivity.start(getHostContext())
                }
            }
            R.id.filterIv -> {
                SquareFilterDialog.show(
                    getHostContext(),
                    filterType,
                    sortType,
                    object : SquareFilterDialog.SquareFilterListener {
                        override fun onFilterConfirmed(filter: Int, sort: Int) {
                            // Both fields are updated before applyFilter, so every page receives
                            // the confirmed pair together.
                            filterType = filter
                            sortType = sort
                            applyFilter()
                        }
                    }
                )
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setSquare(square: SetSquare?) {
        filterType = 0
        sortType = 0
        applyFilter()
        // Page 2 is selected after the reset, so the user lands on the same page as at startup.
        viewpager.currentItem = 2
    }

    private fun applyFilter() {
        // The safe cast skips any entry that is not a SquareChildFragment.
        mFragments.forEach { fragment ->
            (fragment as? SquareChildFragment)?.initArgs(filterType, sortType)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Starts at 0, so the first refreshCurrentPage call always passes the throttle.
     */
    private var lastRefreshTime: Long = 0

    private fun bindClickListeners() {
        // Both views route to onClick, which branches on the view id.
        ViewClickUtil.setClickListener(iv_post, this)
        ViewClickUtil.setClickListener(filterIv, this)
    }

    companion object {
        @JvmField
        val TAG: String = SquareNewFragment::class.java.simpleName

        fun create() = SquareNewFragment()
    }
}
