package com.live.voice_room.roomfeatures

import android.widget.TextView
import com.fengyou.books.R
import com.live.voice_room.bussness.live.view.dialog.LevelUpDialog2
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The level-up popup shows the new level and what is left, and closes on the next level-up event. */
@RunWith(RobolectricTestRunner::class)
class LevelUpTest {

    private val h = RoomSheetHost()

    @After
    fun tearDown() = h.close()

    @Test
    fun levelUpPopupShowsAndCloses() {
        val main = h.startMain(h.user("Bob"))
        LevelUpDialog2.show(main, 5, 1200)
        assertTrue(h.host.run(3_000) { h.host.dialogs().isNotEmpty() })
        val decor = h.host.dialogs().last().window!!.decorView
        val last = decor.findViewById<TextView>(R.id.levelLastTv).text.toString()
        assertTrue(last, last.contains("1,200") || last.contains("1200"))
        assertTrue(decor.findViewById<TextView>(R.id.levelTv).text.isNotEmpty())
        // the new level's badge, the words and what is left, on the screen
        assertTrue(listOf(R.id.levelIconImg, R.id.levelTv, R.id.levelTipTv, R.id.levelLastTv).all { h.host.onScreen(decor.findViewById(it)) })
        EventBus.getDefault().post(LevelUpDialog2.LevelUpEvent())
        assertTrue(h.host.run(3_000) { h.host.dialogs().isEmpty() })
    }
}
