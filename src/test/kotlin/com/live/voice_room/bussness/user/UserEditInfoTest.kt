package com.live.voice_room.bussness.user

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.GridView
import android.widget.RadioGroup
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.contrarywind.view.WheelView
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.widget.BarView
import com.hray.library.widget.titlebar.TitleBar
import com.live.voice_room.bussness.user.userInfo.activity.UserEditBirthdayActivity
import com.live.voice_room.bussness.user.userInfo.activity.UserEditCommonActivity
import com.live.voice_room.bussness.user.userInfo.activity.UserEditEmotionActivity
import com.live.voice_room.bussness.user.userInfo.activity.UserEditInfoActivity
import com.live.voice_room.bussness.user.userInfo.activity.UserEditSignActivity
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.start.AppHost
import com.live.voice_room.util.DataPickView
import nk.UserSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.ProfileState
import server.User
import java.io.File
import java.io.FileOutputStream

/**
 * The profile editor, opened from the own page, and its field screens, saved to the
 * backend stand-in and shown on the own page.
 */
@RunWith(RobolectricTestRunner::class)
class UserEditInfoTest {

    private lateinit var host: AppHost
    private lateinit var alice: User

    @Before
    fun setUp() {
        host = AppHost()
        alice = host.server.state.users.values.first { it.nickname == "Alice" }
        // no photo yet: the profile starts without one
        alice.headimgUrl = null
        UserSession.saveUserInfo(JSON.parseObject(host.server.state.login(alice).toJSONString(), UserInfo::class.java))
        UserSession.setLoggedIn(true)
    }

    @After
    fun tearDown() = host.close()

    private fun bar(activity: Activity, id: Int): BarView = activity.findViewById(id)

    /** Taps [id] on [activity] and runs the app until a screen of [type] is on top. */
    private fun <T : Activity> open(activity: Activity, id: Int, type: Class<T>): T {
        tap(activity.findViewById(id))
        assertTrue(host.run(3000) { type.isInstance(host.top) })
        @Suppress("UNCHECKED_CAST")
        return host.top as T
    }

    /**
     * Leaves a screen above the editor by the back arrow of its bar, which shows [title]. On a
     * device back ends in the screen's own finish(), which hands the value to the editor;
     * Robolectric's back finishes the screen without it, so it is called as back would.
     */
    private fun back(activity: Activity, editor: Activity, title: String) {
        val bar = (activity as HActivity<*>).getTitleBar()
        assertEquals(title, bar.titleView.text.toString())
        host.tap(bar.getChildAt(0))
        assertTrue(activity.isFinishing)
        activity.finish()
        assertTrue(host.run(3000) { host.top === editor })
    }

    /** Taps [view] once the click guard's interval has passed. */
    private fun tap(view: View) {
        host.run(600)
        host.tap(view)
    }

    /** A finger drag down the [view] by [dy] pixels, as a user scrolls a wheel. */
    private fun drag(view: View, dy: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        for (i in 1..10) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 10f, 10f + dy * i / 10, 0))
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 10f, 10f + dy, 0))
    }

    @Test
    fun editFieldsAndSave() {
        // the own page (the main screen's last tab): its edit icon opens the editor
        val own = host.launch(Intent(host.app, MainActivity::class.java).putExtra("index", 3))
        assertTrue(host.run(5000) { "Alice" in host.visibleTexts() })
        tap((own.findViewById<TitleBar>(R.id.titleBar).getChildAt(2) as ViewGroup).getChildAt(0))
        assertTrue(host.run(3000) { host.top is UserEditInfoActivity })
        val editor = host.top!!
        assertTrue(host.run(5000) { bar(editor, R.id.bv_nickname).rightText == "Alice" })
        // its own row (cancel, save) in place of the base bar
        assertFalse((editor as HActivity<*>).getTitleBar().isShown)
        assertEquals("Hello there", bar(editor, R.id.bv_person_sign).rightText)

        // the clear icon empties the nickname, a tap beside the input hides the keyboard; a
        // 13-character nickname is capped at 12
        var common = open(editor, R.id.bv_nickname, UserEditCommonActivity::class.java)
        val input = common.findViewById<EditText>(R.id.content_et)
        tap(common.findViewById(R.id.clear_et))
        assertEquals("", input.text.toString())
        val keyboard = common.getSystemService(InputMethodManager::class.java)
        keyboard.showSoftInput(input, 0)
        host.tap(common.findViewById(R.id.back_bt))
        assertFalse(shadowOf(keyboard).isSoftInputVisible)
        input.setText("Wonderful1234")
        assertEquals("Wonderful123", input.text.toString())
        back(common, editor, "Nickname")
        assertEquals("Wonderful123", bar(editor, R.id.bv_nickname).rightText)

        // the mistake the code checks: an empty nickname keeps the old one
        common = open(editor, R.id.bv_nickname, UserEditCommonActivity::class.java)
        common.findViewById<EditText>(R.id.content_et).setText("  ")
        back(common, editor, "Nickname")
        assertEquals(host.app.getString(R.string.nickname_not_null), ShadowToast.getTextOfLatestToast())
        assertEquals("Wonderful123", bar(editor, R.id.bv_nickname).rightText)

        // the signature with its counter
        val sign = open(editor, R.id.bv_person_sign, UserEditSignActivity::class.java)
        sign.findViewById<EditText>(R.id.content_et).setText("Likes music")
        assertEquals("11/40", sign.findViewById<TextView>(R.id.length_tv).text.toString())
        back(sign, editor, "Signature")
        assertEquals("Likes music", bar(editor, R.id.bv_person_sign).rightText)

        // the emotional status
        val emotion = open(editor, R.id.bv_emotion_state, UserEditEmotionActivity::class.java)
        tap(emotion.findViewById(R.id.marriedTv))
        back(emotion, editor, "Relationship")
        assertEquals(host.app.getString(R.string.married), bar(editor, R.id.bv_emotion_state).rightText)

        // the birthday from the date wheel
        val birthday = open(editor, R.id.bv_birthday, UserEditBirthdayActivity::class.java)
        assertTrue(host.run(2000) { host.dialogs().isNotEmpty() })
        val dialog = host.dialogs().last()
        val year = dialog.findViewById<DataPickView>(R.id.datePickView).findViewById<ViewGroup>(R.id.timepicker)
            .getChildAt(0)
        drag(year, 900f)
        host.run(1000)
        host.tap(dialog.findViewById(R.id.sureTv))
        host.run(500)
        back(birthday, editor, "Birthday")
        val picked = bar(editor, R.id.bv_birthday).rightText
        assertTrue(picked, picked.matches(Regex("\\d{4}-\\d{2}-\\d{2}")) && picked.take(4).toInt() < 2020)

        // the sex from its wheel
        tap(editor.findViewById(R.id.bv_sex))
        assertTrue(host.run(2000) { host.dialogs().isNotEmpty() })
        val gender = host.dialogs().last()
        gender.findViewById<WheelView>(R.id.genderWheelView).currentItem = 0
        host.tap(gender.findViewById(R.id.sureTv))
        assertEquals(host.app.getString(R.string.gender_man), bar(editor, R.id.bv_sex).rightText.trim())

        // the code's check: a profile needs at least one photo
        tap(editor.findViewById(R.id.tv_save))
        host.run(300)
        assertEquals(host.app.getString(R.string.at_least_one_image), ShadowToast.getTextOfLatestToast())

        // a photo from the album fills the empty slot and a new empty slot follows
        val grid = editor.findViewById<GridView>(R.id.user_edit_photos)
        grid.performItemClick(grid.adapter.getView(0, null, grid), 0, 0)
        assertTrue(host.run(2000) { host.dialogs().isNotEmpty() })
        tap(host.dialogs().last().findViewById(R.id.albumTv))
        val pick = shadowOf(editor).peekNextStartedActivityForResult()
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val file = File(host.app.cacheDir, "me.png")
        FileOutputStream(file).use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        host.run(300)
        assertEquals(2, grid.adapter.count)

        // save: the photo is uploaded and the server holds the new profile
        tap(editor.findViewById(R.id.tv_save))
        assertTrue(host.run(8000) { editor.isFinishing })
        assertTrue(alice.headimgUrl!!.startsWith(host.server.baseUrl))
        val profile = ProfileState.of(host.server.state).of(alice.id)
        assertEquals("Wonderful123", alice.nickname)
        assertEquals(1, alice.sex)
        assertEquals("Likes music", profile.personalSign)
        assertEquals(4, profile.emotionStatus)
        assertEquals(picked, profile.birthday)
        assertTrue(profile.age > 3)
        assertEquals(host.app.getString(R.string.edit_success), ShadowToast.getTextOfLatestToast())
        assertEquals("Wonderful123", UserSession.nickname())

        // back on the own page, a tap on its tab shows the saved profile
        assertTrue(host.run(3000) { host.top === own })
        own.findViewById<RadioGroup>(R.id.mainTabGroup).getChildAt(3).performClick()
        assertTrue(host.visibleTexts().toString(), host.run(5000) { host.visibleTexts().containsAll(listOf("Wonderful123", "Likes music")) })
    }
}
