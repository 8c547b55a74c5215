/*
 * Runs the screen shown before a live broadcast starts. initView wires the voice tab, the prepare
 * panel, the close button and a back-press callback, shows an animated cover, and then asks the
 * server for the user's live room through myLive. The response's subCode decides what happens
 * next: the room info is stored in LiveRoomManager and the voice prepare panel is shown, or the
 * room goes straight to the host through PrepareListener. BaseChat events pushed for the current
 * user update the cover review state or the room type in that panel. Views come from a cache that
 * onDestroyView clears, along with unregistering from EventBus and removing the back callback.
 */
package com.live.voice_room.bussness.live.view.fragment

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import com.binioter.guideview.GuideBuilder
import com.fengyou.books.R
import com.hray.library.ui.base.HFragment
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.http.basebean.HttpResult
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.refresh.VShowAnimImageView
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.chat.data.bean.BaseChat
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveSettingManager
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.live.view.widget.prepare.LiveVoicePrepareView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.ui.guide.GuideStep1
import com.hray.library.util.http.HttpObserver
import com.alibaba.fastjson.JSON
import stack.ActivityStack
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import nk.UserSession
import we.DensityUtils
import util.Logger
import we.ToastUtils

/**
 * 直播准备界面 Fragment
 */
class LivePrepareFragment : HFragment<HMvpPresenter<*>>() {
    /**
     * Host callbacks. onClose comes from the close button and the panel's cancel. onRoomReady
     * comes from a started voice room or from subCode 3 for a non-video room. onRoomConfirmed
     * comes only from enterRoomWithInfo, for video rooms.
     */
    interface PrepareListener {
        fun onClose()
        fun onRoomReady(roomInfo: LiveRoomInfo)
        fun onRoomConfirmed(roomInfo: LiveRoomInfo)
    }

    interface ResultCallback {
        fun onResult(coverId: String, password: String)
    }

    /**
     * Must be assigned before any click, event or server response arrives, because reading an
     * unset lateinit property throws.
     */
    lateinit var listener: PrepareListener
    /**
     * Holds the guide that is currently shown, so the action in GuideStep1 can dismiss it.
     */
    @JvmField
    var guideView: com.binioter.guideview.Guide? = null
    /**
     * Becomes true only when the GuideStep1 action runs. When it is true, onDismiss does not chain
     * to the cover guide.
     */
    @JvmField
    var voiceGuideShown: Boolean = false

    /**
     * Lazy, so the same instance that initView adds is the one onDestroyView removes. Because it
     * is enabled and its handler is empty, it consumes system back presses while it is registered.
     */
    private val backPressedCallback: OnBackPressedCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_live_prepare

    /**
     * The cover is started before the request. It stays visible until a response reaches
     * showVoicePrepare, which hides it.
     */
    override fun initView(view: View) {
        EventBus.getDefault().register(this)
        (getCachedView(R.id.voiceLiveTab) as HTextView).setOnClickListener { showVoicePrepare() }
        (getCachedView(R.id.voicePrepareView) as LiveVoicePrepareView).setListener(object : LiveVoicePrepareView.ActionListener {
            override fun onStartLive(roomInfo: LiveRoomInfo) {
                // Stamps the entry time in milliseconds before the host receives the room info.
                roomInfo.firstEnterRoomTime = System.currentTimeMillis()
                listener!!.onRoomReady(roomInfo)
            }

            override fun onCancel() {
                listener!!.onClose()
            }
        }, object : ResultCallback {
            override fun onResult(coverId: String, password: String) {
            }
        })
        // Added without a lifecycle owner, so it stays registered until onDestroyView removes it
        // explicitly.
        requireActivity().onBackPressedDispatcher.addCallback(backPressedCallback)

        setupCoverView()

        loadLiveInfo()
    }

    override fun initData() {
    }

    /**
     * 处理 BaseChat 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun baseChatEvent(baseChat: BaseChat) {
        // Events meant for other users are ignored. The ids are compared as strings, so a session
        // id of 1024 matches a userId of "1024".
        if (baseChat.userId != UserSession.getUserId().toString()) return
        when (baseChat.type) {
            598 -> { //封面审核状态切换
                // Empty data is skipped. If a key is missing, the org.json getters below throw
                // JSONException.
                if (TextUtils.isEmpty(baseChat.data)) return
                val json = JSONObject(baseChat.data!!)

                val status = json.getInt("status")
                val msg = json.getString("message")

                val uploadCoverImg = json.getString("uploadCoverImg")
                val attribution = json.getInt("attribution")
                val roomInfo = LiveRoomManager.instance.roomInfo
                // The review result is passed on only when a room is stored and its attribution
                // equals the event's attribution. Otherwise it is dropped.
                if (roomInfo != null && roomInfo.roomAttribution == attribution) {
                    val voicePrepareView = getCachedView(
                        R.id.voicePrepareView
                    ) as LiveVoicePrepareView
                    voicePrepareView.reviewCover(status, uploadCoverImg, msg)
                }
            }
            609 -> { //切换房间类型
                if (TextUtils.isEmpty(baseChat.data)) return
                val json = JSONObject(baseChat.data!!)
                val roomAttribution = json.getInt("roomAttribution")
                val roomId = json.getLong("roomId")
                val userId = json.getLong("userId")
                //验证房间信息 是否一致
                val roomInfo = LiveRoomManager.instance.roomInfo
                // The type switch is applied only when the event's roomId matches the stored room.
                // The stored attribution is then overwritten, and the panel is refreshed with
                // whether the new value equals 1.
                if (roomInfo == null || roomInfo.roomId != roomId) {
                    //房间号不同
                    Logger.log("房间号不匹配")
                    return
                }
                //已有房间 进行类型切换
                LiveRoomManager.instance.roomInfo?.roomAttribution = roomAttribution
                (getCachedView(R.id.voicePrepareView) as LiveVoicePrepareView).updateStartModel(
                    roomAttribution == 1,
                    true
                )
            }
        }
    }

    /**
     * 检查是否需要显示语音引导
     */
    fun checkVoiceGuide() {
        if (!UserSession.needShowVoiceGuide()) return
        // The flag is cleared before the guide is shown, so the guide appears only once per time
        // the flag is set. post waits until the tab is laid out, so getLocationOnScreen returns
        // real coordinates.
        UserSession.setNeedShowVoiceGuide(false)
        (getCachedView(R.id.voiceLiveTab) as HTextView).post { this.showVoiceGuideView() }
    }

    /**
     * 显示引导页面
     */
    private fun showVoiceGuideView() {
        // Builds an overlay that highlights the voice tab with rounded corners of 8dp.
        val builder = GuideBuilder()
        builder.setTargetView(getCachedView(R.id.voiceLiveTab) as HTextView)
        builder.setAlpha(150)
        builder.setHighTargetCorner(DensityUtils.dp2px(8f))
        builder.setOnVisibilityChangedListener(object : GuideBuilder.OnVisibilityChangedListener {
            override fun onShown() {
            }

            // Closing the overlay in any other way moves on to the cover guide. A close through
            // the GuideStep1 action has already set voiceGuideShown, so the cover guide is
            // skipped.
            override fun onDismiss() {
                //引导页面消失后显示封面引导
                if (!voiceGuideShown) {
                    (getCachedView(R.id.voicePrepareView)
                            as LiveVoicePrepareView).showCoverGuideView()
                }
            }
        })
        // location[1] is the tab's on-screen y coordinate. GuideStep1 receives it to place its
        // content.
        val location = IntArray(2)

        (getCachedView(R.id.voiceLiveTab) as HTextView).getLocationOnScreen(location)
        builder.addComponent(GuideStep1(location[1]) { voiceGuideShown = true; guideView?.dismiss() })
        guideView = builder.createGuide()
        guideView?.show(activity)
    }

    /**
     * 激活语音模式
     */
    fun showVoicePrepare() {
        // Reached from a tab click and from the subCode 1, 2 and 5 branches of loadLiveInfo. It
        // hides the cover every time before selecting the voice tab and initialising the panel.
        hideCoverAnim()

        (getCachedView(R.id.voiceLiveTab) as HTextView).isSelected = true
        (getCachedView(R.id.videoLiveTab) as HTextView).isSelected = false
        (getCachedView(R.id.voicePrepareView) as LiveVoicePrepareView).setVisibility(View.VISIBLE)
        (getCachedView(R.id.voicePrepareView) as LiveVoicePrepareView).initData()

        checkVoiceGuide()
    }

    private var viewCache = LinkedHashMap<Int, View>()

    /**
     * Returns the cached view, or else looks it up with findViewById and caches it. Misses are not
     * cached. It returns null when the fragment has no view, and the non-null casts at the call
     * sites then throw.
     */
    fun getCachedView(id: Int): View? {
        return viewCache[id]
            ?: view?.findViewById<View?>(id)?.also {
                viewCache[id] = it
            }
    }

    fun loadLiveInfo() {
        LiveApi.instance.myLive().`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : HttpObserver<HttpResult<String>>() {
                override fun onSuccess(r: HttpResult<String>) {
                    // Any other subCode changes nothing, so the cover animation keeps running.
                    when (r.subCode) {
                        // Stores the room without calling init, and always sets the password flag
                        // to false.
                        1 -> {
                            val liveRoomInfo =
                                JSON.parseObject(r.obj, LiveRoomInfo::class.java)
                            LiveRoomManager.instance.setRoomInfo(liveRoomInfo)
                            //设置房间密码
                            LiveSettingManager.instance.setRoomPassword(false)
                            showVoicePrepare()
                        }
                        // Sets the password flag from a non-empty password, initialises the room
                        // service with the room id, and stores the room. A video room stops here
                        // without the voice panel, so the cover stays visible.
                        2, 5 -> {
                            val liveRoomInfo =
                                JSON.parseObject(r.obj, LiveRoomInfo::class.java)
                            //设置房间密码
                            LiveSettingManager.instance.setRoomPassword(
                                liveRoomInfo!!.getPassword().length > 0
                            )
                            LiveRoomManager.instance.init(
                                1,
                                liveRoomInfo!!.getRoomId()
                            )
                            //设置房间信息
                            LiveRoomManager.instance.setRoomInfo(liveRoomInfo)
                            if (liveRoomInfo!!.isVideoLive) {
                                //视频直播房间
                                return
                            }
                            showVoicePrepare()
                        }

                        // A video room is handed to enterRoomWithInfo. Any other room is set up
                        // the same way, also fetches anchor info when the user is the anchor, and
                        // goes to the host through onRoomReady without showing the panel.
                        3 -> {
                            //解析房间信息
                            val liveRoomInfo =
                                JSON.parseObject(r.obj, LiveRoomInfo::class.java)
                            if (liveRoomInfo!!.isVideoLive) {
                                //视频直播房间
                                enterRoomWithInfo(liveRoomInfo)
                                return
                            }
                            //设置房间密码
                            LiveSettingManager.instance.setRoomPassword(
                                liveRoomInfo!!.getPassword().length > 0
                            )
                            //初始化房间服务
                            LiveRoomManager.instance.init(
                                1,
                                liveRoomInfo!!.getRoomId()
                            )
                            // Checked only after init has been called with this room's id.
                            val isAnchor = LiveRoomManager.instance.isAnchor()
                            //是主播 异步主播信息
                            if (isAnchor) liveRoomInfo!!.asyncAnchorInfo()
                            //设置房间信息
                            LiveRoomManager.instance.setRoomInfo(liveRoomInfo)
                            listener!!.onRoomReady(liveRoomInfo)
                        }
                    }
                }


                // Any request error shows its message and finishes LiveNewActivity through
                // ActivityStack.
                override fun onError(e: HttpErrorException) {
                    ToastUtils.show(e.message)
                    ActivityStack.getInstance().finishActivity(LiveNewActivity::class.java)
                }
            })
    }

    /**
     * Repeats the setup from the subCode 3 branch, then finishes with onRoomConfirmed instead of
     * onRoomReady.
     */
    private fun enterRoomWithInfo(liveRoomInfo: LiveRoomInfo?) {
        //初始化直播房间服务
        LiveSettingManager.instance.setRoomPassword(liveRoomInfo!!.getPassword().length > 0)
        LiveRoomManager.instance.init(
            1,
            liveRoomInfo!!.getRoomId()
        )
        //是主播 异步主播信息
        if (LiveRoomManager.instance.isAnchor()) liveRoomInfo!!.asyncAnchorInfo()
        //设置房间信息
        LiveRoomManager.instance.setRoomInfo(liveRoomInfo)
        //进入房间
        listener!!.onRoomConfirmed(liveRoomInfo)
    }

    fun hideCoverAnim() {
        (getCachedView(R.id.coverLayout) as ConstraintLayout).setVisibility(View.GONE)
        (getCachedView(R.id.coverAnimView) as VShowAnimImageView).stopAnim()
    }

    /**
     * Unregistering first stops events from reaching views that are being torn down. The cache is
     * cleared so a recreated view never gets old view instances back.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
        backPressedCallback.remove()
        viewCache.clear()
    }

    /**
     * The close button leads to onClose. The cover gets a top padding equal to the status bar
     * height so its content sits below the bar, then it is made visible and its animation starts.
     */
    private fun setupCoverView() {
        (getCachedView(R.id.closeView) as ImageView).setOnClickListener(
            View.OnClickListener { listener!!.onClose() }
        )

        (getCachedView(R.id.coverLayout) as ConstraintLayout).setPaddingRelative(
            0,
            DensityUtils.getStatusBarHeight(
                getContext()
            ),
            0,
            0
        )

        (getCachedView(R.id.coverLayout) as ConstraintLayout).setVisibility(View.VISIBLE)

        (getCachedView(R.id.coverAnimView) as VShowAnimImageView).startAnim()
    }
}
