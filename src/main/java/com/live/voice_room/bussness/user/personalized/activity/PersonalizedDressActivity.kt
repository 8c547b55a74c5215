/*
 * Hosts four personalization pages in a ViewPager2 managed by the tab base class, with a
 * MagicIndicator tab strip built from a CommonNavigator and PersonalizedDressTabAdapter. The title
 * list in setupIndicator and the fragment list must keep the same order and length, because
 * tapping tab i moves the pager to page i. View lookups for the pager and indicator go through a
 * small id-keyed cache that the adapter also uses.
 */
package com.live.voice_room.bussness.user.personalized.activity

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.fengyou.books.R
import com.hray.library.ui.base.HTabActivity
import com.live.voice_room.bussness.user.personalized.fragment.PersonalizedAvatarFragment
import com.live.voice_room.bussness.user.personalized.fragment.PersonalizedBaseFragment
import com.live.voice_room.bussness.user.personalized.fragment.PersonalizedBubbleFragment
import com.live.voice_room.bussness.user.personalized.fragment.PersonalizedCarFragment
import com.live.voice_room.bussness.user.personalized.fragment.PersonalizedMedalFragment
import java.util.LinkedHashMap
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import com.fengyou.books.R.id as ViewIds

class PersonalizedDressActivity : HTabActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, PersonalizedDressActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.user_activity_personalized_dress
    }

    override fun createFragments(): List<Fragment> {
        // The order here must match the titles built in setupIndicator.
        return mutableListOf<PersonalizedBaseFragment<*>>(
            PersonalizedAvatarFragment(),
            PersonalizedCarFragment(),
            PersonalizedMedalFragment(),
            PersonalizedBubbleFragment()
        )
    }

    /**
     * This is public so the tab adapter can reach the pager through findCachedViewById; the
     * LinkedHashMap keeps insertion order.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    /**
     * Checks the cache first and falls back to findViewById, storing only non-null results, so a
     * missing id is searched again on every call.
     */
    fun findCachedViewById(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    override fun isTabSwipeEnabled() = false
    override fun setupIndicator() {
        setNoSwipe(false)
        val stringArray = mutableListOf(
            this.getString(R.string.avatar_frame),
            this.getString(R.string.car_frame),
            this.getString(R.string.medal),
            this.getString(R.string.bubble)
        )

        val binding = CommonNavigator(this)
        val adapter = PersonalizedDressTabAdapter(stringArray, this)
        binding.adapter = adapter
        (findCachedViewById(ViewIds.viewPager) as ViewPager2).offscreenPageLimit = 4
        val indicator = findCachedViewById(ViewIds.magicIndicator) as MagicIndicator
        val pager = findCachedViewById(ViewIds.viewPager) as ViewPager2
        bindIndicator(indicator, binding, pager)
        (findCachedViewById(ViewIds.magicIndicator) as MagicIndicator).onPageScrolled(0, 0f, 0)
    }
}
