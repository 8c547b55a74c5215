package com.live.voice_room.roomfeatures

import android.view.View
import android.widget.TextView
import com.fengyou.books.R
import com.live.voice_room.bussness.live.features.box.view.BoxResultNewDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.roomFeatures

/**
 * The room's banner opens the lucky box; its rank and rules open in its place and go back; a
 * draw of one and one of ten spend bait on the server and show their prizes in the result sheet,
 * whose close closes it and whose draw buttons draw again; too little bait for another.
 */
@RunWith(RobolectricTestRunner::class)
class BoxTest {

    private val h = RoomSheetHost()

    @After
    fun tearDown() = h.close()

    /** Taps the draw button [button] and waits for the result of the draw, the prizes the server drew; the sheet. */
    private fun draw(button: View): BoxResultNewDialog {
        val before = h.shown(BoxResultNewDialog::class.java)
        h.tap(button)
        assertTrue(h.host.run(15_000) { h.shown(BoxResultNewDialog::class.java).let { it != null && it !== before } })
        val prizes = h.state.roomFeatures.koiDraws.last().giftName.split(", ").toSet()
        val sheet = h.shown(BoxResultNewDialog::class.java)!!
        // each prize's cell: "<name>x<count>"
        val shown = { h.all(sheet, TextView::class.java).filter { it.id == R.id.tv_name && h.host.onScreen(it) }.map { it.text.toString().substringBeforeLast("x") } }
        assertTrue(h.host.run(3_000) { shown().toSet() == prizes })
        assertTrue(listOf(R.id.tv_result, R.id.iv_close, R.id.againOneView, R.id.againTenView).all { h.host.onScreen(sheet.findViewById(it)) })
        h.host.run(300)
        return sheet
    }

    /** Taps [open] of the box and checks the panel [panel] shows in the box's place until its back. */
    private fun openAndBack(box: View, open: Int, panel: Int) {
        h.tap(box.findViewById<View>(open))
        val shown = box.findViewById<View>(panel)
        assertTrue(h.host.run(3_000) { h.host.onScreen(shown) && !box.findViewById<View>(R.id.againOneView).isShown })
        h.tap(shown.findViewById<View>(R.id.closeIv))
        assertTrue(h.host.run(3_000) { !shown.isShown && box.findViewById<View>(R.id.againOneView).isShown })
    }

    @Test
    fun rankRulesThenDrawOnceAndTenTimesThenTooLittleBait() {
        val bob = h.user("Bob")
        h.state.roomFeatures.addCoin(bob.id, 1, 220)
        val box = h.openBox(bob)
        openAndBack(box, R.id.rankImg, R.id.boxRankView)
        openAndBack(box, R.id.playerDescriptionImg, R.id.boxPlayerView)

        // a draw of one; its result closes by its close
        val once = draw(box.findViewById(R.id.againOneView))
        assertEquals(210, h.state.roomFeatures.coin(bob.id, 1))
        h.tap(once.findViewById<View>(R.id.iv_close))
        assertTrue(h.host.run(2_000) { h.shown(BoxResultNewDialog::class.java) == null })
        assertFalse(once.isShown)
        // a draw of ten, then the result's "draw once" and "draw ten" draw again
        val ten = draw(box.findViewById(R.id.againTenView))
        val again = draw(ten.findViewById(R.id.againOneView))
        assertFalse(ten.isShown)
        val last = draw(again.findViewById(R.id.againTenView))
        assertEquals(listOf(1, 10, 1, 10), h.state.roomFeatures.koiDraws.map { it.num })
        assertEquals(0, h.state.roomFeatures.coin(bob.id, 1))
        assertEquals("0", box.findViewById<TextView>(R.id.myBaitTv).text.toString())

        // no bait left: the result's "draw once" closes it and the box refuses before asking the server
        h.tap(last.findViewById<View>(R.id.againOneView))
        assertTrue(h.host.run(3_000) { h.live.textView(h.host.app.getString(R.string.str_battery_not_hint)) != null })
        assertEquals(null, h.shown(BoxResultNewDialog::class.java))
        assertEquals(4, h.state.roomFeatures.koiDraws.size)
    }
}
