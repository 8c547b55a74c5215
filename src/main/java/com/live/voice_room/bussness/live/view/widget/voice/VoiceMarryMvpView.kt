/*
 * Shows the voice-marry MVP badge: either an empty placeholder or the MVP's avatar, nickname,
 * heart rate, hat animation and a seat panel whose text and taps depend on
 * LiveVoiceMarryManager.currState and the viewer's role. Content is driven by the listener built
 * in init: the manager calls onMvpChanged with heartbeatProcessInfo. That call picks
 * showNoneMvpView or showUserMvpView, and showUserMvpView ends in showHat and
 * showVoiceMarrySeatLayout. Seat taps call chooseLoveSeat or publishLoveSeat through LiveSeatApi,
 * and their success paths update the shared VoiceLianmaiBean objects in
 * LiveVoiceLinkerManager.linerList and then redraw. Outside a voice-marry room nothing is inflated
 * and listener stays null, so the attach and detach hooks do nothing.
 */
package com.live.voice_room.bussness.live.view.widget.voice

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fengyou.books.R
import com.hray.library.widget.shape.widget.HImageView
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.data.bean.VoiceLianmaiBean
import com.live.voice_room.bussness.live.data.imresult.MarryChooseLoveNotice
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.manager.LiveVoiceMarryManager
import com.live.voice_room.bussness.live.view.dialog.MvpInfoDialog
import com.live.voice_room.common.widget.Mp4AlphaPlayView
import callback.LiveSeatCallback
import nk.StringUtils
import nk.UserSession
import ff.ViewClickUtil
import app.live.callback.HatResources
import app.live.dialog.LiveSeatApi
import app.live.dialog.ShapeFactory
import image.ImageLoader
import com.fengyou.books.R.id as ViewIds
import util.ClickGuard
import we.DensityUtils
import util.SeatConfig

/**
 * Inflates its layout into itself, so every findViewById below resolves against
 * item_live_voice_marry_mvp, which exists only when the room check in init passed.
 */
class VoiceMarryMvpView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Non-null only after init ran in a voice-marry room; it is both the callback registered with
     * the manager and the redraw entry point that the seat handlers call directly after a local
     * change.
     */
    private var listener: LiveVoiceMarryManager.MarryMvpChangeListener? = null

    init {
        // The room type is read only here, at construction.
        if (LiveRoomManager.getInstance().isVoiceMarryRoom) {
            View.inflate(context, R.layout.item_live_voice_marry_mvp, this)
            // Starts in the placeholder state until the manager first reports an MVP.
            showNoneMvpView()
            ImageLoader.loadImage(context,
                findViewById<AppCompatImageView>(ViewIds.mvpBgIv),
                "https://cdn.example/kimg/dating/guanzhongMVp.webp");
            // Tapping anywhere on the view opens MvpInfoDialog with the heartbeatProcessInfo
            // current at click time; logged-out users get no response.
            ViewClickUtil.setClickListener(this) {
                if (UserSession.isLogin()) {
                    MvpInfoDialog.show(
                        context,
                        LiveVoiceMarryManager.getInstance().heartbeatProcessInfo
                    )
                }
            }
            listener = object : LiveVoiceMarryManager.MarryMvpChangeListener {
                override fun onMvpChanged(heartbeatProcessInfo: LiveRoomInfo.HeartbeatProcessInfo?) {
                    // Made visible first so that each path starts from a shown view; the seat
                    // match below and the state check at the end may then hide it.
                    visibility = View.VISIBLE
                    // Hide when the MVP already sits on a linked seat
                    if (heartbeatProcessInfo != null && heartbeatProcessInfo.heartbeatMvpInfo != null) {
                        // Example: if heartbeatMvpInfo.userId is 42 and a bean in linerList has
                        // userId 42, the view goes GONE and returns before anything is redrawn, so
                        // the previous content stays in place while hidden.
                        for (bean in LiveVoiceLinkerManager.getInstance().linerList) {
                            if (heartbeatProcessInfo.heartbeatMvpInfo!!.userId == bean.userId) {
                                visibility = GONE
                                return
                            }
                        }
                    }
                    // A null info or a null heartbeatMvpInfo both fall back to the placeholder.
                    if (heartbeatProcessInfo == null || heartbeatProcessInfo.heartbeatMvpInfo == null) {
                        showNoneMvpView()
                    } else {
                        showUserMvpView(heartbeatProcessInfo)
                    }
                    // Runs after drawing so it overrides visibility set by the show methods: state
                    // 0 forces VISIBLE, state 4 forces GONE, and any other state keeps what
                    // drawing left.
                    val currState = LiveVoiceMarryManager.getInstance().currState
                    if (currState == 0) {
                        visibility = View.VISIBLE
                    } else if (currState == 4) {
                        visibility = GONE
                    }
                }
            }

            // Registered only in the voice-marry branch, again in onAttachedToWindow, and removed
            // in onDetachedFromWindow.
            LiveVoiceMarryManager.getInstance().addMarryMvpChangerListener(listener!!)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Adds the listener again on each attach, so a view that is detached and reattached keeps
        // receiving MVP changes after onDetachedFromWindow removed it.
        listener?.let { LiveVoiceMarryManager.getInstance().addMarryMvpChangerListener(it) }
    }

    /**
     * Sends the current user's choice of voiceLinkerBean's seat through LiveSeatApi.chooseLove;
     * the view changes only on success, and errors leave it untouched.
     */
    private fun chooseLoveSeat(voiceLinkerBean: VoiceLianmaiBean) {
        LiveSeatApi.chooseLove(
            LiveRoomManager.getInstance().roomId,
            voiceLinkerBean.userId,
            object : LiveSeatCallback() {
                override fun onSuccess(o: Any?) {
                    // The result is cast without a check, so a result of another type throws
                    // ClassCastException here.
                    val notice = o as MarryChooseLoveNotice
                    // Writes the chosen seat into every linerList entry with the notice's userId,
                    // so later reads of the list, including the mySeatId lookup in
                    // showVoiceMarrySeatLayout, see the new optSeatNum.
                    for (bean in LiveVoiceLinkerManager.getInstance().linerList) {
                        if (bean.userId == notice.userId) {
                            bean.optSeatNum = notice.optSeatNum
                        }
                    }
                    val onLinkerChangerListener =
                        LiveVoiceLinkerManager.getInstance().onLinkerChangerListener
                    // Tells the linker manager's listener, if set, that the list changed, then
                    // redraws this panel for the same bean.
                    onLinkerChangerListener?.onLinkerChanged()
                    showVoiceMarrySeatLayout(voiceLinkerBean)
                }

                override fun onError(code: Int, msg: String) {
                }
            })
    }

    /**
     * Publishes only a mutual match: it looks for a linker who sits on the seat voiceLinkerBean
     * chose, chose voiceLinkerBean's seat back, and is already published.
     */
    private fun publishLoveSeat(voiceLinkerBean: VoiceLianmaiBean) {
        var linkerUserId: Long = 0
        val linerList: List<VoiceLianmaiBean> =
            LiveVoiceLinkerManager.getInstance().linerList
        for (bean in linerList) {
            // Example: the bean sits on seat 3 with optSeatNum 5; an entry on seat 5 with
            // optSeatNum 3 and isPublish true matches, and the loop stops at the first such entry.
            if (bean.seatNum == voiceLinkerBean.optSeatNum && bean.optSeatNum == voiceLinkerBean.seatNum &&
                bean.isPublish
            ) {
                linkerUserId = bean.userId
                break
            }
        }
        // linkerUserId left at 0 means no partner was found; a matched userId of 0 or below also
        // takes the else branch.
        if (linkerUserId > 0) {
            LiveSeatApi.publishLove(
                LiveRoomManager.getInstance().roomId,
                voiceLinkerBean.userId,
                linkerUserId,
                PublishLoveCallback(voiceLinkerBean, this)
            )
        } else {
            // Without a partner the bean is only marked published locally and the panel redraws;
            // no server call is made.
            voiceLinkerBean.isPublish = true
            listener?.onMvpChanged(LiveVoiceMarryManager.getInstance().heartbeatProcessInfo)
        }
    }

    /**
     * hatLevel 0 hides the animation; any other level indexes the male or female URL list picked
     * by isMan, and an index outside that list gives an empty URL.
     */
    private fun showHat(mvpInfo: VoiceLianmaiBean) {
        val url: String
        if (mvpInfo.hatLevel == 0) {
            url = ""
            findViewById<Mp4AlphaPlayView>(ViewIds.heatLayout).visibility = GONE
        } else {
            findViewById<Mp4AlphaPlayView>(ViewIds.heatLayout).visibility = VISIBLE
            url = (if (mvpInfo.isMan) HatResources.Urls.maleHatUrls() else HatResources.Urls.femaleHatUrls())
                .getOrNull(mvpInfo.hatLevel) ?: ""
        }
        // A non-empty URL is played with Int.MAX_VALUE as the second argument; an empty one,
        // including an out-of-range level whose view was just made visible, stops playback.
        findViewById<Mp4AlphaPlayView>(ViewIds.heatLayout).run {
            if (url.isNotEmpty()) {
                playerReplaceUrl(url, Int.MAX_VALUE)
            } else {
                stopPlay()
            }
        }
    }

    /**
     * Shows the seat panel with the tap overlay and publish label hidden and colours the
     * background by isMan; the state branch below then sets the text, colour and overlay that
     * state needs.
     */
    private fun showVoiceMarrySeatLayout(userInfo: VoiceLianmaiBean) {
        findViewById<ConstraintLayout>(ViewIds.seatLayout).visibility = VISIBLE
        findViewById<View>(ViewIds.seatClickView).visibility = GONE
        findViewById<HTextView>(ViewIds.publishTv).visibility = GONE
        if (userInfo.isMan) {
            findViewById<View>(ViewIds.seatBgView).background =
                ShapeFactory.roundRect(DensityUtils.dp2px(6f), Color.parseColor("#15A8FE"))

        } else {
            findViewById<View>(ViewIds.seatBgView).background =
                ShapeFactory.roundRect(DensityUtils.dp2px(6f), Color.parseColor("#FE33B7"))
        }
        // States 0 and 1 hide the panel again right after it was shown, and state 4 hides the
        // whole view.
        when (LiveVoiceMarryManager.getInstance().currState) {
            0,
            1 -> {
                findViewById<ConstraintLayout>(ViewIds.seatLayout).visibility = GONE
            }

            2 -> {
                // In state 2 the anchor sees each choice: seatValue plus selected1 and optSeatNum
                // when optSeatNum is positive, otherwise seatValue plus selecting.
                if (LiveRoomManager.getInstance().isAnchor) {
                    if (userInfo.optSeatNum > 0) {
                        findViewById<HTextView>(ViewIds.seatTv).setText(userInfo.seatValue + context.getString(
                            R.string.selected1
                        ) + userInfo.optSeatNum)
                    } else {
                        findViewById<HTextView>(ViewIds.seatTv).setText(userInfo.seatValue + context.getString(
                            R.string.selecting
                        ))
                    }
                } else {
                    // A viewer looking at their own MVP entry gets the me label instead of a
                    // choice control.
                    if (userInfo.userId == UserSession.getUserId()) {
                        findViewById<HTextView>(ViewIds.seatTv).apply {
                            setText(context.getString(R.string.me))
                            ViewClickUtil.setClickListener(this) {

                            }
                        }
                    } else {
                        if (LiveVoiceLinkerManager.getInstance().isLinker) {
                            // mySeatId is the seat the viewer already chose, taken from the
                            // viewer's own linerList entry; it stays 0 when there is no such
                            // entry.
                            var mySeatId = 0
                            for (bean in LiveVoiceLinkerManager.getInstance().linerList) {
                                if (bean.userId == UserSession.getUserId()) {
                                    mySeatId = bean.optSeatNum
                                    break
                                }
                            }
                            // Example: the viewer chose seat 4 and this MVP sits on seat 4, so the
                            // label becomes selected3 on its own background colour; on any other
                            // seat the overlay is shown and a tap calls chooseLoveSeat.
                            if (userInfo.seatNum == mySeatId) {
                                findViewById<HTextView>(ViewIds.seatTv).setText(context.getString(R.string.selected3))
                                findViewById<View>(ViewIds.seatBgView).background =
                                    ShapeFactory.roundRect(
                                        DensityUtils.dp2px(6f),
                                        Color.parseColor("#59C623")
                                    )
                            } else {
                                findViewById<HTextView>(ViewIds.seatTv).setText(context.getString(R.string.select_ta))
                                findViewById<View>(ViewIds.seatClickView).visibility = View.VISIBLE
                                findViewById<View>(ViewIds.seatClickView).apply {
                                    setOnClickListener {
                                        // Taps that ClickGuard.isFastClick flags are ignored
                                        // before any request is sent.
                                        if (ClickGuard.isFastClick()) {
                                            return@setOnClickListener
                                        }
                                        chooseLoveSeat(userInfo)
                                    }
                                }
                            }
                        } else {
                            // A viewer without a seat learns only whether a choice exists, through
                            // selected2 or selecting, not which seat it is.
                            if (userInfo.optSeatNum > 0) {
                                findViewById<HTextView>(ViewIds.seatTv).setText(userInfo.seatValue + context.getString(
                                    R.string.selected2
                                ))
                            } else {
                                findViewById<HTextView>(ViewIds.seatTv).setText(context.getString(R.string.selecting))
                            }
                        }
                    }
                }
            }

            3 -> {
                // In state 3 the anchor gets the publish control, and the mic icon is hidden here
                // whatever isOpenMicro set in showUserMvpView.
                if (LiveRoomManager.getInstance().isAnchor) {
                    findViewById<HImageView>(ViewIds.micCloseIv).visibility = GONE
                    findViewById<HTextView>(ViewIds.publishTv).visibility = VISIBLE

                    if (userInfo.optSeatNum > 0) {
                        findViewById<HTextView>(ViewIds.seatTv).setText(userInfo.seatValue + context.getString(
                            R.string.selected1
                        ) + userInfo.optSeatNum)
                    } else {
                        findViewById<HTextView>(ViewIds.seatTv).apply {
                            // With SeatConfig.isSecretSeat the seatValue prefix is left out of the
                            // not_select label.
                            if (SeatConfig.isSecretSeat()) {
                                setText(context.getString(R.string.not_select))
                            } else {
                                setText(userInfo.seatValue + context.getString(R.string.not_select))
                            }
                        }
                        findViewById<View>(ViewIds.seatBgView).background =
                            ShapeFactory.roundRect(DensityUtils.dp2px(6f),
                                Color.parseColor("#7A7A7A"))
                    }
                    // The overlay and publish label stay only until the bean is published; a tap
                    // with no choice marks it published at once, otherwise publishLoveSeat looks
                    // for a mutual partner.
                    if (!userInfo.isPublish) {
                        findViewById<HTextView>(ViewIds.publishTv).visibility = View.VISIBLE
                        findViewById<View>(ViewIds.seatClickView).visibility = View.VISIBLE
                        findViewById<View>(ViewIds.seatClickView).apply {
                            setOnClickListener {
                                if (ClickGuard.isFastClick()) {
                                    return@setOnClickListener
                                }
                                if (userInfo.optSeatNum <= 0) {
                                    userInfo.isPublish = true
                                    listener?.onMvpChanged(LiveVoiceMarryManager.getInstance().heartbeatProcessInfo)
                                } else {
                                    publishLoveSeat(userInfo)
                                }
                            }
                        }
                    } else {
                        findViewById<HTextView>(ViewIds.publishTv).visibility = View.GONE
                    }
                } else {
                    // Non-anchors in state 3 see the same labels and grey background as the anchor
                    // but get no publish control.
                    if (userInfo.optSeatNum > 0) {
                        findViewById<HTextView>(ViewIds.seatTv).setText(userInfo.seatValue + context.getString(
                            R.string.selected2
                        ))
                    } else {
                        if (SeatConfig.isSecretSeat()) {
                            findViewById<HTextView>(ViewIds.seatTv).setText(context.getString(R.string.not_select))
                        } else {
                            findViewById<HTextView>(ViewIds.seatTv).setText(userInfo.seatValue + context.getString(
                                R.string.not_select
                            ))
                        }
                        findViewById<View>(ViewIds.seatBgView).background =
                            ShapeFactory.roundRect(DensityUtils.dp2px(6f),
                                Color.parseColor("#7A7A7A"))
                    }
                }
            }

            // State 4 hides the whole view; the listener shows it again only when it is called
            // while the state is 0.
            4 -> {
                visibility = View.GONE
            }
        }
    }

    /**
     * Removes the listener before the superclass detach so the manager stops calling into a view
     * that has left the window.
     */
    override fun onDetachedFromWindow() {
        if (listener != null) {
            LiveVoiceMarryManager.getInstance().removeMarryMvpChangerListener(listener!!)
        }
        super.onDetachedFromWindow()
    }

    /**
     * Shows the placeholder and hides the seat panel and every user field; removeAllViews clears
     * the hat view's children, while showHat only stops playback.
     */
    fun showNoneMvpView() {
        findViewById<ConstraintLayout>(ViewIds.seatLayout).visibility = GONE
        findViewById<HTextView>(ViewIds.noneMvpTv).visibility = VISIBLE
        findViewById<AppCompatImageView>(ViewIds.noneMvpIv).visibility = VISIBLE
        findViewById<ImageView>(ViewIds.avatarIv).visibility = GONE
        findViewById<TextView>(ViewIds.nicknameTv).visibility = GONE
        findViewById<TextView>(ViewIds.heartRateTv).visibility = GONE
        findViewById<Mp4AlphaPlayView>(ViewIds.heatLayout).visibility = GONE
        findViewById<Mp4AlphaPlayView>(ViewIds.heatLayout).removeAllViews()
    }

    /**
     * The user fields are filled only when heartbeatMvpInfo is non-null; with null, the
     * placeholder is hidden and the avatar shown, but nothing else changes.
     */
    fun showUserMvpView(heartbeatProcessInfo: LiveRoomInfo.HeartbeatProcessInfo) {
        findViewById<HTextView>(ViewIds.noneMvpTv).visibility = GONE
        findViewById<AppCompatImageView>(ViewIds.noneMvpIv).visibility = GONE
            findViewById<ImageView>(ViewIds.avatarIv).visibility = VISIBLE
        heartbeatProcessInfo.heartbeatMvpInfo?.let { mvp ->
            findViewById<TextView>(ViewIds.nicknameTv).visibility = VISIBLE
            findViewById<TextView>(ViewIds.nicknameTv).text = mvp.nickname

            findViewById<TextView>(ViewIds.heartRateTv).visibility = VISIBLE
            // Shows the closed-mic icon only while the MVP's microphone is off.
            findViewById<HImageView>(ViewIds.micCloseIv).visibility =
                if (mvp.isOpenMicro) GONE else VISIBLE
            findViewById<TextView>(ViewIds.heartRateTv).text =
                StringUtils.formatHeartRate(
                    context,
                    mvp.heartRate
                )
            ImageLoader.loadImage(
                context,
                findViewById<ImageView>(ViewIds.avatarIv),
                mvp.headimgUrl
            )
            // showHat and the seat layout run last, so the state 3 anchor branch can override the
            // mic icon visibility set above.
            showHat(mvp)
            showVoiceMarrySeatLayout(userInfo = mvp)
        }
    }

    /**
     * Holds the bean to mark and the view to redraw; as a nested class it can read the view's
     * private listener.
     */
    private class PublishLoveCallback(
        private val bean: VoiceLianmaiBean,
        private val view: VoiceMarryMvpView
    ) : LiveSeatCallback() {
        override fun onSuccess(o: Any?) {
            // Marks the bean published only after the server accepts, then redraws from the
            // current heartbeatProcessInfo, so the isPublish check hides the overlay.
            bean.isPublish = true
            view.listener?.onMvpChanged(LiveVoiceMarryManager.getInstance().heartbeatProcessInfo)
        }

        override fun onError(code: Int, msg: String) {
        }
    }
}
