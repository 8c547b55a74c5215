/*
 * Hosts two tabs, shut-up first and black list second, in a bottom dialog backed by a ViewPager2
 * and a MagicIndicator. Each child fragment reports its count through a callback. The callback
 * stores the count in shutUpCount or blackListCount and re-notifies the navigator adapter.
 * TabTitleAdapter then reads these public fields to rebuild the tab titles.
 */
package com.live.voice_room.bussness.live.view.dialog

import adapter.NobleFragmentAdapter
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.fengyou.books.R
import com.hray.library.ui.base.BaseDialogFragment
import com.live.voice_room.bussness.live.view.fragment.LiveBlackListFragment
import com.live.voice_room.bussness.live.view.fragment.LiveShutUpListFragment
import com.fengyou.books.R.id as ViewIds
import indicator.IndicatorBinder
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import we.DensityUtils

class BlackShutupDialog : BaseDialogFragment() {

    var shutUpCount = 0
    var blackListCount = 0

    override fun getLayoutId(): Int {
        return R.layout.dialog_black_shutup_list
    }

    /**
     * setupTabs calls requireView, so it must run here, after the view exists, and not earlier.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.attributes?.windowAnimations = R.style.Animation_Bottom_Rising
        setupTabs()
    }

    override fun isFullWidth() = true

    override fun initWindow() {
        // Full width, with a fixed height of 414dp converted to pixels.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(414f))
    }

    fun setupTabs() {
        val titles = listOf(
            getString(R.string.str_shut_up),
            getString(R.string.black_list)
        )
        val commonNavigator = CommonNavigator(context)
        commonNavigator.adapter = TabTitleAdapter(titles, this)
        commonNavigator.isAdjustMode = false
        // Page order must match the titles order, because TabTitleAdapter treats index 1 as the
        // black list.
        val noblePages = arrayListOf<Fragment>(
            LiveShutUpListFragment().apply {
                setOnResultCallback{
                    shutUpCount = it
                    commonNavigator?.adapter?.notifyDataSetChanged()
                }
            },
            LiveBlackListFragment().apply {
                setOnResultListener{
                    blackListCount = it
                    commonNavigator?.adapter?.notifyDataSetChanged()
                }
            }
        )
        requireView().findViewById<ViewPager2>(ViewIds.viewPager).adapter =
            NobleFragmentAdapter(noblePages, this)
        requireView().findViewById<MagicIndicator>(ViewIds.indicator).navigator = commonNavigator
        IndicatorBinder.bind(requireView().findViewById(ViewIds.indicator), requireView().findViewById(ViewIds.viewPager))
        // With two pages, a limit of 2 creates both fragments up front, so each can report its
        // count before its tab is opened.
        requireView().findViewById<ViewPager2>(ViewIds.viewPager).offscreenPageLimit = 2
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object BlackShutupLauncher {
        fun show(context: Context?) {
            // A null context makes the call a silent no-op.
            if (null == context) {
                return
            }
            BlackShutupDialog().showDialog(context, BlackShutupDialog::class.java.simpleName)

        }
    }
}
