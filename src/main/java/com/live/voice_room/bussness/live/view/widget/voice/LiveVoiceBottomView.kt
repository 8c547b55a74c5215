/*
 * Builds the bottom button bar of a voice live room and sends its taps to dialogs, slide-up
 * panels, the audio engine and a host listener. initView inflates the layout, wires the click and
 * touch handlers, and subscribes to the linker manager, the conversation manager and the EventBus.
 * onDetachedFromWindow undoes those subscriptions. updateUserLayout decides which buttons show
 * from the user's role and mic state, and the mic and mute icons are redrawn from
 * LiveSettingManager flags after each toggle. The audience mic button goes through an EventBus
 * permission round trip before the server mic request is made.
 */
package com.live.voice_room.bussness.live.view.widget.voice

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import kh.ApiCallback
import api.MicDto
import api.MicroApi
import com.fengyou.books.R
import com.hray.library.widget.shape.widget.HImageView
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.chat.data.bean.ChatMessage
import com.live.voice_room.bussness.chat.data.bean.ChatPublicAtMessage
import com.live.voice_room.bussness.chat.view.dialog.ChatTabDialog
import com.live.voice_room.bussness.live.LiveEngine
import com.live.voice_room.bussness.live.data.bean.LiveAnchorInfo
import com.live.voice_room.bussness.live.data.bean.LivePersonList
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveSettingManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.manager.LiveVoiceMarryManager
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.live.view.dialog.LiveRoomPlayTypeDialog
import com.live.voice_room.bussness.live.view.dialog.SendMessageDialog
import com.live.voice_room.bussness.live.view.dialog.gift.GiftNewDialog
import com.live.voice_room.bussness.share.dialog.ShareMobDialog
import com.live.voice_room.event.LivePremissionReqBus
import com.live.voice_room.event.LivePremissionResBus
import conversation.ConversationManager
import image.ImageLoader
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import nk.UserSession
import util.ClickGuard
import we.ToastUtils

/*
 * 直播间的底部按钮控件
 * */
class LiveVoiceBottomView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context!!, attrs, defStyleAttr), View.OnClickListener {
    /**
     * Request code attached to the record-audio permission request event; permission() ignores any
     * response that carries a different code.
     */
    private val voiceReqCode = 400
    /**
     * Kept so the same instance can be removed from LiveVoiceLinkerManager on detach.
     */
    private var stateChangeListener: LiveVoiceLinkerManager.StateChangeListener? = null
    /**
     * Only the value 1 matters: with it, a non-anchor in a live room gets the anchor preselected
     * as the @ target when opening the message dialog.
     */
    private var tabPosition = 0
    /**
     * Must be assigned before the mute button is tapped or a message is sent, because those paths
     * call it without a check and an unset lateinit throws.
     */
    lateinit var onActionListener: OnActionListener
    fun setTabPosition(position: Int) {
        tabPosition = position
    }

    /**
     * Looked up on every read, so it returns null when the layout has no view with that id.
     */
    val guideView: LinearLayout?
        get() = findViewById(R.id.audienceBtnGroup)

    private fun initView() {
        // Registers the permission response subscriber; the matching unregister is in
        // onDetachedFromWindow.
        EventBus.getDefault().register(this)
        inflate(context, R.layout.widget_live_voice_bottom_new, this)

        findViewById<HImageView>(R.id.iv_say).setOnClickListener(this)
        findViewById<ImageView>(R.id.giftBtn).setOnClickListener(this)
        findViewById<HImageView>(R.id.moreBtn).setOnClickListener(this)
        findViewById<HImageView>(R.id.musicBtn).setOnClickListener(this)
        findViewById<HImageView>(R.id.msgImg).setOnClickListener(this)
        findViewById<HImageView>(R.id.playBtn).setOnClickListener(this)
        setMicroImg()

        findViewById<HImageView>(R.id.audienceMicroBtn).setOnClickListener(this)
        setMicroImg()

        var microBtn = findViewById<HImageView>(R.id.microBtn)
        // Initial guess from linker state 3; updateUserLayout at the end of setup recomputes this
        // from role and mic state.
        microBtn.visibility =
            if (LiveVoiceLinkerManager.getInstance().linkerState == 3) View.VISIBLE else View.GONE
        findViewById<HImageView>(R.id.microBtn).setOnClickListener(this)
        setMuteImg()
        findViewById<HImageView>(R.id.userMuteBtn).setOnClickListener(this)
        findViewById<HImageView>(R.id.userShareBtn).setOnClickListener(this)
        // On every linker state change the buttons are laid out again and the host's pager is
        // allowed to page only when the state is 0, so for example state 3 disables paging.
        stateChangeListener = object : LiveVoiceLinkerManager.StateChangeListener {
            override fun onStateChanged(state: Int) {
                updateUserLayout()
                if (state == 0) {
                    EventBus.getDefault().post(LiveNewActivity.PagerEnableState(true))
                } else {
                    EventBus.getDefault().post(LiveNewActivity.PagerEnableState(false))
                }
            }

        }
        LiveVoiceLinkerManager.getInstance().addStateChangerListener(stateChangeListener!!)
        findViewById<LiveVoiceBottomMoreMenuView>(R.id.bottomMenuView).setListener(object :
            LiveVoiceBottomMoreMenuView.OnHideListener {
            // Applies the same icon and background reset that hideAll does, for when the menu
            // closes by itself.
            override fun onHide() {
                findViewById<HImageView>(R.id.moreBtn).setImageResource(R.mipmap.ylf_db_gd_icon)
                findViewById<LinearLayout>(R.id.ll_root)
                    .setBackgroundResource(R.color.baseTransColor)
            }
        })

        findViewById<View>(R.id.emptyView).setOnTouchListener(object : OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // A down touch on the empty area closes an open panel and consumes the touch; when
                // nothing was open, hideAll returns false and the touch passes on to the views
                // below.
                if (event?.action == MotionEvent.ACTION_DOWN) {
                    return hideAll()
                }
                return false
            }
        })
        conversationChangerListener = object :
            ConversationManager.ConversationChangeListener {
            override fun onUnreadCountChanged(totalUnreadCount: Int) {
                // Badge rule: above 99 it reads "99+", from 1 to 99 it shows the exact count (5
                // shows "5"), and zero or less hides it.
                if (totalUnreadCount > 99) {
                    findViewById<HTextView>(R.id.tv_unread_count).visibility = VISIBLE
                    findViewById<HTextView>(R.id.tv_unread_count).text = "99+"
                } else if (totalUnreadCount > 0) {
                    findViewById<HTextView>(R.id.tv_unread_count).visibility = VISIBLE
                    findViewById<HTextView>(R.id.tv_unread_count).text =
                        totalUnreadCount.toString()
                } else {
                    findViewById<HTextView>(R.id.tv_unread_count).visibility = GONE
                }
            }

        }
        // Registered before loading, so a count reported while conversations load reaches the
        // badge.
        ConversationManager.getInstance().addConversationChangeListener(conversationChangerListener!!)
        ConversationManager.getInstance().loadConversations()
        findViewById<LiveVoiceMusicView>(R.id.musicView).onActionListener = (object :
            LiveVoiceMusicView.OnMusicSelectListener {
            // Plays the chosen sound effect through the engine; a null selection does nothing.
            override fun onSelect(item: com.live.voice_room.bussness.live.view.dialog.SoundEffectDialog.SoundEffectItem?) { item?.let { LiveEngine.getInstance().playEffect(it) } }
        })
        // The sound effects' own close: the panel closes as a touch on the bar closes it.
        findViewById<View>(R.id.musicCloseBtn).setOnClickListener { hideAll() }
        // Runs last, so the role-based visibility overrides the linker-state guess set on microBtn
        // above.
        updateUserLayout()
        ImageLoader.loadImage(context,findViewById<ImageView>(R.id.giftBtn),R.mipmap.gift_btn2)
    }

    /**
     * Both entry points do the same thing; the role comes from LiveRoomManager, not from which
     * method was called.
     */
    fun showAnchorUI() {
        updateLayout()
    }

    fun showAudienceUI() {
        updateLayout()
    }

    /**
     * Closes at most one panel per call, checking the more menu before the music view, and always
     * resets the bar background. Returns true only when a panel was closed, which the empty-area
     * touch handler uses to decide whether to consume the touch.
     */
    fun hideAll(): Boolean {
        var hasRemove = false
        findViewById<LinearLayout>(R.id.ll_root).setBackgroundResource(R.color.baseTransColor)
        var moreMenuView = findViewById<LiveVoiceBottomMoreMenuView>(R.id.bottomMenuView)
        if (moreMenuView.visibility == VISIBLE) {
            hasRemove = true
            findViewById<HImageView>(R.id.moreBtn).setImageResource(R.mipmap.ylf_db_gd_icon)
            moreMenuView.hideThis()
        } else if (findViewById<LiveVoiceMusicView>(R.id.musicView).visibility == VISIBLE) {
            hasRemove = true
            findViewById<HImageView>(R.id.musicBtn).setImageResource(R.mipmap.ylf_db_music_icon)
            findViewById<LiveVoiceMusicView>(R.id.musicView).clearPlayAnim()
            findViewById<LiveVoiceMusicView>(R.id.musicView).visibility = GONE
        }
        return hasRemove
    }

    /**
     * 观众上麦操作
     */
    private fun audienceMicroState(open: Boolean) {
        // With selfMvpState 1 the mic is toggled locally and no server request is made.
        if (LiveVoiceMarryManager.getInstance().selfMvpState == 1) {
            LiveEngine.getInstance().setMicMuted(open)
            LiveSettingManager.getInstance().isMicroOpen = !open
            setMicroImg()
            return
        }
        // The request asks for the opposite of the current state: an open mic (open = true) sends
        // status 0, a closed one sends 1. Engine mute, the flag and the icons change only inside
        // onSuccess; for example open = true mutes the engine, sets isMicroOpen to false and shows
        // the closed icon.
        val status = if (open) 0 else 1
        MicroApi.requestMic(UserSession.getUserId(), status, object :
            ApiCallback<MicDto> {
            override fun onSuccess(data: MicDto?) {

                LiveEngine.getInstance().setMicMuted(open)
                LiveSettingManager.getInstance().isMicroOpen = !open
                setMicroImg()
            }
        })
    }

    fun updateLayout() {
        updateUserLayout()
    }

    /**
     * 按身份切换底部按钮的显示
     */
    fun updateUserLayout() {
        // Anchor: the more, music and audience mic buttons show, while local mute and the linker
        // mic button hide. This is checked before isManager, so an anchor who is also a manager
        // gets the anchor layout.
        if (LiveRoomManager.getInstance().isAnchor) {
            findViewById<HImageView>(R.id.moreBtn).visibility = VISIBLE
            findViewById<HImageView>(R.id.userMuteBtn).visibility = GONE
            findViewById<HImageView>(R.id.musicBtn).visibility = VISIBLE
            findViewById<HImageView>(R.id.microBtn).visibility = GONE
            findViewById<HImageView>(R.id.audienceMicroBtn).visibility = VISIBLE

        } else if (LiveRoomManager.getInstance().isManager) {
            findViewById<HImageView>(R.id.moreBtn).visibility = VISIBLE
            findViewById<HImageView>(R.id.userMuteBtn).visibility = VISIBLE
            findViewById<HImageView>(R.id.musicBtn).visibility = GONE
            findViewById<HImageView>(R.id.audienceMicroBtn).visibility = GONE
            // Manager: the more button stays visible, and the mic button appears only when linked
            // or when selfMvpState is non-zero, in which case it replaces the local mute button.
            var selfMvpState = LiveVoiceMarryManager.getInstance().selfMvpState
            if (!LiveVoiceLinkerManager.getInstance().isLinker && selfMvpState == 0) {
                findViewById<HImageView>(R.id.microBtn).visibility = GONE
            } else {
                findViewById<HImageView>(R.id.microBtn).visibility = VISIBLE
                findViewById<HImageView>(R.id.userMuteBtn).visibility = GONE
            }
        } else {
            findViewById<HImageView>(R.id.musicBtn).visibility = GONE
            findViewById<HImageView>(R.id.audienceMicroBtn).visibility = GONE
            // Plain audience not on the mic gets only local mute; once on the mic, mute is swapped
            // for the mic and more buttons.
            var selfMvpState = LiveVoiceMarryManager.getInstance().selfMvpState
            if (!LiveVoiceLinkerManager.getInstance().isLinker && selfMvpState == 0) {
                findViewById<HImageView>(R.id.microBtn).visibility = GONE
                findViewById<HImageView>(R.id.moreBtn).visibility = GONE
                findViewById<HImageView>(R.id.userMuteBtn).visibility = VISIBLE
            } else {
                findViewById<HImageView>(R.id.userMuteBtn).visibility = GONE
                findViewById<HImageView>(R.id.microBtn).visibility = VISIBLE
                findViewById<HImageView>(R.id.moreBtn).visibility = VISIBLE
            }
        }
    }

    override fun onClick(v: View) {
        // Repeated fast taps are dropped before anything else runs.
        if (ClickGuard.isFastClick()) {
            return
        }
        // Closing panels first means that opening the more menu or the music panel leaves only
        // that one showing, and any tap on the bar also closes an open panel.
        hideAll()
        when (v.id) {
            R.id.playBtn -> {
                LiveRoomPlayTypeDialog.show(context)
            }
            R.id.userMuteBtn -> {
                // The listener gets the new value before the setting is flipped; the icon is then
                // redrawn from the stored flag.
                val videoAudienceLocalMute =
                    LiveSettingManager.getInstance().videoAudienceLocalMute
                onActionListener.onMuteChanged(!videoAudienceLocalMute)
                LiveSettingManager.getInstance().videoAudienceLocalMute = !videoAudienceLocalMute
                setMuteImg()
            }

            R.id.moreBtn -> {
                // Selected icon and highlighted background stay until hideAll or the menu's onHide
                // restores them.
                findViewById<HImageView>(R.id.moreBtn).setImageResource(R.mipmap.live_more_selected)
                findViewById<LinearLayout>(R.id.ll_root).setBackgroundResource(R.drawable.shape_voice_bottom_select)
                findViewById<LiveVoiceBottomMoreMenuView>(R.id.bottomMenuView).showMenuItemList()
            }

            R.id.giftBtn -> {
                // When the user is not logged in the tap ends here, after panels were already
                // closed.
                if (!UserSession.checkLogin()) {
                    return
                }
                GiftNewDialog.show(context, LiveRoomManager.getInstance().roomId)
            }

            R.id.iv_say -> {
                if (!UserSession.checkLogin()) {
                    return
                }
                // The anchor is preselected only inside a live room, on tab 1, and for a user who
                // is not the anchor.
                val isTabAtSend = LiveRoomManager.getInstance()
                    .isLiveRoom && (tabPosition == 1) && !LiveRoomManager.getInstance()
                    .isAnchor
                var person: LivePersonList.LivePerson? = null
                // 默认把主播作为@对象
                if (isTabAtSend && (SendMessageDialog.window == null || (SendMessageDialog.window != null && !SendMessageDialog.window!!
                        .isHavePerson()))
                ) {
                    // Reached only when no dialog window exists or it has no person chosen yet, so
                    // an earlier choice is not replaced; missing room or anchor info leaves person
                    // null.
                    val currentRoomInfo: LiveRoomInfo? = LiveRoomManager.getInstance().roomInfo
                    val liveAnchorInfo: LiveAnchorInfo? = currentRoomInfo?.liveUserInfo
                    if (liveAnchorInfo != null) {
                        val person1 = LivePersonList.LivePerson()
                        person1.userId = liveAnchorInfo.userId
                        person1.nickname = liveAnchorInfo.nickname
                        person = person1
                    }
                }
                // Sent plain and @ messages are both forwarded to onActionListener.
                SendMessageDialog.showWithAtPerson(this.context,
                    person,
                    object : SendMessageDialog.OnMessageSentListener {
                        override fun onMessageSent(data: ChatMessage) {
                            onActionListener.onSendMessage(data)
                        }

                        override fun onAtMessageSent(data: ChatPublicAtMessage) {
                            onActionListener.onSendPublicAtMessage(data)
                        }

                    }
                )
            }

            R.id.msgImg -> {
                if (!UserSession.checkLogin()) {
                    return
                }
                ChatTabDialog.show(context)
            }

            R.id.musicBtn -> {
                // The music panel is shown directly and is hidden again only through hideAll.
                findViewById<HImageView>(R.id.musicBtn).setImageResource(R.mipmap.live_music_selected)
                findViewById<LinearLayout>(R.id.ll_root).setBackgroundResource(R.drawable.shape_voice_bottom_select)
                findViewById<LiveVoiceMusicView>(R.id.musicView).visibility = VISIBLE
            }

            R.id.microBtn -> {
                // Local toggle with no server call: when the mic is open, setMicMuted(true) runs,
                // the flag becomes false and both mic icons switch to closed.
                var value = LiveSettingManager.getInstance().isMicroOpen
                LiveEngine.getInstance().setMicMuted(value)
                LiveSettingManager.getInstance().isMicroOpen = !value
                setMicroImg()
            }

            R.id.audienceMicroBtn -> {
                if (!UserSession.checkLogin()) {
                    return
                }
                // The mic is not changed here; permission() continues the flow when the response
                // event arrives.
                EventBus.getDefault().post(
                    LivePremissionReqBus(
                        arrayOf(Manifest.permission.RECORD_AUDIO), voiceReqCode
                    )
                )

            }

            R.id.userShareBtn -> {
                if (!UserSession.checkLogin()) {
                    return
                }
                ShareMobDialog.show(context)
            }

            else -> {}
        }
    }

    //录音权限回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun permission(livePermissionRes: LivePremissionResBus) {

        // Delivered on the main thread. When the permission is granted, audienceMicroState gets
        // the current flag, so an open mic is closed and a closed one opened.
        if (livePermissionRes.reqCode == voiceReqCode) {
            if (livePermissionRes.isSuccess) {
                audienceMicroState(LiveSettingManager.getInstance().isMicroOpen)
            } else {
                ToastUtils.show(context.getString(R.string.lack_permission_cannot_voice_linker))
            }

        }
    }

    /**
     * Local mute on shows the off icon, and off shows the on icon.
     */
    private fun setMuteImg() {
        if (LiveSettingManager.getInstance().videoAudienceLocalMute) findViewById<HImageView>(R.id.userMuteBtn)
            .setImageResource(R.mipmap.live_liveroom_ic_yl_off) else findViewById<HImageView>(R.id.userMuteBtn).setImageResource(
            R.mipmap.live_liveroom_ic_yl_on
        )
    }

    /**
     * Both mic buttons take their icon from one flag, so they always show the same state.
     */
    fun setMicroImg() {
        if (LiveSettingManager.getInstance().isMicroOpen) {
            (findViewById<HImageView>(R.id.microBtn).setImageResource(R.mipmap.live_icon_kaimai))
            (findViewById<HImageView>(R.id.audienceMicroBtn).setImageResource(R.mipmap.live_icon_kaimai))
        } else {
            (findViewById<HImageView>(R.id.microBtn).setImageResource(R.mipmap.live_icon_bimai))
            (findViewById<HImageView>(R.id.audienceMicroBtn).setImageResource(R.mipmap.live_icon_bimai))
        }
    }

    override fun onDetachedFromWindow() {
        // Each listener is removed and then nulled, so a second detach does not remove it again.
        EventBus.getDefault().unregister(this)
        if (stateChangeListener != null) {
            LiveVoiceLinkerManager.getInstance().removeStateChangerListener(stateChangeListener!!)
            stateChangeListener = null
        }
        if (this.conversationChangerListener != null) {
            ConversationManager.getInstance()
                .removeConversationChangeListener(conversationChangerListener!!)
            conversationChangerListener = null
        }
        super.onDetachedFromWindow()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // On every touch the parent is asked not to intercept, so a swipe that starts in the bar
        // is not taken over by a scrolling parent.
        parent.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Must stay above the init block: Kotlin runs initializers and init blocks in source order, so
     * placed below init this null initializer would wipe the listener that initView set, and
     * detach would never remove it.
     */
    private var conversationChangerListener: ConversationManager.ConversationChangeListener? = null

    init {
        // Setup runs in the constructor, after every property initializer declared above it.
        initView()
    }

    /**
     * Host callbacks for messages sent from the send dialog and for the new local mute value.
     */
    interface OnActionListener {
        fun onSendMessage(msg: ChatMessage)
        fun onSendPublicAtMessage(msg: ChatPublicAtMessage)
        fun onMuteChanged(isMute: Boolean)
    }

}
