/*
 * Robolectric tests that drive the settings, about, invitation code, privacy, account-security and
 * account-deletion screens from a running app and check both the views and the server state that
 * `host.server.state` holds. Most tests log Bob in through `mainAsBob`, or sign a new user up by
 * phone code, and then reach each screen from the "me" menu through `fromMenu` or by tapping a row
 * through `open`. Both helpers wait until the wanted activity type is on top and return it. Taps
 * are preceded by `host.run(600)` so the click guard lets them through. Each test instance owns
 * one `AppHost`, which `tearDown` closes.
 */
package com.live.voice_room.bussness.user.setting

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.common.H5Activity
import com.hray.library.widget.BarView
import com.live.voice_room.bussness.user.safeCenter.activity.PrivateSafeMainActivity
import com.live.voice_room.bussness.user.safeCenter.activity.PrivateSetting
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.main.view.dialog.UserPrivatePermissionDialog
import com.live.voice_room.start.AppHost
import account.AccountManager
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.login.activity.LoginInvitationCodeActivity
import com.live.voice_room.bussness.login.activity.VerifyPhoneCodeActivity
import com.live.voice_room.bussness.login.fragment
import com.live.voice_room.bussness.login.loginByCode
import com.live.voice_room.bussness.login.openLogin
import com.live.voice_room.bussness.login.view
import com.live.voice_room.bussness.user.safeCenter.activity.SafeCenterNewActivity
import com.live.voice_room.bussness.user.safeCenter.activity.UnsubscribeActivity
import com.live.voice_room.bussness.user.openMeMenu
import nk.StringUtils
import we.FileUtils
import cn.bingoogolapple.badgeview.BGABadgeTextView
import com.live.voice_room.main.data.bean.BuglyEntity
import org.greenrobot.eventbus.EventBus
import java.io.File
import nk.UserSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.User

/** Settings screens run from the main screen against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets its own host and server
     * state, with nothing carried over between tests.
     */
    private val host = AppHost()

    @After
    fun tearDown() {
        // Closed before the guard reset, so the host's screens go away before the guard's
        // remembered tap is cleared.
        host.close()
        // the tap guard's last tap outlives the test's clock
        AppHost.resetClickGuard()
    }

    /** Logs Bob in and starts the app up to the main screen. */
    private fun mainAsBob(): Activity {
        // Set before the launch, so the app starts with the first-use step of the privacy
        // permission dialog already marked done.
        UserPrivatePermissionDialog.markFirstUseDone()
        // The server's login answer for phone 13800000002 is turned into a `UserInfo` and stored
        // in the session before launch, so the app starts already logged in as that user.
        val login = host.server.state.login(host.server.state.userByPhone(13800000002)!!)
        UserSession.saveUserInfo(login.toJavaObject(UserInfo::class.java))
        UserSession.setLoggedIn(true)
        // The launcher intent starts the app as a device would; the long 60-second wait covers
        // whatever screens the start passes through before `MainActivity` is on top.
        host.launch(host.launcherIntent())
        assertTrue(host.run(60_000) { host.top is MainActivity })
        return host.top!!
    }

    /** Taps [view] once the click guard's interval has passed. */
    private fun tap(view: View) {
        // Without this pause a tap right after another one could be swallowed by the click guard,
        // and the test would then wait for a screen that never opens.
        host.run(600)
        host.tap(view)
    }

    /** [activity] keeps the base bar, which shows the screen's name [title]. */
    private fun assertTitled(activity: Activity, title: String) {
        // The cast fails with a `ClassCastException` if the screen does not extend `HActivity`,
        // which makes the test fail as well.
        val bar = (activity as HActivity<*>).getTitleBar()
        assertTrue(bar.isShown)
        assertEquals(title, bar.titleView.text.toString())
    }

    /**
     * `T` is reified so the wait can test `host.top is T`. The cast on return is reached only
     * after the wait succeeded, so it holds the expected type.
     */
    private inline fun <reified T : Activity> open(start: (Activity) -> Unit): T {
        start(host.top!!)
        assertTrue(host.run(5_000) { host.top is T })
        return host.top as T
    }

    @Test
    fun aboutShowsLatestVersionOrTheUpdate() {
        mainAsBob()
        val set = fromMenu<SetActivity>(R.id.bv_5)
        assertTitled(set, "Settings")
        var about = open<AboutUsActivity> { host.tap(set.findViewById(R.id.aboutBar)) }
        assertTitled(about, "About us")
        // The installed version the About screen shows, compared with the release the server
        // answers below.
        assertEquals("3.0.0", about.findViewById<TextView>(R.id.tv_version).text.toString())
        assertTrue(host.run(10_000) { about.findViewById<View>(R.id.tv_latest_version).isShown })
        assertEquals(about.getString(R.string.layout_tv_latest_version), about.findViewById<TextView>(R.id.tv_latest_version).text.toString())
        // both show until the answer is in
        assertTrue(host.run(10_000) { !about.findViewById<View>(R.id.tv_update).isShown })
        about.finish()
        assertTrue(host.run(5_000) { host.top !is AboutUsActivity })

        // Replacing `release` changes what the next version request answers. The `&brep;` marker
        // inside `describe` comes back as a line break, as the description check below shows.
        host.server.state.release = JSONObject().fluentPut("version", "3.1.0").fluentPut("versionNum", 3010000)
            .fluentPut("describe", "Faster rooms&brep;Fixes").fluentPut("forciblyUpdate", 0)
            .fluentPut("downloadUrl", "download/page")
        // Lets the click guard's interval pass before the About row is tapped again.
        host.run(600)
        about = open { host.tap(set.findViewById(R.id.aboutBar)) }
        // (tv_update shows before the answer too: wait for the answer's version)
        assertTrue(host.run(10_000) { about.findViewById<TextView>(R.id.tv_new_version).text.toString() == about.getString(R.string.new_version, "3.1.0") })
        assertTrue(about.findViewById<View>(R.id.tv_update).isShown)
        assertEquals(about.getString(R.string.str_now_update), about.findViewById<TextView>(R.id.tv_update).text.toString())
        assertEquals("Faster rooms\nFixes", about.findViewById<TextView>(R.id.tv_update_desc).text.toString())

        // Without the storage permission nothing starts; with it a non-apk link goes to the browser.
        tap(about.findViewById(R.id.tv_update))
        // Without the storage permission the tap starts no activity at all.
        assertEquals(null, shadowOf(host.app).peekNextStartedActivity())
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        host.run(600)
        // Clicked directly after the 600 ms pause, once the permission is granted.
        about.findViewById<View>(R.id.tv_update).performClick()
        val view = shadowOf(about).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // A download link that does not end in .apk is opened in the browser. It is resolved
        // against the server, so "download/page" becomes `baseUrl` + "files/download/page".
        assertEquals(host.server.baseUrl + "files/download/page", view.dataString)

        // an apk link downloads it; once saved, the next tap hands it to the installer by the app's file provider
        about.finish()
        assertTrue(host.run(5_000) { host.top !is AboutUsActivity })
        host.server.state.release.fluentPut("downloadUrl", "download/app.apk")
        host.run(600)
        about = open { host.tap(set.findViewById(R.id.aboutBar)) }
        assertTrue(host.run(10_000) { about.findViewById<TextView>(R.id.tv_new_version).text.toString() == about.getString(R.string.new_version, "3.1.0") })
        host.run(600)
        about.findViewById<View>(R.id.tv_update).performClick()
        // The test writes the file the update expects, "update-<version>.apk" in the app's
        // Downloads directory, as if the download had finished, so the next tap finds it saved.
        File(about.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "update-3.1.0.apk").writeText("apk")
        host.run(600)
        about.findViewById<View>(R.id.tv_update).performClick()
        val install = shadowOf(about).nextStartedActivity
        // The install intent carries the APK MIME type and a content: URI rather than a file:
        // path.
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content", install.data!!.scheme)

        // a forced release opens the update dialog over About
        about.finish()
        assertTrue(host.run(5_000) { host.top !is AboutUsActivity })
        // With `forciblyUpdate` set to 1, opening About is enough to show the update dialog, found
        // here by its `tv_version` view.
        host.server.state.release.fluentPut("forciblyUpdate", 1).fluentPut("downloadUrl", "download/page")
        host.run(600)
        open<AboutUsActivity> { host.tap(set.findViewById(R.id.aboutBar)) }
        assertTrue(host.run(10_000) { host.dialogs().any { it.findViewById<View>(R.id.tv_version) != null } })
    }

    /** A new user signs up by a phone code, picks a sex and skips the invitation screen. */
    private fun newUserSkipsTheInvitation(phone: Long): User {
        // Sign-up path: log in by phone code, pick a sex on `SelectSexFragment`, then land on the
        // invitation code screen.
        val login = host.openLogin()
        host.loginByCode(login, phone)
        assertTrue(host.run(10_000) { login.fragment("SelectSexFragment") != null })
        host.tap(login.view("SelectSexFragment", R.id.tv_man))
        assertTrue(host.run(10_000) { host.top is LoginInvitationCodeActivity })
        // The user record is created by the sign-up, so it is looked up by phone only after the
        // invitation screen appears.
        val user = host.server.state.userByPhone(phone)!!
        // the default promoter's binding is in
        assertTrue(host.run(5_000) { user.promoterId != 0L })
        // Skipping leaves the user unbound (`promoterBindStatus` stays 0), which the next test
        // starts from.
        host.tap(host.top!!.findViewById(R.id.skipTv))
        assertTrue(host.run(5_000) { host.top is MainActivity })
        return user
    }

    @Test
    fun newUserWhoSkippedBindsACodeOnceAndAnEmptyOneSendsNothing() {
        val user = newUserSkipsTheInvitation(13900000001)
        val dave = host.server.state.users.values.first { it.nickname == "Dave" }
        val set = fromMenu<SetActivity>(R.id.bv_5)
        // A user who skipped the invitation shows "Not bound" on the settings row.
        assertTrue(host.run(5_000) { set.findViewById<BarView>(R.id.bindInviteCodeBar).rightText == "Not bound" })
        host.run(600)
        var bind = open<InviteCodeBindActivity> { host.tap(set.findViewById(R.id.bindInviteCodeBar)) }
        // one bar with one back arrow, named as the screen
        assertTitled(bind, "Invitation code")
        val ok = bind.findViewById<View>(R.id.okTv)
        // With an empty input the OK button starts disabled.
        assertFalse(ok.isEnabled)

        // Blanks enable the button but are trimmed away: nothing is sent, the screen stays.
        bind.findViewById<EditText>(R.id.codeEt).setText("   ")
        assertTrue(ok.isEnabled)
        tap(ok)
        host.run(500)
        assertFalse(bind.isFinishing)
        // The status is read straight from the server record, so 0 here proves that no bind
        // request was accepted.
        assertEquals(0, user.promoterBindStatus)

        // An unknown code is refused and the screen stays for another try.
        host.run(600)
        bind.findViewById<EditText>(R.id.codeEt).setText("nosuch")
        tap(ok)
        host.run(2_000)
        assertFalse(bind.isFinishing)
        assertEquals(0, user.promoterBindStatus)

        host.run(600)
        // The padding around Dave's code is trimmed before sending, so the bind succeeds.
        bind.findViewById<EditText>(R.id.codeEt).setText(" ${dave.promoterCode} ")
        tap(ok)
        assertTrue(host.run(5_000) { bind.isFinishing })
        assertEquals(host.app.getString(R.string.bind_invite_code_success), ShadowToast.getTextOfLatestToast())
        assertEquals(1, user.promoterBindStatus)
        assertEquals(dave.id, user.promoterId)

        // A second code answers code 4, which closes the screen without binding again (the
        // settings below have not reloaded the status, as on a tap before it loads).
        host.run(600)
        bind = open { host.tap(set.findViewById(R.id.bindInviteCodeBar)) }
        // Bob's promoter code stands in as a second, different valid code.
        bind.findViewById<EditText>(R.id.codeEt).setText(host.server.state.userByPhone(13800000002)!!.promoterCode)
        tap(bind.findViewById(R.id.okTv))
        assertTrue(host.run(5_000) { bind.isFinishing })
        // The promoter stays Dave, so the first binding is not replaced.
        assertEquals(dave.id, user.promoterId)

        // settings opened now read the binding
        val again = fromMenu<SetActivity>(R.id.bv_5)
        // A freshly opened settings screen reloads the status from the server and shows "Bound".
        assertTrue(host.run(5_000) { again.findViewById<BarView>(R.id.bindInviteCodeBar).rightText.trim() == "Bound" })
    }

    @Test
    fun privacyRowsOpenPagesAndPermissionStates() {
        mainAsBob()
        val privacy = fromMenu<PrivateSafeMainActivity>(R.id.bv_3)
        assertTitled(privacy, "Privacy and permissions")
        tap(privacy.findViewById(R.id.bv_guidelines))
        assertTrue(host.run(5_000) { host.top is H5Activity })
        assertTrue(host.top!!.intent.getStringExtra("url")!!.contains("guidelines"))
        host.top!!.finish()
        host.run(200)

        // Only the camera permission is granted, so the first row below reads `to_setting` and the
        // second reads `opened`.
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA)
        tap(privacy.findViewById(R.id.bv_private_settings))
        assertTrue(host.run(5_000) { host.top is PrivateSetting })
        val setting = host.top!!
        assertTitled(setting, "Permission settings")
        // Reads the right-hand text of a permission row, where its state is shown.
        fun state(id: Int) = setting.findViewById<BarView>(id).rightText
        assertEquals(setting.getString(R.string.to_setting), state(R.id.tv_is_opened1))
        assertEquals(setting.getString(R.string.opened), state(R.id.tv_is_opened2))

        // Every permission row leads to the system page of this app (a click: the host would take
        // the system intent a tap starts).
        assertTrue(host.onScreen(setting.findViewById(R.id.tv_is_opened1)))
        setting.findViewById<View>(R.id.tv_is_opened1).performClick()
        val details = shadowOf(setting).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.action)
        // The data URI is "package:" followed by this app's package name, which points the system
        // settings at this app.
        assertEquals("package:" + setting.packageName, details.dataString)
    }

    /** Opens the settings list ("me" menu) and, from it, the row [row]. */
    private inline fun <reified T : Activity> fromMenu(row: Int): T {
        // Opens the "me" menu from the main screen and then taps the row, with the 600 ms pause
        // that `tap` adds.
        val menu = host.openMeMenu()
        tap(menu.findViewById(row))
        assertTrue(host.run(5_000) { host.top is T })
        return host.top as T
    }

    @Test
    fun settingsClearCacheCertifyRowDeviceIdAndInviteRow() {
        mainAsBob()
        // A 4096-byte file under the root path's vLive folder gives the clear-cache row a known
        // size: `StringUtils.formatSize(4096)` before clearing and "0B" after.
        val cache = File(FileUtils.getRootPath() + "/vLive/cache.bin")
        cache.parentFile!!.mkdirs()
        cache.writeBytes(ByteArray(4096))
        val set = fromMenu<SetActivity>(R.id.bv_5)
        // Reads a row's left-hand label, so the order of the five rows can be checked.
        fun label(row: Int) = set.findViewById<View>(row).findViewById<TextView>(R.id.bar_left_text).text.toString()
        assertEquals(listOf("Real-name verification", "Invitation code", "About us", "Feedback", "Clear cache"),
            listOf(R.id.certifyBar, R.id.bindInviteCodeBar, R.id.aboutBar, R.id.feedbackBar, R.id.clearCacheBar).map(::label))
        val clear = set.findViewById<BarView>(R.id.clearCacheBar)
        assertTrue(host.run(5_000) { clear.rightText == StringUtils.formatSize(4096) })
        assertTrue(host.run(5_000) { set.findViewById<BarView>(R.id.certifyBar).rightText == set.getString(R.string.not_certification) })

        host.tap(clear)
        assertTrue(host.run(5_000) { clear.rightText == "0B" })
        // Clearing removes the file itself, not just the figure shown on the row.
        assertFalse(cache.exists())

        // the live-notify row flips its switch
        val live = set.findViewById<Switch>(R.id.liveNotifySb)
        assertEquals("Live notifications", live.text.toString())
        // The switch's state is read first, so the check holds whichever way it starts.
        val wasOn = live.isChecked
        host.run(600)
        host.tap(set.findViewById(R.id.liveNotifyBar))
        assertEquals(!wasOn, live.isChecked)

        host.run(600)
        host.tap(set.findViewById(R.id.tvDeviceId))
        // Tapping the device id gives the copied toast.
        assertEquals(set.getString(R.string.copied_device_id), ShadowToast.getTextOfLatestToast())

        // the feedback row opens the feedback page
        host.run(600)
        host.tap(set.findViewById(R.id.feedbackBar))
        assertTrue(host.run(5_000) { host.top is H5Activity })
        assertTrue(host.top!!.intent.getStringExtra("url")!!.contains("h5/feedback"))
        host.top!!.finish()
        assertTrue(host.run(2_000) { host.top === set })

        // unbound: the invite row opens the binding screen; once bound it does nothing
        host.run(600)
        host.tap(set.findViewById(R.id.bindInviteCodeBar))
        assertTrue(host.run(5_000) { host.top is InviteCodeBindActivity })
        host.top!!.finish()
        // Marks Bob as bound on the server. Only a newly opened settings screen reads the change,
        // so one is opened through the menu.
        host.server.state.userByPhone(13800000002)!!.promoterBindStatus = 1
        val again = fromMenu<SetActivity>(R.id.bv_5)
        assertTrue(host.run(5_000) { again.findViewById<BarView>(R.id.bindInviteCodeBar).rightText.trim() == "Bound" })
        host.run(600)
        host.tap(again.findViewById(R.id.bindInviteCodeBar))
        host.run(500)
        // While bound, tapping the invite row leaves the same settings screen on top.
        assertTrue(host.top === again)
        // Before the test sets a release, the update row shows no badge.
        assertFalse(again.findViewById<BGABadgeTextView>(R.id.updateAppBtn).isShowBadge)

        // a newer release marks the update row; an applied hot patch asks for a restart
        host.server.state.release = JSONObject().fluentPut("version", "3.1.0").fluentPut("versionNum", 3010000)
            .fluentPut("describe", "Fixes").fluentPut("forciblyUpdate", 0)
        val third = fromMenu<SetActivity>(R.id.bv_5)
        assertTrue(host.run(5_000) { third.findViewById<BGABadgeTextView>(R.id.updateAppBtn).isShowBadge })
        // Posted on the default EventBus while the settings screen is on top, and answered by a
        // dialog with a `confirm_tv` view.
        EventBus.getDefault().post(BuglyEntity(2))
        assertTrue(host.run(2_000) { host.dialogs().any { it.findViewById<View>(R.id.confirm_tv) != null } })
    }

    @Test
    fun logOutIsRefusedWhileBroadcastingThenGoesBackToMainAsAVisitor() {
        mainAsBob()
        // The token is kept to check afterwards that logging out removed the server session.
        val token = UserSession.getToken()
        val set = fromMenu<SetActivity>(R.id.bv_5)
        // the code's check: an anchor in a room can't log out
        LiveRoomManager.getInstance().roomInfo = LiveRoomInfo()
        // `LiveRoomManager` is a process-wide singleton, so a non-null room and this role make the
        // screen refuse to log out.
        LiveRoomManager.getInstance().role = 1
        host.run(600)
        host.tap(set.findViewById(R.id.outLoginTv))
        host.run(500)
        assertEquals(set.getString(R.string.current_live_cannot_exit), ShadowToast.getTextOfLatestToast())
        assertTrue(UserSession.isLogin())
        // Put back so the next attempt goes through; left set, it would also carry over into later
        // tests in the same process.
        LiveRoomManager.getInstance().roomInfo = null
        LiveRoomManager.getInstance().role = 2

        host.run(600)
        host.tap(set.findViewById(R.id.outLoginTv))
        assertTrue(host.run(5_000) { set.isFinishing && host.top is MainActivity })
        assertFalse(UserSession.isLogin())
        // After logout the session holds a visitor whose nickname is the `visitor` string.
        assertEquals(set.getString(R.string.visitor), UserSession.nickname())
        assertFalse(host.server.state.sessions.containsKey(token))
        // The visitor's id is a user the server knows.
        assertTrue(host.server.state.users.containsKey(UserSession.getUserId()))
        assertFalse(AccountManager.isLogin())
    }

    @Test
    fun safeCenterRowsWithAndWithoutAPhoneAndDaveBindsOne() {
        mainAsBob()
        val safe = fromMenu<SafeCenterNewActivity>(R.id.bv_4)
        assertTitled(safe, "Account and security")
        val phone = safe.findViewById<BarView>(R.id.br_bind_phone)
        assertEquals("Phone number", phone.findViewById<TextView>(R.id.bar_left_text).text.toString())
        // Bob's phone number is part of the row's right-hand text.
        assertTrue(phone.rightText.contains("13800000002"))
        // a bound phone is shown only
        tap(phone)
        host.run(500)
        assertTrue(host.top === safe)

        // Dave signed in by email has no phone: the row offers binding one
        val dave = host.server.state.users.values.first { it.nickname == "Dave" }
        // Only the session is switched to Dave. The safe center opened next reads him, though the
        // main screen was not reopened.
        UserSession.saveUserInfo(host.server.state.login(dave).toJavaObject(UserInfo::class.java))
        val daves = fromMenu<SafeCenterNewActivity>(R.id.bv_4)
        val row = daves.findViewById<BarView>(R.id.br_bind_phone)
        assertEquals(daves.getString(R.string.unbound), row.rightText)
        tap(row)
        assertTrue(host.run(5_000) { host.top is VerifyPhoneCodeActivity })
        val verify = host.top!!
        verify.findViewById<EditText>(R.id.et_phone_number).setText("13800000009")
        verify.findViewById<View>(R.id.tv_send_code).performClick()
        // The server stores each sent code under "phone:" plus the number, so the test reads the
        // right code from there.
        assertTrue(host.run(10_000) { host.server.state.codes.containsKey("phone:13800000009") })
        val code = host.server.state.codes["phone:13800000009"]!!
        val entry = verify.findViewById<View>(R.id.verification_code_view).findViewById<EditText>(R.id.et_code)
        // The wrong code is chosen to differ from the real one: if the server sent "1111", "2222"
        // is entered, and otherwise "1111".
        entry.setText(if (code == "1111") "2222" else "1111")
        assertTrue(host.run(5_000) { ShadowToast.getTextOfLatestToast() == "Wrong verification code" })
        assertFalse(verify.isFinishing)
        entry.setText(code)
        assertTrue(host.run(10_000) { verify.isFinishing })
        // The successful check saves the new number on Dave's server record.
        assertEquals(13800000009L, dave.phone)
        // (the host resumes no screen below a closed one) a safe center opened now shows the phone
        assertTrue(fromMenu<SafeCenterNewActivity>(R.id.bv_4).findViewById<BarView>(R.id.br_bind_phone).rightText.contains("13800000009"))
    }

    @Test
    fun deleteTheAccountThroughItsConfirmation() {
        mainAsBob()
        val token = UserSession.getToken()
        val safe = fromMenu<SafeCenterNewActivity>(R.id.bv_4)
        tap(safe.findViewById(R.id.br_unsubscribe))
        assertTrue(host.run(5_000) { host.top is UnsubscribeActivity })
        val unsubscribe = host.top!!
        assertTitled(unsubscribe, "Delete account")

        // the terms page
        tap(unsubscribe.findViewById(R.id.btn_confirm))
        assertTrue(host.run(5_000) { host.top is H5Activity })
        assertTrue(host.top!!.intent.getStringExtra("url")!!.contains("unsubscribe"))
        host.top!!.finish()
        assertTrue(host.run(5_000) { host.top === unsubscribe })

        // cancel keeps the account
        tap(unsubscribe.findViewById(R.id.btn_view_details))
        assertTrue(host.run(2_000) { host.dialogs().isNotEmpty() })
        tap(host.dialogs().last().findViewById(R.id.tv_cancel))
        assertTrue(host.run(2_000) { host.dialogs().isEmpty() })
        assertTrue(UserSession.isLogin())

        tap(unsubscribe.findViewById(R.id.btn_view_details))
        assertTrue(host.run(2_000) { host.dialogs().isNotEmpty() })
        // Confirming returns to the main screen logged out, and the server no longer holds the old
        // token's session.
        tap(host.dialogs().last().findViewById(R.id.tv_confirm))
        assertTrue(host.run(5_000) { host.top is MainActivity })
        assertFalse(UserSession.isLogin())
        assertFalse(host.server.state.sessions.containsKey(token))
    }
}
