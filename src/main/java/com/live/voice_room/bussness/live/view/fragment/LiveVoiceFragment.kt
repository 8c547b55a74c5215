/*
 * Runs the voice live-room screen: a fragment that looks up its child widgets through a per-id
 * view cache, wires their listeners in onViewReady, and then either plays a first-time countdown
 * or loads the room state at once. Loading the room state starts the RTC engine for the anchor, or
 * joins as audience when the switch is off. It then seeds the marriage-room heartbeat info and
 * calls setupLiveUi to fill the banner, title, bottom bar, linker area and public screen. Shared
 * state lives in singleton managers, and a non-null cached comment list in
 * LiveVoiceBackGroundManager is treated as a resumed room. RTC callbacks are posted to the current
 * activity's UI thread and update CDN transcoding only when the user is the anchor.
 */
package com.live.voice_room.bussness.live.view.fragment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import com.fengyou.books.R
import com.live.voice_room.bussness.chat.data.bean.ChatMessage
import com.live.voice_room.bussness.chat.data.bean.ChatPublicAtMessage
import com.live.voice_room.bussness.live.LiveEngine
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.data.imresult.AudienceEnterNotice
import com.live.voice_room.bussness.live.data.imresult.RoomInfoNotice
import com.live.voice_room.bussness.live.manager.CdnTranscodingManager
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveSettingManager
import com.live.voice_room.bussness.live.manager.LiveVoiceBackGroundManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.manager.LiveVoiceMarryManager
import com.live.voice_room.bussness.live.presenter.LiveVoicePresenter
import com.live.voice_room.bussness.live.presenter.control.ILiveVoiceControl.ILiveVoicePresenter
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.live.view.dialog.ClearScreenGuideDialog
import com.live.voice_room.bussness.live.view.dialog.LiveVoiceLianmaiListDialog
import com.live.voice_room.bussness.live.view.widget.GiftAnimationView
import com.live.voice_room.bussness.live.view.widget.LiveNetworkStateView
import com.live.voice_room.bussness.live.view.widget.player.MediaPlayerView
import com.live.voice_room.bussness.live.view.widget.publicscreen.LivePublicScreenView
import com.live.voice_room.bussness.live.view.widget.tab.LiveTabMain
import com.live.voice_room.bussness.live.view.widget.tab.screenView
import com.live.voice_room.bussness.live.view.widget.voice.LiveVoiceBanner
import com.live.voice_room.bussness.live.view.widget.voice.LiveVoiceBottomView
import com.live.voice_room.bussness.live.view.widget.voice.LiveVoiceLianMaiButtonView
import com.live.voice_room.bussness.live.view.widget.voice.LiveVoiceLinkerView
import com.live.voice_room.bussness.live.view.widget.voice.LiveVoiceTitleView
import com.live.voice_room.bussness.live.view.widget.voice.VoiceCountTimeView
import config.SwitchManager
import ih.LiveControlCallback
import io.agora.rtc.IRtcEngineEventHandler
import stack.ActivityStack
import mg.MuteController
import nk.UserSession
import com.fengyou.books.R.id as ViewIds
import we.DensityUtils
import util.Logger
import we.ToastUtils

/** 声聊直播的Fragment */
class LiveVoiceFragment : LiveBaseFragment<ILiveVoicePresenter>(), LiveControlCallback {

    /** view缓存 */
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /** 返回键回调 */
    private val backPressedCallback: Lazy<OnBackPressedCallback> = lazy {
        // Created enabled with an empty handler, so it swallows every back press until it is
        // disabled after the room state loads, either directly in onViewReady or when the
        // countdown finishes.
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {}
        }
    }

    /**
     * Each view property goes through findCachedViewById on every read, so it returns null before
     * the view exists or after onDestroyView.
     */
    private val mGiftAnimationView: GiftAnimationView?
        get() = findCachedViewById(ViewIds.giftAnimationView) as GiftAnimationView?

    private val mMediaPlayerView: MediaPlayerView?
        get() = findCachedViewById(ViewIds.mediaPlayerView) as MediaPlayerView?

    private val mBannerView: LiveVoiceBanner?
        get() = findCachedViewById(ViewIds.liveVoiceBanner) as LiveVoiceBanner?

    private val mVoiceBottomView: LiveVoiceBottomView?
        get() = findCachedViewById(ViewIds.liveVoiceBottomView) as LiveVoiceBottomView?

    private val mLianMaiBtn: LiveVoiceLianMaiButtonView?
        get() = findCachedViewById(ViewIds.liveVoiceLianMaiButtonView) as LiveVoiceLianMaiButtonView?

    private val mLinkerView: LiveVoiceLinkerView?
        get() = findCachedViewById(ViewIds.liveVoiceLinkerView) as LiveVoiceLinkerView?

    private val mTitleView: LiveVoiceTitleView?
        get() = findCachedViewById(ViewIds.liveVoiceTitleView) as LiveVoiceTitleView?

    private val mTabMain: LiveTabMain?
        get() = findCachedViewById(ViewIds.liveTabMain) as LiveTabMain?

    private val mNetworkStateView: LiveNetworkStateView?
        get() = findCachedViewById(ViewIds.liveNetworkStateView) as LiveNetworkStateView?

    private val mCountTimeView: VoiceCountTimeView?
        get() = findCachedViewById(ViewIds.voiceCountTimeView) as VoiceCountTimeView?

    override fun getContext(): Context? {
        // Returns the base class's mContext field instead of the host context, and
        // ClearScreenGuideDialog.show(context) below receives this value.
        return mContext
    }

    /** 创建presenter */
    override fun createPresenter(): ILiveVoicePresenter {
        return LiveVoicePresenter()
    }

    /**
     * 释放所有连接和资源
     */
    fun releaseResources() {
        // Destroys the gift MP4 player first, then asks the presenter to stop the live with false
        // for both of its arguments; nothing happens there if no presenter is attached.
        mGiftAnimationView?.destroyMp4()

        presenter?.stopLive(false, false)

    }

    /**
     * 点击返回键
     */
    fun getBackPressedCallback(): OnBackPressedCallback {
        return backPressedCallback.value
    }

    /** 播放器 */
    override fun getMediaPlayerView(): MediaPlayerView? {
        // Only when the switch is on does the base class get the player view; otherwise it gets
        // null even though the view is in the layout.
        return if (SwitchManager.instance.isEnabled()) {
            mMediaPlayerView
        } else {
            null
        }
    }

    /** 缩小事件监听 */
    private var smallListener: () -> Unit = {}

    /** 设置缩小事件监听 */
    fun setOnSmallListener(onSmallListener: () -> Unit) {
        this.smallListener = onSmallListener
    }

    /** 直播ui和操作 */
    fun setupLiveUi() {

        // setupLiveUi dereferences most views with !!, so it must run only while the fragment's
        // view exists, as it does from loadRoomState.
        mBannerView!!.getData()

        mLianMaiBtn!!.onActionListener = (object : LiveVoiceLianMaiButtonView.ActionListener {
            override fun onAction() {
                LiveVoiceLianmaiListDialog.show(mContext)
            }
        })

        mTitleView!!.visibility = View.VISIBLE
        mTitleView!!.initData()

        mVoiceBottomView!!.visibility = View.VISIBLE
        if(LiveRoomManager.instance().isAnchor){
            mVoiceBottomView!!.showAnchorUI()
        }else{
            mVoiceBottomView!!.showAudienceUI()
            // An audience member with the switch on and no background player kit yet starts CDN
            // playback of pullStreamUrl here. In every other audience case the player is only
            // initialized, because a kit already exists or, with the switch off, audio comes from
            // the RTC join in loadRoomState.
            if (SwitchManager.instance.isEnabled() && LiveVoiceBackGroundManager.instance().agoraMediaPlayerKit==null){
                mMediaPlayerView!!.initVoiceMediaPlay()
                mMediaPlayerView!!.getPlayerKit()?.startPlayback(LiveRoomManager.instance().roomInfo?.pullStreamUrl)
            }else{
                mMediaPlayerView!!.initVoiceMediaPlay()
            }
        }
        mLianMaiBtn!!.showUI()
        // A missing room info or count shows 0 linkers.
        updateLianMaiCount(LiveRoomManager.instance().roomInfo?.maixuPersonNum?:0)

        // The linker list is rebuilt from room info only on a foreground start; after a background
        // start the manager keeps its current list.
        if (!LiveVoiceBackGroundManager.instance().isBackgroundStart){
            LiveVoiceLinkerManager.instance().initLinkerList(LiveRoomManager.instance().roomInfo?.voiceLiveLianmaiSimples)
        }

        // 初始化连麦状态
        val mLinkerManager = LiveVoiceLinkerManager.instance()
        if (mLinkerManager.isLinker) {
            mLianMaiBtn!!.showUI()

            // The entry whose userId matches the current user sets the stored mic state and
            // bottom-bar icon. If that entry has the mic open without RECORD_AUDIO granted, a
            // toast warns that voice linking cannot work.
            val mLinerList = mLinkerManager.linerList
            for (linerBean in mLinerList) {
                if (linerBean.userId == UserSession.getUserId()) {
                    LiveSettingManager.instance().isMicroOpen = linerBean.isOpenMicro
                    mVoiceBottomView!!.setMicroImg()
                    if (linerBean.isOpenMicro && ContextCompat.checkSelfPermission(
                            mContext,
                            Manifest.permission.RECORD_AUDIO
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        ToastUtils.show(R.string.lack_permission_cannot_voice_linker)
                    }
                }
            }
        }

        // loadRoomState fills heartbeatProcessInfo before this call on a fresh entry. With info
        // present in a marriage room, the process is shown, the hats are recalculated, and
        // currState is set from processMark before the manager is updated.
        val marryManager = LiveVoiceMarryManager.instance()
        val heartbeatProcessInfo = marryManager.heartbeatProcessInfo
        if (LiveRoomManager.instance().isVoiceMarryRoom && heartbeatProcessInfo != null) {
            presenter?.showHeartbeatProcess(heartbeatProcessInfo)

            marryManager.calculationHat()
            marryManager.currState = heartbeatProcessInfo.processMark
            marryManager.updateHeartbeatProcessInfo()
        }

        mLinkerView?.visibility = View.VISIBLE
        mLinkerView?.initData()
        // 判断tab
        if (LiveRoomManager.instance().isAnchor) {//主播
            mTabMain?.visibility = View.VISIBLE
            mTabMain!!.invalidate()
            if (mTabMain?.screenView != null) {
                //主播欢迎
                val welcome_live = getString(R.string.welcome_live_voice_room)
                mTabMain?.screenView?.addFirstMessage(welcome_live)
            }
            //公告
            if (LiveRoomManager.instance().roomInfo?.announcement != null && LiveRoomManager.instance().roomInfo?.announcement?.isNotEmpty() == true) {
                if (mTabMain?.screenView != null) {
                    val announcement =
                        getString(R.string.live_announcement,LiveRoomManager.instance().roomInfo!!.announcement)
                    mTabMain?.screenView?.addFirstMessage(announcement)
                }
            }

        } else {//用户

            mTabMain?.visibility = View.VISIBLE
            if (mTabMain?.screenView != null) {
                //主播欢迎
                val welcome_live = getString(R.string.welcome_live_voice_room)
                mTabMain?.screenView?.addFirstMessage(welcome_live)
            }

            //公告
            if (LiveRoomManager.instance().roomInfo != null && LiveRoomManager.instance().roomInfo!!.announcement.length > 0) {
                if (mTabMain?.screenView != null) {
                    val announcement =
                        getString(R.string.live_announcement, LiveRoomManager.instance().roomInfo!!.announcement)
                    mTabMain?.screenView?.addFirstMessage(announcement)
                }
                if (LiveVoiceBackGroundManager.instance().liveCommentList != null
                    && LiveVoiceBackGroundManager.instance().liveCommentList?.size!! > 2
                ) {
                    mGiftAnimationView!!.init()

                    ClearScreenGuideDialog.show(context)
                    return
                } else {
                    //公屏聊天列表
                    presenter?.loadRoomInfo()
                    mGiftAnimationView!!.init()

                    ClearScreenGuideDialog.show(context)
                    return
                }
            } else {
                // Without an announcement the threshold is more than 1 entry: 2 cached comments
                // skip the reload and return early, while 0 or 1 trigger loadRoomInfo and fall
                // through to the shared tail below.
                if (LiveVoiceBackGroundManager.instance().liveCommentList != null
                    && LiveVoiceBackGroundManager.instance().liveCommentList?.size!! > 1
                ) {
                    mGiftAnimationView!!.init()

                    ClearScreenGuideDialog.show(context)
                    return
                } else {//公屏列表
                    presenter?.loadRoomInfo()
                }
            }
        }

        //礼物动画
        mGiftAnimationView!!.init()

        ClearScreenGuideDialog.show(context)
    }

    /** 房间状态 */
    fun loadRoomState() {
        //刷新房间状态
        presenter?.refreshRoomState()

        // A null comment list marks a fresh entry. The anchor starts pushing through the engine,
        // and the audience joins RTC only when the switch is off, since with it on audio comes
        // from the media player.
        if (LiveVoiceBackGroundManager.instance().liveCommentList == null) {
            // 推流创建
            if(LiveRoomManager.instance().isAnchor){
                LiveEngine.instance().startEngine()
            }else{
                if (!SwitchManager.instance.isEnabled()){
                // 拉流
                LiveEngine.instance().voiceJoinAsAudience()
                }
            }
        }

        // If the banner cannot be found, for example because the view is already gone, nothing
        // else is set up.
        mBannerView ?: return
        // On a fresh entry into a marriage room, the server's heartbeat info and its processMark
        // are copied into the marry manager. If the server sent none, an empty
        // HeartbeatProcessInfo is installed, so setupLiveUi still takes its heartbeat branch. A
        // resumed room keeps the manager's own values.
        if (LiveRoomManager.instance().isVoiceMarryRoom && LiveRoomManager.instance().roomInfo != null) {
            if (LiveVoiceBackGroundManager.instance().liveCommentList == null && LiveRoomManager.instance().roomInfo!!.heartbeatProcessInfo != null) {
                LiveVoiceMarryManager.instance().currState =
                    LiveRoomManager.instance().roomInfo!!.heartbeatProcessInfo!!.processMark
                LiveVoiceMarryManager.instance().heartbeatProcessInfo =
                    LiveRoomManager.instance().roomInfo!!.heartbeatProcessInfo

                // The early return keeps setupLiveUi from running twice.
                setupLiveUi()
                return
            } else if (LiveVoiceBackGroundManager.instance().liveCommentList == null && LiveRoomManager.instance().roomInfo!!.heartbeatProcessInfo == null) {
                LiveVoiceMarryManager.instance().heartbeatProcessInfo =
                    LiveRoomInfo.HeartbeatProcessInfo()
            }
        }

        setupLiveUi()

    }

    /** 更新mic图标 */
    override fun refreshMicroImage() {
        mVoiceBottomView?.setMicroImg()
    }

    /** 显示声聊倒计时 */
    fun showVoiceCountTime() {

        // The back key stays blocked while the countdown runs. On finish, a fragment that is still
        // added, not being removed, and still in a live room loads the state and releases the back
        // key; otherwise LiveNewActivity is finished through the activity stack.
        mCountTimeView!!.onActionListener = (object : VoiceCountTimeView.OnCountFinishListener{

                override fun onCountFinished() {
                    // 判断fragment状态,并及时更新当前Activity房间状态
                    if (isAdded && !isRemoving && LiveRoomManager.instance().isLiveRoom) {
                        loadRoomState()
                        backPressedCallback.value.isEnabled = false
                    }else{
                        ActivityStack.getInstance().finishActivity(LiveNewActivity::class.java)
                    }

                }
            })

        mCountTimeView!!.visibility = View.VISIBLE
        mCountTimeView!!.startAnim()


    }

    /** 清除view缓存 */
    override fun clearViews() {
        viewCache.clear()
    }

    /** 按id查找view并缓存 */
    override fun findCachedViewById(id: Int): View? {
        val viewCache = this.viewCache
        // Misses look the view up in the fragment's root and store it, while null results are not
        // stored, so later calls retry. With no root view this returns null.
        var cachedView = viewCache[id]
        if (cachedView == null) {
            val rootView = getView() ?: return null
            cachedView = rootView.findViewById<View>(id) ?: return null
            viewCache[id] = cachedView
        }
        return cachedView
    }

    override fun getPublicScreenView(): LivePublicScreenView? {
        return mTabMain?.screenView
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_live_voice
    }

    /**
     * Registers the back callback on the activity dispatcher without a lifecycle owner, which is
     * why onDestroyView removes it by hand.
     */
    override fun onViewReady(view: View?) {
        super.onViewReady(view)

        // 返回键 点击回调
        requireActivity().onBackPressedDispatcher.addCallback(backPressedCallback.value)

        // Pads the title down by the status bar height.
        mTitleView!!.setPaddingRelative(0,DensityUtils.getStatusBarHeight(mContext),0,0)//状态栏高度
        /** 标题事件监听 */
        mTitleView!!.onActionListener = (object :LiveVoiceTitleView.OnTitleActionListener {
            override fun onBackClick() {
                // The small listener runs before the host is finished; mContext must be an
                // Activity or this cast throws.
                smallListener()
                (mContext as Activity).finish()
            }

            override fun onCloseClick(v: View) {
                presenter?.onCloseClicked(v)
            }
        })

        mTabMain!!.listener = (object : LiveTabMain.OnTabChangeListener {
            override fun onTabChanged(selectedTab: Int) {
                mVoiceBottomView!!.setTabPosition(selectedTab)

                // Only tab 0 shows the banner; selecting tab 1 hides it with GONE.
                mBannerView!!.visibility = if (selectedTab == 0) View.VISIBLE else View.GONE//仅第0个tab显示banner
            }
        })

        mVoiceBottomView!!.onActionListener = (object :LiveVoiceBottomView.OnActionListener {
            override fun onSendMessage(data: ChatMessage) {
                mTabMain?.screenView?.setAdapterData(data)
                mTabMain?.screenView?.scrollToBottom()
            }

            override fun onSendPublicAtMessage(data: ChatPublicAtMessage) {
                mTabMain?.screenView?.setAdapterData(data)
                mTabMain?.screenView?.scrollToBottom()
            }

            // Muting always updates the global MuteController, and updates the player view only
            // when the switch is on.
            override fun onMuteChanged(isMuted: Boolean) {
                MuteController.setMuted(isMuted)
                if (SwitchManager.instance.isEnabled()){
                    mMediaPlayerView!!.mute(isMuted)
                }

            }

        })

        // 判断倒计时动画是否是第一次展示
        if (LiveRoomManager.instance().isFirstVoiceLive) {
            showVoiceCountTime()//倒计时
            LiveRoomManager.instance().isFirstVoiceLive = false
        } else {
            loadRoomState()//房间状态
            backPressedCallback.value.isEnabled = false
        }

    }

    override fun onCreateViewExtra() {

    }

    /** 更新主播信息 */
    override fun refreshAnchorInfo() {
        mLinkerView?.setAnchorInfo()
    }

    override fun getGiftAnimationView(): GiftAnimationView? {
        return mGiftAnimationView
    }

    /** 更新连麦数量 */
    override fun updateLianMaiCount(count: Int){
        mLianMaiBtn?.showLianMaiPerson(count)
    }

    /** 观众进入 */
    override fun onAudienceEnter(audienceEnterNotice: AudienceEnterNotice) {
        mTitleView?.audienceEnter(audienceEnterNotice)
    }

    /**
     * Engine callbacks are posted to the current activity's UI thread; if the stack has no current
     * activity, the transcoding update is dropped.
     */
    override fun onUserJoined(uid: Int, elapsed: Int) {
        super.onUserJoined(uid, elapsed)
        val activity = ActivityStack.getInstance().currentActivity()
        activity?.runOnUiThread{
            onUserJoinTranscoding(uid)//添加观众流
        }
    }

    /** 主播的心率和魅力值更新 */
    override fun onAnchorStatsUpdate(charmNum: Int, pulseNum: Int) {
        mLinkerView?.updateAnchorHeartRate(pulseNum)
        mTitleView?.updateAnchorCharm(charmNum)
    }

    /** 刷新布局 */
    override fun onLayoutChanged(showVideoCallLottery: Boolean) {
        mVoiceBottomView?.updateLayout()
    }

    /** 更新房间名称 */
    override fun onRoomTitleChanged(roomTitle: String) {
        mTitleView?.updateRoomTitle()
    }

    /**
     * Mirrors onUserJoined: the uid's stream is removed from the anchor's CDN layout on the UI
     * thread.
     */
    override fun onUserOffline(uid: Int, reason: Int) {
        super.onUserOffline(uid, reason)
        val activity = ActivityStack.getInstance().currentActivity()
        activity?.runOnUiThread {
            onUserLeaveTranscoding(uid)
        }//移除观众流
    }

    override fun getNetworkStateView(): LiveNetworkStateView? {
        return mNetworkStateView
    }

    /**
     * After leaving the RTC channel, playback falls back to the CDN pull stream through the
     * background player kit.
     */
    override fun onLeaveChannel(stats: IRtcEngineEventHandler.RtcStats?) {
        Logger.log("onLeaveChannel{stats=" + stats + "}")
        val activity = ActivityStack.getInstance().currentActivity()
        activity?.runOnUiThread {
            playPullStream()
        }
    }

    /**
     * Joining the channel adds the uid and starts transcoding, whereas onUserJoined only updates
     * an existing layout.
     */
    override fun onUserJoinedChannel(channel: String?, uid: Int, elapsed: Int) {
        super.onUserJoinedChannel(channel, uid, elapsed)
        if (LiveRoomManager.instance().isAnchor) {
            // 主播开启CDN转码
            CdnTranscodingManager.instance().addVoiceUser(uid)
            CdnTranscodingManager.instance().startVoiceTranscoding()
        }

        // 观众自己加入频道
        if (!LiveRoomManager.instance().isAnchor && uid == UserSession.getUserId().toInt()) {
            LiveEngine.instance().muteAllRemoteAudio(false)

            //停止播放器
            val agoraMediaPlayerKit = LiveVoiceBackGroundManager.instance().agoraMediaPlayerKit
            agoraMediaPlayerKit?.stopPlayer()
        }
    }

    override fun onRoomInfoChanged(roomInfoNotice: RoomInfoNotice) {
        mTitleView?.updateRoomInfo(roomInfoNotice)
    }

    /** 更新主播靓号信息 */
    override fun onAnchorLiangNumChanged() {
        mTitleView?.updateAnchorLiangNumInfo()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The callback must be removed by hand because it was added without a lifecycle owner;
        // clearing the cache makes the next view be looked up fresh.
        backPressedCallback.value.remove()//移除返回键监听

        clearViews()
    }

    companion object {

        /**
         * Only an audience member still in a live room restarts playback; if the background
         * manager holds no player kit, nothing plays.
         */
        private fun playPullStream() {
            if (LiveRoomManager.instance().isLiveRoom) {
                if (!LiveRoomManager.instance().isAnchor) {
                    val agoraMediaPlayerKit =
                        LiveVoiceBackGroundManager.instance().agoraMediaPlayerKit
                    agoraMediaPlayerKit?.startPlayback(LiveRoomManager.instance().roomInfo?.pullStreamUrl)
                }
            }
        }

        /**
         * 根据用户加入房间，动态添加推流视频
         * @param uid 用户ID
         */
        private fun onUserJoinTranscoding(uid: Int) {
            // Non-anchors ignore joins; for the anchor the uid is added and the existing CDN
            // transcoding layout is updated.
            if (LiveRoomManager.instance().isAnchor) {
                // CDN推流添加
                CdnTranscodingManager.instance().addVoiceUser(uid)
                CdnTranscodingManager.instance().updateVoiceTranscoding()
            }
        }

        /**
         * 根据用户离开房间，动态移除某个推流视频
         * @param uid 用户ID
         */
        private fun onUserLeaveTranscoding(uid: Int) {
            // For the anchor the uid is removed and the layout updated, so the leaving user's
            // stream drops out of the CDN mix.
            if (LiveRoomManager.instance().isAnchor) {
                // CDN推流移除
                CdnTranscodingManager.instance().removeVoiceUser(uid)
                CdnTranscodingManager.instance().updateVoiceTranscoding()
            }
        }
    }

}
