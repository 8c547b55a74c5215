package com.live.voice_room.live3

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.fengyou.books.R
import com.live.voice_room.bussness.live.features.box.data.ActivityKoiApi
import com.live.voice_room.bussness.live.features.box.view.BoxRankView
import com.live.voice_room.bussness.live.features.box.view.BoxResultNewDialog
import com.live.voice_room.start.callApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.live3

/** L29: lucky box draws once and ten times from the server's table, with too little bait, its results and ranks. */
@RunWith(RobolectricTestRunner::class)
class BoxTest {

    private val h = Live3Host()

    @After
    fun tearDown() = h.close()

    @Test
    fun drawOnceAndTenTimes() {
        val bob = h.user("Bob")
        val main = h.startMain(bob)
        val room = h.roomOf(h.user("Alice"))
        h.enter(room, anchor = false)
        h.state.live3.addCoin(bob.id, 1, 120)

        val config = callApi(ActivityKoiApi.getInstance().getConfig(1, room.id)).first!!
        assertEquals(120, config.activitiyCoin)
        assertEquals(3, config.gifts!!.size)
        val once = callApi(ActivityKoiApi.getInstance().lottery(1, 1, room.id)).first!!
        assertEquals(110, once.activitiyCoin)
        assertEquals(1, once.winRecord!!.sumOf { it.giftNum })
        val ten = callApi(ActivityKoiApi.getInstance().lottery(1, 10, room.id)).first!!
        assertEquals(10, ten.activitiyCoin)
        assertEquals(10, ten.winRecord!!.sumOf { it.giftNum })
        assertEquals(ten.winRecord!!.sumOf { it.giftNum * it.diamondNum.toLong() }, ten.winDiamondWorth)
        // too little bait for ten more: code 3, nothing taken
        assertEquals(3, callApi(ActivityKoiApi.getInstance().lottery(1, 10, room.id)).second!!.code)
        assertEquals(10, h.state.live3.coin(bob.id, 1))

        // the result sheet of the ten draws, and today's rank with Bob first
        BoxResultNewDialog.show(main, ten, config, null)
        assertTrue(h.host.run(3_000) { h.host.dialogs().isNotEmpty() })
        h.host.run(1_000)
        h.host.dialogs().forEach { h.layout(it.window!!.decorView) }
        val texts = h.host.visibleTexts()
        assertTrue(texts.toString(), ten.winRecord!!.all { gift -> texts.any { it.contains(gift.giftName!!) } })
        h.host.dialogs().forEach { it.dismiss() }
        val frame = FrameLayout(main)
        val rank = BoxRankView(main)
        frame.addView(ConstraintLayout(main).apply { id = R.id.mainRootView })
        frame.addView(rank)
        main.addContentView(frame, ViewGroup.LayoutParams(-1, -1))
        rank.showView(1)
        val list = h.all(rank, RecyclerView::class.java).first()
        assertTrue(h.host.run(5_000) { h.rows(list).isNotEmpty() })
        assertEquals("Bob", h.rows(list)[0].findViewById<TextView>(R.id.tv_name).text.toString())
    }
}
