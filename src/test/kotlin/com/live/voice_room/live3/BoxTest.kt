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

/** L29: the room's banner opens the lucky box; one draw spends bait on the server and shows its prize; too little bait for ten. */
@RunWith(RobolectricTestRunner::class)
class BoxTest {

    private val h = Live3Host()

    @After
    fun tearDown() = h.close()

    @Test
    fun drawOnceThenTooLittleBait() {
        val bob = h.user("Bob")
        h.state.live3.addCoin(bob.id, 1, 15)
        val box = h.openBox(bob)
        h.click(box.findViewById(R.id.againOneView))
        assertTrue(h.host.run(15_000) { h.shown(BoxResultNewDialog::class.java) != null })
        val draw = h.state.live3.koiDraws.single()
        assertEquals(1 to 5, draw.num to h.state.live3.coin(bob.id, 1))
        assertEquals("5", box.findViewById<TextView>(R.id.myBaitTv).text.toString())
        assertTrue(h.host.run(3_000) { h.live.textView(draw.giftName) != null })

        // ten draws cost 100 bait: the box refuses before asking the server
        h.host.dialogs().last().dismiss()
        h.host.run(1_000)
        h.click(box.findViewById(R.id.againTenView))
        assertTrue(h.host.run(3_000) { h.live.textView(h.host.app.getString(R.string.str_battery_not_hint)) != null })
        assertEquals(1, h.state.live3.koiDraws.size)
    }
}
