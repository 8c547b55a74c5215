/*
 * Hosts a two-page ranking screen whose pages and tab labels both come from the pageType extra: 1
 * or 2 pairs MainRankMainFragment pages 1 and 2, and 3 or 4 pairs pages 3 and 4. onCreate reads
 * the extra before calling super, and initView labels the two buttons, wires the help icon to a
 * rule URL and links the buttons and the ViewPager2 in both directions. selectHotTab and
 * selectRichTab restyle the buttons and move the pager, and the page callback calls them on
 * swipes, so the styling follows the current page either way.
 */
package com.live.voice_room.main.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.fengyou.books.R
import com.hray.library.ui.base.HTabActivity
import com.hray.library.widget.titlebar.TitleBar
import com.live.voice_room.app.AppConfig
import com.live.voice_room.main.view.fragment.MainRankMainFragment
import kotlinx.android.synthetic.main.main_activity_rank_new.*
import nk.FeedbackHelper
import androidx.core.content.ContextCompat
import we.DensityUtils

class MainRankNewActivity : HTabActivity() {

    /**
     * Stays 0 until onCreate reads the extra; a value outside 1–4 leaves createFragments with an
     * empty list and the buttons with their layout text.
     */
    private var pageType = 0

    override fun getLayoutId(): Int = R.layout.main_activity_rank_new

    override fun createFragments(): MutableList<Fragment> {
        val fragments = mutableListOf<androidx.fragment.app.Fragment>()
        // 创建两个 MainRankMainFragment 实例
        when (pageType) {
            // Page order matters: index 0 is the hot or popularity list and index 1 the other,
            // matching the pages that selectHotTab and selectRichTab move to.
            1, 2 -> {
                fragments.add(MainRankMainFragment.factory.create(1))
                fragments.add(MainRankMainFragment.factory.create(2))
            }

            3, 4 -> {
                fragments.add(MainRankMainFragment.factory.create(3))
                fragments.add(MainRankMainFragment.factory.create(4))
            }
        }
        return fragments

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setSwipeBackEnable(false)

        // 获取传入的 pageType
        pageType = intent.getIntExtra("pageType", 3)

        // pageType is assigned before super.onCreate, so any override the base class runs during
        // that call, such as createFragments or initView, sees the requested type instead of 0;
        // with no extra the default 3 is used.
        super.onCreate(savedInstanceState)

        // 手动调整右侧图标容器的内边距，减去默认的左侧padding
        getTitleBar().findViewById<android.view.View>(R.id.rightLinearLayout)?.setPadding(
            0,
            0,
            DensityUtils.dp2px(10f),
            0
        )
    }

    override fun initView() {
        // 根据 pageType 设置标题
        when (pageType) {
            1, 2 -> {
                titleRankButton.text = getString(R.string.popularity_rank)
                monthRankButton.text = getString(R.string.roller_rank)
            }

            3, 4 -> {
                titleRankButton.text = getString(R.string.hot_rank)
                monthRankButton.text = getString(R.string.rich_rank)
            }
        }

        getTitleBar().addRightSrc(R.drawable.noble_ic_help, 24, 0f, 12f, 0f, 0f)
        getTitleBar().setOnClickRightListener(object : TitleBar.OnClickRightListener {
            override fun onClickRight(v: android.view.View, action: Int) {
                // String plus Int appends the digit: pageType 1 or 2 gives the rule URL plus "1",
                // and 3, 4 or any other value gives the rule URL plus "2".
                val url = AppConfig.getRankRuleUrl() + if (pageType == 2 || pageType == 1) 1 else 2
                FeedbackHelper.openUrl(this@MainRankNewActivity, url)
            }
        })
        // 设置点击事件
        titleRankButton.setOnClickListener { selectHotTab() }
        monthRankButton.setOnClickListener { selectRichTab() }

        // 设置 ViewPager2 页面切换监听
        setupViewPager(viewpager)
        viewpager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> selectHotTab()
                    1 -> selectRichTab()
                }
            }
        })

        // 根据 pageType 设置初始选中的 tab
        // pageType 为 3 时选中热度榜，为 4 时选中富豪榜
        if (pageType == 4 || pageType == 2) {
            // Jumps without animation so pageType 2 or 4 opens directly on the second page, where
            // the page callback styles the matching button.
            viewpager.setCurrentItem(1, false)
        } else {
            viewpager.setCurrentItem(0)
        }
    }

    /**
     * 选中热度榜
     */
    fun selectHotTab() {
        // The selected button gets size 18 and color_text_black, the other size 16 and
        // color_text_black_trans_20; selectRichTab mirrors this.
        titleRankButton.textSize = 18f
        titleRankButton.setTextColor(ContextCompat.getColor(this, R.color.color_text_black))
        monthRankButton.textSize = 16f
        monthRankButton.setTextColor(ContextCompat.getColor(this, R.color.color_text_black_trans_20))
        viewpager.setCurrentItem(0)
    }

    /**
     * 选中富豪榜
     */
    fun selectRichTab() {
        monthRankButton.textSize = 18f
        monthRankButton.setTextColor(ContextCompat.getColor(this, R.color.color_text_black))
        titleRankButton.textSize = 16f
        titleRankButton.setTextColor(ContextCompat.getColor(this, R.color.color_text_black_trans_20))
        viewpager.setCurrentItem(1)
    }

    companion object Starter {
        /**
         * pageType 1–4 picks the tab pair and the first page, e.g. 4 opens the hot_rank/rich_rank
         * pair on the rich_rank page.
         */
        fun start(context: Context, pageType: Int) {
            context.startActivity(
                Intent(context, MainRankNewActivity::class.java)
                    .putExtra("pageType", pageType)
            )
        }
    }
}
