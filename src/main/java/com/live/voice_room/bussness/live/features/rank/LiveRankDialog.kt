/*
 * Shows the live room's rank lists in a full-width dialog anchored to the bottom of the screen,
 * with a fixed height of 521dp and a tab strip above a ViewPager2. In video live there is one tab,
 * the roller rank, backed by a page with rankTypeVp 0. Otherwise there are two tabs, popularity
 * then roller, backed by pages with rankTypeVp 1 and 0. The titles and the fragments are built in
 * separate branches on the same isVideoLive check, so the two lists must keep the same length and
 * order for each tab title to match the page at its position.
 */
package com.live.voice_room.bussness.live.features.rank

import adapter.NobleFragmentAdapter
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.fengyou.books.R
import com.hray.library.ui.base.BaseDialogFragment
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import indicator.IndicatorBinder
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import com.fengyou.books.R.id as ViewIds
import we.DensityUtils

class LiveRankDialog : BaseDialogFragment() {

    companion object {
        val TAG = LiveRankDialog::class.java.simpleName

        /**
         * With a FragmentActivity, the dialog is shown through its supportFragmentManager under
         * TAG; any other context type falls into the empty branch and no dialog appears.
         */
        fun show(context: Context) {
            LiveRankDialog().apply {
                when (context) {
                    is FragmentActivity -> {
                        show(context.supportFragmentManager, TAG)
                    }
                    is Fragment -> {
                        show(context.childFragmentManager, TAG)
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Assigned in onViewCreated before the pager adapter is built; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fragments: List<Fragment>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returns early, with no tabs or pages set up, when the fragment has no context.
        val context = context ?: return
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.attributes?.windowAnimations = R.style.Animation_Bottom_Rising

        val titleRes = mutableListOf<String>()
        titleRes.addAll(
            if (LiveRoomManager.getInstance().isVideoLive()) {
                listOf(context.getString(R.string.roller_rank))
            } else {
                listOf(
                    context.getString(R.string.popularity_rank),
                    context.getString(R.string.roller_rank),
                )
            },
        )
        val navigator = CommonNavigator(context)
        navigator.adapter = RankTitleAdapter(titleRes, this)
        navigator.setAdjustMode(false)
        fragments = createFragments()
        requireView().findViewById<ViewPager2>(ViewIds.viewPagerRank).adapter = NobleFragmentAdapter(fragments, this)
        requireView().findViewById<MagicIndicator>(ViewIds.magicIndicator).navigator = navigator
        IndicatorBinder.bind(
            requireView().findViewById(ViewIds.magicIndicator),
            requireView().findViewById(ViewIds.viewPagerRank),
            RankPageChangeListener(navigator),
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_live_rank_list
    }

    override fun isFullWidth(): Boolean {
        return true
    }

    override fun initWindow() {
        // The width fills the screen and the height stays fixed at 521dp whatever the content.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(521f))
    }

    /**
     * The page gets its rank type in its arguments under the key "rankTypeVp"; the default 0 is
     * the value used for the roller page.
     */
    fun createVpFragment(rankTypeVp: Int = 0): Fragment {
        val fragment = LiveRankVpFragment()
        val bundle = Bundle()
        bundle.putInt("rankTypeVp", rankTypeVp)
        fragment.arguments = bundle
        return fragment
    }

    fun createFragments(): List<Fragment> {
        // The page order must match the title order built in onViewCreated: the popularity page
        // (1) first, then the roller page (0).
        return if (LiveRoomManager.getInstance().isVideoLive()) {
            listOf(createVpFragment())
        } else {
            listOf(
                createVpFragment(1),
                createVpFragment(),
            )
        }
    }
}
