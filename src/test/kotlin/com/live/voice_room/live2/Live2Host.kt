package com.live.voice_room.live2

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.hray.library.widget.refresh.HRefreshRecyclerLayout
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.main.view.dialog.UserPrivatePermissionDialog
import com.live.voice_room.start.AppHost
import com.tencent.imsdk.v2.V2TIMManager
import nk.UserSession
import org.junit.Assert.assertTrue
import server.Room
import server.User

/** Puts a signed-in user in a room over the main screen, the way the room screen leaves things. */
class Live2Host(val host: AppHost) {

    fun user(phone: Long): User = host.server.state.userByPhone(phone)!!

    /** The first room [owner] has. */
    fun roomOf(owner: User): Room = host.server.state.rooms.values.filter { it.ownerId == owner.id }.minByOrNull { it.id }!!

    /** Signs in [user], opens the main screen and enters [room] (its members: the owner and [user]). */
    fun enter(user: User, room: Room): FragmentActivity {
        UserPrivatePermissionDialog.markFirstUseDone()
        UserSession.saveUserInfo(host.server.state.login(user).toJavaObject(UserInfo::class.java))
        UserSession.setLoggedIn(true)
        host.launch(host.launcherIntent())
        assertTrue(host.run(60_000) { host.top is MainActivity })
        V2TIMManager.getInstance().login(user.id.toString(), "", null)
        room.members += room.ownerId
        room.members += user.id
        LiveRoomManager.instance.init(if (room.ownerId == user.id) 1 else 2, room.id)
        LiveRoomManager.instance.roomInfo = LiveRoomInfo().apply { roomId = room.id; roomName = room.title }
        return host.top as FragmentActivity
    }

    fun leave() {
        LiveRoomManager.instance.roomInfo = null
        LiveRoomManager.instance.roomId = 0
    }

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
}
