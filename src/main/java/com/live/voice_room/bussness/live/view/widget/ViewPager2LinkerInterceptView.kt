/*
 * A transparent touch layer over a live room inside a ViewPager2 that decides, for each gesture,
 * whether a vertical swipe may reach the pager. On ACTION_DOWN it either passes the event through
 * or claims the gesture: it blocks parent interception and records the start point. The first
 * vertical move past the threshold then shows one tip or a leave-room dialog, and UP or CANCEL
 * release the parent again. Outside a live room, every event passes straight through.
 */
package com.live.voice_room.bussness.live.view.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.fengyou.books.R
import com.live.voice_room.bussness.live.manager.LiveAudienceLinkerManager
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveSwitchManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager

import app.live.dialog.LiveTipsDialogs

import gh.LiveRoomSwitchGate

import we.ToastUtils
import we.DensityUtils

import kotlin.math.abs

/**
 * 直播间内拦截 ViewPager2 的上下滑动，无法切换直播间时给出提示
 */
class ViewPager2LinkerInterceptView : View {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Movement of up to 6dp on both axes counts as jitter and is passed through.
     */
    private val instantD = DensityUtils.dp2px(6f)      // 手指滑动阈值
    private var lastX = 0f
    private var lastY = 0f
    private var isShowTip = false

    @SuppressLint("ClickableViewAccessibility")
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (!LiveRoomManager.instance.isLiveRoom()) {
            return super.dispatchTouchEvent(ev)
        }
        when (ev.action) {
            // The event passes through only when there is no audience or voice linking, there are
            // at least two rooms to switch to or the user is the anchor, and one of three holds:
            // there is no switch limit, the user is the anchor, or the room's isFreeUserFlag is
            // true or absent.
            MotionEvent.ACTION_DOWN -> {

                // 无连麦，且切换列表不少于2个或为主播时
                if (LiveAudienceLinkerManager.instance.getLinkerState() == 0 &&
                    LiveVoiceLinkerManager.instance.getLinkerState() == 0 &&
                    (LiveSwitchManager.instance.handoverList.size >= 2 || LiveRoomManager.instance.isAnchor())
                ) {
                    // 未开启切换限制或为主播时，直接传递
                    if (!LiveRoomSwitchGate.instance.isSwitchLimited() || LiveRoomManager.instance.isAnchor()) {
                        return super.dispatchTouchEvent(ev)
                    }
                    // 房间信息不满足限制条件时，直接传递
                    if (LiveRoomManager.instance.getRoomInfo()?.isFreeUserFlag != false) {
                        return super.dispatchTouchEvent(ev)
                    }
                }
                // 禁止ViewPager滚动
                parent.requestDisallowInterceptTouchEvent(true)
                // Returning true from DOWN makes this view the target for the rest of the gesture,
                // so the MOVE branch below receives it.
                lastY = ev.y
                lastX = ev.x
                isShowTip = true
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                val vThreshold = ev.y - lastY
                val hThreshold: Float = abs(ev.x - lastX)
                val absThreshold: Float = abs(vThreshold)

                // 未超过阈值时直接传递
                if (absThreshold <= instantD && hThreshold <= instantD) {
                    return super.dispatchTouchEvent(ev)
                }
                // isShowTip is set only by a claimed DOWN and cleared once a tip is shown, so at
                // most one tip or dialog appears per gesture. A touch that starts at y 0 never
                // triggers it.
                if (lastY > 0 && isShowTip && abs(vThreshold) >= instantD) {
                    // With too few rooms for a viewer, the message depends on whether any linking
                    // is active.
                    if (LiveSwitchManager.instance.handoverList.size < 2 && !LiveRoomManager.instance.isAnchor()) {
                        // 直播间切换列表少于2个且非主播时，弹出toast提示
                        val a = if (LiveAudienceLinkerManager.instance.getLinkerState() == 0
                            && LiveVoiceLinkerManager.instance.getLinkerState() == 0
                        ) {
                            context.getString(R.string.str_not_more_anchor)
                        } else {
                            context.getString(R.string.curr_linker)
                        }
                        ToastUtils.show(a)
                    } else if (!LiveRoomManager.instance.isAnchor() && LiveRoomSwitchGate.instance.isSwitchLimited()) {
                        // The context must be an AppCompatActivity for the dialog's cast. A dialog
                        // result of 0 switches rooms, and a negative vThreshold (the finger moving
                        // up) is passed as true. For example, moving from y 500 to y 470 gives
                        // -30, so the value passed is true.
                        if (LiveRoomManager.instance.getRoomInfo()?.isFreeUserFlag == false) {
                            // 弹窗提示，回调为0时切换直播间
                            LiveTipsDialogs.showLeaveChargeRoom(
                                (context as AppCompatActivity).supportFragmentManager
                            ) {
                                if (it == 0) {
                                    LiveSwitchManager.instance.onLiveSwitchListener?.onSwitch(
                                        vThreshold < 0, LiveRoomManager.instance.getRoomId()
                                    )
                                }
                            }
                        } else {
                            ToastUtils.show(context.getString(R.string.curr_linker))
                        }
                    } else {
                        ToastUtils.show(context.getString(R.string.curr_linker))
                    }
                    // The pager stays blocked even after the tip, so a blocked swipe never changes
                    // the page.
                    isShowTip = false
                    // 禁止ViewPager滚动
                    parent.requestDisallowInterceptTouchEvent(true)
                } else {
                    // 允许ViewPager滚动
                    parent.requestDisallowInterceptTouchEvent(false)
                }
            }

            MotionEvent.ACTION_UP -> {
                // Releases the parent at the end of every gesture, so the next gesture starts
                // unblocked.
                isShowTip = false
                // 允许ViewPager滚动
                parent.requestDisallowInterceptTouchEvent(false)
            }

            MotionEvent.ACTION_CANCEL -> {
                isShowTip = false
                // 允许ViewPager滚动
                parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        // MOVE, UP and CANCEL all fall through to the normal View dispatch.
        return super.dispatchTouchEvent(ev)
    }
}
