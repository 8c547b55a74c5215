package com.live.voice_room.live3

import android.widget.TextView
import com.fengyou.books.R
import com.live.voice_room.bussness.live.features.box.view.BoxResultNewDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.live3

/** L29: the room's banner opens the lucky box; a draw of one and one of ten spend bait on the server and show their prizes; too little bait for another. */
@RunWith(RobolectricTestRunner::class)
class BoxTest {

    private val h = Live3Host()

    @After
    fun tearDown() = h.close()

    /** Taps the draw button [id] and waits for the result of the draw, the prizes the server drew; closes it. */
    private fun draw(box: android.view.View, id: Int) {
        h.tap(box.findViewById(id))
        assertTrue(h.host.run(15_000) { h.shown(BoxResultNewDialog::class.java) != null })
        val prizes = h.state.live3.koiDraws.last().giftName.split(", ")
        assertTrue(h.host.run(3_000) { prizes.all { h.live.textView(it) != null } })
        h.host.dialogs().last().dismiss()
        h.host.run(1_000)
    }

    @Test
    fun drawOnceAndTenTimesThenTooLittleBait() {
        val bob = h.user("Bob")
        h.state.live3.addCoin(bob.id, 1, 110)
        val box = h.openBox(bob)
        draw(box, R.id.againOneView)
        assertEquals(100, h.state.live3.coin(bob.id, 1))
        draw(box, R.id.againTenView)
        assertEquals(listOf(1, 10), h.state.live3.koiDraws.map { it.num })
        assertEquals(0, h.state.live3.coin(bob.id, 1))
        assertEquals("0", box.findViewById<TextView>(R.id.myBaitTv).text.toString())

        // no bait left: the box refuses a draw before asking the server
        h.tap(box.findViewById(R.id.againOneView))
        assertTrue(h.host.run(3_000) { h.live.textView(h.host.app.getString(R.string.str_battery_not_hint)) != null })
        assertEquals(2, h.state.live3.koiDraws.size)
    }
}
