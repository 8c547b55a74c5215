/*
 * Decides how to open a live room from a requested room id, handling visitor limits, an existing
 * room session, paid-room confirmation and password dialogs before starting LiveNewActivity.
 * enterLiveActivity is the entry point: it reuses the current room, shows TipsDialog choices
 * routed to onEnterRoomChoice or reenterLiveRoom, or shows a PsdRoomDialog. That dialog's callback
 * stores the returned text as builder.password and later calls getRoomInfo or reenterLiveRoom.
 * getRoomInfo asks the server for room info and hands the reply to EnterRoomObserver, which leaves
 * the old room and records the new one. The object keeps the shared psdDialog and the pending
 * request's disposable, so a new dialog or request replaces the previous one.
 */
package com.live.voice_room.bussness.live

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context

import androidx.appcompat.app.AppCompatActivity

import com.fengyou.books.R
import com.hray.library.ui.dialog.tips.TipsDialog
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.manager.LiveAudienceLinkerManager
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveStatisticsManager
import com.live.voice_room.bussness.live.manager.LiveSwitchManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.presenter.LivePresenter
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.live.view.dialog.PsdRoomDialog

import dr.ResultCallback
import gh.LiveRoomSwitchGate
import org.greenrobot.eventbus.EventBus
import app.live.dialog.LiveTipsDialogs
import stack.ActivityStack
import nk.UserSession
import io.reactivex.disposables.Disposable
import util.Logger
import we.ResourceHelper
import account.AccountManager

//进直播房工具类
object LiveStartHelperNew {


    //走直播那一层，看看能不能直接进直播间
    private fun reenterLiveRoom(builder: LiveStartConfigBuilder, context: Context, action: Int) {
        // An open LiveNewActivity is finished and a LiveActionEvent carrying builder.action and
        // true is posted on EventBus. Otherwise a fresh LiveNewActivity is started with the
        // builder.
        val activityStack = ActivityStack.getInstance()
        if (activityStack.hasActivity(LiveNewActivity::class.java)) {
            activityStack.finishActivity(LiveNewActivity::class.java)
            val event = LivePresenter.LiveActionEvent(builder.action, true)
            EventBus.getDefault().post(event)
        } else {
            LiveNewActivity.start(context, builder)
        }
    }


    /**
     * action is the index of the pressed button in the switch-room dialog. Its buttons are added
     * as cannot_enter then enter, so 1 means enter and 0 does nothing.
     */
    private fun onEnterRoomChoice(context: Context, builder: LiveStartConfigBuilder, action: Int) {
        if (action == 1) {
            // With the gate on, leaving a room whose isFreeUserFlag is exactly false first asks
            // for confirmation. A null flag, a true flag or no stored room info goes straight to
            // getRoomInfo, and with the gate off no confirmation is asked.
            if (LiveRoomSwitchGate.getInstance().isOn) {
                val info = LiveRoomManager.getInstance().roomInfo
                if (info != null) {
                    if (info.isFreeUserFlag == false) { //付费房间
                        // Requires the top activity to be an AppCompatActivity, because its
                        // fragment manager hosts the dialog; any other type makes the cast throw.
                        val ac = ActivityStack.getInstance().currentActivity() as AppCompatActivity
                        LiveTipsDialogs.showLeaveChargeRoom(ac.supportFragmentManager) {
                            //是否付费房间，confirmAction, 0 确认 1 取消
                            onPaidRoomConfirmed(context, builder, it)
                        }
                    }else{
                        getRoomInfo(context, builder)
                    }
                } else {
                    getRoomInfo(context, builder)
                }
                return
            }
            getRoomInfo(context, builder)
        }
    }


    //是否付费房间确认
    private fun onPaidRoomConfirmed(context: Context, builder: LiveStartConfigBuilder, action: Int) {
        // By the dialog's convention 0 confirms and 1 cancels, so only a confirmation goes on to
        // the server request.
        if (action == 0) {
            getRoomInfo(context, builder)
        }
    }

    //对话框
    private var psdDialog: PsdRoomDialog? = null

    /**
     * Subscription of the last userEnter request. It is captured in doOnSubscribe so that the next
     * getRoomInfo call can cancel it.
     */
    private var disposable : Disposable ?=null

    /**
     * 通过API获取房间信息
     */
    @SuppressLint("CheckResult")
    private fun getRoomInfo(context: Context, builder: LiveStartConfigBuilder, source: Int= 1) {
        // Disposing the previous request first means a quick second room choice cancels the first
        // one, so only the latest EnterRoomObserver can start the screen.
        if (disposable != null) {
            if (!disposable!!.isDisposed) {
                disposable?.dispose()
            }
        }
        // Before switching away from a live room, asyncSwitchTime is triggered on the statistics
        // manager.
        if (LiveRoomManager.getInstance().isLiveRoom) {
            LiveStatisticsManager.getInstance().asyncSwitchTime()
        }
        // Sends the room id, the password from the builder and source (default 1). The stream is
        // bound with RxLifecycleUtils.bindLifecycle, and the reply goes to EnterRoomObserver.
        LiveApi.getInstance()
                .userEnter(builder.roomId, builder.password, source)
                .doOnSubscribe { disposable = it }
                .`as`(RxLifecycleUtils.bindLifecycle())
                .subscribe(EnterRoomObserver(context,builder))
    }



    /**
     * Sets role 1 on LiveRoomManager and opens the screen directly, without the server room lookup
     * used for viewers.
     */
    fun startAsAnchor(context: Context, builder: LiveStartConfigBuilder) {
        LiveRoomManager.getInstance().role = 1
        LiveNewActivity.start(context, builder)
    }

    /**
     * Tears down the current session before another room is entered. The server quit and the
     * removal of the stored room id happen only when roomId differs from the stored one; with the
     * default 0 that means any stored room whose id is not 0. sumTime is multiplied by 1000 before
     * sending, so 90 becomes 90000. The engine stop, statistics release and
     * LiveRoomManager.onDestroy run whenever a live room is active, even when re-entering the same
     * id.
     */
    fun leaveRoom(roomId: Long  = 0) {
        if (!LiveRoomManager.getInstance().isLiveRoom) {
            return
        }
        if (roomId != LiveRoomManager.getInstance().roomId) {
            //告诉服务器退出房间
            LiveApi.getInstance().userQuit(LiveRoomManager.getInstance().roomId, LiveStatisticsManager.getInstance().sumTime * 1000)
                    .subscribe(QuitRoomObserver())
            //移除前房间id
            AccountManager.removeRoomId(LiveRoomManager.getInstance().roomId.toString(), null)
        }
        LiveEngine.getInstance().stop()
        LiveStatisticsManager.getInstance().release()
        LiveRoomManager.getInstance().onDestroy()
    }

    /**
     * 退出直播间
     */
    fun exitLive(finishActivity : Boolean = false, notify: Boolean = true) {
        // The anchor path sends anchorFinish only when notify is true. The viewer path always
        // sends userQuit for roomId1 and removes the stored roomId from the account.
        if (LiveRoomManager.getInstance().isAnchor) {
            if (notify) {
                //告诉服务器关播
                LiveApi.getInstance().anchorFinish(LiveRoomManager.getInstance().roomId1)
                        .subscribe(AnchorFinishObserver())
            }
        } else {
            //告诉服务器退出房间
             val roomId = LiveRoomManager.getInstance().roomId1
            LiveApi.getInstance().userQuit(roomId, LiveStatisticsManager.getInstance().sumTime * 1000)
                    .subscribe(ExitRoomObserver(roomId))

             //移除当前房间id
            AccountManager.removeRoomId(LiveRoomManager.getInstance().roomId.toString(),null)
        }
        // Unlike leaveRoom, this also unbinds and releases the engine after stopping it.
        // LiveNewActivity is finished only when finishActivity is true.
        LiveEngine.getInstance().stop()
        LiveEngine.getInstance().unbind()
        LiveEngine.getInstance().release()
        LiveStatisticsManager.getInstance().release()
        LiveRoomManager.getInstance().onDestroy()
        if (finishActivity) {
            ActivityStack.getInstance().finishActivity(LiveNewActivity::class.java)
        }
    }


    //从服务器获取roomInfo的回调
    class EnterRoomObserver(private val context: Context,private val builder: LiveStartConfigBuilder) : BasicDataObserver<LiveRoomInfo>() {
        /**
         * With both RECORD_AUDIO and CAMERA granted, the room is entered at once. leaveRoom must
         * run before the new id is stored, because it compares info.roomId against the old stored
         * roomId. Without the permissions, EnterRoomCallback repeats these same steps once the
         * request result arrives.
         */
        override fun onSuccess(info: LiveRoomInfo) {
            if (PermissionHelper.has(context, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)) {
                LiveSwitchManager.getInstance().destroySwitchApi()
                //已经进入一个房间
                leaveRoom(info.roomId)
                LiveRoomManager.getInstance().roomId = info.roomId
                LiveRoomManager.getInstance().roomInfo = info
                LiveRoomManager.getInstance().password = builder.password
                builder.roomInfo = info
                LiveNewActivity.start(context, builder)
                return
            }
            //如果没有权限，先去请求权限
            PermissionHelper.request(context, EnterRoomCallback(context, info, builder),
                    Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        }
    }

    class EnterLiveActivityCallback(
        private val builder : LiveStartConfigBuilder,
        private val context: Context
        ) : ResultCallback {
        /**
         * Enters directly only if allowed and logged in. Otherwise it replaces any open
         * PsdRoomDialog. In that dialog, a later allowed result with login re-enters. Not being
         * logged in dismisses the dialog and finishes every activity. A denied result while logged
         * in does nothing.
         */
        override fun onResult(allowed: Boolean) {
            //如果有摄像头和录音权限并且已经登录
            if (allowed && UserSession.isLogin()) {
                Logger.log("psdDialog----", "enterLiveActivity 权限通过直接进房间")
                reenterLiveRoom(builder, context, builder.action)
            } else {
                psdDialog?.dismiss()
                Logger.log("psdDialog----", "enterLiveActivity 进入弹出的PsdRoomDialog")
                psdDialog = PsdRoomDialog.newInstance(
                        ActivityStack.getInstance().currentActivity(),
                        false,
                        object : ResultCallback {
                            override fun onResult(allowed: Boolean) {
                                if (allowed && UserSession.isLogin()) {
                                    //登录成功则进房间
                                    reenterLiveRoom(builder, context, builder.action)
                                } else {
                                    //登录失败则退出
                                    if (!UserSession.isLogin()) {
                                        psdDialog!!.dismiss()
                                        ActivityStack.getInstance().finishAll()
                                    }
                                }
                            }
                            override fun onError(code: Int, msg: String) {}
                            override fun onSuccess(obj : Any) {}
                        })
            }
        }

        override fun onError(code: Int, msg: String) {}

        /**
         * Keeps the dialog's result text as the password, which a later userEnter call reads from
         * the builder.
         */
        override fun onSuccess(obj : Any) { builder.password = obj.toString() }
    }

    class EnterLiveActivityCallbackNoRoom(
        private val builder : LiveStartConfigBuilder,
        private val context: Context
    ) : ResultCallback {
        override fun onResult(allowed: Boolean) {
            // && binds tighter than ||, so the dialog shows when the result is allowed and the
            // user is not logged in, or whenever the role is anchor. For example, allowed=false
            // for a logged-in non-anchor skips the dialog and calls getRoomInfo directly.
            if (allowed && !UserSession.isLogin() || LiveRoomManager.getInstance().isAnchor) {
                psdDialog?.dismiss()
                Logger.log("psdDialog----", "enterLiveActivity 进入弹出的PsdRoomDialog")
                psdDialog = PsdRoomDialog.newInstance(
                        ActivityStack.getInstance().currentActivity(),
                        false,
                        object : ResultCallback {
                            override fun onResult(allowed: Boolean) {
                                if (allowed && UserSession.isLogin()) {
                                    //登录成功则从服务器拿房间信息进入房间
                                    getRoomInfo(context, builder)
                                    return
                                }
                                if (!UserSession.isLogin()) {
                                    psdDialog!!.dismiss()
                                    ActivityStack.getInstance().finishAll()
                                }
                            }
                            override fun onError(code: Int, msg: String) {}
                            override fun onSuccess(obj : Any) {}
                        })
                return
            }
            //从服务器拿房间信息进入房间
            getRoomInfo(context, builder)
        }

        override fun onError(code: Int, msg: String) {}

        override fun onSuccess(obj : Any) { builder.password = obj.toString() }
    }

    /**
     * A visitor is blocked once visitCount reaches visitorTime; for example, count 3 with a
     * maximum of 3 shows the login dialog and returns.
     */
    fun enterLiveActivity(context: Context, builder: LiveStartConfigBuilder) {
        //游客还可以观看的次数
        val lm = UserSession
        if (!lm.isLogin()) {
            val count = lm.visitCount
            val maxNum = LiveStatisticsManager.getInstance().visitorTime
            if (count >= maxNum) {
                lm.showLoginDialog()
                return
            }
        }
        val roomId = builder.roomId
        //当前已在房间信息
        val currRoom = LiveRoomManager.getInstance().roomInfo

        // A stored room means a session exists; its info is copied onto the builder before any
        // branch below.
        if (currRoom != null) {
            //在房间
            builder.roomInfo = currRoom
            // Requesting the room already held: if the top activity is a LiveNewActivity and is
            // the calling context, only a tip is shown. Otherwise an existing LiveNewActivity is
            // finished and the action event posted, or a new screen is started.
            if (LiveRoomManager.getInstance().roomId1 == roomId) {
                val activityStack = ActivityStack.getInstance()
                if (activityStack.hasActivity(LiveNewActivity::class.java)) {
                    if (activityStack.currentActivity() is LiveNewActivity) {
                        if (activityStack.currentActivity() == context) {
                            TipsDialog.Builder()
                                    .setContent(ResourceHelper.getString(R.string.is_live_room))
                                    .addButton(ResourceHelper.getString(R.string.back_room))
                                    .show((ActivityStack.getInstance().currentActivity() as AppCompatActivity).supportFragmentManager)
                            return
                        }
                    }
                    activityStack.finishActivity(LiveNewActivity::class.java)
                    val event = LivePresenter.LiveActionEvent(builder.action, true)
                    EventBus.getDefault().post(event)
                } else {
                    LiveNewActivity.start(context, builder)
                }
                return
            }
            // An anchor cannot switch rooms. A click on the single button passes its index to
            // reenterLiveRoom, which returns to the existing screen.
            if (LiveRoomManager.getInstance().isAnchor) {
                //在自己的房间
                val dialog = TipsDialog.Builder()
                        .setContent(ResourceHelper.getString(R.string.live_cannot_enter_other_room))
                        .addButton(context.getString(R.string.timepicker_finish))
                        .show((ActivityStack.getInstance().currentActivity() as AppCompatActivity).supportFragmentManager)
                dialog.setOnBtnClickListener(TipsDialog.OnBtnClickListener { index -> reenterLiveRoom(builder, context, index) })
                return
            }
            //在主播的房间，而且还在连麦
            if (LiveAudienceLinkerManager.getInstance().linkerState != 0 || LiveVoiceLinkerManager.getInstance().linkerState != 0) {
                TipsDialog.Builder()
                        .setContent(ResourceHelper.getString(R.string.curr_linker))
                        .addButton(ResourceHelper.getString(R.string.back_room))
                        .show((ActivityStack.getInstance().currentActivity() as AppCompatActivity).supportFragmentManager)
                return
            }
            //在其他普通房间
            if (!builder.isShowPasswordDialog) {
                val dialog = TipsDialog.Builder()
                        .setContent(ResourceHelper.getString(R.string.whether_enter_current_room))
                        .addButton(ResourceHelper.getString(R.string.cannot_enter))
                        .addButton(ResourceHelper.getString(R.string.enter))
                        .show((ActivityStack.getInstance().currentActivity() as AppCompatActivity).supportFragmentManager)
                dialog.setOnBtnClickListener(TipsDialog.OnBtnClickListener { index -> onEnterRoomChoice(context, builder, index) })
                return
            }

            // With a password prompt, any earlier dialog is dismissed first so that only one
            // PsdRoomDialog is referenced. Its EnterLiveActivityCallback calls reenterLiveRoom
            // rather than fetching new room info.
            psdDialog?.dismiss()
            Logger.log("psdDialog----", "enterLiveActivity 进入弹出的PsdRoomDialog")
            psdDialog = PsdRoomDialog.newInstance(
                    ActivityStack.getInstance().currentActivity(),
                    callback = EnterLiveActivityCallback(builder, context))

        } else {
            //不在房间
            if (!builder.isShowPasswordDialog) {
                getRoomInfo(context, builder)
                return
            }
            psdDialog?.dismiss()
            Logger.log("psdDialog----", "enterLiveActivity currRoomInfo为null,进入弹出的PsdRoomDialog")
            psdDialog = PsdRoomDialog.newInstance(
                    ActivityStack.getInstance().currentActivity(),
                    callback = EnterLiveActivityCallbackNoRoom(builder, context))

        }
    }

}
