/*
 * Shows a tabbed rank screen: a MagicIndicator tab bar driven by a CommonNavigator sits above a
 * ViewPager2 with one LiveRankFragment per tab, and IndicatorBinder links the two. The tab titles
 * and the child fragments are both chosen by whether the room is a video live room, so their
 * positions line up. The rankTypeVp argument read in initView changes the header icon and is
 * passed on to every child.
 */
package com.live.voice_room.bussness.live.features.rank

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.fengyou.books.R
import com.hray.library.ui.base.HTabFragment
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import indicator.IndicatorBinder
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import adapter.NobleFragmentAdapter
import com.fengyou.books.R.id as ViewIds

class LiveRankVpFragment : HTabFragment() {
    lateinit var fragments: List<Fragment>
    var rankTypeVp = 0

    override fun getLayoutId(): Int {
        return R.layout.fragment_live_rank_main
    }

    override fun initView(rootView: View) {
        // A missing arguments bundle or a missing key both fall back to 0, which leaves the
        // default header icon.
        rankTypeVp = arguments?.getInt("rankTypeVp",0)?:0
        if (rankTypeVp==1){
            requireView().findViewById<AppCompatImageView>(ViewIds.ivRankIcon).setImageResource(R.mipmap.ic_rank_popularity)
        }
        // Titles are built in the same order that createFragments returns its pages, so changing
        // one list without the other would put the wrong page under a tab.
        val strData: MutableList<String> = mutableListOf()
        strData.addAll(
            if (LiveRoomManager.getInstance().isVideoLive) {
                listOf(
                    getHostContext().getString(R.string.scene_rank),
                    getHostContext().getString(R.string.day_rank),
                    getHostContext().getString(R.string.week_rank)
                )
            } else {
                listOf(
                    getHostContext().getString(R.string.day_rank),
                    getHostContext().getString(R.string.week_rank),
                    getHostContext().getString(R.string.month_rank)
                )
            }
        )

        val commonNavigator = CommonNavigator(context)
        val adapter = RankTitleAdapter(strData, this)
        commonNavigator.adapter = adapter
        commonNavigator.isAdjustMode = true

        // This runs after rankTypeVp has been read, so each child's arguments carry the value from
        // this fragment's own arguments.
        fragments = createFragments()
        requireView().findViewById<ViewPager2>(ViewIds.viewPagerRank).adapter = NobleFragmentAdapter(fragments, this)
        requireView().findViewById<MagicIndicator>(ViewIds.magicIndicator).navigator = commonNavigator
        // A limit of 3 keeps all three pages alive once they are created, so switching tabs does
        // not rebuild them.
        requireView().findViewById<ViewPager2>(ViewIds.viewPagerRank).offscreenPageLimit = 3
        IndicatorBinder.bind(requireView().findViewById<MagicIndicator>(ViewIds.magicIndicator), requireView().findViewById<ViewPager2>(ViewIds.viewPagerRank))
    }

    override fun initData() {}

    override fun createFragments(): List<Fragment> {
        return if (LiveRoomManager.getInstance().isVideoLive) {
            listOf(createRankFragment(4), createRankFragment(1), createRankFragment(2))
        } else {
            listOf(createRankFragment(1), createRankFragment(2), createRankFragment(3))
        }
    }


    /**
     * Each child gets two ints, its own rankType and the parent's rankTypeVp, so rankTypeVp must
     * already be set when this is called.
     */
    fun createRankFragment(rankType: Int): Fragment {
        return LiveRankFragment().also {
            it.arguments = Bundle().apply {
                putInt("rankType", rankType)
                putInt("rankTypeVp", rankTypeVp)
            }
        }
    }
}
