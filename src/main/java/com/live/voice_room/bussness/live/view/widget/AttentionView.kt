/*
 * Shows a follow button and a join-guard button for one user and keeps them in step with that
 * user's follow state. initData stores the user id and wires both clicks. Unless the viewer is the
 * anchor of a non-guild room, it also asks the server whether the user is followed. showUI then
 * draws state 0 (not followed), 1 (followed) or 2 (just followed, animated). A follow request
 * never redraws the view directly: on success it posts an AttentionBus event, which the attached
 * view receives. A login event repeats the server query.
 */
package com.live.voice_room.bussness.live.view.widget

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.dialog.voice.LiveVoiceViewPagerDialog
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import com.live.voice_room.event.AttentionBus
import com.live.voice_room.event.UserLoginBus
import ff.ViewClickUtil
import kotlinx.android.synthetic.main.view_live_attention.view.*
import com.alibaba.fastjson.JSON
import nk.UserSession
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import util.ClickGuard
import we.ToastUtils
import com.hray.library.util.http.HttpObserver

/** 关注和加入守护的按钮 */
class AttentionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Stays zero until initData runs. Server calls use it, and incoming AttentionBus events are
     * matched against it.
     */
    private var attentionUserId = 0L
    /**
     * When false, the guard button never shows, and a new follow just hides the follow button
     * without the animation.
     */
    private var needGuardBtn = true

    /**
     * Registers in onAttachedToWindow and unregisters in onDetachedFromWindow.
     */
    init {
        View.inflate(context, R.layout.view_live_attention, this)
    }

    /**
     * EventBus refuses to register the same subscriber twice, so the check keeps a re-attached
     * view from failing.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Timeline in ms: the tick shows from 0 to 600. The follow button shrinks from 600 to 1000 and
     * is made invisible at 1000. The guard button is set visible at 0 with zero scale and scales in
     * from 600 to 1200.
     */
    private fun attentionAfterAnim() {
        // The label is cleared first so no text shows while the follow button shrinks.
        attentionTv.text = ""
        attentionTv.postDelayed({
            attentionTv.visibility = View.INVISIBLE
        }, 1000)
        vectorImg.visibility = View.VISIBLE
        val anim = vectorImg.drawable
        if (anim is Animatable) {
            anim.start()
        }
        vectorImg.postDelayed({
            vectorImg.visibility = View.GONE
        }, 600)
        val attentionAnim = AnimatorSet()
        val attentionScaleX = ObjectAnimator.ofFloat(attentionTv, "scaleX", 1f, 0.0f)
        val attentionScaleY = ObjectAnimator.ofFloat(
            attentionTv,
            "scaleY",
            1f, 0.0f
        )
        attentionAnim.duration = 400
        attentionAnim.startDelay = 600
        attentionAnim.interpolator = DecelerateInterpolator()
        attentionAnim.play(attentionScaleX).with(attentionScaleY)
        attentionAnim.start()
        val attentionGuardAnim = AnimatorSet()
        val guardScaleX = ObjectAnimator.ofFloat(guardTv, "scaleX", 0.0f, 1f)
        val guardScaleY = ObjectAnimator.ofFloat(guardTv, "scaleY", 0.0f, 1f)
        attentionGuardAnim.duration = 600
        attentionGuardAnim.startDelay = 600
        attentionGuardAnim.interpolator = DecelerateInterpolator()
        attentionGuardAnim.play(guardScaleX).with(guardScaleY)
        // The scale is set to zero before the button becomes visible, so it does not flash at full
        // size during the 600 ms start delay.
        guardTv.scaleX = 0f
        guardTv.scaleY = 0f
        guardTv.visibility = View.VISIBLE
        attentionGuardAnim.start()
    }

    /**
     * Does nothing without room info. On success the view is redrawn only through the posted
     * AttentionBus event; on error it shows a toast and leaves the state unchanged.
     */
    private fun attentionAnchor() {
        if (LiveRoomManager.instance.roomInfo == null) return
        UserApi.instance.addAttention(
            attentionUserId,
            LiveRoomManager.instance.roomId
        )
            .`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : HttpObserver<Any>() {
                override fun onError(e: HttpErrorException) {
                    ToastUtils.show(e.message)
                }

                override fun onSuccess(t: Any) {
                    EventBus.getDefault().post(AttentionBus(attentionUserId, true))
                }
            })
    }

    /**
     * A logged-out user gets state 0 with no request, and a failed request also falls back to 0.
     */
    private fun isAttentionAnchor() {
        if (!UserSession.isLogin()) {
            showUI(0)
            return
        }
        UserApi.instance.verifyAttention(attentionUserId)
            .`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : HttpObserver<String>() {
                override fun onError(e: HttpErrorException) {
                    showUI(0)
                }

                override fun onSuccess(t: String) {
                    val data = JSON.parseObject(t)
                    // fastjson's getIntValue returns 0 for a missing key. So {"isAttention":1}
                    // gives state 1, while {} or {"isAttention":0} gives 0.
                    showUI(if (data.getIntValue("isAttention") == 1) 1 else 0)
                }
            })
    }

    /**
     * Values other than 0, 1 and 2 are ignored.
     */
    private fun showUI(attentionState: Int) {
        when (attentionState) {
            0 -> {
                // Undoes the zero scale left by attentionAfterAnim, so the button can show again
                // after an unfollow.
                if (attentionTv.scaleX <= 0) {
                    attentionTv.scaleX = 1f
                    attentionTv.scaleY = 1f
                }
                attentionTv.text = context.getString(R.string.attention)
                attentionTv.visibility = View.VISIBLE
                guardTv.visibility = View.GONE
            }
            1 -> {
                attentionTv.visibility = View.GONE
                if (!needGuardBtn) {
                    guardTv.visibility = View.GONE
                } else {
                    guardTv.visibility = View.VISIBLE
                }
            }
            // The follow animation plays only when a guard button is wanted; otherwise the follow
            // button is simply hidden.
            2 -> {
                if (!needGuardBtn) {
                    attentionTv.visibility = View.GONE
                    return
                }
                attentionAfterAnim()
            }
            else -> {
            }
        }
    }

    /**
     * Events for other users are ignored. A follow maps to the animated state 2 and an unfollow to
     * state 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun attentionBus(attentionBus: AttentionBus?) {
        attentionBus?.let {
            if (it.userId == attentionUserId) {
                showUI(if (it.isAttention) 2 else 0)
            }
        }
    }

    fun initData(userId: Long) {
        attentionUserId = userId
        if (UserSession.isLogin()) {
            guardTv.visibility = if (needGuardBtn) View.VISIBLE else View.GONE
        }
        // ClickGuard drops rapid taps, and checkLogin stops users who are not logged in before any
        // request is sent.
        attentionTv.setOnClickListener {
            if (ClickGuard.isFastClick()) return@setOnClickListener
            if (UserSession.checkLogin()) {
                attentionAnchor()
            }
        }
        ViewClickUtil.setClickListener(guardTv) {
            if (UserSession.checkLogin()) {
                LiveVoiceViewPagerDialog.show(context, 2)
            }
        }
        val roomInfo = LiveRoomManager.instance
        // In a guild room the state is queried but the view's own visibility is not changed.
        // Otherwise the anchor hides the whole view, while other viewers query the state and show
        // it.
        if (roomInfo.isGuildRoom()) {
            isAttentionAnchor()
        } else {
            if (roomInfo.isAnchor()) {
                visibility = GONE
            } else {
                isAttentionAnchor()
                visibility = VISIBLE
            }
        }
    }

    /**
     * The flag is set before delegating, so the guard visibility chosen in initData already uses
     * it.
     */
    fun initData(userId: Long, needGuardBtn: Boolean) {
        this.needGuardBtn = needGuardBtn
        initData(userId)
    }

    /**
     * Only logins trigger a new query; logout events leave the buttons as they are.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun isLoginState(userLoginBus: UserLoginBus?) {
        userLoginBus?.let {
            if (it.isLogin) {
                isAttentionAnchor()
            }
        }
    }

    /**
     * Pairs with the registration in onAttachedToWindow, so a detached view receives no events.
     */
    override fun onDetachedFromWindow() {
        EventBus.getDefault().unregister(this)
        super.onDetachedFromWindow()
    }
}
