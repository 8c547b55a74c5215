package com.live.voice_room.roomfeatures

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fengyou.books.R
import com.hray.library.widget.refresh.HRefreshRecyclerLayout
import com.live.voice_room.bussness.live.features.box.view.activity.PropsShopActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.roomFeatures

/** The lucky box's "get bait" opens the prop shop and its second tab; a pack bought lowers the server's diamonds; too few for the big pack. */
@RunWith(RobolectricTestRunner::class)
class PropShopTest {

    private val h = RoomSheetHost()

    @After
    fun tearDown() = h.close()

    @Test
    fun buyAPackThenTooFewDiamonds() {
        val bob = h.user("Bob")
        val before = bob.diamondBalance
        h.tap(h.openBox(bob).findViewById<View>(R.id.getBaitTv))
        assertTrue(h.host.run(10_000) { h.host.top is PropsShopActivity })
        val shop = h.host.top!!
        // HActivity's bar holds the shop's name
        assertEquals(shop.getString(R.string.live4_prop_shop), (shop as com.hray.library.ui.base.HActivity<*>).getTitleBar().titleView.text.toString())
        // its two tabs, the lucky box's chosen; the second is chosen by a touch
        val tabs = listOf(R.id.tv_lucky_box_prop, R.id.tv_goddess_prop).map { shop.findViewById<TextView>(it) }
        assertEquals(listOf("Lucky box props", "Goddess props"), tabs.map { it.text.toString() })
        assertTrue(tabs[0].isSelected && !tabs[1].isSelected)
        // each tab's page lists its own props; the page shown is the one not hidden
        val pages = shop.findViewById<ViewGroup>(R.id.frameLayout)
        val list = { (0 until pages.childCount).map { pages.getChildAt(it) }.single { it.visibility == View.VISIBLE }
            .findViewById<HRefreshRecyclerLayout>(R.id.refresh_layout).recyclerView }
        val name = { row: Int -> h.rows(list())[row].findViewById<TextView>(R.id.ID_TITLE_TV).text.toString() }
        assertTrue(h.host.run(10_000) { pages.childCount > 0 && h.rows(list()).size == 2 })
        assertEquals(listOf("Bait x10", "Bait x100"), listOf(name(0), name(1)))
        h.tap(tabs[1])
        assertTrue(tabs[1].isSelected && !tabs[0].isSelected)
        assertTrue(h.host.run(10_000) { h.rows(list()).size == 2 && name(0) == "Wishing card" })
        assertEquals(listOf("Wishing card", "Wishing card x100"), listOf(name(0), name(1)))

        // one wishing card for 10 diamonds, confirmed in the pay sheet
        h.tap(h.rows(list())[0].findViewById<View>(R.id.ID_BUY_TV))
        h.tap(h.host.app.getString(R.string.layout_tv_confirm))
        assertTrue(h.host.run(10_000) { bob.diamondBalance == before - 10 })
        assertEquals(1, h.state.roomFeatures.coin(bob.id, 2))
        assertTrue(h.host.run(5_000) { h.live.textView("Wishing card* 1") != null })

        // the big pack costs 800: the shop offers a top-up instead and buys nothing
        h.tap(h.host.app.getString(R.string.str_prop_go_confession))
        assertTrue(h.host.run(10_000) { h.rows(list()).size == 2 })
        h.tap(h.rows(list())[1].findViewById<View>(R.id.ID_BUY_TV))
        assertTrue(h.host.run(3_000) { h.live.textView(h.host.app.getString(R.string.str_not_money_hint)) != null })
        assertEquals(before - 10, bob.diamondBalance)
    }
}
