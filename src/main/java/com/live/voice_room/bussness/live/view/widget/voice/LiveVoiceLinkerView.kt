/*
 * Hosts a voice room's seat grid: one anchor seat plus eight linker seats, filled from
 * LiveVoiceLinkerManager's linker list and redrawn whenever the manager reports a change. Taps on
 * empty seats go through an EventBus permission request for RECORD_AUDIO, and only a granted
 * result with the matching request code asks the server to put the user on the tapped seat. Emoji
 * events are queued on the main thread and handed to the seats one every 300 ms by EmojiPumpTask.
 * In marry rooms a different layout is inflated and the marry state switches between the seat grid
 * and the result panel. Listeners, the EventBus registration and the timer are all set up in
 * initView and released in onDetachedFromWindow.
 */
package com.live.voice_room.bussness.live.view.widget.voice

import android.Manifest
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import api.LiveLinkerApi
import api.LiveMicroApi
import app.live.dialog.LiveSeatApi
import com.fengyou.books.R
import com.live.voice_room.bussness.chat.data.bean.EmojiBean
import com.live.voice_room.bussness.live.data.bean.VoiceLianmaiBean
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.manager.LiveVoiceMarryManager
import com.live.voice_room.bussness.live.view.dialog.LiveVoiceEmojiNewDialog
import com.live.voice_room.bussness.live.view.dialog.UserInfoNewDialog
import com.live.voice_room.bussness.live.view.dialog.gift.GiftNewDialog
import com.live.voice_room.common.widget.ItemDialog
import com.live.voice_room.event.LivePremissionReqBus
import com.live.voice_room.event.LivePremissionResBus
import com.live.voice_room.event.SendLiveVoiceLinkerView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import io.agora.rtc.IRtcEngineEventHandler
import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.Timer
import java.util.TimerTask
import listener.SeatClickListener
import org.greenrobot.eventbus.ThreadMode
import com.fengyou.books.R.id as ViewIds
import nk.UserSession
import util.ClickGuard
import we.DensityUtils
import we.ToastUtils

class LiveVoiceLinkerView : ConstraintLayout {
    /**
     * The eight linker seat views in order, so seat number n is at index n - 1; the anchor seat is
     * separate and is always looked up by its own id.
     */
    private lateinit var seatListView: List<LiveVoiceLinkerItemView>

    /**
     * 当前点击的座位号
     */
    private var lastClickSeatNum = 0

    /**
     * 骰子点数
     */
    private var touziPoint = 0

    /**
     * Started in initView and cancelled in onDetachedFromWindow; it feeds queued emojis to
     * handleEmoji.
     */
    private lateinit var task: EmojiPumpTask
    /**
     * Tags this view's permission request so that permission() ignores results for other
     * requesters' request codes.
     */
    private val voiceReqCode = 300
    private val voicePermissionList = arrayOf(
        Manifest.permission.RECORD_AUDIO,
    )

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        initView()
    }

    /**
     * Sends the seat user's id as a string to the server; the result is handled by
     * DownLianMaiCallback.
     */
    internal fun downLianMai(b: VoiceLianmaiBean) {
        LiveLinkerApi.downLinker(b.userId.toString(), DownLianMaiCallback())
    }

    /**
     * The order of the returned items must match the positions in onAnchorClickLinkerSear: 0
     * profile, 1 gift, 2 mic toggle, 3 take off seat. The third label depends on the current mic
     * state, so a user whose mic is open is offered muting.
     */
    private fun getLinkerHandler(b: VoiceLianmaiBean): List<ItemDialog.Item> {
        val normalColor = ContextCompat.getColor(context, R.color.color_text_black)
        val positiveColor = ContextCompat.getColor(context, R.color.color_feature_2)
        return listOf(
            ItemDialog.Item(context.getString(R.string.see_person_data), normalColor),
            ItemDialog.Item(context.getString(R.string.give_gift), normalColor),
            when (b.isOpenMicro) {
                true -> ItemDialog.Item(context.getString(R.string.mute_micro), normalColor)
                else -> ItemDialog.Item(context.getString(R.string.open_microphone), normalColor)
            },
            ItemDialog.Item(context.getString(R.string.down_linker), positiveColor),
        )
    }

    /**
     * Collects the on-screen positions of the anchor and seat avatars and replaces the manager's
     * shared list with them. Positions with a zero or negative x or y are skipped, which leaves
     * out views that are not laid out yet; this is why initData waits 500 ms and why it runs again
     * on window focus changes.
     */
    private fun getSetUserImgLocal() {
        val list = mutableListOf<IntArray>()
        val iv = findViewById<LiveVoiceLinkerItemView>(ViewIds.anchorItemView).getUserImageLocal()
        if (iv[0] > 0 && iv[1] > 0) {
            list.add(iv)
        }
        seatListView.forEach {
            val local = it.getUserImageLocal()
            if (local[0] > 0 && local[1] > 0) {
                list.add(local)
            }
        }
        LiveVoiceLinkerManager.getInstance().userImgLocalList.clear()
        LiveVoiceLinkerManager.getInstance().userImgLocalList.addAll(list)
    }

    /**
     * Runs on the main thread through EmojiPumpTask. Emojis sent by other users are first checked
     * against LiveVoiceEmojiNewDialog.anim_seats, a shared set of seats that are already
     * animating. A water gun (notify 1) needs every seat free and then claims all nine, 0 to 8.
     * Other emojis claim only their target seat and are dropped if it is busy. The user's own
     * emojis skip this check.
     */
    private fun handleEmoji(emojiBean: EmojiBean) {

        if (emojiBean.sendUserId != UserSession.getUserId()) {
            if (emojiBean.notify == 1) {
                // 其他人正在播放水枪 不播放
                if (LiveVoiceEmojiNewDialog.anim_seats.isNotEmpty()) return
                // 动画占了所有位置
                LiveVoiceEmojiNewDialog.anim_seats.clear()
                (0 until 9).forEach { LiveVoiceEmojiNewDialog.anim_seats.add(it) }
            } else {
                // 如果当前座位动画数组包含这个位置那就不播放了
                if (LiveVoiceEmojiNewDialog.anim_seats.contains(emojiBean.seat.endIndex)) return
                // 否则加入动画队列
                LiveVoiceEmojiNewDialog.anim_seats.add(emojiBean.seat.endIndex)
            }
        }

        val static = emojiBean.emoji.animationFile
        // An emoji with no animation file is dropped, but any seat reserved above stays in
        // anim_seats.
        if (static.isNullOrEmpty()) return

        val seatNum = emojiBean.seat.endIndex
        // Seat 0 is the anchor and 1 to 8 are linker seats; for example endIndex 3 goes to
        // seatListView[2].
        if (seatNum !in 0..8) return
        when (emojiBean.notify) {
            // 水枪
            1 -> playShuiQiangEmoji(seatNum, static)
            else -> {
                if (seatNum == 0) {
                    playEmojiAnchorPng(static)
                } else {
                    playEmojiPng(seatNum, static, emojiBean.notify)
                }
            }
        }

    }

    /**
     * Runs once per instance from the constructor chain. The EventBus registration comes first so
     * that emoji and permission events are received from the start. The layout choice depends on
     * whether the room is a marry room at construction time.
     */
    private fun initView() {
        EventBus.getDefault().register(this)
        inflate(
            context,
            if (isVoiceLinkerMarry()) R.layout.widget_live_voice_marry_linker
            else R.layout.widget_live_voice_linker,
            this
        )
        // Pushes the seats below a 72 dp header plus the status bar.
        setPaddingRelative(
            0,
            DensityUtils.dp2px(72f) + DensityUtils.getStatusBarHeight(context),
            0,
            0
        )
        seatListView = listOf(
            findViewById(ViewIds.seat1ItemView),
            findViewById(ViewIds.seat2ItemView),
            findViewById(ViewIds.seat3ItemView),
            findViewById(ViewIds.seat4ItemView),
            findViewById(ViewIds.seat5ItemView),
            findViewById(ViewIds.seat6ItemView),
            findViewById(ViewIds.seat7ItemView),
            findViewById(ViewIds.seat8ItemView),
        )
        // The gift listener in the manager is notified before the seats are redrawn.
        linkerChangeListener = object : LiveVoiceLinkerManager.OnLinkerChangeListener {
            override fun onLinkerChanged() {
                LiveVoiceLinkerManager.getInstance().onGiftLinkerChangerListener?.onLinkerChanged()
                setLinkerInfo()
            }
        }
        LiveVoiceLinkerManager.getInstance().onLinkerChangerListener = linkerChangeListener
        audioVolumeListener = object : LiveVoiceLinkerManager.OnAudioVolumeListener {
            override fun onAudioVolume(infos: Array<out IRtcEngineEventHandler.AudioVolumeInfo>) {
                setAudioVolumeList(infos)
            }
        }
        LiveVoiceLinkerManager.getInstance().onAudioVolumeListener = audioVolumeListener
        // In marry rooms seat 8 gets the boss presentation.
        if (isVoiceLinkerMarry()) findViewById<LiveVoiceLinkerItemView>(ViewIds.seat8ItemView).showBossUI()
        task = EmojiPumpTask(this)
        task.startTimer()

        // Sticky post, so subscribers that register later still receive a reference to this view.
        EventBus.getDefault().postSticky(SendLiveVoiceLinkerView(this))


        marryStateChangerListener = object : LiveVoiceMarryManager.OnMarryStateChangeListener {
            override fun onMarryStateChanged(state: Int) {
                setMarryState(state)
            }

        }

        LiveVoiceMarryManager.getInstance().addMarryStateChangerListener(marryStateChangerListener)

    }

    private fun isVoiceLinkerMarry(): Boolean {
        return LiveRoomManager.getInstance().isVoiceMarryRoom
    }

    // 禁麦/开麦
    private fun microState(linkerData: VoiceLianmaiBean) {
        // Sends 0 when the mic is open (mute it) and 1 when it is closed (open it).
        LiveMicroApi.setMicroState(linkerData.userId, if (linkerData.isOpenMicro) 0 else 1, MicroStateCallback())
    }

    /**
     * 连麦位管理菜单
     */
    internal fun onAnchorClickLinkerSear(b: VoiceLianmaiBean) {
        ItemDialog.show(context, getLinkerHandler(b), object : ItemDialog.OnItemClickListener {
            override fun onItemClick(position: Int) {
                when (position) {
                    0 -> UserInfoNewDialog.show(context, b.userId, true)
                    // 送礼
                    1 -> GiftNewDialog.show(context, LiveRoomManager.getInstance().getRoomId(), b.headimgUrl, b.nickname, b.userId)
                    // 禁麦/开麦
                    2 -> microState(b)
                    // 下麦
                    3 -> downLianMai(b)
                }
            }
        })
    }

    /**
     * 点击无人位置
     */
    private fun onClickNoneSeat() {
        // Video rooms never take users onto voice seats.
        if (LiveRoomManager.getInstance().isVideoLive) {
            // 视频直播
            return
        }
        // 不是主播且当前未连麦
        if (!LiveRoomManager.getInstance().isAnchor && LiveVoiceLinkerManager.getInstance().linkerState == 0) {
            // Only a non-anchor user with linkerState 0 goes up; managers are flagged with 1 so
            // the server can tell them apart.
            LiveLinkerApi.upLinker(UserSession.getUserId().toString(), lastClickSeatNum, if (LiveRoomManager.getInstance().isManager) 1 else 0, ClickNoneSeatCallback())

        }
    }

    private fun playEmojiAnchorPng(static: String) {
        findViewById<LiveVoiceLinkerItemView>(ViewIds.anchorItemView).showEmojiPng(static)
        touziPoint = 0
    }

    private fun playEmojiPng(seatNum: Int, static: String, notify: Int = 0) {
        val index = seatNum - 1
        // Guards against seat numbers above the eight seat views.
        if (index >= seatListView.size) return
        seatListView[index].showEmojiPng(static, notify)
        touziPoint = 0
    }

    /**
     * With a single linker the animation plays only on that linker's own seat with notify 1,
     * whatever seatNum is. With several linkers the dialog helper spreads it across all seat
     * views. With no linkers nothing plays.
     */
    private fun playShuiQiangEmoji(seatNum: Int, static: String) {
        val list = LiveVoiceLinkerManager.getInstance().getLinerList()
        if (list.isEmpty()) {
            return
        }
        if (list.size == 1) {
            playEmojiPng(list[0].seatNum, static, 1)
        } else {
            LiveVoiceEmojiNewDialog.playEmojiOnSeats(
                seatNum,
                static,
                seatListView.toMutableList()
            )
        }
    }


    /**
     * Used when an already seated user in a marry room taps an empty seat while the marry state is
     * 0.
     */
    private fun replaceSeatClick(seatNum: Int) {
        LiveSeatApi.replaceSeat(LiveRoomManager.getInstance().getRoomId(), seatNum, ReplaceSeatCallback())
    }

    private fun setMarryState(state: Int) {
        // The MVP view exists only in the marry layout, so this returns at once in normal rooms.
        // Only states 0 and 4 change the UI: 0 shows the seats, MVP and controls and hides the
        // result; 4 hides them and shows the result.
        if (findViewById<VoiceMarryMvpView>(ViewIds.voiceMarryMvpView) == null) return
        when (state) {
            0 -> {
                toggleItemView(true)
                findViewById<VoiceMarryMvpView>(ViewIds.voiceMarryMvpView).visibility = View.VISIBLE
                findViewById<VoiceLinkerControlView>(ViewIds.voiceLinkerControlView).visibility = View.VISIBLE
                findViewById<VoiceMarryResult>(ViewIds.voiceMarryResult).visibility = View.GONE
            }
            4 -> {

                toggleItemView(false)
                findViewById<VoiceLinkerControlView>(ViewIds.voiceLinkerControlView).visibility = View.INVISIBLE
                findViewById<VoiceMarryResult>(ViewIds.voiceMarryResult).showResult()
                findViewById<VoiceMarryMvpView>(ViewIds.voiceMarryMvpView).visibility = View.INVISIBLE
            }
        }
    }

    private fun toggleItemView(visible: Boolean) {
        seatListView.forEach {
            it.visibility = if (visible) VISIBLE else INVISIBLE
        }
    }

    fun clearHeart() {
    }


    /**
     * The three listener fields are kept so that onDetachedFromWindow can remove exactly the
     * instances this view installed.
     */
    private lateinit var marryStateChangerListener: LiveVoiceMarryManager.OnMarryStateChangeListener

    private lateinit var linkerChangeListener: LiveVoiceLinkerManager.OnLinkerChangeListener

    private lateinit var audioVolumeListener: LiveVoiceLinkerManager.OnAudioVolumeListener

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun emoji(emojiBean: EmojiBean) {
        task.addEmoji(emojiBean)
    }


    /**
     * The avatar positions are read 500 ms after the seats are filled so the views have time to
     * lay out.
     */
    fun initData() {
        setLinkerInfo()
        setAnchorInfo()
        postDelayed({ getSetUserImgLocal() }, 500)
    }


    /**
     * 判断所有位置都为空
     * @return Boolean
     */
    fun isAllEmpty(): Boolean {
        for (i in seatListView.indices) {
            val linkItemView = seatListView[i]
            if (!linkItemView.isEmpty()) {
                return false
            }
        }
        return isAnchorEmpty()
    }

    /**
     * 判断主播位置为空
     * @return Boolean
     */
    fun isAnchorEmpty(): Boolean {
        val anchorLinkView = findViewById<LiveVoiceLinkerItemView>(ViewIds.anchorItemView)
        return anchorLinkView.isEmpty()
    }

    /**
     * 判断座位无人
     * @param num Int
     * @return Boolean
     */
    fun isEmpty(num: Int): Boolean {
        return seatListView[num - 1].isEmpty()
    }

    override fun onDetachedFromWindow() {
        EventBus.getDefault().unregister(this)
        LiveVoiceMarryManager.getInstance().removeMarryStateChangerListener(marryStateChangerListener)
        val linkerManager = LiveVoiceLinkerManager.getInstance()
        // Identity checks keep a listener installed later by another instance from being cleared.
        if (linkerManager.onLinkerChangerListener === linkerChangeListener) linkerManager.onLinkerChangerListener = null
        if (linkerManager.onAudioVolumeListener === audioVolumeListener) linkerManager.onAudioVolumeListener = null
        task.cancelTimer()
        super.onDetachedFromWindow()
    }

    /**
     * 语音连麦权限请求结果回调
     * @param livePermissionRes LivePremissionResBus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun permission(livePermissionRes: LivePremissionResBus) {
        // Completes the empty seat flow started in setLinkerInfo, using the seat saved in
        // lastClickSeatNum.
        if (livePermissionRes.reqCode == voiceReqCode) {
            if (livePermissionRes.isSuccess) {
                // 点击了没人位置
                onClickNoneSeat()
            } else {
                ToastUtils.show(context.getString(R.string.lack_permission_cannot_voice_linker))
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlayJokeAnim(playJoke: PlayJokeEventBus) {
        // The anchor is matched by id. Otherwise the user's seat comes from the linker list, and a
        // user who is not seated is ignored.
        if (playJoke.userId == LiveRoomManager.getInstance().getCurrAnchorId()) {
            findViewById<LiveVoiceLinkerItemView>(ViewIds.anchorItemView).playJokeAnim()
        } else {
            val s = LiveVoiceLinkerManager.getInstance().getLinerList().firstOrNull {
                it.userId == playJoke.userId
            } ?: return
            seatListView[s.seatNum - 1].playJokeAnim()
        }
    }


    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        getSetUserImgLocal()
    }


    fun setAnchorInfo() {
        findViewById<LiveVoiceLinkerItemView>(ViewIds.anchorItemView).showAnchorUI()
        // Taps do nothing until room info exists, within 500 ms of a previous tap, or when the
        // user is not logged in. The anchor gets the emoji dialog and everyone else gets the
        // anchor's profile.
        findViewById<LiveVoiceLinkerItemView>(ViewIds.anchorItemView).setOnClickListener {
            if (LiveRoomManager.getInstance().getRoomInfo() == null) return@setOnClickListener
            if (ClickGuard.isFastClick(500)) return@setOnClickListener
            // 登录
            if (UserSession.isLogin()) {
                if (!LiveRoomManager.getInstance().isAnchor) {
                    LiveRoomManager.getInstance().getRoomInfo()?.liveUserInfo?.let {
                        UserInfoNewDialog.show(context, it.userId, true)
                    }
                } else {
                    LiveVoiceEmojiNewDialog.showDialog(context)
                }
            }
        }
    }

    /**
     * Matches each volume entry's uid against the anchor id and then against the seated linkers'
     * ids, both narrowed to Int, and animates the matching seat. Entries for users who are not
     * seated are ignored.
     */
    fun setAudioVolumeList(infos: Array<out IRtcEngineEventHandler.AudioVolumeInfo>?) {
        if (infos == null) return
        if (infos.isEmpty()) return
        val anchorId = LiveRoomManager.getInstance().getCurrAnchorId()
        for (info in infos) {
            if (info.uid == anchorId.toInt()) {
                findViewById<LiveVoiceLinkerItemView>(ViewIds.anchorItemView).showAudioVolumeAnim(info.volume)
                continue
            }
            for (b in LiveVoiceLinkerManager.getInstance().getLinerList()) {
                if (info.uid == b.userId.toInt()) {
                    seatListView[b.seatNum - 1].showAudioVolumeAnim(info.volume)
                    break
                }
            }
        }
    }

    /**
     * Rebuilds every seat from the linker list. The seat at index i is seat i + 1; the first bean
     * with that seatNum fills it with the user's UI and an avatar click handler. Any seat without
     * a bean gets the empty UI and an empty-seat handler.
     */
    fun setLinkerInfo() {
        val list = LiveVoiceLinkerManager.getInstance().getLinerList()
        seatListView.forEachIndexed { _, linkItemView ->
            var isOnselector = false
            val viewIndex = seatListView.indexOf(linkItemView)
            val seatNum = viewIndex + 1
            for (b in list) {
                if (b.seatNum != seatNum) continue
                linkItemView.showLinkerUI(b)
                linkItemView.getUserHeaderImg()?.setOnClickListener(SeatClickListener(SeatUserClickCallback(b, this)))
                isOnselector = true
                break
            }
            if (!isOnselector) {
                linkItemView.showNoneUI(seatNum)
                linkItemView.getNoneImg()?.setOnClickListener(
                    SeatClickListener(
                        object : SeatClickListener.Callback {
                            override fun onSeatClick() {
                            }

                            // Fast taps and logged-out users are ignored. A user who is already
                            // seated in a marry room switches seats while the marry state is 0 and
                            // otherwise gets a toast. Everyone else saves the seat and asks for
                            // the mic permission; the answer arrives in permission().
                            override fun onEmptySeatClick() {
                                if (ClickGuard.isFastClick()) {
                                    return
                                }
                                if (UserSession.isLogin()) {
                                    // 已经连麦
                                    if (LiveVoiceLinkerManager.getInstance().isLinker) {
                                        if (LiveRoomManager.getInstance().isVoiceMarryRoom && LiveVoiceMarryManager.getInstance().currState == 0) {
                                            replaceSeatClick(seatNum)
                                            return
                                        }
                                        if (LiveRoomManager.getInstance().isVoiceMarryRoom && LiveVoiceMarryManager.getInstance().currState != 0) {
                                            ToastUtils.show(context.getString(R.string.not_replace_seat))
                                            return
                                        }
                                    }
                                    // 上麦操作
                                    lastClickSeatNum = seatNum
                                    EventBus.getDefault().post(LivePremissionReqBus(voicePermissionList, voiceReqCode))


                                }
                            }
                        }
                    )
                )
            }
        }
    }


    fun updateAnchorHeartRate(heartBeat: Int) {
        // Negative values are ignored and leave the last shown rate in place.
        if (heartBeat < 0) {
            return
        }
        findViewById<LiveVoiceLinkerItemView>(ViewIds.anchorItemView).updateAnchorHeartRate(heartBeat)
    }

    /**
     * Event carrying the id of the user whose joke animation should play, handled by
     * onPlayJokeAnim.
     */
    data class PlayJokeEventBus(val userId: Long)

    /**
     * 每300ms在主线程从队列中取出一个表情交给视图播放
     */
    class EmojiPumpTask(view: LiveVoiceLinkerView) : java.util.TimerTask() {
        private val viewRef = WeakReference(view)
        private val emojiQueue = LinkedList<EmojiBean>()
        private var timer: Timer? = null

        fun startTimer() {
            timer = Timer().apply {
                // Fires at once and then every 300 ms; three queued emojis are handled on roughly
                // the 0, 300 and 600 ms ticks.
                schedule(this@EmojiPumpTask, 0, 300)
            }
        }

        fun cancelTimer() {
            timer?.cancel()
        }

        fun addEmoji(emojiBean: EmojiBean) {
            emojiQueue.add(emojiBean)
        }

        /**
         * Runs on the timer thread and only posts to the main thread; each post removes at most
         * one emoji, and it does nothing once the view has been collected.
         */
        override fun run() {
            val view = viewRef.get() ?: return
            view.post {
                fun drainEmojiQueue(task: EmojiPumpTask) {
                    if (task.emojiQueue.size > 0) {
                        task.viewRef.get()?.let { view ->
                            val emojiBean = task.emojiQueue.removeFirst()
                            view.handleEmoji(emojiBean)
                        }
                    }
                }

                drainEmojiQueue(this@EmojiPumpTask)
            }
        }
    }
}
