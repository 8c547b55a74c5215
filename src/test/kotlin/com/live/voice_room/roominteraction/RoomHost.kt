package com.live.voice_room.roominteraction

import android.Manifest
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fengyou.books.R
import com.hray.library.widget.refresh.HRefreshRecyclerLayout
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveSwitchManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.start.AppHost
import com.tencent.imsdk.v2.V2TIMManager
import nk.UserSession
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import server.Room
import server.User

/** The first view of [type] at or below [root], depth first. */
fun <T : View> findOf(type: Class<T>, root: View): T? {
    if (type.isInstance(root)) return type.cast(root)
    if (root is ViewGroup) for (i in 0 until root.childCount) findOf(type, root.getChildAt(i))?.let { return it }
    return null
}

/** Puts a signed-in user in a room over the main screen, the way the room screen leaves things. */
class RoomHost(val host: AppHost) {

    init {
        // a room asks for the mic and the camera on entry
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
    }

    /** Ends the test: the room's managers, the app host and the tap guard. */
    fun close() {
        closeRoom()
        host.close()
        unguard()
    }

    fun user(phone: Long): User = host.server.state.userByPhone(phone)!!

    /** The first room [owner] has. */
    fun roomOf(owner: User): Room = host.server.state.rooms.values.filter { it.ownerId == owner.id }.minByOrNull { it.id }!!

    /** The view of the newest dialog or popup showing. */
    fun top(): View = host.dialogs().last().window!!.decorView

    /** Taps row [position] of [list] once its rows are laid out. */
    fun tapRow(list: HRefreshRecyclerLayout, position: Int, child: Int = 0) {
        val rv: RecyclerView = list.recyclerView
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        val row = rv.findViewHolderForAdapterPosition(position)!!.itemView
        (if (child != 0) row.findViewById<View>(child) else row).performClick()
        host.run(600)
    }

    /**
     * Signs in [user] (app and IM), opens the main screen and taps [room]'s row of the home list:
     * its owner enters it as its anchor, others as audience.
     */
    fun enterFromHome(user: User, room: Room) {
        UserSession.saveUserInfo(host.server.state.login(user).toJavaObject(UserInfo::class.java))
        UserSession.setLoggedIn(true)
        V2TIMManager.getInstance().login(user.id.toString(), "", null)
        val main = host.launch(Intent(host.app, MainActivity::class.java)) as MainActivity
        val rooms = main.findViewById<RecyclerView>(R.id.mRoomRv)
        assertTrue(host.run(10_000) { (rooms.adapter?.itemCount ?: 0) > 0 })
        host.run(200)
        val position = homeRoomIds(rooms).indexOf(room.id)
        assertTrue("room ${room.id} on the home list", position >= 0)
        // the row is scrolled in and touched
        rooms.scrollToPosition(position)
        host.run(300)
        host.tap(rooms.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.rootView))
        assertTrue(host.run(15_000) { host.top is LiveNewActivity && LiveRoomManager.getInstance().roomInfo != null })
        host.run(1_000)
        unguard()
    }

    /** The ids of the rooms the home list [rooms] holds (the fragment's own list, every page loaded). */
    fun homeRoomIds(rooms: RecyclerView): List<Long> {
        val outer = rooms.adapter!!.javaClass.getDeclaredField("this$0").apply { isAccessible = true }.get(rooms.adapter)
        val list = outer.javaClass.getDeclaredField("roomList").apply { isAccessible = true }.get(outer) as List<*>
        return list.map { (it as com.live.voice_room.bussness.live.data.bean.LiveRoomList.Result).id }
    }

    /** Leaves the room entered by [enterFromHome] (after the test). */
    fun closeRoom() {
        LiveRoomManager.getInstance().onDestroy()
        LiveSwitchManager.getInstance().handoverList.clear()
        LiveVoiceLinkerManager.getInstance().release()
    }

    /** Lets the next tap through the app's repeated-tap guard. */
    fun unguard() =
        AppHost.resetClickGuard()

    /** The shown text view reading [text] on the top screen or its dialogs, newest dialog first. */
    fun textView(text: String): View? =
        (host.dialogs().reversed().map { it.window!!.decorView } + listOfNotNull(host.top?.window?.decorView)).firstNotNullOfOrNull { find(it, text) }

    private fun find(v: View, text: String): View? = if (v is android.widget.TextView && v.isShown && v.text.toString() == text) v
        else if (v is android.view.ViewGroup) (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) } else null

    /** Opens the bottom bar's more menu and taps its item [res]. */
    fun moreMenu(res: Int) {
        unguard()
        host.tap(host.top!!.findViewById(R.id.moreBtn))
        val text = host.app.getString(res)
        assertTrue(host.run(10_000) { textView(text) != null })
        var target: View = textView(text)!!
        while (!target.hasOnClickListeners() && target.parent is View && target.parent !is RecyclerView) target = target.parent as View
        unguard()
        host.tap(target)
        host.run(500)
    }
}
