package com.live.voice_room.live3

import com.live.voice_room.bussness.live.features.box.data.ActivityKoiApi
import com.live.voice_room.start.callApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.live3

/** L30: buying lucky box props with diamonds, and with too few diamonds. */
@RunWith(RobolectricTestRunner::class)
class PropShopTest {

    private val h = Live3Host()

    @After
    fun tearDown() = h.close()

    @Test
    fun buyBaitProps() {
        val bob = h.user("Bob")
        h.startMain(bob)
        val bought = callApi(ActivityKoiApi.getInstance().propExchange("bait10", 2)).first!!
        assertEquals(500L - 2 * 90, bought.diamondBalance)
        assertEquals(20, bought.totalGiveNum)
        assertEquals(48, bought.surplusNum)
        assertEquals(20, h.state.live3.coin(bob.id, 1))
        // 800 diamonds for the big pack: not enough, code 5, nothing bought
        assertEquals(5, callApi(ActivityKoiApi.getInstance().propExchange("bait100", 1)).second!!.code)
        assertEquals(320L, bob.diamondBalance)
    }
}
