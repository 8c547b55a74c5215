/*
 * Robolectric tests that log Bob in, reach the personalized dress screen through the main screen's
 * "me" menu, and wear or take off items on its pages, checking the server's records after each
 * tap. openDress must run first: it sets userId, which worn reads, and returns the activity whose
 * pager page switches. tapOwned and click lay out or wait for a view, tap it, then run the host
 * for 600 ms so the request and the refresh settle. worn compares the server's lists per type (1
 * frame, 2 car, 3 medal, 4 bubble) with the ids in each page's adapter.
 */
package com.live.voice_room.noble

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fengyou.books.R
import com.live.voice_room.bussness.user.personalized.activity.PersonalizedDressActivity
import com.live.voice_room.bussness.user.personalized.fragment.PersonalizedAvatarFragment
import com.live.voice_room.bussness.user.personalized.fragment.PersonalizedBaseFragment
import com.live.voice_room.bussness.user.personalized.fragment.PersonalizedBubbleFragment
import com.live.voice_room.bussness.user.personalized.fragment.PersonalizedCarFragment
import com.live.voice_room.bussness.user.personalized.fragment.PersonalizedMedalFragment
import com.live.voice_room.bussness.user.openMeMenu
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.main.view.dialog.UserPrivatePermissionDialog
import com.live.voice_room.start.AppHost
import nk.UserSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import server.dressOf

/** Personalized dress (jobs X1–X4) from the main screen against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class PersonalizedDressTest {

    private val host = AppHost()
    /**
     * Set by openDress; worn reads the server's dress records of this user.
     */
    private var userId = 0L

    @After
    fun tearDown() = host.close()

    private fun openDress(): PersonalizedDressActivity {
        AppHost.resetClickGuard()
        UserPrivatePermissionDialog.markFirstUseDone()
        val bob = host.server.state.userByPhone(13800000002)!!
        userId = bob.id
        // The session is filled from the server's login answer before launch, so the app starts
        // already logged in as Bob.
        UserSession.saveUserInfo(host.server.state.login(bob).toJavaObject(UserInfo::class.java))
        UserSession.setLoggedIn(true)
        host.launch(host.launcherIntent())
        // Launch gets the longest wait of any step here, 60 seconds.
        assertTrue(host.run(60_000) { host.top is MainActivity })
        // the "me" menu's first entry
        host.openMeMenu()
        host.top!!.findViewById<View>(R.id.bv_0).performClick()
        assertTrue(host.run(5_000) { host.top is PersonalizedDressActivity })
        return host.top as PersonalizedDressActivity
    }

    /**
     * Takes the first fragment of type F, so each type is expected to appear once; it waits until
     * that fragment is resumed and its not-owned list has loaded.
     */
    private inline fun <reified F : PersonalizedBaseFragment<*>> page(activity: Activity, index: Int): F {
        activity.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.viewPager).setCurrentItem(index, false)
        lateinit var found: F
        assertTrue(host.run(10_000) {
            val f = (activity as PersonalizedDressActivity).supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull()
            if (f != null) found = f
            f != null && f.isResumed && f.notOwnedAdapter.data.isNotEmpty()
        })
        return found
    }

    /** Taps the owned item at [position] (the owned grid is the header of the page's list). */
    private fun tapOwned(fragment: PersonalizedBaseFragment<*>, position: Int) {
        val rv = fragment.requireView().findViewById<View>(R.id.ownedRv) as RecyclerView
        // Unspecified height lays out every owned item, so findViewHolderForAdapterPosition finds
        // a holder for any position instead of null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        rv.layout(0, 0, 1080, rv.measuredHeight)
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        host.run(600)
    }

    private fun click(fragment: PersonalizedBaseFragment<*>, id: Int, label: Int) {
        val button = fragment.requireView().findViewById<TextView>(id)
        // Waits until the button shows the expected label, so the tap happens only once the page
        // has reached the state that offers that action.
        assertTrue(host.run(5_000) { button.text.toString() == fragment.getString(label) })
        host.tap(button)
        host.run(600)
    }

    /**
     * orEmpty gives an empty list when the server has nothing worn of that type.
     */
    private fun worn(type: Int): List<Long> = host.server.state.dressOf(userId).worn[type].orEmpty()

    @Test
    fun wearAndTakeOffFrameCarAndBubble() {
        val activity = openDress()
        // X1: the owned frames follow the "default" entry; wear the second frame, then take it off
        val avatar = page<PersonalizedAvatarFragment>(activity, 0)
        assertEquals(listOf("Default", "Frame 1", "Frame 2"), avatar.ownedAdapter.data.map { it.name })
        // Position 2 is "Frame 2", since position 0 is the default entry.
        tapOwned(avatar, 2)
        click(avatar, R.id.actionButton, R.string.commit_used)
        assertTrue(host.run(5_000) { worn(1) == listOf(avatar.ownedAdapter.data[2].id) })
        click(avatar, R.id.actionButton, R.string.remove2)
        // After the frame comes off, the default entry at position 0 is marked worn again.
        assertTrue(host.run(5_000) { worn(1).isEmpty() && avatar.ownedAdapter.data[0].wearMark == 1 })

        // X2: a car, then the other one, with its preview in the header
        val car = page<PersonalizedCarFragment>(activity, 1)
        tapOwned(car, 0)
        click(car, R.id.tv_action, R.string.commit_used)
        assertTrue(host.run(5_000) { worn(2) == listOf(car.ownedAdapter.data[0].id) })
        tapOwned(car, 1)
        click(car, R.id.tv_action, R.string.commit_used)
        assertTrue(host.run(5_000) { worn(2) == listOf(car.ownedAdapter.data[1].id) })
        // Switching cars leaves one preview in the header, not one per car worn.
        assertEquals(1, car.requireView().findViewById<android.view.ViewGroup>(R.id.layout_car).childCount)
        click(car, R.id.tv_action, R.string.remove2)
        assertTrue(host.run(5_000) { worn(2).isEmpty() })

        // X4: a bubble, then back to the default one
        val bubble = page<PersonalizedBubbleFragment>(activity, 3)
        tapOwned(bubble, 1)
        click(bubble, R.id.tv_action, R.string.commit_used)
        assertTrue(host.run(5_000) { worn(4) == listOf(bubble.ownedAdapter.data[1].id) })
        click(bubble, R.id.tv_action, R.string.remove2)
        assertTrue(host.run(5_000) { worn(4).isEmpty() && bubble.ownedAdapter.data[0].isWear })
    }

    @Test
    fun wearThreeMedalsThenAFourthIsRefused() {
        val activity = openDress()
        val medals = page<PersonalizedMedalFragment>(activity, 2)
        val ids = medals.ownedAdapter.data.map { it.id }
        assertEquals(4, ids.size)
        (0..2).forEach { i ->
            tapOwned(medals, i)
            // Each tap adds a medal without a separate action button: after tap i the worn list is
            // the first i + 1 ids in tap order.
            assertTrue(host.run(5_000) { worn(3) == ids.take(i + 1) })
        }
        // The tip is formatted with "0" once three medals are worn.
        assertEquals(activity.getString(R.string.format_medal_num, "0"),
            medals.requireView().findViewById<TextView>(R.id.tv_medal_tip).text.toString())

        // X3's check: a fourth medal only shows the "max" toast
        tapOwned(medals, 3)
        // The fourth tap is refused: the toast appears and the server still holds the first three.
        assertEquals(activity.getString(R.string.max_personalized_num), ShadowToast.getTextOfLatestToast())
        assertEquals(ids.take(3), worn(3))

        // a tap on a medal of the header takes it off
        host.run(600)
        host.tap(medals.requireView().findViewById(R.id.medalImg1))
        // Tapping the first header medal takes off ids[0], leaving ids[1] and ids[2].
        assertTrue(host.run(5_000) { worn(3) == ids.subList(1, 3) })
    }
}
