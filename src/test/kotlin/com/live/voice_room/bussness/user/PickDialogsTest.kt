/*
 * Logs Alice in through UserSession, opens the profile editor, then shows the location and height
 * pickers over it and records what their listeners receive. nextItem moves a WheelView by feeding
 * it synthetic touch drags, and submit taps the newest dialog's submit button. Each show is
 * followed by host.run so the dialog is laid out before its views are read or touched. The checks
 * run in order: the default location, one step on both wheels, then the height picker with a bare
 * and a unit-suffixed preset.
 */
package com.live.voice_room.bussness.user

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.contrarywind.view.WheelView
import com.fengyou.books.R
import com.live.voice_room.bussness.user.userInfo.activity.UserEditInfoActivity
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.bussness.user.userInfo.dialog.PickLocaltionDialog
import com.live.voice_room.bussness.user.userInfo.dialog.PickStatureDialog
import com.live.voice_room.start.AppHost
import nk.UserSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The location and height pickers. Nothing in the app opens them, so they are shown over the
 * profile editor as their show methods do.
 */
@RunWith(RobolectricTestRunner::class)
class PickDialogsTest {

    private lateinit var host: AppHost

    @Before
    fun setUp() {
        host = AppHost()
        val alice = host.server.state.users.values.first { it.nickname == "Alice" }
        // The login answer is round-tripped through JSON into UserInfo and saved, so the editor
        // finds a logged-in user.
        UserSession.saveUserInfo(JSON.parseObject(host.server.state.login(alice).toJSONString(), UserInfo::class.java))
        UserSession.setLoggedIn(true)
    }

    @After
    fun tearDown() = host.close()

    /** A finger drag up the [wheel] until it moves one item down the list. */
    private fun nextItem(wheel: WheelView) {
        val start = wheel.currentItem
        // Each pass drags 10 px further than the last (10, 20, 30...), stopping once the item
        // changes or the drag reaches 2000 px.
        var dy = 10f
        while (wheel.currentItem == start && dy < 2000) {
            val t = SystemClock.uptimeMillis()
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 200f, 0))
            // Ten moves spread the drag over 500 ms, each dy/10 further up from y=200; at dy=30
            // the finger ends at y=170.
            for (i in 1..10) wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 10f, 200f - dy * i / 10, 0))
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10f, 200f - dy, 0))
            // Lets the wheel's fling settle before currentItem is checked again.
            host.run(200)
            dy += 10f
        }
    }

    private fun submit() {
        // The newest dialog is the one just shown, so the last in the list is taken.
        host.dialogs().last().findViewById<TextView>(R.id.submitTv).performClick()
        host.run(500)
    }

    @Test
    fun locationAndHeight() {
        val editor = host.launch(Intent(host.app, UserEditInfoActivity::class.java))
        host.run(500)
        val picked = mutableListOf<Pair<Int, Int>>()
        val listener = object : PickLocaltionDialog.OnLocationCheckListener {
            override fun onLocationChecked(provinceCode: Int, cityCode: Int) {
                picked += provinceCode to cityCode
            }
        }
        PickLocaltionDialog.show(editor, listener)
        host.run(500)
        submit()
        // the first picker opens on Beijing
        assertEquals(110000 to 110101, picked.last())

        PickLocaltionDialog.show(editor, listener)
        host.run(500)
        val dialog = host.dialogs().last()
        // The province moves first; the city wheel is moved only after it has been refilled for
        // the new province.
        nextItem(dialog.findViewById(R.id.provinceWheel))
        nextItem(dialog.findViewById(R.id.cityWheel))
        submit()
        // the province's cities follow the province wheel
        assertEquals(310000 to 310115, picked.last())

        val heights = mutableListOf<String>()
        val heightListener = object : PickStatureDialog.OnStatureSelectListener {
            override fun onStatureSelected(stature: String) {
                heights += stature
            }
        }
        PickStatureDialog.showDialog(editor, "175", heightListener)
        host.run(500)
        submit()
        // a value with its unit matches no row (the code compares bare numbers): 180 stays
        PickStatureDialog.showDialog(editor, "175cm", heightListener)
        host.run(500)
        submit()
        assertEquals(listOf("175", "180"), heights)
        // Every submit has closed its height picker, so none is left open.
        assertEquals(0, host.dialogs().count { it.findViewById<View>(R.id.stwv) != null })
    }
}
