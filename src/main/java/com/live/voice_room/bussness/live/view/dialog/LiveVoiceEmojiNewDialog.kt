/*
 * A bottom popup loads the room's expression list into a five-column grid. A tap first claims
 * seats in the shared anim_seats list: the sender's seat, or all nine for type 2. It then builds
 * an EmojiBean and sends it through ChatApi, posting the bean on EventBus on success and clearing
 * the claims with a toast on error. The companion plays a received emoji on the seats: a timed
 * wave around the linker seats, five splashes on the target seat, then the emoji image. The linker
 * view used for the empty-seat check arrives through a sticky EventBus event, so registration
 * happens in onCreate before loading.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callback.ChatSendCallback
import app.live.dialog.ChatApi
import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.live.voice_room.bussness.chat.data.bean.EmojiBean
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.Emoji
import com.live.voice_room.bussness.live.data.bean.Expression
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.view.widget.voice.LiveVoiceLinkerItemView
import com.live.voice_room.bussness.live.view.widget.voice.LiveVoiceLinkerView
import com.live.voice_room.event.SendLiveVoiceLinkerView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.hray.library.util.http.HttpObserver
import java.util.LinkedList
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import io.reactivex.disposables.Disposable
import nk.UserSession
import util.ClickGuard
import we.ToastUtils

class LiveVoiceEmojiNewDialog(context: Context) : BottomPopupView(context) {
    /**
     * Companion state is shared by every dialog instance and outlives each one, so claims in
     * anim_seats persist until a send error, a detach or the empty-seat check removes them.
     */
    companion object {
        /** 记录当前正在播放动画的麦位，避免重复 */
        var anim_seats = LinkedList<Int>()

        /**
         * One flag per seat index 0 to 8; the shown code only ever sets them to true, through
         * markAllSeatsPlaying.
         */
        var seats_in_playing = BooleanArray(9)

        private fun showSeatWaveAnim(
            seatListView: MutableList<LiveVoiceLinkerItemView>,
            seatNumList: List<Int>,
            i: Int,
            animTime: IntArray) {
            // Seat numbers are 1-based, hence the minus one; step i runs the seat's png animation
            // for animTime[i] milliseconds.
            val seatNum = seatNumList[i] - 1
            seatListView[seatNum].showShuiQiangPngAnim(animTime[i].toLong())
        }

        private fun showSeatSplashAnim(seatListView: MutableList<LiveVoiceLinkerItemView>, index: Int) {
            // index is the 1-based target seat; every splash uses a fixed 100.
            seatListView[index - 1].showShuiQiangPngAnim(100)
        }

        private fun showSeatEmojiAnim(seatListView: MutableList<LiveVoiceLinkerItemView>, index: Int, name: String) {
            seatListView[index - 1].showEmojiPng(name, 1)
        }

        fun markAllSeatsPlaying() {
            for (i in seats_in_playing.indices) {
                seats_in_playing[i] = true
            }
        }

        /**
         * 从下面升起
         */
        fun showDialog(context: Context?) {
            if (context == null) return

            val popupView = LiveVoiceEmojiNewDialog(context)
            XPopup.Builder(context)
                .hasShadowBg(false)
                .enableDrag(false)
                .asCustom(popupView)
                .show()
        }

        /**
         * index is the 1-based target seat; everything is scheduled on the main looper at once,
         * with growing delays.
         */
        fun playEmojiOnSeats(index: Int, emojiName: String, seatListView: MutableList<LiveVoiceLinkerItemView>) {
            runCatching {
                val pairs = arrayListOf<Int>()
                val liners = LiveVoiceLinkerManager.getInstance().linerList
                for (item in liners) {
                    pairs.add(item.seatNum)
                }
                val seats = arrayListOf<Int>()
                // Repeating the seat order 26 times makes the track at least 26 long, so the
                // search from position 23 always has entries; with seats [1,2,3] it is 78 long.
                for (i in 0 until 26) {
                    seats.addAll(pairs)
                }
                // the wave ends at the first occurrence of the target seat from position 23 on
                val pair = 23
                // If the target seat never appears from position 23 on, the wave stops at 23.
                var shuiqiangLastIndex = 23
                // Example: with seats [1,2,3] and index 2, positions 23, 24 and 25 hold 3, 1 and
                // 2, so the wave stops at 25.
                for (i in pair until seats.size) {
                    if (index == seats[i]) {
                        shuiqiangLastIndex = i
                        break
                    }
                }
                // delays shrink over the first steps, stay short in the middle and grow by 500 over the last three
                val animTime = IntArray(shuiqiangLastIndex + 1)
                // For last index 25 the array has 26 entries: 800, 600, 400, 200, then 100 up to
                // index 22, then 600, 1100, 1600.
                animTime[0] = 800
                animTime[1] = animTime[0] - 200
                animTime[2] = animTime[1] - 200
                animTime[3] = animTime[2] - 200
                animTime[4] = 100
                // This range also covers index size-3, which the next loop overwrites by adding
                // 500 to the entry before it.
                for (i in 5..animTime.size - 3) {
                    animTime[i] = 100
                }
                for (i in animTime.size - 3 until animTime.size) {
                    animTime[i] = animTime[i - 1] + 500
                }

                var delayTime: Long = 0
                // Each step is posted at the sum of the earlier durations, so it starts as the
                // previous one ends; in the example step 4 starts at 800+600+400+200 = 2000 ms.
                for (i in 0..shuiqiangLastIndex) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        showSeatWaveAnim(seatListView, seats, i, animTime)
                    }, delayTime)
                    delayTime += animTime[i].toLong()

                }
                // After the wave come five splashes 200 ms apart, and the emoji image follows 200
                // ms after the last splash.
                for (i in 0 until 5) {
                    delayTime += 200
                    Handler(Looper.getMainLooper()).postDelayed({
                        showSeatSplashAnim(seatListView, index)
                    }, delayTime)
                }
                Handler(Looper.getMainLooper()).postDelayed({ showSeatEmojiAnim(seatListView, index, emojiName) }, delayTime + 200)
            }.onFailure {
                anim_seats.clear()
                it.printStackTrace()
            }
        }
    }

    /**
     * Set from the sticky SendLiveVoiceLinkerView event; while it is null the click handler skips
     * the empty-seat cleanup.
     */
    private var liveVoiceLinkerView: LiveVoiceLinkerView? = null

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_room_emoji
    }

    /**
     * Backing list for the grid, replaced wholesale on each successful load.
     */
    private val mDataList = ArrayList<Expression>()

    private var mDisposable: Disposable? = null

    @SuppressLint("AutoDispose")
    private fun getData() {
        // Disposing the previous subscription before a new request leaves at most one load
        // delivering results.
        mDisposable?.dispose()
        LiveApi.instance.expression_list()?.subscribe(object : HttpObserver<Emoji>() {
            override fun onError(e: HttpErrorException) {
                // Error code 1 shows no toast; any other code shows the server message.
                if (e.code != 1)
                    ToastUtils.show(e.message)
            }

            override fun onSuccess(result: Emoji) {
                result.result.let {
                    mDataList.clear()
                    mDataList.addAll(it)
                    // A new adapter is attached after each load rather than the old one being
                    // notified.
                    initRecyclerView()
                }
            }

            override fun onSubscribe(d: Disposable) {
                mDisposable = d
            }
        })
    }

    private fun initRecyclerView() {
        // A fresh ExpressionAdapter with a click listener is attached on every call and filled
        // from mDataList at the end.
        findViewById<RecyclerView>(R.id.lv).layoutManager = GridLayoutManager(context, 5)
        findViewById<RecyclerView>(R.id.lv).adapter = ExpressionAdapter().apply {
            setOnItemClickListener { adapter, _, position ->
                if (ClickGuard.isFastClick()) return@setOnItemClickListener
                (adapter.data[position] as? Expression)?.let { data ->
                    val liveVoiceLinkerManager = LiveVoiceLinkerManager.getInstance()
                    liveVoiceLinkerManager.linerList ?.apply {
                        // A type 2 emoji needs at least two entries in linerList.
                        if (size < 2 && data.type == 2) {
                            ToastUtils.show(R.string.cant_emoji_one)
                            return@setOnItemClickListener
                        }
                    }
                    val mySeat = liveVoiceLinkerManager.mySeat
                    // A mySeat of -1 sends nothing and shows no message.
                    if (mySeat == -1) return@setOnItemClickListener
                    // When the linker view is known and fewer than nine seats are claimed, a claim
                    // on the sender's seat is dropped if that seat now reports empty; seat 0 is
                    // checked through isAnchorEmpty.
                    if (liveVoiceLinkerView != null && anim_seats.size < 9) {
                        if (mySeat > 0) {
                            if (liveVoiceLinkerView!!.isEmpty(mySeat))
                                anim_seats.removeFirstOccurrence(mySeat)
                        } else {
                            if (liveVoiceLinkerView!!.isAnchorEmpty()) {
                                anim_seats.removeFirstOccurrence(0)
                            }
                        }
                    }
                    if (anim_seats.contains(mySeat)) {
                        ToastUtils.show(R.string.cant_emoji)
                        return@setOnItemClickListener
                    }


                    // Type 2 claims seats 0 to 8 at once, so it is allowed only while nothing is
                    // claimed; other types claim just the sender's seat. The claim is made before
                    // sending.
                    if (data.type == 2) {
                        if (anim_seats.isEmpty()) {
                            for (i in 0 until 9) {
                                anim_seats.add(i)
                            }
                        } else {
                            ToastUtils.show(R.string.cant_emoji)
                            return@setOnItemClickListener
                        }

                    } else {
                        anim_seats.add(mySeat)
                    }
                    val liveRoomManager = LiveRoomManager.getInstance()
                    val roomId = liveRoomManager.roomId
                    val emojiBean = EmojiBean()
                    val seat = EmojiBean.Seat()
                    emojiBean.userId = roomId
                    emojiBean.userType = 4
                    // notify carries type minus one, the same value the when below branches on.
                    emojiBean.notify = data.type.minus(1)
                    emojiBean.sendUserId = UserSession.getUserId()
                    val loginManager = UserSession
                    emojiBean.nickname = loginManager.nickname()
                    emojiBean.platformLevel = loginManager.getUserInfo().platformLevel
                    emojiBean.wealthLevel = loginManager.getUserInfo().wealthLevel
                    emojiBean.charmLevel = loginManager.getUserInfo().charmLevel
                    emojiBean.sex = loginManager.getUserInfo().sex
                    emojiBean.headimgUrl = loginManager.getUserAvatar()
                    var head = liveVoiceLinkerManager.mySeat
                    // For value 1 endIndex becomes randomSeat; values 2 and 3 set resultPoit from
                    // randomTouzi or getRandomTouzi(999); any other value keeps the sender's seat
                    // as endIndex.
                    when (data.type.minus(1)) {
                        1-> {
                            head = liveVoiceLinkerManager.randomSeat
                        }
                        2-> {
                            seat.resultPoit = liveVoiceLinkerManager.randomTouzi
                        }
                        3-> {
                            seat.resultPoit = liveVoiceLinkerManager.getRandomTouzi(999)
                        }
                    }

                    emojiBean.ownIcon = liveRoomManager.roomInfo!!.roomGuardian
                    //根据type计算【麦位头像】
                    seat.startIndex = 1
                    seat.endIndex = head
                    emojiBean.seat = seat
                    emojiBean.emoji = data
                    // On success the same bean is posted on EventBus; on error every claim in
                    // anim_seats is cleared, not only this one, and the code picks the toast:
                    // 10016 and 120001 share one message, 10017 gets another, and any other code
                    // is shown inside the text.
                    ChatApi.sendEmoji(roomId, emojiBean, object : ChatSendCallback {
                        override fun onSuccess(data: Any) {
                            EventBus.getDefault().post(emojiBean)
                        }

                        override fun onError(code: Int, errMsg: String) {
                            anim_seats.clear()
                            val string = when (code) {
                                10016 -> {
                                    context.getString(R.string.send_chat_failure)
                                }
                                10017 -> {
                                    context.getString(R.string.mute_message)
                                }
                                120001 -> {
                                    context.getString(R.string.send_chat_failure)
                                }
                                else -> {
                                    context.getString(R.string.send_chat_failure_s, code.toString())
                                }
                            }
                            ToastUtils.show(string)
                        }

                    })
                }
            }
        }.apply { setList(mDataList) }
    }

    /**
     * Cancels a pending load and stops receiving the linker view event before closing.
     */
    override fun dismiss() {
        mDisposable?.dispose()
        EventBus.getDefault().unregister(this)
        super.dismiss()
    }

    override fun onCreate() {
        super.onCreate()
        // The isRegistered check avoids EventBus rejecting a second registration; being sticky,
        // the subscription receives the last posted SendLiveVoiceLinkerView, if one exists, as
        // soon as it registers.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        getData()
    }

    override fun onDetachedFromWindow() {
        // Detaching clears all seat claims, so the next dialog starts with none.
        anim_seats.clear()
        EventBus.getDefault().unregister(this)
        super.onDetachedFromWindow()
    }


    /**
     * Delivered on the main thread, so liveVoiceLinkerView is written on the same thread that
     * handles the grid taps.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEventMainThread(send: SendLiveVoiceLinkerView) {
        liveVoiceLinkerView=send.liveVoiceLinkerView
    }
}
