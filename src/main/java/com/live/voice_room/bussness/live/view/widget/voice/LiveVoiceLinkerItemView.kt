/*
 * A single seat tile in a voice-room seat grid. It inflates either the marry-room layout or the
 * regular seat layout, depending on a styled attribute. Callers pick a state method (empty, boss,
 * anchor or occupied), and each method looks up child views by id and sets their visibility, text
 * and colours, so the tile keeps almost no state of its own besides currentNum and the layout
 * flag. In marry rooms, occupied seats also get a badge whose content follows
 * LiveVoiceMarryManager's currState and the local user's role, with choose and publish actions
 * sent through LiveSeatApi. Emoji animations mark seats as playing in
 * LiveVoiceEmojiNewDialog.seats_in_playing and clear the local user's seat when they end.
 */
package com.live.voice_room.bussness.live.view.widget.voice

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.fengyou.books.R
import com.hray.library.widget.shape.widget.HImageView
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.live.data.bean.VoiceLianmaiBean
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.manager.LiveVoiceMarryManager
import com.live.voice_room.bussness.live.view.dialog.LiveVoiceEmojiNewDialog
import com.live.voice_room.bussness.live.view.widget.AnimPlayView
import com.live.voice_room.bussness.live.view.widget.VoiceAnimImageView
import com.live.voice_room.bussness.user.userInfo.data.bean.HeadimgInfo
import com.live.voice_room.common.widget.Mp4AlphaPlayView
import com.live.voice_room.common.widget.NobleHeaderImageView

import app.live.callback.HatResources
import app.live.dialog.LiveSeatApi
import app.live.dialog.ShapeFactory

import nk.UserSession
import nk.StringUtils

import util.Logger
import util.ClickGuard
import utils.ImageLoader
import we.DensityUtils

/**
 * The context must be non-null because it is force-unwrapped both for the superclass and for
 * reading styled attributes.
 */
class LiveVoiceLinkerItemView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context!!, attrs, defStyleAttr) {
    /**
     * Set only in init from the first attribute of the LiveVoiceLinkerItemView styleable. When
     * true, it selects the marry layout and stops seat 8 from becoming the boss seat.
     */
    private var isLiveVoiceMarryItemView = false
    /**
     * Holds the seat number last passed to showNoneUI or showLinkerUI; showAnchorUI and showBossUI
     * leave it unchanged.
     */
    var currentNum = 0
        private set

    init {
        val typedArray = context!!.obtainStyledAttributes(attrs, R.styleable.LiveVoiceLinkerItemView)
        isLiveVoiceMarryItemView = typedArray.getBoolean(0, false)
        // Inflates into this view itself, so every later findViewById searches the chosen layout.
        inflate(context, if (isLiveVoiceMarryItemView) R.layout.widget_live_voice_marry_linker_item else R.layout.widget_live_voice_linker_item, this)
        // Recycled only after the flag is read, because the TypedArray must not be used after
        // recycle.
        typedArray.recycle()
    }

    /**
     * Renders an unoccupied seat. For example, showNoneUI(3) shows the num_seat_format label
     * filled with 3, while showNoneUI(8) outside the marry layout shows the boss seat instead.
     */
    fun showNoneUI(currentNum: Int) {
        this.currentNum = currentNum
        // 非接CP房的8号麦显示老板位
        if (currentNum == 8 && !isLiveVoiceMarryItemView) {
            showBossUI()
            return
        }
        // Clears the noble frame so a previous occupant's decoration does not linger on a seat
        // that is now empty.
        findViewById<NobleHeaderImageView>(R.id.userHeaderImg).setNobleType(null)
        findViewById<NobleHeaderImageView>(R.id.userHeaderImg).setVisibility(INVISIBLE)
        findViewById<HImageView>(R.id.noneImg).setVisibility(VISIBLE)
        findViewById<ImageView>(R.id.bossImg).setVisibility(INVISIBLE)
        findViewById<TextView>(R.id.nicknameTv).setText(getContext().getString(R.string.num_seat_format, currentNum))
        // Placeholder labels use white at half alpha (0x80), which dims them next to occupied
        // seats.
        findViewById<TextView>(R.id.nicknameTv).setTextColor(Color.parseColor("#80FFFFFF"))
        findViewById<TextView>(R.id.heartRateTv).setVisibility(INVISIBLE)
        findViewById<HImageView>(R.id.micCloseImg).setVisibility(GONE)
        // These lookups are nullable with safe calls, so each step is skipped when the inflated
        // layout has no view with that id.
        val hTextView: HTextView? = findViewById<HTextView>(R.id.selectedTagTv)
        hTextView?.visibility = GONE
        val seatLayout: ConstraintLayout? = findViewById<ConstraintLayout>(R.id.seatLayout)
        seatLayout?.visibility = GONE
        val seatSelected: View? = findViewById<View>(R.id.seatClickView)
        seatSelected?.visibility = GONE
        val linkerAnim: Mp4AlphaPlayView? = findViewById<Mp4AlphaPlayView>(R.id.heatLayout)
        linkerAnim?.visibility = GONE
    }

    /**
     * Does not touch currentNum or the marry-seat views; it only swaps the placeholder for the
     * boss image and the click_seat label.
     */
    fun showBossUI() {
        findViewById<NobleHeaderImageView>(R.id.userHeaderImg).setNobleType(null)
        findViewById<NobleHeaderImageView>(R.id.userHeaderImg).setVisibility(INVISIBLE)
        findViewById<HImageView>(R.id.noneImg).setVisibility(INVISIBLE)
        findViewById<ImageView>(R.id.bossImg).setVisibility(VISIBLE)
        findViewById<TextView>(R.id.nicknameTv).setText(getContext().getString(R.string.click_seat))
        findViewById<TextView>(R.id.nicknameTv).setTextColor(Color.parseColor("#F7CD9E"))
        findViewById<TextView>(R.id.heartRateTv).setVisibility(INVISIBLE)
        findViewById<HImageView>(R.id.micCloseImg).setVisibility(GONE)
    }

    /**
     * Placeholders are hidden before the null checks, so a missing room or anchor returns early
     * with the header left in its previous state. Marry rooms show a plain avatar and no heart
     * rate, while other rooms show the noble frame and the heart rate.
     */
    fun showAnchorUI() {
        findViewById<HImageView>(R.id.noneImg).setVisibility(INVISIBLE)
        findViewById<ImageView>(R.id.bossImg).setVisibility(INVISIBLE)
        val info = LiveRoomManager.instance().roomInfo ?: return
        val anchor = info.liveUserInfo ?: return
        findViewById<NobleHeaderImageView>(R.id.userHeaderImg).setVisibility(VISIBLE)
        if (LiveRoomManager.instance().isVoiceMarryRoom) {
            findViewById<NobleHeaderImageView>(R.id.userHeaderImg).setNobleType(null as HeadimgInfo?, anchor.headimgUrl)
            findViewById<TextView>(R.id.heartRateTv).setVisibility(GONE)
        } else {
            findViewById<NobleHeaderImageView>(R.id.userHeaderImg).setNobleType(anchor.headimgInfo, anchor.headimgUrl)
            findViewById<TextView>(R.id.heartRateTv).setVisibility(VISIBLE)
        }


        findViewById<TextView>(R.id.nicknameTv).setText(anchor.nickname)
        findViewById<TextView>(R.id.nicknameTv).setTextColor(Color.parseColor("#ffffff"))
        // The text is updated even when the heart-rate view was just hidden, so it is current if
        // another state shows it later.
        findViewById<TextView>(R.id.heartRateTv).setText(getDataFormat(anchor.heartRate))
    }

    /**
     * Changes only the text; the view's visibility stays as the last state method left it.
     */
    fun updateAnchorHeartRate(heartRate: Int) {
        findViewById<TextView>(R.id.heartRateTv).setText(getDataFormat(heartRate.toDouble()))
    }

    /**
     * Shows iv_anim_bg and posts a hide on this view after giftPrice milliseconds. While the image
     * is visible, isEmpty reports false.
     */
    fun showShuiQiangPngAnim(giftPrice: Long) {
        findViewById<ImageView>(R.id.iv_anim_bg).setVisibility(VISIBLE)
        postDelayed({ findViewById<ImageView>(R.id.iv_anim_bg).setVisibility(INVISIBLE) }, giftPrice)
    }

    fun hideShuiQiangPngAnim() {
        findViewById<ImageView>(R.id.iv_anim_bg).setVisibility(INVISIBLE)
    }

    /**
     * The seat flag written here belongs to the local user's seat from getMySeat, not to this
     * tile's currentNum; a result of 0 means the user is not seated, and nothing is marked.
     */
    fun showEmojiPng(name: String, notify: Int = 0) {
        val mySeat: Int = getMySeat()
        if (mySeat > 0) {
            LiveVoiceEmojiNewDialog.seats_in_playing[mySeat] = true
        }
        // With notify == 1, the animation is enlarged 1.85 times and every seat is marked as
        // playing; EmojiAnimCallback restores the scale to 1 when the animation ends.
        if (notify == 1) {
            Logger.log("----开始喷水枪notify == 1")
            findViewById<AnimPlayView>(R.id.animPlayView).setScaleX(1.85f)
            findViewById<AnimPlayView>(R.id.animPlayView).setScaleY(1.85f)
            LiveVoiceEmojiNewDialog.markAllSeatsPlaying()
        }
        // The callback keeps a reference to this view so it can reset the scale and clear the seat
        // flag after playback.
        findViewById<AnimPlayView>(R.id.animPlayView).playAnim(name, callback = EmojiAnimCallback(notify, this))
    }

    fun playJokeAnim() {
        findViewById<AnimPlayView>(R.id.jokeAnimPlayView).playAnim("https://cdn.example/kimg/gift/prank/baozhakulian.mp4.zip", 1, callback = JokeAnimCallback())

        // The rotation follows 14 keyframes, swinging between ±9 degrees and then 7, 5 and 2
        // before settling at 0, for a decaying shake over 960 ms.
        val animator = ObjectAnimator.ofFloat(this, "rotation", 0f, 9f, -9f, 9f, -9f, 9f, -9f, 7f, -7f, 5f, -5f, 2f, -2f, 0f)
        // The rotation pivot is set to (width/2, width/2) just before starting, so the current
        // measured width is used.
        this.pivotX = width / 2f
        this.pivotY = width / 2f
        animator.setDuration(960)
        animator.start()
    }

    /**
     * Records the seat number and shows the mic-closed icon only when isOpenMicro is false. In
     * marry rooms it adds the heat animation, the seat badge and a fixed MVP frame when
     * mvpLocalMark == 1; other rooms use the user's own noble frame.
     */
    fun showLinkerUI(item: VoiceLianmaiBean) {
        currentNum = item.seatNum
        findViewById<NobleHeaderImageView>(R.id.userHeaderImg).setVisibility(VISIBLE)
        findViewById<HImageView>(R.id.noneImg).setVisibility(INVISIBLE)
        findViewById<ImageView>(R.id.bossImg).setVisibility(INVISIBLE)
        findViewById<TextView>(R.id.nicknameTv).setText(item.nickname)
        findViewById<TextView>(R.id.nicknameTv).setTextColor(Color.parseColor("#ffffff"))
        findViewById<TextView>(R.id.heartRateTv).setText(getDataFormat(item.heartRate))
        findViewById<TextView>(R.id.heartRateTv).setVisibility(VISIBLE)
        findViewById<HImageView>(R.id.micCloseImg).setVisibility(if (item.isOpenMicro) GONE else VISIBLE)
        if (LiveRoomManager.instance().isVoiceMarryRoom) {
            showVoiceMarryHeat(item)
            if (item.mvpLocalMark == 1) {
                findViewById<NobleHeaderImageView>(R.id.userHeaderImg)
                    .setNobleType("https://cdn.example/kimg/dating/mvpjb.mp4.zip", item.headimgUrl)
            } else {
                findViewById<NobleHeaderImageView>(R.id.userHeaderImg).setNobleType(null as HeadimgInfo?, item.headimgUrl, false)
            }
            showVoiceMarrySeatLayout(item)
        } else {
            findViewById<NobleHeaderImageView>(R.id.userHeaderImg).setNobleType(item.headimgInfo, item.headimgUrl, false)
        }
    }

    //个人心动值
    private fun showVoiceMarryHeat(linkerBean: VoiceLianmaiBean) {
        // A hatLevel of 0 hides the heat view. Any other level indexes the man or woman hat URL
        // list; for example, level 2 takes element 2. An out-of-range level yields an empty URL,
        // which stops playback while the view stays visible.
        var playUrl = ""
        if (linkerBean.hatLevel == 0) {
            findViewById<Mp4AlphaPlayView>(R.id.heatLayout).setVisibility(GONE)
        } else {
            findViewById<Mp4AlphaPlayView>(R.id.heatLayout).setVisibility(VISIBLE)
            playUrl = (if (linkerBean.isMan) HatResources.Urls.manHatUrls() else HatResources.Urls.womanHatUrls()).getOrNull(linkerBean.hatLevel) ?: ""
        }
        val isShowHeatFire = playUrl.length > 0
        if (isShowHeatFire) {
            findViewById<Mp4AlphaPlayView>(R.id.heatLayout).playerReplaceUrl(playUrl, Int.MAX_VALUE)
        } else {
            findViewById<Mp4AlphaPlayView>(R.id.heatLayout).stopPlay()
        }
    }

    //接CP座位
    private fun showVoiceMarrySeatLayout(linkerBean: VoiceLianmaiBean) {
        // Optional badge parts are reset to hidden first, so each currState branch enables only
        // what it needs and nothing shown for a previous bean stays on a reused tile.
        findViewById<HTextView>(R.id.selectedTagTv).setVisibility(GONE)
        findViewById<ConstraintLayout>(R.id.seatLayout).setVisibility(VISIBLE)
        findViewById<View>(R.id.seatClickView).setVisibility(GONE)
        findViewById<HTextView>(R.id.publishTv).setVisibility(GONE)
        findViewById<HImageView>(R.id.micCloseImg).setVisibility(if (linkerBean.isOpenMicro) GONE else VISIBLE)
        findViewById<TextView>(R.id.heartRateTv).setVisibility(VISIBLE)
        // The seat badge has 6dp corners and is blue for men and pink for women; later branches
        // may recolour it green or grey.
        if (linkerBean.isMan) {
            findViewById<View>(R.id.seatBgView).setBackground(ShapeFactory.roundRect(DensityUtils.dp2px(6F), Color.parseColor("#15A8FE")))
        } else {
            findViewById<View>(R.id.seatBgView).setBackground(ShapeFactory.roundRect(DensityUtils.dp2px(6F), Color.parseColor("#FE33B7")))
        }
        // State 0 shows only the seat number with the heart rate hidden, and state 1 shows the
        // seat number. State 2 reflects choices and may offer a choose click. State 3 shows the
        // outcome and, for the anchor, a publish action.
        when (LiveVoiceMarryManager.instance().currState) {
            0 -> {
                findViewById<TextView>(R.id.heartRateTv).setVisibility(INVISIBLE)
                findViewById<TextView>(R.id.seatTv).setText("" + linkerBean.seatNum)
            }

            1 -> {
                findViewById<TextView>(R.id.seatTv).setText("" + linkerBean.seatNum)
            }

            2 -> {
                // The anchor sees every seat's value, followed by its chosen seat's value once
                // optSeatNum is positive, or a selecting marker until then.
                if (LiveRoomManager.instance().isAnchor) {
                    if (linkerBean.optSeatNum > 0) {
                        findViewById<TextView>(R.id.seatTv).setText("" + linkerBean.seatValue + context.getString(R.string.selected1) + linkerBean.optSeatValue)
                    } else {
                        findViewById<TextView>(R.id.seatTv).setText("" + linkerBean.seatValue + context.getString(R.string.selecting))
                    }

                } else {
                    // A linker or MVP first looks up their own optSeatNum in allLinkerAndMvpList;
                    // it stays 0 if they are not found or have not chosen.
                    if (LiveVoiceLinkerManager.instance().isLinker || LiveVoiceMarryManager.instance().meIsMVP()) {
                        val mvpList = LiveVoiceMarryManager.instance().allLinkerAndMvpList
                        var mySeatNum = 0
                        for (lBean in mvpList) {
                            if (lBean.userId == UserSession.getUserId()) {
                                mySeatNum = lBean.optSeatNum
                                break
                            }
                        }
                        // For example, if the local user chose seat 3, the seat 3 tile turns green
                        // with selected3, seat 5 shows select_ta with a click target, and the
                        // user's own tile shows "me".
                        if (linkerBean.userId == UserSession.getUserId()) {
                            findViewById<HTextView>(R.id.seatTv).setText(context.getString(R.string.me))
                        } else {
                            if (linkerBean.seatNum == mySeatNum) {
                                findViewById<HTextView>(R.id.seatTv).setText(context.getString(R.string.selected3))
                                findViewById<View>(R.id.seatBgView).setBackground(ShapeFactory.roundRect(DensityUtils.dp2px(6F), Color.parseColor("#59C623")))
                                // The selected tag is not shown when the chosen tile's user is
                                // marked as MVP.
                                if (linkerBean.mvpLocalMark != 1) {
                                    findViewById<HTextView>(R.id.selectedTagTv).setVisibility(VISIBLE)
                                }
                            } else {
                                findViewById<HTextView>(R.id.seatTv).setText(context.getString(R.string.select_ta))

                                findViewById<View>(R.id.seatClickView).setVisibility(VISIBLE)
                                findViewById<View>(R.id.seatClickView).setOnClickListener(View.OnClickListener {
                                    // ClickGuard drops rapid repeat taps so that a single tap
                                    // sends only one choose request.
                                    if (ClickGuard.isFastClick()) {
                                        return@OnClickListener
                                    }
                                    chooseLoveSeat(linkerBean)
                                })
                            }
                        }
                    } else {
                        // Other viewers see only whether each seat has chosen, not which seat it
                        // chose.
                        if (linkerBean.optSeatNum > 0) {
                            findViewById<TextView>(R.id.seatTv).setText("" + linkerBean.seatValue + context.getString(R.string.selected2))
                        } else {
                            findViewById<TextView>(R.id.seatTv).setText("" + linkerBean.seatValue + context.getString(R.string.selecting))
                        }
                    }
                }
            }
            3 -> {
                // In state 3, the anchor gets a publish label in place of the mic icon. Seats that
                // never chose are drawn grey.
                if (LiveRoomManager.instance().isAnchor) {
                    findViewById<HImageView>(R.id.micCloseImg).setVisibility(GONE)
                    findViewById<HTextView>(R.id.publishTv).setVisibility(VISIBLE)
                    if (linkerBean.optSeatNum <= 0) {
                        // When shouldShowPlainText is true, the seatValue prefix is dropped and
                        // only the not_select text is shown.
                        if (ImageLoader.shouldShowPlainText()) {
                            findViewById<TextView>(R.id.seatTv).setText(context.getString(R.string.not_select))
                        } else {
                            findViewById<TextView>(R.id.seatTv).setText("" + linkerBean.seatValue + context.getString(R.string.not_select))
                        }
                        findViewById<View>(R.id.seatBgView).background = ShapeFactory.roundRect(DensityUtils.dp2px(6F), Color.parseColor("#7A7A7A"))
                    } else {
                        findViewById<HTextView>(R.id.seatTv).setText("" + linkerBean.seatValue + context.getString(R.string.selected1) + linkerBean.optSeatValue)
                    }
                    // Once isPublish is set, the publish label is hidden. Otherwise, tapping a
                    // seat with no choice marks it published locally without any request, and a
                    // seat with a choice goes through publishLoveSeat.
                    if (linkerBean.isPublish) {
                        findViewById<HTextView>(R.id.publishTv).setVisibility(GONE)
                    } else {
                        findViewById<HTextView>(R.id.publishTv).setVisibility(VISIBLE)
                        findViewById<View>(R.id.seatClickView).setVisibility(VISIBLE)
                        findViewById<View>(R.id.seatClickView).setOnClickListener(View.OnClickListener {
                            if (ClickGuard.isFastClick()) {
                                return@OnClickListener
                            }
                            if (linkerBean.optSeatNum <= 0) {
                                linkerBean.isPublish = true
                                LiveVoiceLinkerManager.instance().onLinkerChangerListener?.onLinkerChanged()
                            } else {
                                publishLoveSeat(linkerBean)
                            }

                        })
                    }
                } else {
                    // Non-anchor viewers in state 3 see the same result text and grey styling, but
                    // get no publish control.
                    if (linkerBean.optSeatNum <= 0) {
                        if (ImageLoader.shouldShowPlainText()) {
                            findViewById<HTextView>(R.id.seatTv).setText(context.getString(R.string.not_select))
                        } else {
                            findViewById<HTextView>(R.id.seatTv).setText("" + linkerBean.seatValue + context.getString(R.string.not_select))
                        }
                        findViewById<View>(R.id.seatBgView).background = ShapeFactory.roundRect(DensityUtils.dp2px(6F), Color.parseColor("#7A7A7A"))
                    } else {
                        findViewById<TextView>(R.id.seatTv).setText("" + linkerBean.seatValue + context.getString(R.string.selected2))
                    }

                }
            }
        }
    }

    /**
     * Scans linerList for the local user's id and returns their seatNum, or 0 when they are not on
     * a seat; callers treat only values above 0 as seated.
     */
    fun getMySeat(): Int {
        for (l in LiveVoiceLinkerManager.instance().linerList) {
            if (l.userId == UserSession.getUserId()) {
                return l.seatNum
            }
        }
        return 0
    }

    //选择CP
    private fun chooseLoveSeat(linkerBean: VoiceLianmaiBean) {
        // LoveSeatCallback ignores success, so choosing changes no local state here.
        LiveSeatApi.chooseSeat(LiveRoomManager.instance().roomId, linkerBean.userId, LoveSeatCallback())
    }

    //发布
    private fun publishLoveSeat(linkerBean: VoiceLianmaiBean) {
        // Looks for a mutual pair: the bean sitting in the seat linkerBean chose, who chose
        // linkerBean's seat back and is already published. For example, if seat 2 chose 5 and the
        // published seat 5 chose 2, a publish request carries both user ids; without such a match,
        // the seat is only marked published locally.
        var seatPostUserId: Long = 0
        val judgeList = LiveVoiceMarryManager.instance().allLinkerAndMvpList
        for (bean in judgeList) {
            if (bean.seatNum == linkerBean.optSeatNum && bean.optSeatNum == linkerBean.seatNum && bean.isPublish) {
                seatPostUserId = bean.userId
                break
            }
        }
        if (seatPostUserId > 0) {
            LiveSeatApi.publishSeat(LiveRoomManager.instance().roomId, linkerBean.userId, seatPostUserId, PublishSeatCallback(linkerBean))
        } else {
            linkerBean.isPublish = true
            LiveVoiceLinkerManager.instance().onLinkerChangerListener?.onLinkerChanged()
        }
    }

    /**
     * The seat counts as busy while iv_touzi or iv_anim_bg is visible or an emoji animation is
     * playing.
     */
    fun isEmpty(): Boolean {
        return if (findViewById<View>(R.id.iv_touzi).visibility == VISIBLE) {
            false
        } else if (findViewById<View>(R.id.iv_anim_bg).visibility == VISIBLE) {
            false
        } else !findViewById<AnimPlayView>(R.id.animPlayView).isPlaying

    }

    fun getUserHeaderImg(): View {
        return findViewById<NobleHeaderImageView>(R.id.userHeaderImg)
    }

    /**
     * Returns the header's on-screen [x, y] in a new two-element array.
     */
    fun getUserImageLocal(): IntArray {
        val location = IntArray(2)
        findViewById<NobleHeaderImageView>(R.id.userHeaderImg).getLocationOnScreen(location)
        return location
    }

    fun showAudioVolumeAnim(volume: Int) {
        findViewById<VoiceAnimImageView>(R.id.voiceAnimView).showAudioVolumeAnim(volume)
    }

    /**
     * Marry rooms always return noneImg. Elsewhere, bossImg is returned whenever noneImg is not
     * visible, which includes both boss and occupied seats.
     */
    fun getNoneImg(): View {
        return if (LiveRoomManager.instance().isVoiceMarryRoom) {
            findViewById<HImageView>(R.id.noneImg)
        } else if (findViewById<HImageView>(R.id.noneImg).visibility != VISIBLE) {
            findViewById<ImageView>(R.id.bossImg)
        } else findViewById<HImageView>(R.id.noneImg)
    }

    /**
     * Heart-rate text formatting is delegated entirely to StringUtils.formatHeartRate.
     */
    private fun getDataFormat(format: Double): String {
        return StringUtils.formatHeartRate(context, format)
    }

    /**
     * The choose request's success is ignored.
     */
    private class LoveSeatCallback : LiveSeatApi.ResultCallback {
        override fun onSuccess() {
        }
    }

    /**
     * Sets isPublish and notifies onLinkerChangerListener only after the publish request succeeds.
     */
    private class PublishSeatCallback(private val linkerBean: VoiceLianmaiBean) : LiveSeatApi.ResultCallback {
        override fun onSuccess() {
            linkerBean.isPublish = true
            LiveVoiceLinkerManager.instance().onLinkerChangerListener?.onLinkerChanged()
        }
    }

    /**
     * The prank animation's end needs no cleanup; the shake animator stops on its own.
     */
    private class JokeAnimCallback : AnimPlayView.OnAnimListener {
        override fun onAnimEnd() {
        }
    }

    /**
     * On end, it resets the scale only for notify == 1 and clears the flag for the local user's
     * seat from getMySeat; seats marked by markAllSeatsPlaying are not cleared here.
     */
    private class EmojiAnimCallback(private val notify: Int, private val itemView: LiveVoiceLinkerItemView) : AnimPlayView.OnAnimListener {
        override fun onAnimEnd() {
            if (notify == 1) {
                itemView.findViewById<AnimPlayView>(R.id.animPlayView).setScaleX(1f)
                itemView.findViewById<AnimPlayView>(R.id.animPlayView).setScaleY(1f)
            }
            val mySeat = itemView.getMySeat()
            if (mySeat > 0) {
                LiveVoiceEmojiNewDialog.seats_in_playing[mySeat] = false
            }
        }
    }

}
