package com.live.voice_room.roomfeatures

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
import server.roomFeatures
import we.FileUtils
import java.io.File

/** The tools grid opens love wishing, its details and records; a wish spends the server's card and shows its result, read and closed; too few cards for ten are refused. */
@RunWith(RobolectricTestRunner::class)
class LoveTest {

    private val h = RoomSheetHost()

    @After
    fun tearDown() = h.close()

    @Test
    fun wishOnceThenTooFewCards() {
        val bob = h.user("Bob")
        h.state.roomFeatures.addCoin(bob.id, 2, 10)
        val room = h.enterRoom(bob, h.user("Alice"))
        h.tap(room.findViewById<View>(R.id.playBtn))
        h.tap("Love wishing")
        val text = { id: Int -> h.shown(LoveNewMainView::class.java)?.findViewById<TextView>(id)?.text?.toString() }
        assertTrue(h.host.run(10_000) { text(R.id.tv_gift_name) == "Heart" && text(R.id.tv_diamond_count) == "10" })
        val love = h.shown(LoveNewMainView::class.java)!!
        // its details (the gifts and their odds) and its records open in its place and go back to it
        for ((open, id) in listOf(R.id.tv_play_desc to R.id.wishingPlayDetail, R.id.tv_play_record to R.id.wishingRecordView)) {
            h.tap(love.findViewById<View>(open))
            val panel = love.rootView.findViewById<View>(id)
            assertTrue(h.host.run(3_000) { h.host.onScreen(panel) && !love.isShown })
            h.tap(panel.findViewById<View>(R.id.closeIv))
            assertTrue(h.host.run(3_000) { !panel.isShown && love.isShown })
        }

        // the wish's animation lies on the device already, so it plays without a download
        File(FileUtils.getRootPath(), "alphaMp4/xychoujiang.mp4").apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(64))
        h.tap(love.findViewById(R.id.cons_xy1))
        assertTrue(h.host.run(15_000) { h.shown(LoveWishingResultDialog::class.java) != null })
        val draw = h.state.roomFeatures.loveDraws.single()
        assertEquals(1 to 9, draw.num to h.state.roomFeatures.coin(bob.id, 2))
        assertEquals("9", text(R.id.tv_diamond_count))
        val result = h.shown(LoveWishingResultDialog::class.java)!!
        val shown = result.findViewById<TextView>(if (draw.winNum > 0) R.id.tvTitle else R.id.tvFailText)
        assertTrue(h.host.run(6_000) { h.host.onScreen(shown) })
        if (draw.winNum > 0) assertEquals(h.host.app.getString(R.string.str_wishing_format1, "Heart", draw.winNum), shown.text.toString())
        // the result is read on its sheet: what happens now, the button to wish again, its close
        val again = result.findViewById<TextView>(R.id.commitTv)
        assertTrue(listOf(R.id.tvDescribeText, R.id.commitTv, R.id.ivCloseIcon).all { h.host.onScreen(result.findViewById(it)) })
        assertEquals(h.host.app.getString(R.string.str_wishing_format, 1), again.text.toString())

        // nine cards left: the result closes by its close; ten wishes are refused before asking the server
        assertTrue(h.host.run(6_000) { !love.isLotteryState() })
        h.tap(result.findViewById<View>(R.id.ivCloseIcon))
        assertTrue(h.host.run(2_000) { h.shown(LoveWishingResultDialog::class.java) == null })
        h.tap(love.findViewById(R.id.cons_xy10))
        assertTrue(h.host.run(3_000) { h.live.textView(h.host.app.getString(R.string.str_wishing_card_not_hint)) != null })
        assertEquals(1, h.state.roomFeatures.loveDraws.size)
    }
}
