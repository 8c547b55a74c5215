package com.live.voice_room.live

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fengyou.books.R
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceBackGroundManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.manager.LiveVoiceMarryManager
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.live.view.widget.AnimPlayView
import com.live.voice_room.bussness.live.view.widget.voice.LiveVoiceLinkerItemView
import com.live.voice_room.bussness.live.view.widget.voice.VoiceMarryMvpView
import com.live.voice_room.bussness.live.view.widget.voice.VoiceMarryItem
import com.live.voice_room.bussness.live.view.widget.voice.VoiceMarryResult
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.start.AppHost
import io.agora.mediaplayer.Constants
import nk.UserSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.EmojiStreamMarryRoutes
import server.LiveRoutes
import server.Room

/** The room's seat emojis, a seat change and a marry round and the room's pull-stream player. */
@RunWith(RobolectricTestRunner::class)
class MarryRoomTest {

    private val host = AppHost()
    private val live = com.live.voice_room.roominteraction.RoomHost(host)

    @Before
    fun setUp() {
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun tearDown() {
        LiveRoomManager.getInstance().onDestroy()
        com.live.voice_room.bussness.live.manager.LiveSwitchManager.getInstance().handoverList.clear()
        LiveVoiceLinkerManager.getInstance().release()
        LiveVoiceMarryManager.getInstance().release()
        LiveVoiceBackGroundManager.getInstance().release()
        host.close()
        clickAgain()
    }

    private fun clickAgain() =
        AppHost.resetClickGuard()

    private fun user(name: String) = host.server.state.users.values.first { it.nickname == name }

    private fun login(name: String) {
        val user = user(name)
        UserSession.saveUserInfo(host.server.state.login(user).toJavaObject(UserInfo::class.java))
        UserSession.setLoggedIn(true)
        com.tencent.imsdk.v2.V2TIMManager.getInstance().login(user.id.toString(), "", null)
    }

    private fun userId(name: String) = user(name).id

    /** [name] starts her room from the main screen as its anchor. */
    private fun startAsAnchor(name: String) {
        login(name)
        val main = host.launch(Intent(host.app, MainActivity::class.java)) as MainActivity
        LiveStartHelperNew.startAsAnchor(main, LiveStartConfigBuilder())
    }

    /** The marry round's control, the anchor's button for its next stage. */
    private fun control() = host.top!!.findViewById<TextView>(R.id.controlBtn)

    private fun string(id: Int) = host.app.getString(id)

    private fun enterFromHome(): Room {
        val main = host.launch(Intent(host.app, MainActivity::class.java)) as MainActivity
        val rv = main.findViewById<RecyclerView>(R.id.mRoomRv)
        assertTrue(host.run(10_000) { (rv.adapter?.itemCount ?: 0) > 0 })
        host.run(200)
        host.tap(rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.rootView))
        assertTrue(host.run(10_000) { host.top is LiveNewActivity && LiveRoomManager.getInstance().isLiveRoom })
        return host.server.state.rooms[LiveRoomManager.getInstance().roomId]!!
    }

    private fun <T : View> views(type: Class<T>): List<T> {
        val list = ArrayList<T>()
        fun walk(v: View) {
            if (type.isInstance(v) && v.isShown) list += type.cast(v)!!
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(host.top!!.window.decorView)
        return list
    }

    private fun seats() = views(LiveVoiceLinkerItemView::class.java)

    /** Whether all of [v] shows, cut by none of its parents. */
    private fun whole(v: View) = android.graphics.Rect().let { v.getGlobalVisibleRect(it) && it.width() == v.width && it.height() == v.height }

    private fun emojiSheet(): RecyclerView? =
        host.dialogs().mapNotNull { it.findViewById<RecyclerView>(R.id.lv) }.firstOrNull()

    @Test
    fun seatedUserSendsASeatEmoji() {
        login("Bob")
        val room = enterFromHome()
        assertTrue(host.run(10_000) { seats().size == 9 })
        host.run(1_500)
        host.tap(seats()[3].getNoneImg())
        assertTrue(host.run(10_000) { LiveVoiceLinkerManager.getInstance().mySeat == 3 && seats()[3].getUserHeaderImg().isShown })
        // a tap on the user's own seat opens the emoji sheet, with the server's emojis
        clickAgain()
        host.tap(seats()[3].getUserHeaderImg())
        assertTrue(host.run(10_000) { (emojiSheet()?.adapter?.itemCount ?: 0) == 6 })
        host.run(300)
        val sheet = emojiSheet()!!
        val names = (0 until 6).map { sheet.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_name).text.toString() }
        assertEquals(listOf("Smile", "Heart", "Cry", "Water gun", "Dice", "Lucky number"), names)
        // the water gun needs two users on the seats
        clickAgain()
        sheet.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        assertEquals(string(R.string.cant_emoji_one), ShadowToast.getTextOfLatestToast())
        // a plain emoji goes to the room and plays on the user's seat
        clickAgain()
        sheet.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val anim = seats()[3].findViewById<AnimPlayView>(R.id.animPlayView)
        assertTrue(host.run(5_000) { anim.isPlaying })
        assertEquals(room.id, LiveRoomManager.getInstance().roomId)
    }

    @Test
    fun marryRoundStagesPairAndMvp() {
        val state = host.server.state
        val room = live.roomOf(user("Alice"))
        val round = EmojiStreamMarryRoutes.MarryRound()
        EmojiStreamMarryRoutes.of(state)!!.marryRooms[room.id] = round
        val lr = LiveRoutes.of(state).live(room)
        // both rows seated: Bob on seat 2, Dave on seat 6
        lr.seats[2] = userId("Bob")
        lr.seats[6] = userId("Dave")
        room.members += listOf(userId("Bob"), userId("Dave"), userId("Carol"))
        // Carol gave the most in the round: she is the MVP
        round.givers[userId("Carol")] = 100L
        round.hearts[userId("Bob")] = 300000
        round.hearts[userId("Carol")] = 250000

        startAsAnchor("Alice")
        assertTrue(host.run(10_000) { host.top is LiveNewActivity && LiveRoomManager.getInstance().isVoiceMarryRoom })
        val stage = { host.top!!.findViewById<TextView>(R.id.tv_act_state).text.toString() }
        assertTrue(host.run(10_000) { control()?.isShown == true && stage() == string(R.string.activity_not_started) })
        // one screen: the round's control, the anchor, the MVP and the eight seats above the public screen
        val mvp = views(VoiceMarryMvpView::class.java).first()
        assertTrue(seats().size == 9 && (seats() + listOf(control(), mvp, host.top!!.findViewById(R.id.liveTabMain), host.top!!.findViewById(R.id.closeBtn))).all { host.onScreen(it) })
        // each seat keeps its size in every stage
        val sizes = seats().map { it.width to it.height }
        // the MVP card shows Carol; a tap shows what she gave
        assertTrue(host.run(10_000) { mvp.findViewById<TextView>(R.id.nicknameTv).text == "Carol" })
        host.tap(mvp)
        assertTrue(host.run(5_000) { host.dialogs().any { it.findViewById<TextView>(R.id.tv_mvp_num)?.text == "100" } })
        val sheet = host.dialogs().first { it.findViewById<View>(R.id.tv_mvp_num) != null }.window!!.decorView
        assertEquals("Carol", sheet.findViewById<TextView>(R.id.tv_desc).text.toString())
        assertTrue(listOf(R.id.tv_mvp_num, R.id.tv_desc, R.id.iv_coid_bean, R.id.tv_mvp_desc, R.id.tv_grab_throne).all { host.onScreen(sheet.findViewById(it)) })
        host.dialogs().forEach { it.dismiss() }

        // the anchor moves the stages: introduce, choose
        host.tap(control())
        assertTrue(host.run(10_000) { round.stage == 1 && stage() == string(R.string.activity_process_1) })
        clickAgain()
        host.tap(control())
        assertTrue(host.run(10_000) { round.stage == 2 && stage() == string(R.string.activity_process_2) })
        // the guests choose on their phones: Bob and Carol each other, Dave Bob
        round.choices[userId("Bob")] = EmojiStreamMarryRoutes.MVP_SEAT
        round.choices[userId("Carol")] = 2
        round.choices[userId("Dave")] = 2
        clickAgain()
        host.tap(control())
        assertTrue(host.run(10_000) { round.stage == 3 && stage() == string(R.string.activity_process_3) })
        val linker = LiveVoiceLinkerManager.getInstance()
        assertTrue(host.run(10_000) { linker.linerList.firstOrNull { it.userId == userId("Bob") }?.optSeatNum == EmojiStreamMarryRoutes.MVP_SEAT })
        // publishing, the seats keep their size: seat 6 stays in the window
        assertTrue(seats()[6].findViewById<View>(R.id.seatClickView).isShown && seats().map { it.width to it.height } == sizes && host.onScreen(seats()[6]))
        // the next stage needs every choice published first
        clickAgain()
        host.tap(control())
        assertEquals(string(R.string.please_publish_all), ShadowToast.getTextOfLatestToast())
        assertEquals(3, round.stage)

        // the anchor publishes Bob's and Dave's choices, then the MVP's: Bob and Carol join hands
        clickAgain()
        host.tap(seats()[2].findViewById(R.id.seatClickView))
        clickAgain()
        host.tap(seats()[6].findViewById(R.id.seatClickView))
        assertTrue(host.run(5_000) { linker.linerList.all { it.isPublish } })
        clickAgain()
        host.tap(mvp.findViewById(R.id.seatClickView))
        assertTrue(host.run(10_000) { round.pairs.size == 1 })
        assertEquals(setOf(userId("Bob"), userId("Carol")), setOf(round.pairs[0].getLongValue("puUserId"), round.pairs[0].getLongValue("pairUserId")))
        assertTrue(host.run(10_000) {
            host.dialogs().any { d -> d.findViewById<TextView>(R.id.tv_user_info)?.text?.let { "Bob" in it && "Carol" in it } == true }
        })
        // the pair's card, then its close (counting down) closes it
        val card = host.dialogs().first { it.findViewById<View>(R.id.tv_user_info) != null }.window!!.decorView
        assertTrue(host.onScreen(card.findViewById(R.id.tv_user_info)) && host.onScreen(card.findViewById(R.id.ivUnisexLeft)))
        // both pictures of the pair are the users' head pictures
        assertTrue(listOf("puHeadimgUrl", "pairHeadimgUrl").all { round.pairs[0].getString(it).isNotEmpty() })
        assertTrue(host.run(5_000) { listOf(R.id.ivUnisexLeft, R.id.ivUnisexRight).all { card.findViewById<ImageView>(it).drawable != null } })
        assertTrue(host.run(8_000) { card.findViewById<View>(R.id.tv_close).isShown })
        host.tap(card.findViewById(R.id.tv_close))
        assertTrue(host.run(2_000) { host.dialogs().none { it.findViewById<View>(R.id.tv_user_info) != null } })

        // results: one pair (Bob and Carol), Dave without one
        clickAgain()
        host.tap(control())
        assertTrue(host.run(10_000) { round.stage == 4 && views(VoiceMarryResult::class.java).isNotEmpty() })
        val result = views(VoiceMarryResult::class.java).first()
        assertEquals(1, result.findViewById<RecyclerView>(R.id.successListRv).adapter!!.itemCount)
        assertEquals(1, result.findViewById<RecyclerView>(R.id.failureListRv).adapter!!.itemCount)
        // Dave's name and seat number stand in the window
        host.run(500)
        val dave = result.findViewById<RecyclerView>(R.id.failureListRv).getChildAt(0)
        assertEquals("Dave" to "6", dave.findViewById<TextView>(R.id.userNameTv).text.toString() to dave.findViewById<TextView>(R.id.tv_seat).text.toString())
        assertTrue(listOf(R.id.userNameTv, R.id.tv_seat).all { host.onScreen(dave.findViewById(it)) && whole(dave.findViewById(it)) })
        // the anchor ends the round: the guests leave the seats
        host.tap(result.findViewById(R.id.stopBtn))
        assertTrue(host.run(10_000) { round.stage == 0 && lr.seats.isEmpty() && linker.linerList.isEmpty() })
    }

    @Test
    fun resultShowsTwoPairsWhole() {
        val state = host.server.state
        val room = live.roomOf(user("Alice"))
        val round = EmojiStreamMarryRoutes.MarryRound().apply { stage = 3 }
        EmojiStreamMarryRoutes.of(state)!!.marryRooms[room.id] = round
        val lr = LiveRoutes.of(state).live(room)
        // Hana (3) and Maximilian (7), Juno (4) and Dave (5) chose each other, all published
        val guests = mapOf(3 to "Hana", 4 to "Juno", 5 to "Dave", 7 to "Maximilian")
        val ids = guests.mapValues { (_, name) -> state.users.values.firstOrNull { it.nickname == name }?.id ?: state.newUser().apply { nickname = name }.id }
        ids.forEach { (seat, id) -> lr.seats[seat] = id; room.members += id; round.published += id }
        listOf(3 to 7, 4 to 5).forEach { (a, b) -> round.choices[ids.getValue(a)] = b; round.choices[ids.getValue(b)] = a }
        startAsAnchor("Alice")
        assertTrue(host.run(10_000) { control()?.isShown == true && LiveVoiceMarryManager.getInstance().currState == 3 })
        // the anchor shows the result: the two pairs side by side
        host.tap(control())
        assertTrue(host.run(10_000) { round.stage == 4 && views(VoiceMarryResult::class.java).isNotEmpty() })
        host.run(500)
        val result = views(VoiceMarryResult::class.java).first()
        assertEquals(2, result.findViewById<RecyclerView>(R.id.successListRv).adapter!!.itemCount)
        // every guest's picture, name and seat number lie whole in the window
        val shown = views(VoiceMarryItem::class.java)
        assertEquals(guests.map { (seat, name) -> name to "$seat" }.toSet(),
            shown.map { it.findViewById<TextView>(R.id.userNameTv).text.toString() to it.findViewById<TextView>(R.id.tv_seat).text.toString() }.toSet())
        assertTrue(shown.all { g -> listOf(R.id.userHeaderImg, R.id.userNameTv, R.id.tv_seat).all { host.onScreen(g.findViewById(it)) && whole(g.findViewById(it)) } })
        // Stop ends the round
        host.tap(result.findViewById(R.id.stopBtn))
        assertTrue(host.run(10_000) { round.stage == 0 && LiveVoiceLinkerManager.getInstance().linerList.isEmpty() })
    }

    @Test
    fun guestChangesSeatThenChoosesAPartner() {
        val state = host.server.state
        // every room is a marry room waiting for its round; Carol gave the most (the MVP)
        state.rooms.values.forEach { r ->
            EmojiStreamMarryRoutes.of(state)!!.marryRooms[r.id] = EmojiStreamMarryRoutes.MarryRound().apply { stage = 0; givers[userId("Carol")] = 100L }
        }
        login("Bob")
        val room = enterFromHome()
        val round = EmojiStreamMarryRoutes.of(state)!!.marryRooms[room.id]!!
        val lr = LiveRoutes.of(state).live(room)
        room.members += listOf(userId("Dave"), userId("Carol"))
        lr.seats[1] = userId("Dave")
        lr.seats[2] = userId("Bob")
        assertTrue(host.run(10_000) { LiveVoiceLinkerManager.getInstance().mySeat == 2 && seats().size == 9 })
        // before the round a guest on a seat moves to a free one, on the second row
        clickAgain()
        host.tap(seats()[6].getNoneImg())
        assertTrue(host.run(10_000) { lr.seats[6] == userId("Bob") && LiveVoiceLinkerManager.getInstance().mySeat == 6 })
        assertTrue(host.run(10_000) { seats()[6].findViewById<TextView>(R.id.nicknameTv).text == "Bob" && seats()[2].getNoneImg().isShown })
        val sizes = seats().map { it.width to it.height }
        assertEquals(null, lr.seats[2])
        // the round reaches its choosing stage
        round.stage = 2
        val choose = { seats()[1].findViewById<View>(R.id.seatClickView) }
        assertTrue(host.run(10_000) { LiveVoiceMarryManager.getInstance().currState == 2 && choose().isShown })
        // the seats keep their size while the guests choose: Bob's seat stays in the window, the public chat under them
        host.run(300)
        assertTrue(seats().map { it.width to it.height } == sizes && host.onScreen(seats()[6]) && host.onScreen(host.top!!.findViewById(R.id.liveTabMain)))
        // a guest on a seat can't change seats while the round runs
        clickAgain()
        ShadowToast.reset()
        host.tap(seats()[4].getNoneImg())
        assertTrue(ShadowToast.showedToast(string(R.string.not_replace_seat)))
        // Bob chooses Dave on seat 1
        clickAgain()
        host.tap(choose())
        assertTrue(host.run(10_000) { round.choices[userId("Bob")] == 1 })
        assertTrue(host.run(10_000) { seats()[1].findViewById<TextView>(R.id.seatTv).text == string(R.string.selected3) })
        // then the MVP, Carol, instead
        val mvp = views(VoiceMarryMvpView::class.java).first()
        assertTrue(host.run(10_000) { mvp.findViewById<View>(R.id.seatClickView).isShown })
        clickAgain()
        host.tap(mvp.findViewById(R.id.seatClickView))
        assertTrue(host.run(10_000) { round.choices[userId("Bob")] == EmojiStreamMarryRoutes.MVP_SEAT })
        assertTrue(host.run(10_000) {
            LiveVoiceLinkerManager.getInstance().linerList.firstOrNull { it.userId == userId("Bob") }?.optSeatNum == EmojiStreamMarryRoutes.MVP_SEAT
        })
    }

    @Test
    fun roomPlayerPlaysThePullStream() {
        utils.PreferenceStore.getInstance().putBoolean(config.SwitchManager.KEY, true)
        login("Bob")
        val room = enterFromHome()
        assertTrue(host.run(10_000) { seats().size == 9 })
        val player = LiveVoiceBackGroundManager.getInstance().agoraMediaPlayerKit!!
        assertTrue(host.run(5_000) { player.getState() == Constants.MediaPlayerState.getValue(Constants.MediaPlayerState.PLAYER_STATE_PLAYING) })
        assertEquals("rtmp://127.0.0.1/live/${room.id}", player.playUrl)
        // an expired address is not played: a fresh one comes from the server
        player.stopPlayback()
        player.startPlayback("rtmp://127.0.0.1/live/old?txTime=3e8")
        assertTrue(host.run(5_000) { player.playUrl == "rtmp://127.0.0.1/live/${room.id}" && !player.isStopped() })
    }
}
