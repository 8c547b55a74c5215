/*
 * Runs a tab screen in one of two modes. In the first, setupViewPager and bindIndicator place the
 * pages in a ViewPager2 and keep the indicator in step with it. In the second, bindRadioGroup and
 * switchFragment show one fragment at a time in a container, driven by radio buttons. Both modes
 * write currentIndex, and the radio listeners read it to skip a redundant switch and to spot a
 * repeat tap. The fragments, manager and adapter arrive as functions, so each call reads them
 * fresh.
 */
package com.hray.library.ui.base

import android.widget.CompoundButton
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

/**
 * The tab logic that [HTabActivity] and [HTabFragment] share: the pages either live in a pager
 * bound to a MagicIndicator, or in a container where one page is shown at a time.
 */
internal class TabHost(
    private val fragments: () -> List<Fragment>,
    private val fragmentManager: () -> FragmentManager,
    private val pagerAdapter: () -> FragmentStateAdapter,
) {
    /**
     * Swiping works only while swipeEnabled is true and noSwipe is false; after changing either
     * one, call updateSwipe to apply it.
     */
    var swipeEnabled = true
    var noSwipe = false
    private var pager: ViewPager2? = null
    private var radioGroup: RadioGroup? = null
    /**
     * The checked-change listener sets this when a tap picks a new tab. The click listener for the
     * same tap runs afterwards and clears it, so that click does not count as a repeat tap.
     */
    private var switchedByTap = false
    /**
     * Starts at -1, so the first selection or switch never matches it.
     */
    var currentIndex = -1
        private set

    fun setupViewPager(pager: ViewPager2) {
        this.pager = pager
        // An adapter that is already set is kept, so calling this again does not replace the
        // pages.
        if (pager.adapter == null) pager.adapter = pagerAdapter()
        updateSwipe()
    }

    fun updateSwipe() {
        pager?.isUserInputEnabled = swipeEnabled && !noSwipe
    }

    fun bindIndicator(indicator: MagicIndicator, navigator: CommonNavigator, pager: ViewPager2) {
        setupViewPager(pager)
        indicator.navigator = navigator
        // Forwards every scroll event so the indicator animates with the pager; onPageSelected
        // also records currentIndex.
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                currentIndex = position
                indicator.onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                indicator.onPageScrollStateChanged(state)
            }
        })
        // Brings the indicator in line with the page the pager shows now, before any callback has
        // arrived.
        indicator.onPageSelected(pager.currentItem)
    }

    fun bindRadioGroup(group: RadioGroup, switch: (Int) -> Unit) {
        radioGroup = group
        group.setOnCheckedChangeListener { g, checkedId ->
            val index = (0 until g.childCount).indexOfFirst { g.getChildAt(it).id == checkedId }
            // check() also reports the button it unchecks; only a checked one switches
            val checked = (g.getChildAt(index) as? CompoundButton)?.isChecked != false
            // The index is -1 when no child has checkedId. The currentIndex test stops the
            // re-entry from switchFragment's own group.check: switchFragment(2) sets currentIndex
            // to 2 first, so the check it fires does nothing.
            if (index >= 0 && index != currentIndex && checked) {
                switchedByTap = true
                switch(index)
            }
        }
        // a tap on the tab already shown refreshes its page (the tap that selects a tab does not)
        (0 until group.childCount).forEach { i ->
            group.getChildAt(i).setOnClickListener {
                // With tab 1 shown, tapping tab 1 again refreshes it. Tapping tab 2 switches pages
                // but refreshes nothing, because switchedByTap is still true when this runs.
                if (!switchedByTap && i == currentIndex) {
                    (fragments().getOrNull(i) as? HFragment<*>)?.refreshCurrentPage()
                }
                // Cleared after every click, so only a later tap on the shown tab refreshes it.
                switchedByTap = false
            }
        }
    }

    /** Shows page [index] in [containerId] and hides the others. */
    fun switchFragment(containerId: Int, index: Int) {
        val pages = fragments()
        // An index out of range is ignored and leaves currentIndex unchanged.
        if (index !in pages.indices) return
        currentIndex = index
        val fm = fragmentManager()
        val transaction = fm.beginTransaction()
        pages.forEachIndexed { i, fragment ->
            fm.findFragmentByTag("tab_$i")?.takeIf { it !== fragment }?.let { transaction.remove(it) }
            if (i == index) {
                // A page is added the first time it is shown. Later switches only show or hide it,
                // which keeps its view and state.
                if (!fragment.isAdded) transaction.add(containerId, fragment, "tab_$i")
                transaction.show(fragment)
            } else if (fragment.isAdded) {
                transaction.hide(fragment)
            }
        }
        // Allowing state loss lets a switch go through even after the host's state is saved.
        transaction.commitAllowingStateLoss()
        radioGroup?.let { group ->
            val child = group.getChildAt(index)
            // Keeps the radio group matched when the switch came from code. The check this fires
            // is ignored because currentIndex is already set.
            if (child != null && group.checkedRadioButtonId != child.id) group.check(child.id)
        }
    }
}
