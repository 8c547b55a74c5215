package com.live.voice_room.roomfeatures

import android.Manifest
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fengyou.books.R
import com.live.voice_room.bussness.live.features.box.BoxMainDialog
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.main.view.dialog.UserPrivatePermissionDialog
import com.live.voice_room.roominteraction.RoomHost
import com.live.voice_room.start.AppHost
import nk.UserSession
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import server.Room
import server.User
import server.roomFeatures

/** The app started to its main screen with a signed-in user, and helpers to drive room sheets. */
class RoomSheetHost {
    val host = AppHost()
    val state get() = host.server.state
    val live = RoomHost(host)
    private var inRoom = false

    /** [user] enters [owner]'s room from the home list, as the app enters it. */
    fun enterRoom(user: User, owner: User): Activity {
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        live.enterFromHome(user, live.roomOf(owner))
        inRoom = true
        return host.top!!
    }

    /** The [type] view showing in a dialog or popup, newest first. */
    fun <T : View> shown(type: Class<T>): T? = host.dialogs().reversed().flatMap { all(it.window!!.decorView, type) }.firstOrNull()

    /** [who] enters Alice's room and taps its banner, the lucky box's way in; the box once it shows its bait. */
    fun openBox(who: User): BoxMainDialog {
        val room = enterRoom(who, user("Alice"))
        val banner = all(room.findViewById<View>(R.id.liveVoiceBanner), RecyclerView::class.java).first()
        assertTrue(host.run(10_000) { rows(banner).isNotEmpty() })
        tap(rows(banner)[0])
        assertTrue(host.run(10_000) { shown(BoxMainDialog::class.java)?.findViewById<TextView>(R.id.myBaitTv)?.text?.toString() == "${state.roomFeatures.coin(who.id, 1)}" })
        return shown(BoxMainDialog::class.java)!!
    }

    /** Taps the view showing [text] (the row or button holding it), newest dialog first. */
    fun tap(text: String) {
        assertTrue(text, host.run(10_000) { live.textView(text) != null })
        var target = live.textView(text)!!
        while (!target.hasOnClickListeners() && target.parent is View) target = target.parent as View
        tap(target)
    }

    /** Taps [view] with a finger (a touch at its centre, as [AppHost.tap] does), past the app's double-tap guard. */
    fun tap(view: View) {
        live.unguard()
        host.tap(view)
        host.run(700)
    }

    /** Signs [user] in (the session the app keeps). */
    fun signIn(user: User) {
        UserSession.saveUserInfo(state.login(user).toJavaObject(UserInfo::class.java))
        UserSession.setLoggedIn(true)
    }

    /** Starts the app as [user] up to the main screen. */
    fun startMain(user: User): Activity {
        UserPrivatePermissionDialog.markFirstUseDone()
        signIn(user)
        host.launch(host.launcherIntent())
        assertTrue(host.run(60_000) { host.top is MainActivity })
        return host.top!!
    }

    /** Puts the session user into [room] as its anchor or as audience. */
    fun enter(room: Room, anchor: Boolean) {
        room.members += UserSession.getUserId()
        LiveRoomManager.getInstance().init(if (anchor) 1 else 2, room.id)
    }

    fun user(name: String): User = state.users.values.first { it.nickname == name }

    fun roomOf(user: User): Room = state.rooms.values.first { it.ownerId == user.id }

    /**
     * Clears the app's double-tap guard and clicks [view] without a touch: for the screens not
     * yet laid out for a finger's tap (the prank list and editor, the prop shop, the sound
     * effects' rows).
     */
    fun click(view: View) {
        live.unguard()
        view.performClick()
        host.run(700)
    }

    /** The row views [list] shows now, as its window lays it out. */
    fun rows(list: RecyclerView): List<View> {
        host.run(100)
        return (0 until (list.adapter?.itemCount ?: 0)).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
    }

    /** The views of [type] below [root], depth first. */
    fun <T : View> all(root: View, type: Class<T>): List<T> = when {
        type.isInstance(root) -> listOf(type.cast(root)!!) + if (root is ViewGroup) (0 until root.childCount).flatMap { all(root.getChildAt(it), type) } else emptyList()
        root is ViewGroup -> (0 until root.childCount).flatMap { all(root.getChildAt(it), type) }
        else -> emptyList()
    }

    fun close() {
        if (inRoom) live.closeRoom()
        LiveRoomManager.getInstance().init(2, 0)
        host.close()
    }
}
