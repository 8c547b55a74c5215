package com.live.voice_room.main.view.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import app.live.callback.DownloadManager
import com.fengyou.books.R
import com.hray.library.ui.base.HTabActivity
import com.hray.library.util.http.HttpObserver
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.chat.view.fragment.ChatTabFragment
import com.live.voice_room.bussness.user.userInfo.fragment.UserMainNewFragment
import com.live.voice_room.main.data.bean.SignVo
import com.live.voice_room.main.view.fragment.MainVoiceListFragment
import com.live.voice_room.main.view.fragment.SquareNewFragment
import gk.ApiClient
import nk.UserSession
import com.live.voice_room.event.UserLoginBus
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 首页: the main tab screen. Its tabs are the room list, the square, the chats and the user's own
 * page.
 */
class MainActivity : HTabActivity() {

    override fun getLayoutId() = R.layout.main_activity_main

    override fun showDefaultTitleBar() = false

    override fun isSwipeBackEnabled() = false

    override fun getContainerId() = R.id.mainContainer

    override fun createFragments(): List<Fragment> =
        listOf(MainVoiceListFragment(), SquareNewFragment(), ChatTabFragment(), UserMainNewFragment())

    override fun initView() {
        bindRadioGroup(findViewById<RadioGroup>(R.id.mainTabGroup))
        switchFragment(tabIndex(intent))
        // the asset packs (effects) download in the background; the home's icon shows the progress
        DownloadManager.getInstance().startDownload()
        askSignInfo()
    }

    override fun useEventBus() = true

    /** A login from the visitor's home comes back to this running screen, which asks then. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogin(bus: UserLoginBus) {
        if (bus.isLogin) askSignInfo()
    }

    /** The home's sign-in icon follows today's sign-in task, handed on as a sticky event. */
    private fun askSignInfo() {
        if (UserSession.isLogin()) {
            ApiClient.getInstance().getSignInfo().`as`(RxLifecycleUtils.bindLifecycle(this))
                .subscribe(object : HttpObserver<SignVo>(HttpObserver.ApiObserverOptions().setShowLoading(false).setShowError(false)) {
                    override fun onSuccess(t: SignVo) {
                        EventBus.getDefault().postSticky(t)
                    }
                })
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        // startMain keeps the tab shown; start and startWithIndex name one.
        if (intent?.hasExtra(EXTRA_INDEX) == true) switchFragment(tabIndex(intent))
    }

    /** The bar of the live room the user is still in (their own live, or one minimised); a tap reopens it. */
    override fun onResume() {
        super.onResume()
        val bar = findViewById<com.live.voice_room.main.widget.LiveCenterView>(R.id.liveCenterView)
        val room = com.live.voice_room.bussness.live.manager.LiveRoomManager.getInstance()
        if (room.isLiveRoom) bar.showLiveStreamUI() else bar.showLiveBtnUI()
        bar.setOnClickListener {
            com.live.voice_room.bussness.live.LiveStartHelperNew.enterLiveActivity(this,
                com.live.voice_room.bussness.live.LiveStartConfigBuilder().apply { roomId = room.roomId })
        }
    }

    private fun tabIndex(intent: Intent?): Int =
        (intent?.getIntExtra(EXTRA_INDEX, 0) ?: 0).coerceIn(0, mFragments.size - 1)

    companion object {
        private const val EXTRA_INDEX = "index"

        /** Opens a new main screen at tab [index], closing every other screen of the app. */
        @JvmStatic
        @JvmOverloads
        fun start(context: Context, index: Int = 0) {
            context.startActivity(
                Intent(context, MainActivity::class.java)
                    .putExtra(EXTRA_INDEX, index)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
        }

        /**
         * Goes back to the main screen from [activity]: the screens above a running main screen
         * close, and it keeps its tab; without one a new main screen opens.
         */
        @JvmStatic
        fun startMain(activity: Activity) {
            activity.startActivity(
                Intent(activity, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            )
        }
    }
}
