package com.live.voice_room.bussness.user

import com.alibaba.fastjson.JSON
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import com.live.voice_room.bussness.user.userInfo.data.bean.AttentionListResult
import com.live.voice_room.bussness.user.userInfo.data.bean.FansRankListResult
import com.live.voice_room.bussness.user.userInfo.data.bean.GiftWall
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import gk.ApiClient
import nk.UserSession
import com.live.voice_room.start.callApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.BackendServer
import server.User

/**
 * The profile calls of U1, U2, U7–U10 against the backend stand-in, below their screens (which
 * ProfilePageTest, UserMenuDialogTest and UserListsTest run from the app).
 */
@RunWith(RobolectricTestRunner::class)
class UserApiTest {

    private lateinit var server: BackendServer
    private lateinit var alice: User
    private lateinit var bob: User

    @Before
    fun setUp() {
        server = BackendServer.start(0)
        System.setProperty(ApiClient.BASE_URL_KEY, server.baseUrl)
        alice = server.state.users.values.first { it.nickname == "Alice" }
        bob = server.state.users.values.first { it.nickname == "Bob" }
        UserSession.saveUserInfo(JSON.parseObject(server.state.login(alice).toJSONString(), UserInfo::class.java))
        UserSession.setLoggedIn(true)
    }

    @After
    fun tearDown() {
        System.clearProperty(ApiClient.BASE_URL_KEY)
        server.stop()
    }


    @Test
    fun followShowsOnProfileAndListsAndUnfollowUndoes() {
        val api = UserApi.getInstance()
        // nobody followed yet: the list answers code 2
        assertEquals(2, callApi(api.getUserAttentionList(1, 15)).second!!.code)

        assertNull(callApi(api.addAttention(bob.id)).second)
        val bobInfo = callApi(api.getUserInfo(bob.id, true, 1, 1)).first!!
        assertEquals("Bob", bobInfo.nickname)
        assertEquals(1, bobInfo.isAttention)
        assertEquals(1, bobInfo.fanTotal)
        val follows = callApi<AttentionListResult>(api.getUserAttentionList(1, 15)).first!!
        assertEquals(listOf(bob.id), follows.result.map { it.followUserId })
        // past the last page: code 3
        assertEquals(3, callApi(api.getUserAttentionList(2, 15)).second!!.code)

        assertNull(callApi(api.cancelAttention(bob.id)).second)
        assertEquals(0, callApi(api.getUserInfo(bob.id, true, 1, 1)).first!!.isAttention)
        // unfollowing again is the server's error
        assertTrue(callApi(api.cancelAttention(bob.id)).second != null)
    }

    @Test
    fun fansFansRankAndGiftWall() {
        val api = UserApi.getInstance()
        val fans = callApi<AttentionListResult>(api.getUserFanList(1, 15)).first!!
        assertEquals(listOf(bob.id), fans.result.map { it.userId })

        val all = callApi<FansRankListResult>(api.getFansRankList(alice.id, 0, 1, 10)).first!!
        assertEquals(3, all.result.size)
        assertEquals(800L, all.result[0].diamondNum)
        val day = callApi<FansRankListResult>(api.getFansRankList(alice.id, 1, 1, 10)).first!!
        assertEquals(listOf("Bob"), day.result.map { it.userName })

        val wall = callApi<GiftWall>(api.getGift(alice.id)).first!!
        assertEquals(2, wall.haverGiftResultMap!!.total)
        assertEquals(listOf("Castle"), wall.noHaverGiftResultMap!!.noHaverGiftResult.map { it.giftName })
    }
}
