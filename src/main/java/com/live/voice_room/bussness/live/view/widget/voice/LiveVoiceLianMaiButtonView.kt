/*
 * A bottom-bar voice button for a live room that shows the current user's linker state and acts on
 * it when tapped. It inflates its layout, registers with EventBus and adds a state listener to
 * LiveVoiceLinkerManager, which redraws the button through showUI for users who are not anchor or
 * manager. Applying takes a round trip: a tap posts a LivePremissionReqBus carrying code 200, and
 * the matching LivePremissionResBus that comes back through premission either starts applyShangMai
 * or shows a toast. The host must set onActionListener before any tap that reaches onAction.
 */
package com.live.voice_room.bussness.live.view.widget.voice

import android.Manifest
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.fengyou.books.R
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager.StateChangeListener
import com.live.voice_room.event.LivePremissionReqBus
import com.live.voice_room.event.LivePremissionResBus
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.live.dialog.LinkerApi
import kotlinx.android.synthetic.main.widget_live_voice_botton_lianmai.view.*
import nk.UserSession
import org.greenrobot.eventbus.ThreadMode
import util.ClickGuard
import we.ToastUtils
import image.ImageLoader

/*
 * 文件说明：底部语音按钮View
 * 包含权限申请，语音上麦
 *
 */

class LiveVoiceLianMaiButtonView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Tags the record-audio permission request so that premission reacts only to replies that
     * carry this same code.
     */
    private val voiceReqCode = 200
    private val voicePermissionList = arrayOf(Manifest.permission.RECORD_AUDIO)
    /**
     * Accessing this before the host assigns it throws, and it is read on most tap paths.
     */
    lateinit var onActionListener: ActionListener
    var stateChangeListener: StateChangeListener? = null
    init {
        initView()
    }

    private fun initView() {
        // The guard is needed because onAttachedToWindow registers too, and EventBus throws if the
        // same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        View.inflate(context, R.layout.widget_live_voice_botton_lianmai, this)
        // Anchors and managers get no redraw from state changes here; their button changes only
        // through showLianMaiPerson or showUI.
        stateChangeListener = object : StateChangeListener {
            override fun onStateChanged(state: Int) {
                if (LiveRoomManager.instance.isAnchorOrManager) {
                    //房主
                } else {
                    showUI()
                }
            }
        }
        // The listener is removed on detach and added back on attach, so state changes only redraw
        // the button while it is attached.
        LiveVoiceLinkerManager.instance.addStateChangerListener(stateChangeListener!!)
    }
    /**
     * Sends the apply request only when a user is logged in and the room is not a video live room,
     * using the user's id as the first argument and role 0.
     */
    private fun applyShangMai() {
        if (UserSession.isLogin()) {
            if (!LiveRoomManager.instance.isVideoLive) {
                val live_id = UserSession.getUserId().toString()
                val role = 0
                LinkerApi.applyLinker(live_id, role, 0, object : ApplyLianMaiCallback() {
                })
            }
        }
    }

    private fun downLianMai() {
        val live_id = UserSession.getUserId().toString()
        LinkerApi.downLinker(live_id, object : DownLianMaiCallback() {
        })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        stateChangeListener?.let {
            // Removing before adding keeps the listener that initView already added from being
            // registered a second time on the first attach.
            LiveVoiceLinkerManager.instance.removeStateChangerListener(it)
            LiveVoiceLinkerManager.instance.addStateChangerListener(it)
        }
    }

    override fun onDetachedFromWindow() {
        if (stateChangeListener != null) {
            val ev = LiveVoiceLinkerManager.instance
            ev.removeStateChangerListener(stateChangeListener!!)
        }
        // This pairs with the registration in onAttachedToWindow, so a view that is detached and
        // reattached receives events again.
        EventBus.getDefault().unregister(this)
        super.onDetachedFromWindow()
    }

    //    权限申请回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun premission(livePremissionRes: LivePremissionResBus) {
        // A reply with any other request code belongs to another requester and is ignored.
        if (livePremissionRes.reqCode == voiceReqCode) {
            if (livePremissionRes.isSuccess) {
                applyShangMai()
            } else {
                ToastUtils.show(context.getString(R.string.lack_permission_cannot_voice_linker))
            }
        }
    }

    /**
     * 设置显示的人数
     *
     * @param person
     */
    fun showLianMaiPerson(person: Int) {
        // Anchors and managers see the list label when person is 0 or negative, and the queue text
        // otherwise, for example person 3 formats linker_queue_format with 3. Both branches set
        // the same tap handler.
        if (LiveRoomManager.instance.isAnchorOrManager) {
            if (person <= 0) {
                if (LiveRoomManager.instance.isVoiceMarryRoom) {
                    ivPhoneLian.setImageResource(R.mipmap.ic_live_marry_join)
                } else {
                    ivPhoneLian.setImageResource(R.mipmap.ylf_db_dianhua_icon_s)
                }
                tvPhoneLian.text = context.getString(R.string.lianmai_list)
                setBackgroundResource(R.drawable.shape_live_voice_btn_linker)

                setOnClickListener {
                    if (ClickGuard.isFastClick()) {
                        return@setOnClickListener
                    }
                    if (UserSession.isLogin()) {
                        onActionListener.onAction()
                    }
                }
            } else {
                if (LiveRoomManager.instance.isVoiceMarryRoom) {
                    ivPhoneLian.setImageResource(R.mipmap.ic_live_marry_join)
                } else {
                    ivPhoneLian.setImageResource(R.mipmap.ylf_db_dianhua_icon_s)
                }
                setBackgroundResource(R.drawable.shape_live_voice_btn_linker)
                tvPhoneLian.text = context.getString(R.string.linker_queue_format, person)
                setOnClickListener {
                    if (ClickGuard.isFastClick()) {
                        return@setOnClickListener
                    }
                    if (UserSession.isLogin()) {
                        onActionListener.onAction()
                    }
                }
            }
        } else {
            // State 1 shows the user's avatar and the queue count but keeps whatever tap handler
            // was set before. Any other state falls back to showUI, which ignores person.
            if (LiveVoiceLinkerManager.instance.linkerState == 1) {
                setBackgroundResource(R.drawable.shape_live_voice_btn_linker)
                ImageLoader.loadImage(context, ivPhoneLian, UserSession.getUserAvatar())
                tvPhoneLian.text = context.getString(R.string.linker_queue_format, person)
            } else {
                showUI()
            }
        }
    }


    /**
     * 显示UI 申请上麦
     */
    fun showUI() {
        // The role decides first, then linkerState chooses among 0, 1 and 3. For any other state
        // the view becomes visible but keeps its earlier look and tap handler.
        visibility = View.VISIBLE
        if (LiveRoomManager.instance.isAnchorOrManager) {//房主或者是管理员 显示 查看连麦列表
            if (LiveRoomManager.instance.isVoiceMarryRoom) {
                ivPhoneLian.setImageResource(R.mipmap.ic_live_marry_join)
            } else {
                ivPhoneLian.setImageResource(R.mipmap.ylf_db_dianhua_icon_s)
            }
            tvPhoneLian.text = context.getString(R.string.lianmai_list)
            setBackgroundResource(R.drawable.shape_live_voice_btn_linker)

            setOnClickListener {
                if (ClickGuard.isFastClick()) {
                    return@setOnClickListener
                }
                if (UserSession.isLogin()) {
                    onActionListener.onAction()
                }
            }
        } else if (LiveVoiceLinkerManager.instance.linkerState == 0) {//显示是否申请连麦
            setBackgroundResource(R.drawable.shape_live_voice_btn_linker)
            // The if expression both sets the icon and picks the label, so a marriage room shows
            // join_in and other rooms show apply_linker.
            val resId = if (LiveRoomManager.instance.isVoiceMarryRoom) {
                ivPhoneLian.setImageResource(R.mipmap.ic_live_marry_join)
                R.string.join_in
            } else {
                ivPhoneLian.setImageResource(R.mipmap.ylf_db_dianhua_icon_s)
                R.string.apply_linker
            }
            tvPhoneLian.text = context.getString(resId)
            setOnClickListener {
                // Here the login check comes before the fast-click check, so taps by a logged-out
                // user never reach ClickGuard.
                if (!UserSession.isLogin()) {
                    return@setOnClickListener
                }
                if (!ClickGuard.isFastClick()) {
                    // The permission grant is left to whichever subscriber handles this request,
                    // and it replies through premission.
                    val v = LivePremissionReqBus(voicePermissionList, voiceReqCode)
                    EventBus.getDefault().post(v)
                }
            }
        } else if (LiveVoiceLinkerManager.instance.linkerState == 1) {
            setBackgroundResource(R.drawable.shape_live_voice_btn_linker)
            ImageLoader.loadImage(context, ivPhoneLian, UserSession.getUserAvatar())
            tvPhoneLian.text = context.getString(R.string.queuing)

            setOnClickListener {
                if (ClickGuard.isFastClick()) {
                    return@setOnClickListener
                }
                // Unlike the other branches, this tap calls onAction without checking login.
                onActionListener.onAction()
            }
        } else if (LiveVoiceLinkerManager.instance.linkerState == 3) {
            // State 3 uses the separate down background and icon, and a tap ends the current link
            // through downLianMai.
            setBackgroundResource(R.drawable.shape_live_voice_btn_linker_down)
            ImageLoader.loadImage(context, ivPhoneLian, R.mipmap.ylf_db_xiamai_icon)
            tvPhoneLian.text = context.getString(R.string.linker_stop)

            setOnClickListener {
                if (ClickGuard.isFastClick()) {
                    return@setOnClickListener
                }
                if (UserSession.isLogin()) {
//                自己上麦状态就是挂断
                    downLianMai()
                }
            }
        }
    }

    /**
     * The host implements this to handle the list or queue taps passed on by onAction.
     */
    interface ActionListener {
        fun onAction()
    }
}
