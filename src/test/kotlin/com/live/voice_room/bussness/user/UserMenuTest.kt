package com.live.voice_room.bussness.user

import android.app.Activity
import android.content.Intent
import android.view.View
import com.alibaba.fastjson.JSON
import com.fengyou.books.R
import com.hray.library.ui.common.H5Activity
import com.live.voice_room.bussness.juvenile.activity.JuvenileModeActivity
import com.live.voice_room.bussness.user.personalized.activity.PersonalizedDressActivity
import com.live.voice_room.bussness.user.safeCenter.activity.PrivateSafeMainActivity
import com.live.voice_room.bussness.user.userInfo.activity.UserSetActivity
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.start.AppHost
import nk.UserSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * The "me" menu opens the dress shop, privacy, juvenile mode, the feedback
 * and invite pages; a visitor's taps do nothing.
 */
@RunWith(RobolectricTestRunner::class)
class UserMenuTest {

    private lateinit var host: AppHost

    @Before
    fun setUp() {
        host = AppHost()
        val alice = host.server.state.users.values.first { it.nickname == "Alice" }
        UserSession.saveUserInfo(JSON.parseObject(host.server.state.login(alice).toJSONString(), UserInfo::class.java))
        UserSession.setLoggedIn(true)
    }

    @After
    fun tearDown() = host.close()

    /** Taps entry [id] of [menu] and answers the screen it opened, closed again, or null. */
    private fun tap(menu: Activity, id: Int): Activity? {
        val before = host.started.size
        host.run(1000)
        host.tap(menu.findViewById(id))
        host.run(1000) { host.started.size > before }
        val opened = host.started.drop(before).firstOrNull() ?: return null
        opened.finish()
        host.run(300)
        return opened
    }

    @Test
    fun menuEntries() {
        host.launch(Intent(host.app, MainActivity::class.java))
        val menu = host.openMeMenu()
        assertEquals("More", menu.title)
        assertTrue(tap(menu, R.id.bv_0) is PersonalizedDressActivity)
        assertTrue(tap(menu, R.id.bv_3) is PrivateSafeMainActivity)
        val feedback = tap(menu, R.id.bv_2) as H5Activity
        assertTrue(feedback.intent.getStringExtra("url")!!.startsWith(host.server.baseUrl.trimEnd('/') + "/h5/feedback"))
        val invite = tap(menu, R.id.bv_invite) as H5Activity
        assertTrue(invite.intent.getStringExtra("url")!!.contains("h5/invite"))
        assertTrue(tap(menu, R.id.bv_6) is JuvenileModeActivity)
        // with the juvenile config off the entry is not offered
        UserSession.saveUserInfo(UserSession.getUserInfo().also { it.juvenileConfig = 0 })
        // (a tap on the own tab would reload the profile from the server, so the menu is opened anew)
        val plain = host.launch(Intent(host.app, UserSetActivity::class.java))
        assertEquals(View.GONE, plain.findViewById<View>(R.id.bv_6).visibility)

        // a visitor's taps do nothing
        UserSession.setLoggedIn(false)
        assertEquals(null, tap(menu, R.id.bv_2))
        ShadowToast.reset()
        assertEquals(null, tap(menu, R.id.bv_5))
        assertEquals(null, ShadowToast.getTextOfLatestToast())
    }
}
