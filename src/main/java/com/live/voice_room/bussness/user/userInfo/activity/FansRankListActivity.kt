/*
 * Shows four fan-rank pages in a ViewPager2 with a MagicIndicator tab bar above them, and opens on
 * the last tab. Each page is a FansRankFragment built from a rank type and the userId passed to
 * start(). The tab labels come from cataList, and IndicatorBinder links the tabs to the pager.
 * After the first layout pass, the pager's top margin is set from the anchor view's position, so
 * the pages sit below it.
 */
package com.live.voice_room.bussness.user.userInfo.activity

import adapter.NobleFragmentAdapter
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.live.voice_room.bussness.user.userInfo.fragment.FansRankFragment
import indicator.IndicatorBinder
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import com.fengyou.books.R.id as ViewIds

class FansRankListActivity : HActivity<HMvpPresenter<*>>() {

    private var userId: Long = 0

    override fun getLayoutId() = R.layout.user_activity_fans_rank_list

    private fun createIndicatorNavigator(cataList: List<String>): CommonNavigator {
        return CommonNavigator(this).also {
            it.adapter = TabIndicatorAdapter(cataList, this)
        }
    }

    override fun initView() {
        showTitleBar(false)

        // If the extra is missing, userId defaults to 0.
        userId = intent.getLongExtra("userId", 0)

        // The order must match cataList. Types 1, 2, 3 and 0 line up with the day, week, month and
        // total labels at the same indices.
        val fragmentList = listOf<Fragment>(
            FansRankFragment.newInstance(1, userId),
            FansRankFragment.newInstance(2, userId),
            FansRankFragment.newInstance(3, userId),
            FansRankFragment.newInstance(0, userId)
        )

        val cataList = listOf(
            getString(R.string.day_rank),
            getString(R.string.week_rank),
            getString(R.string.month_rank),
            getString(R.string.total_rank)
        )

        val adapter = NobleFragmentAdapter(fragmentList, this)
        findViewById<ViewPager2>(ViewIds.fragmentPager).adapter = adapter
        findViewById<MagicIndicator>(ViewIds.indicator).navigator = createIndicatorNavigator(cataList)
        // A limit of 4 (the tab count) keeps every page alive, so switching tabs does not rebuild
        // the fragments.
        findViewById<ViewPager2>(ViewIds.fragmentPager).offscreenPageLimit = cataList.size
        IndicatorBinder.bind(
            findViewById(ViewIds.indicator),
            findViewById(ViewIds.fragmentPager)
        )

        // Draws the indicator at tab 0 with no offset. The setCurrentItem(3, false) call at the
        // end then moves the pager to the total tab.
        findViewById<MagicIndicator>(ViewIds.indicator).onPageScrolled(0, 0f, 0)

        findViewById<View>(ViewIds.view_top_anchor).viewTreeObserver
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                // The listener removes itself first, so the margin is applied once. It runs after
                // layout because the anchor has no position before then. For example, an anchor at
                // window y = 200 gives the pager a 200 px top margin.
                override fun onGlobalLayout() {
                    findViewById<View>(ViewIds.view_top_anchor).viewTreeObserver
                        .removeGlobalOnLayoutListener(this)

                    val location = IntArray(2)
                    findViewById<View>(ViewIds.view_top_anchor).getLocationInWindow(location)
                    val top = location[1]
                    val params = findViewById<ViewPager2>(ViewIds.fragmentPager).layoutParams as ConstraintLayout.LayoutParams
                    params.setMargins(0, top, 0, 0)
                    findViewById<ViewPager2>(ViewIds.fragmentPager).layoutParams = params
                }
            })

        // Passing false jumps straight to the total tab with no scroll animation.
        findViewById<ViewPager2>(ViewIds.fragmentPager).setCurrentItem(3, false)
    }

    companion object {
        fun start(context: Context, userId: Long) {
            context.startActivity(Intent(
                context,
                FansRankListActivity::class.java
            ).apply {
                putExtra("userId", userId)
            })
        }
    }

}
