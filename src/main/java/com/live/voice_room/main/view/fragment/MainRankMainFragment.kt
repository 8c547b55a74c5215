/*
 * Hosts three ranking child fragments for one pageType, for day, week and month, as tabs, and lets
 * the user pick the current or previous period through a popup. Each tab click restyles the tabs,
 * calls switchFragment with the tab index, records selectedTab and refreshes the filter label from
 * that tab's own filter field (1 = current, 2 = previous). showDateFilter reads selectedTab and
 * that field to preselect an item, and a choice writes the field back and calls loadRank on the
 * matching child. All view lookups go through findViewCached, whose map is emptied in
 * onDestroyView.
 */
package com.live.voice_room.main.view.fragment

import android.animation.ObjectAnimator
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import ff.setClickListener
import com.fengyou.books.R
import com.hray.library.ui.base.HTabFragment
import com.hray.library.widget.shape.widget.HTextView
import we.RtlHelper
import we.DensityUtils
import com.fengyou.books.R.id as ViewIds

class MainRankMainFragment : HTabFragment() {
    private var dayFragment: MainRankFragment? = null
    private var weekFragment: MainRankFragment? = null
    private var monthFragment: MainRankFragment? = null
    /**
     * Defaults to 1 and is overwritten from the "pageType" argument when createFragments runs;
     * create() is what stores that argument.
     */
    var pageType = 1
    private val viewCache = mutableMapOf<Int, View>() // 缓存控件 View
    /**
     * Tab index: 0 day, 1 week, 2 month. Tab clicks set it, and showDateFilter and its item clicks
     * read it to choose which filter field and child to change.
     */
    var selectedTab = 0

    override fun getLayoutId(): Int = R.layout.main_item_rank

    override fun createFragments(): List<Fragment> {
        // Bundle.getInt returns 0 for a missing key, so the fallback 1 applies only when arguments
        // itself is null.
        pageType = arguments?.getInt("pageType") ?: 1
        // The list order day, week, month must match the tab indexes 0, 1 and 2 that the click
        // handlers pass to switchFragment.
        dayFragment = MainRankFragment.newInstance(pageType, 1)
        weekFragment = MainRankFragment.newInstance(pageType, 2)
        monthFragment = MainRankFragment.newInstance(pageType, 3)
        return mutableListOf<Fragment>().apply {
            add(dayFragment!!)
            add(weekFragment!!)
            add(monthFragment!!)
        }
    }

    /**
     * 按 id 查找 View，并缓存结果
     */
    fun findViewCached(id: Int): View? {
        // On a miss it searches the root view. If the view isn't created yet or the id isn't
        // found, it returns null without caching, so a later call can still succeed. A hit is
        // returned until clearViewCache runs.
        var cached = viewCache[id]
        if (cached == null) {
            cached = this.view?.findViewById(id) ?: return null
            viewCache[id] = cached
        }
        return cached
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun initData() {}

    override fun getContainerId(): Int = R.id.frameLayout

    /**
     * Top padding is status bar height plus toolbar height minus 10dp, e.g. 72 + 168 − 30 = 210 px
     * at 3x density.
     */
    override fun initView(view: View) {
        // 标题
        (findViewCached(ViewIds.titleLL) as LinearLayout).setPaddingRelative(
            DensityUtils.dp2px(10f),
            DensityUtils.getStatusBarHeight() + getHostContext().resources.getDimension(R.dimen.baseToolbarHeight).toInt() - DensityUtils.dp2px(10f),
            0, 0
        )
        // 添加点击事件监听器到每个文本视图
        (findViewCached(ViewIds.dayTv) as HTextView).setOnClickListener {
            // Every tab keeps its own filter field, so the label follows the tab. For example,
            // after choosing the previous week and then tapping day while dayFilter is still 1,
            // the label shows the this_day text.
            updateTabStyles(0)
            switchFragment(0)
            selectedTab = 0
            (findViewCached(ViewIds.filterTv) as AppCompatTextView).text =
                getString(if (dayFilter == 1) R.string.this_day else R.string.yesterday)
        }
        (findViewCached(ViewIds.weekTv) as HTextView).setOnClickListener {
            updateTabStyles(1)
            switchFragment(1)
            selectedTab = 1
            (findViewCached(ViewIds.filterTv) as AppCompatTextView).text =
                getString(if (weekFilter == 1) R.string.this_week else R.string.last_week)
        }
        (findViewCached(ViewIds.monthTv) as HTextView).setOnClickListener {
            updateTabStyles(2)
            switchFragment(2)
            selectedTab = 2
            (findViewCached(ViewIds.filterTv) as AppCompatTextView).text =
                getString(if (monthFilter == 1) R.string.this_month else R.string.last_month)
        }

        (findViewCached(ViewIds.filterLL) as LinearLayout).setClickListener {
            // The popup is rebuilt from a fresh layout on every tap.
            showDateFilter()
        }
        // 初始的默认选项卡
        updateTabStyles(0)
        // selectedTab already starts at 0, so only the styles and the shown child are set here,
        // and filterTv keeps its layout text.
        switchFragment(0)
    }

    /**
     * Per-tab period choice: 1 means the current period and 2 the previous one. Only the popup
     * items change these values.
     */
    private var dayFilter = 1
    private var weekFilter = 1
    private var monthFilter = 1

    // 弹出窗口的引用
    private var dateFilterPopup: PopupWindow? = null

    // 显示日期筛选的方法
    fun showDateFilter() {
        // 加载与弹出窗口对应的布局文件
        val inflatedView = LayoutInflater.from(context).inflate(R.layout.dialog_select_date, null, false)
        // 从布局中找到对应的文本控件
        val thisDate = inflatedView.findViewById<HTextView>(R.id.this_date)
        // Each call inflates a new layout, so no selection carries over from an earlier popup.
        val lastDate = inflatedView.findViewById<HTextView>(R.id.last_date)

        // 根据当前选中的标签更新文本内容
        when (selectedTab) {
            // Exactly one of the two items is preselected from the tab's filter field. A
            // selectedTab outside 0..2 leaves both unselected and keeps the layout text.
            0 -> {
                if (dayFilter == 1) {
                    thisDate.isSelected = true
                } else {
                    lastDate.isSelected = true
                }
                thisDate.text = getString(R.string.this_day)
                lastDate.text = getString(R.string.yesterday)
            } // 当前日期和昨天
            1 -> {
                if (weekFilter == 1) {
                    thisDate.isSelected = true
                } else {
                    lastDate.isSelected = true
                }
                thisDate.text = getString(R.string.this_week)
                lastDate.text = getString(R.string.last_week)
            } // 本周和上周
            2 -> {
                if (monthFilter == 1) {
                    thisDate.isSelected = true
                } else {
                    lastDate.isSelected = true
                }
                thisDate.text = getString(R.string.this_month)
                lastDate.text = getString(R.string.last_month)
            } // 当前月份和上个月
        }

        // 为 "当前日期" 文本点击事件设置监听器
        thisDate.setClickListener {
            thisDate.isSelected = true
            when (selectedTab) {
                0 -> {
                    dayFilter = 1
                    // The stored value survives tab switches, so reopening the popup or returning
                    // to this tab shows the same choice.
                    dayFragment?.loadRank(dayFilter)
                } // 设置日期过滤并刷新数据
                1 -> {
                    weekFilter = 1
                    weekFragment?.loadRank(weekFilter)
                } // 设置周期过滤并刷新数据
                2 -> {
                    monthFilter = 1
                    monthFragment?.loadRank(monthFilter)
                } // 设置月份过滤并刷新数据
            }

            // 更新按钮显示的文本
            (findViewCached(ViewIds.filterTv) as AppCompatTextView).text = thisDate.text

            // 关闭弹窗
            dateFilterPopup?.dismiss()
        }

        // 为 "上一日期" 文本点击事件设置监听器
        lastDate.setClickListener {
            lastDate.isSelected = true
            when (selectedTab) {
                0 -> {
                    // 2 asks the child for the previous period, and the same value is kept for the
                    // label and the preselection.
                    dayFilter = 2
                    dayFragment?.loadRank(dayFilter)
                } // 设置昨天并刷新数据
                1 -> {
                    weekFilter = 2
                    weekFragment?.loadRank(weekFilter)
                } // 设置上周并刷新数据
                2 -> {
                    monthFilter = 2
                    monthFragment?.loadRank(monthFilter)
                } // 设置上个月并刷新数据
            }

            // 更新按钮显示的文本
            (findViewCached(ViewIds.filterTv) as AppCompatTextView).text = lastDate.text

            // 关闭弹窗
            dateFilterPopup?.dismiss()
        }

        // 旋转按钮图标以指示菜单已打开
        val iconView = findViewCached(ViewIds.filterDownIv) as AppCompatImageView
        // Opening turns the arrow 0→180°, and the dismiss listener turns it 180→360°. 360° looks
        // the same as 0°, so the next 0→180° opening starts from the same visible angle.
        animateRotation(iconView, 0f, 180f)

        // 创建一个带有指定内容视图的 PopupWindow，并设置宽度和高度为 WRAP_CONTENT
        val popup = PopupWindow(inflatedView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            // Focusable lets the popup take key input such as back while it is shown.
            isTouchable = true // 允许接收触摸事件
            isFocusable = true // 允许获取焦点
        }

        // 显示 PopupWindow 作为指定视图的下拉菜单
        popup.showAsDropDown(
            /* anchor = */ findViewCached(ViewIds.filterLL) as LinearLayout,
            /* xOff = */ DensityUtils.dp2px(if (RtlHelper.isRtl()) 20.0f else -70.0f),
            /* yOff = */ 0,
            /* gravity = */ (if (RtlHelper.isRtl()) Gravity.END else Gravity.START) or Gravity.TOP
        )

        // 设置 PopupWindow 消失时的行为
        popup.setOnDismissListener {
            // 重置按钮图标旋转状态
            resetFilterArrow()
        }
        // The item listeners read this field when clicked to dismiss the popup. Each call replaces
        // it with the popup just created.
        dateFilterPopup = popup
    }

    // 动画方法，用于旋转视图
    fun animateRotation(view: View, startAngle: Float, endAngle: Float) {
        // The animator sets absolute angles on the "rotation" property over 200 ms, so the end
        // value is exactly endAngle.
        val rotateAnimation = ObjectAnimator.ofFloat(view, "rotation", startAngle, endAngle)
        rotateAnimation.duration = 200
        rotateAnimation.start()
    }

    // 重置按钮图标旋转状态的方法
    private fun resetFilterArrow() {
        val iconView = findViewCached(ViewIds.filterDownIv) as AppCompatImageView
        animateRotation(iconView, 180f, 360f)
    }

    /**
     * Only the tab at index is marked selected and bold, and the others become unselected and
     * normal. An index outside 0..2 leaves all three normal.
     */
    fun updateTabStyles(index: Int) {
        // 根据前台索引更新文本视图的样式
        (findViewCached(ViewIds.dayTv) as HTextView).isSelected = index == 0
        (findViewCached(ViewIds.dayTv) as HTextView).typeface = if (index == 0) {
            Typeface.defaultFromStyle(Typeface.BOLD)
        } else {
            Typeface.defaultFromStyle(Typeface.NORMAL)
        }
        (findViewCached(ViewIds.weekTv) as HTextView).isSelected = index == 1
        (findViewCached(ViewIds.weekTv) as HTextView).typeface =
            if (index == 1) Typeface.defaultFromStyle(Typeface.BOLD) else Typeface.defaultFromStyle(Typeface.NORMAL)

        (findViewCached(ViewIds.monthTv) as HTextView).isSelected = index == 2
        (findViewCached(ViewIds.monthTv) as HTextView).typeface =
            if (index == 2) Typeface.defaultFromStyle(Typeface.BOLD) else Typeface.defaultFromStyle(Typeface.NORMAL)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after the hierarchy is destroyed, so a recreated view isn't served old views
        // from the map.
        clearViewCache()
    }

    /**
     * Stores pageType in the arguments, where createFragments reads it back.
     */
    companion object factory {
        // 静态方法用于创建新的 MainRankMainFragment 实例
        fun create(pageType: Int): MainRankMainFragment {
            val fragment = MainRankMainFragment() // 创建 MainRankMainFragment 的新实例

            // 将 pageType 放入 Bundle
            val args = Bundle().apply {
                putInt("pageType", pageType)
            }

            fragment.arguments = args
            return fragment
        }
    }
}
