package com.hray.library.ui.base

import android.widget.RadioGroup
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.hray.library.ui.base.mvp.HMvpPresenter
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

/**
 * A fragment of tabs: the pages of [createFragments] live in a pager ([setupViewPager],
 * [bindIndicator]) or in the container of [getContainerId] ([switchFragment]).
 */
abstract class HTabFragment : HFragment<HMvpPresenter<*>>() {

    /** The pages, made once by [createFragments]. */
    protected val mFragments: MutableList<Fragment> by lazy { createFragments().toMutableList() }

    private val tabs by lazy {
        TabHost({ mFragments }, { childFragmentManager }, {
            object : FragmentStateAdapter(this) {
                override fun getItemCount() = mFragments.size
                override fun createFragment(position: Int) = mFragments[position]
            }
        }).apply { swipeEnabled = isTabSwipeEnabled() }
    }

    abstract fun createFragments(): List<Fragment>

    /** The container that [switchFragment] shows pages in. */
    @IdRes
    open fun getContainerId(): Int = 0

    /** Whether the pager follows swipes. */
    open fun isTabSwipeEnabled(): Boolean = true

    fun setupViewPager(pager: ViewPager2) = tabs.setupViewPager(pager)

    fun bindIndicator(indicator: MagicIndicator, navigator: CommonNavigator, pager: ViewPager2) =
        tabs.bindIndicator(indicator, navigator, pager)

    fun bindRadioGroup(group: RadioGroup) = tabs.bindRadioGroup(group) { switchFragment(it) }

    /** Shows page [index] in [getContainerId]. */
    fun switchFragment(index: Int) = tabs.switchFragment(getContainerId(), index)

    /** The pages ([mFragments]). */
    protected val fragmentList: List<Fragment> get() = mFragments
}
