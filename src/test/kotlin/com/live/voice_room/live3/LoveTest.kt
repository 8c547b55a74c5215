package com.live.voice_room.live3

import com.alibaba.fastjson.JSON
import com.live.voice_room.bussness.live.features.love.data.ActivityLoveApi
import com.live.voice_room.bussness.live.features.love.dialog.LoveWishingResultDialog
import com.live.voice_room.start.callApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.live3

/** L31: love wishes spend wishing cards, show their result and fill the records; too few cards is refused. */
@RunWith(RobolectricTestRunner::class)
class LoveTest {

    private val h = Live3Host()

    @After
    fun tearDown() = h.close()

    @Test
    fun wishAndReadRecords() {
        val bob = h.user("Bob")
        val main = h.startMain(bob)
        val room = h.roomOf(h.user("Alice"))
        h.enter(room, anchor = false)
        val api = ActivityLoveApi.getInstance()
        assertEquals(2, callApi(api.recordList(1, 20)).second!!.code)
        h.state.live3.addCoin(bob.id, 2, 12)
        assertEquals(12, JSON.parseObject(callApi(api.activityLovePropNum(2)).first).getIntValue("activitiyCoin"))

        val heart = callApi(api.loveGiftList()).first!!.first()
        val wish = callApi(api.loveLottery(heart.activityConfigId, 10, room.id)).first!!
        assertEquals(10, wish.lotteryNum)
        assertEquals(2, wish.activitiyCoin)
        assertEquals(wish.winNum * heart.giftDiamondNum, wish.winDiamondWorth)
        // ten more wishes need ten cards: code 3
        assertEquals(3, callApi(api.loveLottery(heart.activityConfigId, 10, room.id)).second!!.code)
        val records = callApi(api.recordList(1, 20)).first!!.result!!
        assertEquals(listOf(10), records.map { it.lotteryNum })

        LoveWishingResultDialog.showResultDialog(main, wish, false, null)
        assertTrue(h.host.run(3_000) { h.host.dialogs().isNotEmpty() })
        assertTrue(h.host.visibleTexts().toString(), h.host.visibleTexts().any { it.contains("10") })
    }
}
