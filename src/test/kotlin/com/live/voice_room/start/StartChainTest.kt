package com.live.voice_room.start

import android.view.View
import android.widget.TextView
import cn.net.shoot.sharetracesdk.AppData
import com.alibaba.fastjson.JSONObject
import com.fengyou.books.R
import com.hray.library.ui.common.H5Activity
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.main.view.activity.SplashActivity
import com.live.voice_room.main.view.dialog.UserPrivatePermissionDialog
import nk.UserSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import utils.PreferenceStore

/** The start chain run through the app against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class StartChainTest {

    /**
     * JUnit builds a new instance for each test method, so every test gets its own server and
     * activity list.
     */
    private val host = AppHost()

    /**
     * close returns at once on a host that is already closed, so tests that close it themselves
     * still tear down cleanly.
     */
    @After
    fun tearDown() = host.close()

    /**
     * The consent dialog is recognised by its agree button, not by its class.
     */
    private fun consentDialog() =
        host.dialogs().firstOrNull { it.findViewById<View>(R.id.agree_btn) != null }

    /**
     * Also answers true when the app closed with no top activity left, so callers check top
     * afterwards.
     */
    private fun runToMain() = host.run(60_000) { host.top is MainActivity || host.top == null }

    @Test
    fun launchShowsConsentThenMain() {
        host.launch(host.launcherIntent())
        host.run(500)
        val dialog = consentDialog()
        assertNotNull(dialog)
        // the splash draws no title bar under the consent
        assertEquals(View.GONE, (host.top as SplashActivity).getTitleBar().visibility)

        // tap, unlike performClick, fails if the button is hidden, has no size or sits off the
        // screen.
        host.tap(dialog!!.findViewById(R.id.agree_btn))

        assertTrue(runToMain())
        assertTrue(host.top is MainActivity)
        // The splash must be destroyed, not only finishing; AppHost closes finishing activities as
        // it runs.
        assertTrue(host.started.first { it is SplashActivity }.isDestroyed)
    }

    @Test
    fun signedInStartShowsTheAdUntilItsSkipIsTapped() {
        // With first use marked done, the splash shows no consent dialog.
        UserPrivatePermissionDialog.markFirstUseDone()
        val alice = host.server.state.userByPhone(13800000001)!!
        UserSession.saveUserInfo(host.server.state.login(alice).toJavaObject(UserInfo::class.java))
        UserSession.setLoggedIn(true)
        host.launch(host.launcherIntent())
        // the skip counts down from its first tick, which comes just after it shows
        val skip = { host.top?.findViewById<TextView>(R.id.timeTv)?.takeIf { it.isShown && it.text.startsWith("Skip") } }
        // skip() finds the countdown only once it is shown with its "Skip" text; run answers false
        // after 10 s of clock without it.
        assertTrue(host.run(10_000) { skip() != null })
        assertTrue(host.onScreen(host.top!!.findViewById(R.id.iv_splash)))
        host.tap(skip()!!)
        assertTrue(host.run(5_000) { host.top is MainActivity })
    }

    @Test
    fun declineClosesAndAgreementIsKept() {
        val splash = host.launch(host.launcherIntent())
        host.run(500)
        host.tap(consentDialog()!!.findViewById(R.id.no_agree_btn))
        assertEquals(host.app.getString(R.string.must_exit_app), ShadowToast.getTextOfLatestToast())
        host.run(2_000)
        assertTrue(splash.isFinishing)
        // No top means every activity started so far is finishing.
        assertNull(host.top)
        // Declining stores nothing, so the consent dialog comes again on the next launch.
        assertTrue(UserPrivatePermissionDialog.isFirstUse())

        host.launch(host.launcherIntent())
        host.run(500)
        consentDialog()!!.findViewById<View>(R.id.agree_btn).performClick()
        assertTrue(runToMain())
        assertFalse(UserPrivatePermissionDialog.isFirstUse())
        // The second host launches fresh activities; its missing consent dialog shows that the
        // agreement outlives the first host.
        host.close()

        AppHost().use { second ->
            second.launch(second.launcherIntent())
            second.run(500)
            assertNull(second.dialogs().firstOrNull { it.findViewById<View>(R.id.agree_btn) != null })
            assertTrue(second.run(60_000) { second.top is MainActivity })
        }
    }

    @Test
    fun sharedLinkOpensItsPageAndInstallStoresSharer() {
        UserPrivatePermissionDialog.markFirstUseDone()
        val link = host.server.baseUrl + "h5/event?id=5"
        // The page to open travels as the linkUrl query parameter of the launch link.
        val splash = host.launch(host.launcherIntent("mengying://open?linkUrl=$link")) as SplashActivity

        // The install callback is fed directly; the id=42 in its parameters is what lands as
        // shareId.
        splash.onInstall(AppData("id=42&channel=share", "share"))
        assertEquals("42", PreferenceStore.getInstance().getString("shareId"))

        assertTrue(host.run(60_000) { host.top is H5Activity })
        assertTrue(host.started.any { it is MainActivity })
        assertTrue(host.top!!.intent.getStringExtra("url")!!.startsWith(link))
    }

    @Test
    fun updateCheckAnswersNoUpdateOrShowsTheUpdate() {
        UserPrivatePermissionDialog.markFirstUseDone()
        host.launch(host.launcherIntent())
        assertTrue(runToMain())
        assertTrue(host.top is MainActivity)
        host.close()

        AppHost().use { second ->
            second.server.state.release = JSONObject().fluentPut("version", "3.1.0").fluentPut("versionNum", 3010000)
                .fluentPut("describe", "Faster rooms\nFixes").fluentPut("forciblyUpdate", 0)
            second.launch(second.launcherIntent())
            assertTrue(second.run(10_000) { second.dialogs().any { it.findViewById<View>(R.id.tv_version) != null } })
            val dialog = second.dialogs().first { it.findViewById<View>(R.id.tv_version) != null }
            assertEquals("New version 3.1.0 available", dialog.findViewById<TextView>(R.id.tv_version).text.toString())
            assertTrue(second.onScreen(dialog.findViewById(R.id.tv_update)))
            assertEquals(second.app.getString(R.string.login_update_now), dialog.findViewById<TextView>(R.id.tv_update).text.toString())

            // With forciblyUpdate 0 the update can be dismissed, and the start goes on to the main
            // screen.
            second.tap(dialog.findViewById(R.id.cancelIv))
            assertTrue(second.run(60_000) { second.top is MainActivity })
        }
    }

    @Test
    fun bannedUserIsLoggedOutAndStartsAsVisitor() {
        UserPrivatePermissionDialog.markFirstUseDone()
        val bob = host.server.state.userByPhone(13800000002)!!
        val login = host.server.state.login(bob)
        UserSession.saveUserInfo(login.toJavaObject(UserInfo::class.java))
        UserSession.setLoggedIn(true)
        // Bob is banned only after his session was saved, so the app starts signed in and the
        // backend then refuses him.
        bob.banned = true

        host.launch(host.launcherIntent())

        assertTrue(runToMain())
        assertTrue(host.top is MainActivity)
        assertEquals(host.app.getString(R.string.str_account_banned), ShadowToast.getTextOfLatestToast())
        assertFalse(UserSession.isLogin())
    }
}
