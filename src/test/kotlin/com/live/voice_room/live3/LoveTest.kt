package com.live.voice_room.live3

import android.view.View
import android.widget.TextView
import com.fengyou.books.R
import com.live.voice_room.bussness.live.features.love.dialog.LoveWishingResultDialog
import com.live.voice_room.bussness.live.features.love.widget.LoveNewMainView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.live3

/** L31: the tools grid opens love wishing; a wish spends the server's card and shows its result; too few cards for ten are refused. */
@RunWith(RobolectricTestRunner::class)
class LoveTest {

    private val h = Live3Host()

    @After
    fun tearDown() = h.close()

    @Test
    fun wishOnceThenTooFewCards() {
        val bob = h.user("Bob")
        h.state.live3.addCoin(bob.id, 2, 10)
        val room = h.enterRoom(bob, h.user("Alice"))
        h.tap(room.findViewById<View>(R.id.playBtn))
        h.tap("Love wishing")
        val text = { id: Int -> h.shown(LoveNewMainView::class.java)?.findViewById<TextView>(id)?.text?.toString() }
        assertTrue(h.host.run(10_000) { text(R.id.tv_gift_name) == "Heart" && text(R.id.tv_diamond_count) == "10" })
        val love = h.shown(LoveNewMainView::class.java)!!

        h.tap(love.findViewById(R.id.cons_xy1))
        assertTrue(h.host.run(15_000) { h.shown(LoveWishingResultDialog::class.java) != null })
        val draw = h.state.live3.loveDraws.single()
        assertEquals(1 to 9, draw.num to h.state.live3.coin(bob.id, 2))
        assertEquals("9", text(R.id.tv_diamond_count))
        val result = h.shown(LoveWishingResultDialog::class.java)!!
        val shown = result.findViewById<TextView>(if (draw.winNum > 0) R.id.tvTitle else R.id.tvFailText)
        assertTrue(h.host.run(6_000) { shown.isShown })
        if (draw.winNum > 0) assertEquals(h.host.app.getString(R.string.str_wishing_format1, "Heart", draw.winNum), shown.text.toString())

        // nine cards left: ten wishes are refused before asking the server
        assertTrue(h.host.run(6_000) { !love.isLotteryState() })
        h.host.dialogs().last().dismiss()
        h.tap(love.findViewById(R.id.cons_xy10))
        assertTrue(h.host.run(3_000) { h.live.textView(h.host.app.getString(R.string.str_wishing_card_not_hint)) != null })
        assertEquals(1, h.state.live3.loveDraws.size)
    }
}
