/*
 * Shows one seat in a voice-room matching layout: seat label, avatar, nickname, heart rate and an
 * optional animated hat. A styled boolean read at construction picks the small or the regular
 * layout. setData refills the views from a VoiceLianmaiBean on each call and hands the hat
 * animation to showHat.
 */
package com.live.voice_room.bussness.live.view.widget.voice

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.fengyou.books.R
import com.hray.library.widget.shape.widget.HImageView
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.live.data.bean.VoiceLianmaiBean
import com.live.voice_room.bussness.user.userInfo.data.bean.HeadimgInfo
import com.live.voice_room.common.widget.Mp4AlphaPlayView
import com.live.voice_room.common.widget.NobleHeaderImageView

import app.live.callback.HatResources

import nk.StringUtils

import ff.ViewClickUtil

/**
 * 通过语音房匹配的MvpItem
 */
class VoiceMarryItem : ConstraintLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initView(context, attrs)
    }

    /**
     * The constructor body runs after this initializer, so the value set in initView is not reset
     * to false.
     */
    private var isSmallItem = false

    private fun initView(context: Context, attr: AttributeSet?) {
       // The flag is copied out before the TypedArray is recycled after inflation.
       val array =  context.obtainStyledAttributes(attr, R.styleable.VoiceMarryItem)
        isSmallItem = array.getBoolean(1, false)

        inflate(context,
            if (isSmallItem) R.layout.item_live_voice_marry_small else R.layout.item_live_voice_marry,
            this)
        array.recycle()
    }

    private fun showHat(voiceItem: VoiceLianmaiBean) {
        // Level 0 hides the hat and yields an empty URL, which stops playback. Any other level
        // shows the hat and takes the URL at that index from the male or female list; for example,
        // level 2 for a man uses the third entry of maleHatUrls.
        val hatUrl = if (voiceItem.hatLevel == 0) {
            findViewById<Mp4AlphaPlayView>(R.id.heatLayout).visibility = View.GONE
            ""
        } else {
            findViewById<Mp4AlphaPlayView>(R.id.heatLayout).visibility = View.VISIBLE
            (if (voiceItem.isMan) HatResources.Urls.maleHatUrls()
            else HatResources.Urls.femaleHatUrls()).elementAt(voiceItem.hatLevel)
        }
        if (hatUrl.isNotEmpty()) {
            // A non-empty URL replaces whatever the player is currently showing.
            findViewById<Mp4AlphaPlayView>(R.id.heatLayout).playerReplaceUrl(hatUrl, Int.MAX_VALUE)
        } else {
            findViewById<Mp4AlphaPlayView>(R.id.heatLayout).stopPlay()
        }
    }

    fun setData(voiceItem: VoiceLianmaiBean, nicknameTwoLines: Boolean = true) {
        findViewById<HTextView>(R.id.tv_seat).text = voiceItem.seatValue
        // Only sex equal to 1 sets the selected state on both the seat label and the seat icon, so
        // their selectors can style that case.
        findViewById<HTextView>(R.id.tv_seat).isSelected = voiceItem.sex == 1
        findViewById<HImageView>(R.id.iv_seat).isSelected = voiceItem.sex == 1

        // The nickname is limited to 2 lines by default and to 3 when nicknameTwoLines is false.
        ViewClickUtil.setEllipsizeText(findViewById<TextView>(R.id.userNameTv), voiceItem.nickname, if (nicknameTwoLines) 2 else 3)
        findViewById<TextView>(R.id.tv_state).text =
            StringUtils.formatHeartRate(context, voiceItem.heartRate)

        // When mvpLocalMark is 1, the avatar gets an animated MVP frame from a fixed resource. Any
        // other value passes a null HeadimgInfo along with the avatar URL.
        if (voiceItem.mvpLocalMark == 1) {
            //展示mvp框
            findViewById<NobleHeaderImageView>(R.id.userHeaderImg)
                .setNobleType("https://new-files.app.example/kimg/dating/mvpjb.mp4.zip",
                    voiceItem.headimgUrl)

        } else {
            findViewById<NobleHeaderImageView>(R.id.userHeaderImg)
                .setNobleType(null as HeadimgInfo?, voiceItem.headimgUrl)
        }

        showHat(voiceItem)
        // The heart-rate label ends up hidden after every call, even though its text is refreshed
        // above.
        findViewById<TextView>(R.id.tv_state).visibility = View.GONE
    }
}
