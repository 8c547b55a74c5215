/*
 * Hosts a live room screen that first shows a prepare fragment and then, once the room is
 * confirmed and audio permission allows it, pages vertically between rooms in a ViewPager2. The
 * pager's data is the shared handover list in LiveSwitchManager: entry points append the current
 * room to it, the adapter reads it for both count and item ids, and the switch listener moves the
 * pager when that list changes. Page selection refreshes every page fragment and resumes the
 * selected one, and isNotifyData turns that work off while pages are set from code. Instance state
 * saves an audience member's room id and password so the room can be re-entered after restore.
 */
package com.live.voice_room.bussness.live.view.activity

import account.AccountManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import callback.PermissionCallback
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.common.H5Activity
import com.hray.library.ui.common.web.JsDataVo
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.http.basebean.HttpResult
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.chat.view.dialog.ChatDialog
import com.live.voice_room.bussness.live.LiveEngine
import com.live.voice_room.bussness.live.LiveFrontService
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.LiveHandoverList
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveSettingManager
import com.live.voice_room.bussness.live.manager.LiveSwitchManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.presenter.LivePresenter
import com.live.voice_room.bussness.live.presenter.control.ILiveControl
import com.live.voice_room.bussness.live.view.dialog.CommonWebViewDialog
import com.live.voice_room.bussness.live.view.dialog.LiveListIsEmptyDialog
import com.live.voice_room.bussness.live.view.dialog.gift.GiftNewDialog
import com.live.voice_room.bussness.live.view.fragment.LiveBlackEmptyFragment
import com.live.voice_room.bussness.live.view.fragment.LiveControlFragment
import com.live.voice_room.bussness.live.view.fragment.LivePrepareFragment
import com.live.voice_room.bussness.live.view.dialog.SendMessageDialog
import com.live.voice_room.bussness.share.dialog.ShareMobDialog
import com.umeng.socialize.UMShareAPI
import contract.LiveControlView
import com.hray.library.util.http.HttpObserver
import java.lang.reflect.Field
import com.alibaba.fastjson.JSON
import kotlinx.android.synthetic.main.activity_live.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import nk.UserSession
import stack.ActivityStack
import we.DensityUtils
import util.EventBusHelper
import util.Logger
import we.ToastUtils

/**
 * Live Activity,包含 [LivePrepareFragment]、[LiveControlFragment]
 *
 */
class LiveNewActivity : HActivity<ILiveControl.ILivePresenter>(), LiveControlView {

    companion object {
        /**
         * Closes any open H5Activity when the builder asks for it, then passes the builder as a
         * Serializable extra under "liveStartConfigBuilder".
         */
        fun start(
            context: Context,
            liveStartConfigBuilder: LiveStartConfigBuilder
        ) {
            if (liveStartConfigBuilder.isCloseH5Page) {
                ActivityStack.getInstance().finishActivity(H5Activity::class.java)
            }
            val intent = Intent(context, LiveNewActivity::class.java).apply {
                putExtras(Bundle().apply {
                    putSerializable(
                        "liveStartConfigBuilder", liveStartConfigBuilder
                    )
                })
                // Starting an activity from an Application context needs FLAG_ACTIVITY_NEW_TASK;
                // Activity contexts start it in their own task.
                if (context is Application) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private var prepareFragment: LivePrepareFragment? = null

    private var pagerAdapter: LiveRoomPagerAdapter? = null
    /**
     * False while code calls setCurrentItem, so onPageSelected only logs and skips the refresh and
     * resume of page fragments.
     */
    private var isNotifyData = true
    /**
     * Starts at -1, so the first page selection (position 0 >= -1) counts as a forward scroll.
     */
    private var currentPosition = -1
    private var isScrollForward = true
    /**
     * Keeps the listener this instance installed, so onDestroy clears the shared slot only if no
     * other instance has replaced it since.
     */
    private var liveSwitchListener: LiveSwitchManager.LiveSwitchListener? = null


    /**
     * The engine is started and the screen is kept on before super.onCreate runs; EventBus
     * registration here is matched by unregister in onDestroy and is needed for viewPagerEnable to
     * receive events.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setSwipeBackEnable(false)

        LiveEngine.getInstance().initEngine()

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        EventBus.getDefault().post(ChatDialog.ChatDialogDismiss("")) // 关闭聊天记录弹窗

        LiveSettingManager.getInstance().screenSelPos = 1

        // A switch request may come without a direction; then the last direction from
        // onPageSelected is kept and switchLiveRoom uses it.
        LiveSwitchManager.getInstance().onLiveSwitchListener =
            object : LiveSwitchManager.LiveSwitchListener {
                override fun onSwitch(isScrollForward: Boolean?, roomId: Long) {
                    if (isScrollForward != null) {
                        this@LiveNewActivity.isScrollForward = isScrollForward
                    }
                    switchLiveRoom(roomId)
                }

                override fun onHandoverUpdated(
                    handoverList: MutableList<LiveHandoverList.LiveInfo>,
                    closeRoomId: Long,
                    selectPos: Int
                ) {
                    // selectPage ignores out-of-range positions, so a selectPos of -2 moves no
                    // page and only the following notifyDataSetChanged takes effect.
                    selectPage(selectPos)
                    if (selectPos == -2) {
                        pagerAdapter?.notifyDataSetChanged()
                    }
                }

                override fun onHandoverEmpty() {
                    ActivityStack.getInstance().getActivity(LiveNewActivity::class.java)?.let {
                        LiveListIsEmptyDialog.show(it)
                    }
                }

            }
        liveSwitchListener = LiveSwitchManager.getInstance().onLiveSwitchListener

        // Anchors and voice marry rooms clear the user's live flag; the foreground service started
        // next is stopped in onDestroy unless the room is a voice live.
        if (LiveRoomManager.getInstance().isAnchor || LiveRoomManager.getInstance().isVoiceMarryRoom) {
            UserSession.setLiveFlag(false)
        }

        LiveFrontService.start()
    }

    /**
     * Builds the prepare fragment only once over the content root; later calls do nothing until
     * removePrepareFragment clears the field.
     */
    private fun showPrepareFragment() {
        if (prepareFragment == null) {
            prepareFragment = LivePrepareFragment()
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, prepareFragment!!)
                .commitAllowingStateLoss()
            prepareFragment?.listener = (object : LivePrepareFragment.PrepareListener {
                override fun onClose() {
                    LiveRoomManager.getInstance().onDestroy()
                    finish()
                }

                // Both callbacks stamp the entry time, init the room manager and store the room
                // info; a confirmed room goes through addHandoverRoom and a ready room through
                // enterRoom.
                override fun onRoomConfirmed(roomInfo: LiveRoomInfo) {
                    roomInfo.firstEnterRoomTime = System.currentTimeMillis()
                    LiveRoomManager.getInstance().init(1, roomInfo.roomId)
                    LiveRoomManager.getInstance().roomInfo = roomInfo
                    addHandoverRoom()
                }

                override fun onRoomReady(roomInfo: LiveRoomInfo) {
                    roomInfo.firstEnterRoomTime = System.currentTimeMillis()
                    LiveRoomManager.getInstance().init(1, roomInfo.roomId)
                    LiveRoomManager.getInstance().roomInfo = roomInfo
                    enterRoom(roomInfo)
                }
            })
        }
    }

    private fun removePrepareFragment() {
        prepareFragment?.let {
            removeFragment(it)
            prepareFragment = null
        }
    }

    /**
     * Null is allowed and ignored; commitAllowingStateLoss lets removal happen even after state
     * has been saved.
     */
    private fun removeFragment(fragment: Fragment?) {
        if (fragment != null) {
            supportFragmentManager.beginTransaction()
                .hide(fragment)
                .remove(fragment)
                .commitAllowingStateLoss()
        }
    }

    /**
     * Only onResult moves the flow on: the room opens when audio recording is granted or the
     * session does not need it, otherwise a failure toast is shown and the prepare fragment stays.
     */
    override fun enterRoom(roomInfo: LiveRoomInfo) {
        AccountManager.checkPermission(
            LiveRoomManager.getInstance().roomId1.toString(),
            object : callback.PermissionCallback {
                override fun onError(code: Int, msg: String?) {

                }

                override fun onResult(enableRECORD_AUDIO: Boolean) {
                    if (enableRECORD_AUDIO || !UserSession.needRecordAudio()) {
                        removePrepareFragment()
                        // The current room is appended to the shared handover list with the room
                        // cover as its image, so the adapter's item count grows by one before the
                        // pager is built.
                        val handoverList = LiveSwitchManager.getInstance().handoverList
                        val liveInfo = LiveHandoverList.LiveInfo()
                        liveInfo.roomId = LiveRoomManager.getInstance().roomId1
                        liveInfo.img = LiveRoomManager.getInstance().roomInfo?.coverImg ?: ""
                        handoverList.add(liveInfo)
                        setupViewPager()
                    } else {
                        ToastUtils.show(R.string.enter_the_room_failure)
                    }
                }

                override fun onSuccess(result: Any?) {

                }
            })
    }

    /**
     * Same flow as enterRoom, but the handover entry's image is the current anchor's head image,
     * or "" when there is none.
     */
    override fun enterAnchorRoom(roomInfo: LiveRoomInfo) {
        AccountManager.checkPermission(
            LiveRoomManager.getInstance().roomId1.toString(),
            object : callback.PermissionCallback {
                override fun onError(code: Int, msg: String?) {

                }

                override fun onResult(enableRECORD_AUDIO: Boolean) {
                    if (enableRECORD_AUDIO || !UserSession.needRecordAudio()) {
                        removePrepareFragment()
                        val handoverList = LiveSwitchManager.getInstance().handoverList
                        val liveInfo = LiveHandoverList.LiveInfo()
                        liveInfo.roomId = LiveRoomManager.getInstance().roomId1
                        liveInfo.img =
                            LiveRoomManager.getInstance().currAnchorInfo?.headimgUrl ?: ""
                        handoverList.add(liveInfo)
                        setupViewPager()
                    } else {
                        ToastUtils.show(R.string.enter_the_room_failure)
                    }
                }

                override fun onSuccess(result: Any?) {

                }
            })
    }

    /**
     * Replaces the content root with a black empty page that shows the room cover, or "" when info
     * or its cover is null.
     */
    override fun showBlackEmptyPage(info: LiveRoomInfo?) {
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, LiveBlackEmptyFragment.newInstance(info?.coverImg ?: ""))
            .commitAllowingStateLoss()
    }

    /**
     * 设置ViewPager2 & Adapter
     * [switchLiveRoom]
     */
    private fun setupViewPager() {
        // On later calls only a fresh adapter is attached and the method returns, so the page
        // callback, orientation and visibility are set up just once.
        if (pagerAdapter != null) {
            pagerAdapter = LiveRoomPagerAdapter(this)
            pager.adapter = pagerAdapter
            return
        } else {
            pager.visibility = View.VISIBLE
        }
        pager.orientation = ViewPager2.ORIENTATION_VERTICAL
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                // Any state other than idle, dragging or settling, marks the shared switch manager
                // as scrolling.
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    LiveSwitchManager.getInstance().isScrolling = false
                } else {
                    LiveSwitchManager.getInstance().isScrolling = true
                }
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                adjustTouchSlop()
                val handoverList = LiveSwitchManager.getInstance().handoverList
                // Direction is taken against the previous selection: from 2 to 3 is forward, from
                // 3 to 2 is backward, and reselecting 2 also counts as forward.
                isScrollForward = position >= currentPosition
                currentPosition = position

                if (isNotifyData && position < handoverList.size) {
                    Logger.log(
                        "switchLive",
                        "onPageSelected position = $position, RoomId = ${handoverList[position].roomId}"
                    )
                    // FragmentStateAdapter tags its fragments "f" plus the item id, and getItemId
                    // returns the room id, so "f" + roomId finds each room's fragment; all found
                    // pages are refreshed and put into loading state.
                    val notifyCount = handoverList.size
                    for (i in 0 until notifyCount) {
                        val controlFragment = supportFragmentManager.findFragmentByTag("f${handoverList[i].roomId}") as? LiveControlFragment
                        controlFragment?.refreshOnResume()
                        controlFragment?.showLoading()
                    }

                    val controlFragment = supportFragmentManager.findFragmentByTag("f${handoverList[position].roomId}")
                    val liveFragment = if (controlFragment is LiveControlFragment) controlFragment else null

                    liveFragment?.resumeLive()

                    // The selected page's fragment may not exist yet; onResume then attaches a new
                    // adapter so the fragments are created again.
                    if (liveFragment == null) {
                        pendingRecreate = true
                        Logger.log("switchLive", "controlFragment = null")
                    }
                } else {
                    Logger.log("switchLive", "onPageSelected position = $position, isNotifyData = $isNotifyData, size = ${handoverList.size}")
                }
            }
        })
        pagerAdapter = LiveRoomPagerAdapter(this)
        pager.adapter = pagerAdapter

        // 语音直播间 连麦状态中，viewpager 禁止切换
        if (LiveRoomManager.getInstance().isVoiceLive && LiveVoiceLinkerManager.getInstance().linkerState != 0) {
            // While a voice live has a non-zero linker state, user swipes are turned off.
            viewPagerEnable(PagerEnableState(false))
        }
    }

    /**
     * Only positions 0 to itemCount - 1 are used: with 3 items, 2 selects the last page and 3 or
     * -2 changes nothing; isNotifyData is off around it so onPageSelected does not refresh pages
     * for this move.
     */
    private fun selectPage(pos: Int) {
        isNotifyData = false
        if (pos >= 0 && pos <= (pagerAdapter?.itemCount ?: 0) - 1) { //数据发生变化
            pager.setCurrentItem(pos, false)
            pagerAdapter?.notifyDataSetChanged()
        }
        isNotifyData = true
    }

    override fun createPresenter(): ILiveControl.ILivePresenter {
        return LivePresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_live
    }

    override fun getContext(): LiveNewActivity {
        return this
    }

    override fun isSwipeBackEnabled(): Boolean {
        return false
    }

    /** The room draws its own title row and close button (LiveVoiceTitleView). */
    override fun showDefaultTitleBar(): Boolean = false

    /**
     * Like enterRoom, but it also marks the first voice live and uses the anchor's head image for
     * the new handover entry.
     */
    private fun addHandoverRoom() {
        AccountManager.checkPermission(
            LiveRoomManager.getInstance().roomId1.toString(),
            object : callback.PermissionCallback {
                override fun onResult(enableRECORD_AUDIO: Boolean) {
                    if (enableRECORD_AUDIO || !UserSession.needRecordAudio()) {
                        removePrepareFragment()
                        LiveRoomManager.getInstance().firstVoiceLive = true

                        val handoverList = LiveSwitchManager.getInstance().handoverList
                        LiveHandoverList.LiveInfo().apply {
                            roomId = LiveRoomManager.getInstance().roomId1
                            img =
                                LiveRoomManager.getInstance().currAnchorInfo?.headimgUrl ?: ""
                            handoverList.add(this)
                        }

                        setupViewPager()
                    } else {
                        ToastUtils.show(R.string.enter_the_room_failure)
                    }
                }

                override fun onError(code: Int, msg: String?) {

                }

                override fun onSuccess(result: Any?) {

                }
            })

    }

    /**
     * 当直播间仅存一个房间 && 当前是直播间时, 执行exit动作
     */
    private fun switchLiveRoom(roomId: Long) {
        // The exit runs when at most one page is left, yet the method still goes on to the
        // direction logic below.
        if ((pagerAdapter?.itemCount ?: 0) <= 1 && LiveRoomManager.getInstance().isLiveRoom) {
            LiveStartHelperNew.exitLive(true)
        }

        val currentItem: Int = pager.currentItem
        // With 3 pages at item 2 moving forward, 3 < 3 fails and 1 >= 0 holds, so the pager drags
        // back one screen and then checkHandoverList runs; a drag to the next page in the
        // preferred direction returns before that call.
        if (isScrollForward) {
            if (currentItem + 1 < (pagerAdapter?.itemCount ?: 0)) {
                // A negative offset of one screen height moves the vertical pager to the next
                // page, a positive one to the previous page.
                fakeDragScroll(-(DensityUtils.getScreenHeight().toFloat()))
                return
            } else if (currentItem - 1 >= 0) {
                fakeDragScroll(DensityUtils.getScreenHeight().toFloat())
            }
        } else {
            if (currentItem - 1 >= 0) {
                fakeDragScroll(DensityUtils.getScreenHeight().toFloat())
                return
            } else if (currentItem + 1 < (pagerAdapter?.itemCount ?: 0)) {
                fakeDragScroll(- (DensityUtils.getScreenHeight().toFloat()))
            }
        }
        LiveSwitchManager.getInstance().checkHandoverList(roomId)
    }

    /**
     * The fake drag is ended only when fakeDragBy reports that it applied the offset.
     */
    private fun fakeDragScroll(distance: Float) {
        pager.beginFakeDrag()
        if (pager.fakeDragBy(distance)) pager.endFakeDrag()
    }

    /**
     * Set by onPageSelected when the selected page has no fragment yet, and cleared in onResume
     * after a new adapter is attached.
     */
    private var pendingRecreate = false

    override fun onResume() {
        super.onResume()
        if (pendingRecreate) {
            pagerAdapter = LiveRoomPagerAdapter(this)
            pager.adapter = pagerAdapter
            pendingRecreate = false
        }
    }

    /**
     * After the default back handling, the page fragment at currentPosition gets its own back
     * call, found by its "f" + roomId tag; positions outside the handover list are skipped.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val size = LiveSwitchManager.getInstance().handoverList.size
        if (currentPosition in 0 until size) {
            val fragment = supportFragmentManager.findFragmentByTag("f${LiveSwitchManager.getInstance().handoverList[currentPosition].roomId}")
            val controlFragment = if (fragment is LiveControlFragment) fragment else null
            controlFragment?.handleBackPressed()
        }
    }

    /**
     * The shared listener slot is cleared only if it still holds this instance's listener, so a
     * newer instance keeps its own.
     */
    override fun onDestroy() {
        SendMessageDialog.setListener(null)
        // The shared dialog holds this screen as its context, so it goes with it.
        SendMessageDialog.window = null
        if (LiveSwitchManager.getInstance().onLiveSwitchListener === liveSwitchListener) {
            LiveSwitchManager.getInstance().onLiveSwitchListener = null
        }
        EventBus.getDefault().unregister(this)
        getPresenter()?.onDestroy(this)
        super.onDestroy()

        // A voice live keeps the foreground service running after this screen is gone.
        if (!LiveRoomManager.getInstance().isVoiceLive) LiveFrontService.stop()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // Intents flagged isFrontService only bring the screen forward; any other intent goes to
        // the presenter and restarts the engine and closes the chat dialog.
        if (intent?.getBooleanExtra("isFrontService", false) == true) {
            return
        }

        getPresenter()?.handleIntent(intent, null)

        LiveEngine.getInstance().initEngine()
        EventBus.getDefault().post(ChatDialog.ChatDialogDismiss(""))
    }

    /**
     * An added prepare fragment stops the restore; an active room with a positive id needs
     * nothing; otherwise a positive saved id re-enters that room with the saved password, and any
     * other value closes the screen.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        Logger.log("onRestoreInstanceState", "RestoreInstanceRoomId = " + savedInstanceState.getLong("instanceRoomId"))
        if (prepareFragment != null && prepareFragment!!.isAdded) return

        if (LiveRoomManager.getInstance().isLiveRoom && LiveRoomManager.getInstance().getRoomId() > 0) { //当前正在房间

        } else {
            val restoreRoomId = savedInstanceState.getLong("instanceRoomId")
            if (restoreRoomId > 0) {
                LiveRoomManager.getInstance().setRoomId(restoreRoomId)
                LiveApi.instance.userEnter(
                    restoreRoomId,
                    savedInstanceState.getString("instancePassword")
                )
                    .`as`(RxLifecycleUtils.bindLifecycle())
                    .subscribe(object : HttpObserver<HttpResult<String?>>() {
                        // A network error and a reply whose subCode is not 1 are handled the same
                        // way: the prepare fragment is removed and the screen finishes.
                        override fun onError(e: HttpErrorException?) {
                            // 进入房间失败
                            removePrepareFragment()
                            this@LiveNewActivity.finish()
                        }

                        override fun onSuccess(stringHttpResult: HttpResult<String?>?) {
                            if (stringHttpResult != null && stringHttpResult.subCode == 1) {
                                // On subCode 1 the reply's obj string is parsed by fastjson into
                                // LiveRoomInfo and stored as the current room.
                                val roomInfo = JSON.parseObject(
                                    stringHttpResult.obj,
                                    LiveRoomInfo::class.java
                                )
                                LiveRoomManager.getInstance().roomInfo = roomInfo
                            } else { // 进入房间失败
                                removePrepareFragment()
                                this@LiveNewActivity.finish()
                            }
                        }
                    })
            } else {
                removePrepareFragment()
                finish()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Logger.log("onSaveInstanceState", "instanceRoomId = " + LiveRoomManager.getInstance().getRoomId())
        val roomPwd: String?
        if (LiveRoomManager.getInstance().isLiveRoom && !LiveRoomManager.getInstance().isAnchor) {
            // With the prepare fragment showing, nothing is saved; getLong then yields 0 on
            // restore.
            if (prepareFragment != null && prepareFragment!!.isAdded) return
            outState.putLong("instanceRoomId", LiveRoomManager.getInstance().roomId1)
            roomPwd = LiveRoomManager.getInstance().password
        } else {
            outState.putLong("instanceRoomId", 0L)
            roomPwd = ""
        }
        outState.putString("instancePassword", roomPwd)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 7642 also posts a share event; every result is then passed to UMShareAPI.
        if (requestCode == 7642) {
            EventBus.getDefault().post(ShareMobDialog.ShareEven(true))
        }
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Receives PagerEnableState on the main thread, from EventBus or from setupViewPager; when
     * swipes are turned off, the current item is set again without animation while isNotifyData is
     * false, so no page refresh runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun viewPagerEnable(state: PagerEnableState) {
        Logger.log("viewPagerEnable: viewPagerEnable=${state.enable}")
        pager.isUserInputEnabled = state.enable
        isNotifyData = false
        if (!state.enable) {
            pager.setCurrentItem(pager.currentItem, false)
        }
        isNotifyData = true
    }

    /**
     * Event object that carries only the desired swipe state for viewPagerEnable.
     */
    data class PagerEnableState(
        val enable: Boolean
    )

    override fun onPrepareRequested() {
        showPrepareFragment()
    }

    override fun onJsBridgeRequested() {
        observeJsBridge()
    }

    /**
     * Observes the "js_interface" channel tied to this activity's lifecycle; type 1120 opens the
     * gift dialog for the current room with the event's room type, 1121 opens a web dialog with
     * the event's content, and other types do nothing.
     */
    private fun observeJsBridge() {
        EventBusHelper.getInstance().with(
            "js_interface",
            JsDataVo::class.java
        ).observe(this, {
            when (it.mType) {
                1120 -> {
                    GiftNewDialog.show(
                        this,
                        LiveRoomManager.getInstance().roomId1,
                        it.roomType,
                        0L,
                        "",
                        ""
                    )
                }
                1121 -> {
                    CommonWebViewDialog.show(this, it.content)
                }
            }
        })
    }

    /**
     * Reads the shared handover list on every call, so the list must be updated before
     * notifyDataSetChanged or a new adapter is set.
     */
    inner class LiveRoomPagerAdapter(fragmentActivity: FragmentActivity) : FragmentStateAdapter(fragmentActivity) {

        /**
         * Room ids for which a fragment was created; containsItem answers from this list, and
         * nothing in this class removes ids from it.
         */
        private val roomIds = mutableListOf<Long>()

        override fun getItemCount(): Int {
            return LiveSwitchManager.getInstance().handoverList.size
        }

        /**
         * Only the page whose room id matches the current room gets the stored room info; other
         * pages get null and are given only their id and image.
         */
        override fun createFragment(position: Int): Fragment {
            val currInfo = LiveSwitchManager.getInstance().handoverList
            val currRoomId = currInfo[position].roomId
            Logger.log(
                "switchLive",
                "createFragment position = $position, currRoomId = $currRoomId\uff0c currInfo = $currInfo"
            )
            val currLiveFragment = if (LiveRoomManager.getInstance().roomId1 == currRoomId) {
                LiveControlFragment.newInstance(currRoomId, currInfo[position].img, LiveRoomManager.getInstance().roomInfo)
            } else {
                LiveControlFragment.newInstance(currRoomId, currInfo[position].img, null)
            }

            currLiveFragment.listener = PagerFragmentListener(this@LiveNewActivity, currLiveFragment)

            if (!roomIds.contains(currRoomId)) roomIds.add(currRoomId)
            return currLiveFragment
        }

        /**
         * Positions past the end of the handover list return 0 instead of indexing out of range.
         */
        override fun getItemId(position: Int): Long {
            return if (position >= LiveSwitchManager.getInstance().handoverList.size) {
                Logger.log("switchLive", "getItemId = 0(position=$position, size=${LiveSwitchManager.getInstance().handoverList})")
                0
            } else {
                LiveSwitchManager.getInstance().handoverList[position].roomId
            }
        }

        override fun containsItem(itemId: Long): Boolean {
            return roomIds.contains(itemId)
        }
    }

    /**
     * Zero means the pager's original touch slop has not been read yet.
     */
    private var cacheMTouchSlop = 0

    /**
     *调整touchSlop，防止误触触发滑动
     */
    private fun adjustTouchSlop(){
        // Reads private fields of ViewPager2 and RecyclerView by reflection and sets the slop to
        // four times the original; the original is cached, so a slop of 8 always becomes 32 and
        // never 128 on later calls; any failure is caught and the slop is left unchanged.
        try {
            // reflect ViewPager2 mRecyclerView.mTouchSlop *= 4
            var viewPager2RecyclerView: RecyclerView? = null
            val field: Field = ViewPager2::class.java.getDeclaredField("mRecyclerView")
            field.isAccessible = true
            viewPager2RecyclerView = field.get(pager) as? RecyclerView
            val touchSlopField: Field = RecyclerView::class.java.getDeclaredField("mTouchSlop")
            touchSlopField.isAccessible = true
            val touchSlop = if (cacheMTouchSlop != 0) cacheMTouchSlop else touchSlopField.get(viewPager2RecyclerView) as Int

            if (cacheMTouchSlop == 0) cacheMTouchSlop =  touchSlop
            touchSlopField.set(viewPager2RecyclerView, touchSlop * 4)
        } catch (e: Throwable) {
        }
    }

}
