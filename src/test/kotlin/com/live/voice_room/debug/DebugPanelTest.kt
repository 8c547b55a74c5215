package com.live.voice_room.debug

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.fengyou.books.R
import com.hray.library.widget.BarEditBar
import com.hray.library.widget.BarView
import com.hray.library.widget.shape.widget.HButton
import com.live.voice_room.bussness.live.LiveEngine
import com.live.voice_room.bussness.user.userInfo.activity.UserSetActivity
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.debug.business.DebugBusinessMainActivity
import com.live.voice_room.debug.business.asset.AssetLevelDialog
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.main.view.activity.SplashActivity
import com.live.voice_room.main.view.dialog.UserPrivatePermissionDialog
import com.live.voice_room.start.AppHost
import com.lxj.xpopup.XPopup
import com.tencent.imsdk.v2.V2TIMManager
import config.EnvConfig
import env.EnvType
import gk.ApiClient
import nk.UserSession
import oj.CharmLevel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import server.User
import utils.PreferenceStore

/**
 * The debug panel, opened by the "me" menu's hidden button; its IM login test, the
 * environment switch and restart, the debug settings switch, the business test menu, and the
 * test dialogs (which nothing opens: the menu's item click is empty as written).
 */
@RunWith(RobolectricTestRunner::class)
class DebugPanelTest {

    private lateinit var host: AppHost
    private lateinit var alice: User

    @Before
    fun setUp() {
        host = AppHost()
        alice = host.server.state.users.values.first { it.nickname == "Alice" }
        UserSession.saveUserInfo(JSON.parseObject(host.server.state.login(alice).toJSONString(), UserInfo::class.java))
        UserSession.setLoggedIn(true)
    }

    @After
    fun tearDown() = host.close()

    /** The "me" menu, then its hidden debug button (gone, but its click still starts the panel). */
    private fun openPanel(): DebugActivity {
        val menu = host.launch(Intent(host.app, UserSetActivity::class.java))
        assertEquals(View.GONE, menu.findViewById<View>(R.id.debugButton).visibility)
        menu.findViewById<View>(R.id.debugButton).performClick()
        assertTrue(host.run(3000) { host.top is DebugActivity })
        return host.top as DebugActivity
    }

    private fun bar(panel: DebugActivity, id: Int): BarView = panel.findViewById(id)

    @Test
    fun imLoginAndEnvironmentSwitch() {
        V2TIMManager.getInstance().logout(null)
        val panel = openPanel()
        assertEquals("未登录，点击登录", bar(panel, R.id.imLoginBar).rightText)
        host.tap(bar(panel, R.id.imLoginBar))
        host.run(200)
        assertEquals(alice.id.toString(), V2TIMManager.getInstance().loginUser)
        assertEquals("IM登录成功", ShadowToast.getTextOfLatestToast())
        assertEquals("已登录，点击退出", bar(panel, R.id.imLoginBar).rightText)
        host.run(1000)
        host.tap(bar(panel, R.id.imLoginBar))
        host.run(200)
        assertNull(V2TIMManager.getInstance().loginUser)
        assertEquals("未登录，点击登录", bar(panel, R.id.imLoginBar).rightText)

        // online is the default: its button is off; switching to dev logs out and restarts the app
        assertFalse(panel.findViewById<HButton>(R.id.onlineEnvBtn).isEnabled)
        UserPrivatePermissionDialog.markFirstUseDone()
        host.tap(panel.findViewById(R.id.devEnvBtn))
        assertFalse(UserSession.isLogin())
        assertTrue(host.run(3000) { host.started.any { it is SplashActivity } })
        assertTrue(panel.isFinishing)
        assertEquals(EnvType.dev(), EnvConfig.getEnv())
        assertTrue(host.run(60_000) { host.top is MainActivity })
        // the restarted app still talks to the backend of the base-URL setting (this machine)
        assertEquals(host.server.baseUrl.trimEnd('/') + "/", ApiClient.baseUrl())

        val again = openPanel()
        assertFalse(again.findViewById<HButton>(R.id.devEnvBtn).isEnabled)
        assertTrue(again.findViewById<HButton>(R.id.onlineEnvBtn).isEnabled)
    }

    @Test
    fun settingsSwitchBusinessMenuAndIp() {
        val panel = openPanel()
        host.tap(bar(panel, R.id.debugBar))
        assertTrue(host.run(3000) { host.top is DebugSettingActivity })
        val settings = host.top as DebugSettingActivity
        host.run(300)
        val row = settings.findViewById<RecyclerView>(R.id.settingRecyclerView).getChildAt(0)
        assertEquals("允许1V1通话截图", row.findViewById<TextView>(R.id.titleTv).text.toString())
        host.tap(row.findViewById(R.id.switchView))
        assertTrue(PreferenceStore.getInstance().getBoolean("Debug_Key_Enable_Screenshot"))
        settings.finish()
        host.run(300)
        // kept: a new settings screen reads it back
        val reopened = host.launch(Intent(host.app, DebugSettingActivity::class.java))
        host.run(300)
        assertTrue(reopened.findViewById<RecyclerView>(R.id.settingRecyclerView).getChildAt(0)
            .findViewById<Switch>(R.id.switchView).isChecked)
        reopened.finish()
        host.run(300)

        // the request IP is stored on Enter
        val ipBar = panel.findViewById<BarEditBar>(R.id.ipBar)
        ipBar.editText.setText("10.0.0.7")
        ipBar.editText.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        assertEquals("10.0.0.7", PreferenceStore.getInstance().getString("ip"))

        // the business menu: as written it closes itself at once
        host.tap(bar(panel, R.id.businessBar))
        assertTrue(host.run(3000) { host.started.any { it is DebugBusinessMainActivity } })
        host.run(500)
        val business = host.started.last { it is DebugBusinessMainActivity }
        assertTrue(business.isFinishing)
        // a visitor's tap does nothing (the code's check)
        UserSession.setLoggedIn(false)
        val count = host.started.size
        bar(panel, R.id.businessBar).performClick()
        host.run(500)
        assertEquals(count, host.started.size)
    }

    @Test
    fun testDialogs() {
        val panel = openPanel()
        // the audio scenario dialog sets the engine's profile 5 with the picked scenario
        XPopup.Builder(panel).asCustom(LiveSetDialog(panel)).show()
        host.run(300)
        val dialog = host.dialogs().last()
        host.tap(dialog.findViewById(R.id.gameTv))
        assertEquals(5, LiveEngine.getInstance().rtcEngine!!.audioScenario)
        assertEquals(5, LiveEngine.getInstance().rtcEngine!!.audioProfile)
        host.tap(dialog.findViewById(R.id.chatTv))
        assertEquals(3, LiveEngine.getInstance().rtcEngine!!.audioScenario)
        host.tap(dialog.findViewById(R.id.closeIv))
        host.run(500)

        // the asset levels dialog: one level span per charm level
        XPopup.Builder(panel).asCustom(AssetLevelDialog(panel)).show()
        host.run(300)
        val charm = host.dialogs().last().findViewById<TextView>(R.id.id_charm_level_list).text as android.text.Spanned
        assertTrue(charm.startsWith("魅力等级"))
        assertEquals(CharmLevel.levels.size, charm.getSpans(0, charm.length, Any::class.java).size)
    }

    /** The item names the grid of test dialog [dialog] lists. */
    private fun names(dialog: androidx.fragment.app.DialogFragment): List<String> =
        (dialog.view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter as? com.chad.library.adapter.base.BaseQuickAdapter<*, *>)
            ?.data?.map { (it as com.live.voice_room.bussness.user.personalized.data.bean.PersonalizedBean).name }.orEmpty()

    @Test
    fun bubbleAndEnterAnimationDialogs() {
        val panel = openPanel()
        // the bubble test lists the owned bubbles, then the others, and offers three message lengths
        val bubble = com.live.voice_room.debug.business.anim.BubbleTestDialog()
        bubble.show(panel, "bubble")
        assertTrue(host.run(5000) { names(bubble) == (1..6).map { "Bubble $it" } })
        val lengths = bubble.requireView().findViewById<android.widget.RadioGroup>(R.id.radioGroup)
        assertEquals(listOf("短", "中", "长"), (0..2).map { (lengths.getChildAt(it) as RadioButton).text.toString() })
        assertEquals(View.GONE, lengths.getChildAt(3).visibility)
        bubble.dismiss()
        host.run(300)

        // the enter animations join the room's IM group first: without an IM login that fails and the dialog closes
        V2TIMManager.getInstance().logout(null)
        val refused = com.live.voice_room.debug.business.anim.EnterAnimDialog()
        refused.show(panel, "enter")
        host.run(500)
        assertEquals("加入群聊失败", ShadowToast.getTextOfLatestToast())
        assertTrue(refused.dialog == null || !refused.dialog!!.isShowing)

        im.ImHelper.getClient().connect()
        host.run(500)
        val enter = com.live.voice_room.debug.business.anim.EnterAnimDialog()
        enter.show(panel, "enter")
        assertTrue(host.run(5000) { names(enter) == (1..6).map { "Car $it" } })
        assertEquals("加入群聊成功", ShadowToast.getTextOfLatestToast())
        // a tap sends the test notice to the dialog's user id, which the code leaves empty: IM refuses it
        val grid = enter.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = grid.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>
        adapter.getOnItemChildClickListener()!!.onItemChildClick(adapter, grid.getChildAt(0), 0)
        host.run(300)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Test enter notice not sent"))
    }
}
