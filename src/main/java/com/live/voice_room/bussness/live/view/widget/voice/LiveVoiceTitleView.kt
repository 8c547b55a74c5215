/*
 * Renders the title bar of a voice room from the room info held by LiveRoomManager: title, ID
 * badge, online count, charm value and level, and tag. initData reads that shared room info and
 * redraws all of these fields. updateRoomInfo first writes notice fields into the room info and
 * then calls initData. audienceEnter and the update methods change or redraw single fields
 * instead. Back and close taps go to the listener, while the announcement, rank, noble and
 * people-count taps open dialogs, most of them only after a login check.
 */
package com.live.voice_room.bussness.live.view.widget.voice

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.fengyou.books.R
import com.live.voice_room.bussness.live.data.imresult.AudienceEnterNotice
import com.live.voice_room.bussness.live.data.imresult.RoomInfoNotice
import com.live.voice_room.bussness.live.features.rank.LiveRankDialog
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.dialog.LiveVoiceAnnouncementDialog
import com.live.voice_room.bussness.live.view.dialog.LiveVoiceAnnouncementEditDialog
import com.live.voice_room.bussness.live.view.dialog.voice.LiveVoiceViewPagerDialog
import ff.ViewClickUtil
import kotlinx.android.synthetic.main.widget_live_voice_title.view.*
import nk.UserSession as LoginManager
import nk.StringUtils
import oj.CharmLevel
import we.DensityUtils

class LiveVoiceTitleView : ConstraintLayout {

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * The other two constructors delegate here, so initView runs during construction and the child
     * views exist before any other method is called. A null context throws at the !!.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context!!, attrs, defStyleAttr
    ) {
        initView()
    }

    interface OnTitleActionListener {
        /**
         * 关闭
         */
        fun onCloseClick(view: View)
        fun onBackClick()
    }

    /**
     * Must be set before the back or close button is tapped, since both handlers call it directly.
     */
    lateinit var onActionListener: OnTitleActionListener

    private fun initView() {
        inflate(context, R.layout.widget_live_voice_title, this)
        // Both width and height of the ID view's compound drawables are set to 12 dp converted to
        // pixels.
        redCostId.setCompoundDrawablesSize(DensityUtils.dp2px(12f), DensityUtils.dp2px(12f))
        ViewClickUtil.setClickListener(backBtn) {
            onActionListener.onBackClick()
        }
        closeBtn.setOnClickListener {
            onActionListener.onCloseClick((closeBtn as View))
        }
        ViewClickUtil.setClickListener(announcementTv) {
            // The anchor gets the edit dialog, while everyone else gets the read-only dialog
            // positioned relative to the announcement text.
            if (LiveRoomManager.instance.isAnchor) {
                LiveVoiceAnnouncementEditDialog.show12(context)
            } else {
                LiveVoiceAnnouncementDialog.show11(context, announcementTv as View)
            }

        }
        ViewClickUtil.setClickListener(rankTv) {
            // The dialog opens only when checkLogin returns true; otherwise the tap does nothing
            // here.
            if (LoginManager.checkLogin()) {
                LiveRankDialog.show(context)
            }
        }
        ViewClickUtil.setClickListener(ll_noble) {
            if (LoginManager.checkLogin()) {
                // Opens the same pager dialog as the people count, but at page 1 instead of page
                // 0.
                LiveVoiceViewPagerDialog.show(context, 1)
            }
        }
    }

    fun audienceEnter(audienceEnterNotice: AudienceEnterNotice) {
        // With no room info the call does nothing. Otherwise the stored count is raised by one,
        // for example from 5 to 6, and shown.
        val roomInfo = LiveRoomManager.instance.roomInfo ?: return
        val totalPerson = roomInfo.totalPerson + 1
        roomInfo.totalPerson = totalPerson
        peopleTotalTv.text =
            context.getString(R.string.online_count_format, totalPerson)
    }

    fun initData() {
        attentionView.initData(LiveRoomManager.instance.anchorId)
        val roomInfo = LiveRoomManager.instance.roomInfo ?: return
        tvTitle.isSelected = true
        tvTitle.text = roomInfo.roomName
        // Both branches show the same numeric ID text. Only isLiangType decides whether
        // liangTypeIcon or an empty icon string is passed along with it.
        roomInfo.liveUserInfo?.let {
            if (roomInfo.liveUserInfo!!.isLiangType) {
                redCostId.setRedId("ID:${it.numId}", it.liangTypeIcon)
            } else {
                redCostId.setRedId("ID:${it.numId}", "")
            }
        }
        // A count of zero or below is shown as 1 rather than 0 or a negative number.
        if (roomInfo.totalPerson <= 0) {
            peopleTotalTv.text =
                context.getString(R.string.online_count_format, 1)
        } else {
            peopleTotalTv.text =
                context.getString(R.string.online_count_format, roomInfo.totalPerson)
        }
        tvCharm.text = StringUtils.formatNumber(roomInfo.liveUserInfo?.charmNum ?: 0)
        tvLabel.text = roomInfo.roomTagName

        // The listener is attached again on every initData call, replacing the earlier one. It is
        // attached only when room info exists, because the early return above skips this.
        ViewClickUtil.setClickListener(peopleTotalTv) {
            if (LoginManager.checkLogin()) {
                LiveVoiceViewPagerDialog.show(context, 0)
            }
        }

        // A missing anchor or charm level falls back to level 0 when choosing the icon.
        val charmInfo = CharmLevel.getLevelInfo(roomInfo.liveUserInfo?.charmLevel ?: 0)
        charmLevelImg.setImageResource(charmInfo.iconRes)
    }

    fun updateAnchorCharm(charmNum: Int) {
        // Negative values are ignored, so the previously shown charm value stays.
        if (charmNum >= 0) {
            tvCharm.text = StringUtils.formatNumber(charmNum)
        }
    }

    fun updateAnchorLiangNumInfo() {
        val roomInfo = LiveRoomManager.instance.roomInfo ?: return
        roomInfo.liveUserInfo?.let {
            if (roomInfo.liveUserInfo!!.isLiangType) {
                redCostId.setRedId("ID:${it.numId}", it.liangTypeIcon)
            } else {
                redCostId.setRedId("ID:${it.numId}", "")
            }
        }
    }

    fun updateRoomInfo(roomInfoNotice: RoomInfoNotice) {
        val roomInfo = LiveRoomManager.instance.roomInfo ?: return
        // These fields are written into the shared room info before initData redraws from it, so
        // other readers of LiveRoomManager see the same values.
        roomInfo.totalPerson = roomInfoNotice.totalPerson
        roomInfo.popularity = roomInfoNotice.popularity
        roomInfo.roomName = roomInfoNotice.roomName
        roomInfo.liveUserInfo?.charmNum = roomInfoNotice.charmNum
        roomInfo.liveUserInfo?.charmLevel = roomInfoNotice.charmLevel
        initData()
    }

    fun updateRoomTitle() {
        val roomInfo = LiveRoomManager.instance.roomInfo
        // With no room info the title text is set to null, which clears it.
        tvTitle.text = roomInfo?.roomName
    }
}
