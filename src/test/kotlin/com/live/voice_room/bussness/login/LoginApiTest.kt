package com.live.voice_room.bussness.login

import com.live.voice_room.bussness.login.data.api.LoginApi
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import gk.ApiClient
import com.live.voice_room.start.callApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.BackendServer

@RunWith(RobolectricTestRunner::class)
class LoginApiTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = BackendServer.start(0)
        System.setProperty(ApiClient.BASE_URL_KEY, server.baseUrl)
    }

    @After
    fun tearDown() {
        System.clearProperty(ApiClient.BASE_URL_KEY)
        server.stop()
    }


    @Test
    fun rightCodeGivesTokenAndUser() {
        callApi(LoginApi.getInstance().loginGetCode("13800000002", "+86"))
        val code = server.state.codes["phone:13800000002"]!!

        val (user, error) = callApi<UserInfo>(LoginApi.getInstance().loginForCode("13800000002", "86", code, "device-1"))

        assertNull(error)
        assertEquals(13800000002L, user!!.phone)
        assertEquals("Bob", user.nickname)
        assertTrue(user.token!!.isNotEmpty())
        assertEquals(user.id, server.state.sessions[user.token!!])
    }

    @Test
    fun wrongCodeReachesOnErrorWithTheServersCode() {
        callApi(LoginApi.getInstance().loginGetCode("13800000002", "+86"))
        val wrong = if (server.state.codes["phone:13800000002"] == "1111") "2222" else "1111"

        val (user, error) = callApi<UserInfo>(LoginApi.getInstance().loginForCode("13800000002", "86", wrong, "device-1"))

        assertNull(user)
        assertNotNull(error)
        assertEquals(BackendServer.CODE_FAILED, error!!.code)
        assertEquals("Wrong verification code", error.message)
        assertTrue(server.state.sessions.isEmpty())
    }
}
