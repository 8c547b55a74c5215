/*
 * Shows the current stage of a matching activity in a voice room and, for the room's anchor, a
 * button that asks the server to move to the next stage. Content is inflated only when
 * LiveRoomManager reports a marry room; otherwise the view stays empty. Stage numbers arrive from
 * LiveVoiceMarryManager through a listener, and showView rewrites the label, the button text and
 * the button's click action for each stage. Each click calls startProcess with the following stage
 * number, and the views change only when the next callback arrives.
 */
package com.live.voice_room.bussness.live.view.widget.voice

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.fengyou.books.R
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceMarryManager
import com.live.voice_room.bussness.live.view.dialog.WebCenterDialog

import app.live.dialog.HttpCallback
import app.live.dialog.LiveSeatApi

import nk.UserSession

import we.DensityUtils
import utils.LanguageUtils
import we.ToastUtils

import image.ImageLoader

import ff.ViewClickUtil

/**
 * 通过语音房匹配中间的 开始、下一阶段等View
 */
class VoiceLinkerControlView : ConstraintLayout {

    /**
     * Set only when the layout is inflated in init, so the attach and detach hooks do nothing for
     * views in other rooms.
     */
    private var marryStateChangerListener: LiveVoiceMarryManager.MarryStateChangerListener? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    init {
        // The room type is read once, at construction; a view created in another kind of room
        // never inflates and never registers a listener.
        if (LiveRoomManager.get().isVoiceMarryRoom) {
            inflate(context, R.layout.widget_live_voice_marry_linker_control, this)

            // In right-to-left layouts the state label gets 2dp of end padding, and its other
            // paddings are set to zero.
            if (LanguageUtils.isRtl()) {
                findViewById<TextView>(R.id.tv_act_state)
                    .setPaddingRelative(0, 0, DensityUtils.dp2px(2f), 0)
            }
            marryStateChangerListener = object : LiveVoiceMarryManager.MarryStateChangerListener {
                override fun onStateChanged(state: Int) {
                    showView(state)
                }
            }
            // The listener is registered here and again in onAttachedToWindow, and is removed in
            // onDetachedFromWindow.
            LiveVoiceMarryManager.get().addMarryStateChangerListener(marryStateChangerListener!!)
            // Draws stage 0 before any callback arrives, so the anchor sees the start button
            // straight away.
            showView(0)

            // The web dialog opens only when checkLogin returns true.
            ViewClickUtil.setClickListener(view = findViewById<AppCompatImageView>(R.id.logoImg), click = {
                if (UserSession.checkLogin()) {
                    WebCenterDialog.show(context)
                }
            })
            ImageLoader.loadImage(
                context,
                findViewById<AppCompatImageView>(R.id.logoImg),
                "https://new-files.app.example/kimg/dating/ic_marry_logo.webp"
            )
            findViewById<TextView>(R.id.tv_act_state).visibility = View.VISIBLE
        }
    }

    /**
     * 根据活动阶段刷新状态文案和控制按钮，0:活动未开始
     */
    private fun showView(state: Int) {
        // Without the inflated layout there is no button or label to update, so nothing is done.
        if (findViewById<HTextView>(R.id.controlBtn) == null) {
            return
        }
        // Visibility is recomputed on every state change, so only the anchor sees the button;
        // other users see only the stage label.
        if (LiveRoomManager.get().isAnchor) {
            findViewById<HTextView>(R.id.controlBtn).visibility = View.VISIBLE
        } else {
            findViewById<HTextView>(R.id.controlBtn).visibility = View.GONE
        }
        // Each branch returns the action for the button at that stage; for example, state 1 shows
        // the first-stage text and binds a click that requests stage 2.
        val clickProcessListener = when (state) {
            0 -> {
                findViewById<TextView>(R.id.tv_act_state)
                    .text = context.getString(R.string.activity_not_started)
                findViewById<HTextView>(R.id.controlBtn)
                    .text = context.getString(R.string.activity_started)
                OnClickListener { startProcess(1) }
            }
            1 -> {  // 开始活动
                findViewById<TextView>(R.id.tv_act_state)
                    .text = context.getString(R.string.activity_process_1)
                findViewById<HTextView>(R.id.controlBtn)
                    .text = context.getString(R.string.next_stage)
                OnClickListener { startProcess(2) }
            }
            // Stage 2 binds its own listener and returns early, skipping the shared binding below.
            // For the anchor it also starts the manager's asynchronous pair-info updates, which
            // stages 3 and 4 stop.
            2 -> {
                findViewById<TextView>(R.id.tv_act_state)
                    .text = context.getString(R.string.activity_process_2)
                findViewById<HTextView>(R.id.controlBtn)
                    .text = context.getString(R.string.next_stage)
                val listener = OnClickListener { startProcess(3) }
                ViewClickUtil.setClickListener(findViewById<HTextView>(R.id.controlBtn), click = listener)
                if (LiveRoomManager.get().isAnchor) {
                    LiveVoiceMarryManager.get().anchorAsyncPairInfo()
                }
                return
            }
            3 -> {
                if (LiveRoomManager.get().isAnchor) {
                    LiveVoiceMarryManager.get().stopAnchorAsyncPairInfo()
                }
                findViewById<TextView>(R.id.tv_act_state)
                    .text = context.getString(R.string.activity_process_3)
                findViewById<HTextView>(R.id.controlBtn)
                    .text = context.getString(R.string.next_stage)
                // Before stage 4 is requested, every entry in the manager's linker and MVP list
                // must have isPublish set. The first unpublished entry shows a toast and ends the
                // click. An empty list passes.
                OnClickListener {
                    val list = LiveVoiceMarryManager.get().allLinkerAndMvpList
                    list.forEach {
                        if (!it.isPublish) {
                            ToastUtils.show(context.getString(R.string.please_publish_all))
                            return@OnClickListener
                        }
                    }
                    startProcess(4)
                }
            }
            // Stage 4 keeps the label and button text from stage 3 and only rebinds the click to
            // request stage 5.
            4 -> {
                if (LiveRoomManager.get().isAnchor) {
                    LiveVoiceMarryManager.get().stopAnchorAsyncPairInfo()
                }
                OnClickListener {
                    startProcess(5)
                }
            }
            else -> return
        }
        // Reached only for states 0, 1, 3 and 4; any other state returns earlier and keeps the
        // previous click action.
        ViewClickUtil.setClickListener(findViewById<HTextView>(R.id.controlBtn), click = clickProcessListener)
    }

    /**
     * Sends the requested stage with the current room id. The views are not touched here and
     * change only through showView.
     */
    private fun startProcess(type: Int) {
        LiveSeatApi.process(
            LiveRoomManager.get().roomId,
            type,
            object : HttpCallback<Any>() {
                override fun onSuccess(any: Any) {
                }
            })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Removing before adding leaves a single registration after the add in init or after a
        // detach, even if the manager's add accepts duplicates.
        marryStateChangerListener?.let {
            LiveVoiceMarryManager.get().removeMarryStateChangerListener(it)
            LiveVoiceMarryManager.get().addMarryStateChangerListener(it)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // A detached view stops receiving state changes; the listener object is kept so the next
        // attach can register it again.
        marryStateChangerListener?.let {
            LiveVoiceMarryManager.get().removeMarryStateChangerListener(it)
        }
    }
}
