/*
 * Shows a blurred room background while it asks the server to let the user into a live room, then
 * reports the result through EnterListener. requestEnterRoom calls userEnter and branches on the
 * response subCode. On success it parses a LiveRoomInfo, may load guild room info and merge in its
 * paimai anchor, and then enterLiveRoom checks entry permission before calling onEnterSuccess.
 * Paid-room and low-balance codes open dialogs, and a confirmed payment calls requestEnterRoom(0)
 * again. Both requests keep their Disposable so that cancelSubscriptions can drop them; once
 * loadDisposable is null, a late permission result is ignored.
 */
package com.live.voice_room.bussness.live.view.fragment

import account.AccountManager
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import callback.PermissionCallback
import com.alibaba.fastjson.JSON
import android.widget.ImageView
import com.fengyou.books.R
import com.hray.library.ui.base.HFragment
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.ui.dialog.tips.TipsDialog
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.http.basebean.HttpResult
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.OpenRoomTypeVo
import com.live.voice_room.bussness.live.data.bean.LiveAnchorInfo
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.data.bean.VideoGuildRoomInfo
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveStatisticsManager
import com.live.voice_room.bussness.live.manager.LiveSwitchManager
import com.live.voice_room.bussness.live.view.dialog.charge_room.ChargeTicketsDialog
import com.live.voice_room.bussness.live.view.dialog.charge_room.ChargeTimeDialog
import com.live.voice_room.bussness.pay.activity.RechargeMasonryNewActivity
import com.live.voice_room.main.view.activity.MainActivity
import blur.AppUrls
import io.reactivex.disposables.Disposable
import util.Logger
import nk.UserSession as LoginManager
import com.hray.library.util.http.HttpObserver
import org.greenrobot.eventbus.EventBus
import stack.ActivityStack

class LiveLoadingFragment : HFragment<HMvpPresenter<*>>() {

    /**
     * Callback for the host; the failure code is the HTTP error code, the server subCode, 0 for a
     * permission denial, or 6 for a room type mismatch.
     */
    interface EnterListener{
        fun onEnterSuccess(liveRoomInfo: LiveRoomInfo)
        fun onEnterFailed(code: Int, msg: String)
    }

    /**
     * Read from the arguments in initView and again on every requestEnterRoom; it is 0 when the
     * argument is absent.
     */
    private var roomId: Long = 0
    /**
     * Set by the host; every call goes through ?. so with no listener the outcomes are silently
     * dropped.
     */
    var listener: EnterListener? = null
    /**
     * Holds the userEnter subscription and also serves as the flag that enterLiveRoom checks
     * before it reports a result.
     */
    private var loadDisposable: Disposable? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_live_loading
    }

    override fun initView(view: View) {
        roomId = arguments?.getLong("roomId") ?: 0
        // Loads the background URL passed to newInstance into the image view, blurred through
        // AppUrls.loadBlur.
        AppUrls.loadBlur(this.view?.findViewById<ImageView>(R.id.simpleDraweeView), arguments?.getString("roomBgImg"), 4, 10)
    }

    override fun initData() {

    }

    /**
     * Holds the guild room request so that cancelSubscriptions can dispose it.
     */
    private var guildDisposable: Disposable? = null

    /**
     * Called only when roomAttribution is 2; its success path stores the guild info and then
     * continues into enterLiveRoom with the same roomInfo.
     */
    private fun loadGuildRoomInfo(roomInfo: LiveRoomInfo){
        LiveApi.getInstance().guildRoomInfo(roomId)
            ?.`as`(RxLifecycleUtils.bindLifecycle(this))
            ?.subscribe(object : HttpObserver<VideoGuildRoomInfo?>() {
                override fun onError(e: HttpErrorException) {
                    Logger.error("user switch guildRoomInfo api error [code:${e.code},msg:${e.message}]")
                    // A failed guild lookup fails the whole entry and passes on the server error
                    // code.
                    listener?.onEnterFailed(e.code, mContext.getString(com.fengyou.books.R.string.enter_the_room_failure))
                }

                override fun onSuccess(result: VideoGuildRoomInfo?) {
                    // Stored before applyPaimaiAnchorInfo runs, because that method reads it back
                    // from LiveRoomManager rather than taking it as a parameter; a null result is
                    // stored as is and leaves the anchor unchanged.
                    LiveRoomManager.getInstance().guildRoomInfo = result
                    applyPaimaiAnchorInfo(roomInfo)
                    enterLiveRoom(roomInfo)
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    guildDisposable = d
                }
            })
    }

    /**
     * 取消所有的请求
     */
    fun cancelSubscriptions(){
        // Setting this to null also makes a pending verifyEntry result a no-op, through the check
        // in enterLiveRoom.
        loadDisposable?.dispose()
        loadDisposable = null

        guildDisposable?.dispose()
        guildDisposable = null
    }

    /**
     * 进入直播间
     */
    private fun enterLiveRoom(info: LiveRoomInfo){
        // Stamps the entry time on the room info before it is handed to the listener.
        info.firstEnterRoomTime = System.currentTimeMillis()
        val loginManager = LoginManager
        // Only a logged-in user with a non-empty diamond string gets the cached balance updated.
        if (loginManager.isLogin() && info.diamondAalance.length > 0) {
            loginManager.setDiamondBalance(info.diamondAalance.toLong())
        }
        // Only onResult acts; onSuccess and onError are empty, so the entry outcome depends on the
        // allowed flag alone.
        AccountManager.verifyEntry(roomId.toString(), object : PermissionCallback {
            override fun onSuccess(result: Any?) {}
            override fun onError(code: Int, msg: String?) {}
            override fun onResult(allowed: Boolean) {
                // Drops the result if the requests were cancelled meanwhile, so the listener is
                // not called after cancelSubscriptions.
                if (loadDisposable == null) return

                // A denial fails the entry only for logged-in users; for example, allowed=false
                // with no login still reaches onEnterSuccess.
                if (!allowed && loginManager.isLogin()) {
                    listener?.onEnterFailed(0, mContext.getString(com.fengyou.books.R.string.enter_the_room_failure))
                } else {
                    listener?.onEnterSuccess(info)
                    // Valid-watch statistics use roomId1 from LiveRoomManager, not this fragment's
                    // roomId.
                    LiveStatisticsManager.getInstance().startValidWatch(LiveRoomManager.getInstance().roomId1)
                }
            }
        })
    }

    companion object {
        /**
         * The bundle keys here must match the ones read in initView and requestEnterRoom.
         */
        fun newInstance(roomId: Long, imageUrl: String?): LiveLoadingFragment {
            val fragment = LiveLoadingFragment()
            val bundle = Bundle()
            bundle.putLong("roomId", roomId)
            bundle.putString("roomBgImg", imageUrl)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * If roomInfo has no anchor, a new LiveAnchorInfo is attached only when guild paimai info
     * exists; otherwise roomInfo is left untouched, and an existing anchor is overwritten in
     * place.
     */
    private fun applyPaimaiAnchorInfo(roomInfo: LiveRoomInfo) {
        // Start from the API-provided anchor info if present
        val anchor = roomInfo.liveUserInfo ?: LiveAnchorInfo()

        // Override with the guild room's paimai anchor info, if any
        val guild = LiveRoomManager.getInstance().guildRoomInfo
        val paimaiAnchorInfo = guild?.paimaiAnchorUserInfo
        if (paimaiAnchorInfo != null) {
            anchor.userId = paimaiAnchorInfo.userId
            anchor.numId = paimaiAnchorInfo.numId
            anchor.nickname = paimaiAnchorInfo.nickname
            anchor.headimgUrl = paimaiAnchorInfo.headimgUrl
            roomInfo.liveUserInfo = anchor
        }

    }

    /**
     * The times value is passed to userEnter; it defaults to 1, and the retry after a confirmed
     * payment passes 0.
     */
    fun requestEnterRoom(times: Int = 1) {
        // Closes any open charge dialog before the new request starts.
        EventBus.getDefault()
            .post(ChargeTimeDialog.DismissChargeDialog(true))
        this.roomId = arguments?.getLong("roomId") ?: 0
        // Stops the current watch-time count before switching rooms.
        LiveStatisticsManager.getInstance().onStopWatchTime()
        LiveApi.getInstance().userEnter(roomId, "", times).`as`(RxLifecycleUtils.bindLifecycle(this))
            .subscribe(object : HttpObserver<HttpResult<String?>>() {
                override fun onError(e: HttpErrorException) {
                    Logger.error("user switch userEnter api error [code:${e.code},msg:${e.message}]")
                    listener?.onEnterFailed(e.code, mContext.getString(com.fengyou.books.R.string.enter_the_room_failure))
                }

                override fun onSuccess(t: HttpResult<String?>) {
                    // Closes the charge dialog for every subCode except 7; the branches under 7
                    // post the dismissal themselves just before they show a new dialog.
                    if (t.subCode != 7) EventBus.getDefault()
                        .post(ChargeTimeDialog.DismissChargeDialog(true))
                    when (t.subCode) {
                        1 -> {
                            val roomInfo = JSON.parseObject(t.obj, LiveRoomInfo::class.java)
                            // A room whose type differs from the one LiveSwitchManager expects is
                            // reported as failure code 6 with the anchor-offline text.
                            if (roomInfo.roomType != LiveSwitchManager.getInstance().roomType) {
                                listener?.onEnterFailed(6, mContext.getString(com.fengyou.books.R.string.anchor_offline))
                                return
                            }

                            // Attribution 2 needs the guild lookup before entry; any other value
                            // enters directly.
                            if (roomInfo.roomAttribution == 2) {
                                loadGuildRoomInfo(roomInfo)
                            } else {
                                enterLiveRoom(roomInfo)
                            }
                        }

                        5 -> {
                            // subCode 5 starts the anchor flow with a default config and never
                            // calls the listener.
                            LiveStartHelperNew.startAsAnchor(mContext, LiveStartConfigBuilder())
                        }

                        // subCodes 2, 3, 4 and 6 all report the anchor-offline text with the
                        // subCode as the code.
                        3, 4, 6 -> listener?.onEnterFailed(t.subCode, mContext.getString(com.fengyou.books.R.string.anchor_offline))
                        2 -> listener?.onEnterFailed(t.subCode, mContext.getString(com.fengyou.books.R.string.anchor_offline))
                        // Paid room: the user pays by ticket or by watch time before entering
                        7 -> {
                            val openRoomTypeVo = JSON.parseObject(t.obj, OpenRoomTypeVo::class.java)
                            // Mode 1 charges tickets and mode 2 charges watch time; any other mode
                            // does nothing, and the listener is not called.
                            when (openRoomTypeVo.paymentMode) {
                                1 -> {
                                    EventBus.getDefault()
                                        .post(ChargeTimeDialog.DismissChargeDialog(true))
                                    ChargeTicketsDialog.show(
                                        context,
                                        openRoomTypeVo.ticketPrice,
                                        true
                                    ) { aBoolean ->
                                        if (aBoolean) {
                                            // The retry calls requestEnterRoom(0), which
                                            // subscribes again and replaces loadDisposable in
                                            // onSubscribe.
                                            requestEnterRoom(0)
                                        } else listener?.onEnterFailed(t.subCode, mContext.getString(com.fengyou.books.R.string.next_room_tip))
                                    }
                                }

                                2 -> {
                                    EventBus.getDefault()
                                        .post(ChargeTimeDialog.DismissChargeDialog(true))
                                    // Same flow as the ticket dialog, but it also shows deductTime
                                    // alongside the price.
                                    ChargeTimeDialog.show(
                                        context,
                                        openRoomTypeVo.ticketPrice,
                                        openRoomTypeVo.deductTime,
                                        true
                                    ) { aBoolean: Boolean ->
                                        if (aBoolean) {
                                            requestEnterRoom(0)
                                        } else {
                                            listener?.onEnterFailed(t.subCode, mContext.getString(com.fengyou.books.R.string.next_room_tip))
                                        }
                                    }
                                }
                                else -> {}
                            }
                        }

                        // Balance too low: offer to cancel or to top up
                        8 -> {
                            // The dialog cannot be cancelled, so one of the two buttons must be
                            // chosen: index 0 is cancel and index 1 is top up.
                            TipsDialog.Builder().setTitle("")
                                .setContent(mContext.getString(com.fengyou.books.R.string.money_enough_not_watch))
                                .addButton(context?.getString(com.fengyou.books.R.string.cancel))
                                .addButton(context?.getString(com.fengyou.books.R.string.top_up))
                                .setCancelable(false)
                                .show((context as AppCompatActivity).supportFragmentManager)
                                .setOnBtnClickListener { index ->
                                    when (index) {
                                        // Cancelling reports a failure with the next-room tip
                                        // text.
                                        0 -> listener?.onEnterFailed(t.subCode, mContext.getString(com.fengyou.books.R.string.next_room_tip))
                                        1 -> {
                                            // Top-up finishes every activity except MainActivity
                                            // and then opens recharge; the listener is not
                                            // notified on this path.
                                            ActivityStack.getInstance()
                                                .finishAllExcept(MainActivity::class.java)
                                            RechargeMasonryNewActivity.start(
                                                mContext
                                            )
                                        }

                                        else -> {}
                                    }
                                }
                        }

                        // subCode 9 reports the no-permission text.
                        9 -> listener?.onEnterFailed(t.subCode, mContext.getString(com.fengyou.books.R.string.not_permission_watch_live))
                        else -> {
                            // Any subCode not handled above is reported as a generic entry
                            // failure.
                            listener?.onEnterFailed(t.subCode, mContext.getString(com.fengyou.books.R.string.enter_the_room_failure))
                        }
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    // The stored disposable both allows cancellation and marks the entry as still
                    // active for enterLiveRoom.
                    loadDisposable = d
                }
            })
    }
}
