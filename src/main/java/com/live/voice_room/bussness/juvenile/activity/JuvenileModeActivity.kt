/*
 * Shows whether juvenile mode is on and offers one button that turns it on or sends the user to
 * JuvenileModePassActivity to set or check the password. The intent extra "isAllowedClose", set by
 * Launcher, decides whether the screen can be left: when false, swipe-back is disabled, the back
 * key is swallowed, the title bar is hidden and UserManage records the mode as forced. The
 * activity registers with EventBus in initView and unregisters in onDestroy, so it can react to a
 * JuvenileModeBean posted by the password flow. onResume re-reads the state from UserManage, so
 * changes made on the password screen show on return.
 */
package com.live.voice_room.bussness.juvenile.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.juvenile.JuvenileModeManage
import com.live.voice_room.bussness.juvenile.data.api.JuvenileApi
import com.live.voice_room.bussness.juvenile.data.bean.JuvenileModeBean
import com.live.voice_room.main.view.activity.MainActivity
import ff.ViewClickUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import user.UserManage
import org.greenrobot.eventbus.ThreadMode
import we.ToastUtils
import com.hray.library.util.http.HttpObserver

class JuvenileModeActivity : HActivity<HMvpPresenter<*>?>() {
    /**
     * Defaults to true and is replaced in onCreate from the intent; the back key, the title bar,
     * the click handler and the EventBus subscriber all read it.
     */
    private var allowedClose: Boolean = true

    override fun getLayoutId(): Int {
        return R.layout.juvenile_fragment_layout
    }

    companion object {
        @JvmField
        val launcher:Launcher=Launcher()

        /** Opens the screen as [Launcher.start] does. */
        @JvmStatic
        fun start(context: Context, isAllowedClose: Boolean = true) = launcher.start(context, isAllowedClose)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, so the flag is already set when the base class runs; a
        // missing extra counts as closable.
        allowedClose = intent.getBooleanExtra("isAllowedClose", true)
        setSwipeBackEnable(allowedClose)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key when the screen may not be closed; every other
            // key, and back when closable, goes to the base class.
            if (!allowedClose) return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // Refreshed on every resume because the password screen can change the mode while this
        // screen sits behind it.
        updateStatus()
    }

    /**
     * Open shows the "been open" status and a close label and hides btn_save; closed shows the
     * "not open" status and an open label and shows btn_save. The !! throws if a view is missing
     * from the layout.
     */
    private fun updateStatus() {
        if (UserManage.isJuvenileModeOpen()) {
            findViewById<TextView>(R.id.tv_mode_status)!!.text = getString(R.string.str_juvenile_mode_been_open)
            findViewById<HTextView>(R.id.openCloseTv)!!.text =getString(R.string.str_juvenile_mode_close)
            findViewById<TextView>(R.id.btn_save)!!.visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_mode_status)!!.text=getString(R.string.str_juvenile_mode_not_open)
            findViewById<HTextView>(R.id.openCloseTv)!!.text=getString(R.string.str_juvenile_mode_open)
            findViewById<TextView>(R.id.btn_save)!!.visibility = View.VISIBLE
        }
    }

    override fun initView() {
        EventBus.getDefault().register(this)
        if (!allowedClose) {
            // INVISIBLE rather than GONE, so the title bar still takes up its space in the layout.
            getTitleBar().visibility = View.INVISIBLE
        }
        updateStatus()

        //关闭or打开
        val btnCloseOpen = findViewById<HTextView>(R.id.openCloseTv)
        ViewClickUtil.setClickListener(btnCloseOpen) {
            // Only "mode off and closable" leads to opening. Every other case, including a
            // non-closable screen whose mode is off, opens the password check in mode 3.
            if (!UserManage.isJuvenileModeOpen() && allowedClose) {
                if (UserManage.hasJuvenilePwd()) {
                    //已设置密码，直接开启青少年模式
                    updateJuvenileMode2(1)
                } else {
                    //当前未设置密码，跳转到设置页面
                    JuvenileModePassActivity.launcher.start(this,1)
                }
            } else {
                //验证密码后关闭青少年模式
               JuvenileModePassActivity.launcher.start(this,3)
            }
        }
    }

    class Launcher{
        fun start(context: Context, isAllowedClose:Boolean = true){
            if (!isAllowedClose){
                // Only a non-closable launch writes the forced flag; a closable launch leaves it
                // as it was.
                UserManage.setJuvenileModeForced(true)
            }
            val intent = Intent(context, JuvenileModeActivity::class.java)
            intent.putExtra("isAllowedClose", isAllowedClose)
            context.startActivity(intent)
        }
    }

    /**
     * 修改青少年模式（打开/关闭）
     * 状态，1打开，2关闭
     */
    private fun updateJuvenileMode2(status: Int) {
        JuvenileApi.getInstance().updateJuvenileMode(status)
            .`as`(RxLifecycleUtils.bindLifecycle(this))
            .subscribe(object : HttpObserver<JuvenileModeBean>() {
                public override fun onError(e: HttpErrorException) {
                    ToastUtils.show(e.message)
                }

                public override fun onSuccess(bean: JuvenileModeBean) {
                    // The status in the response decides the local state, not the requested
                    // status: 1 means open and any other value means closed. Restriction type 2 is
                    // stored as text and type 3 is parsed to a Long; toLong throws
                    // NumberFormatException on non-numeric text, and other types are ignored.
                    if (bean.status == 1) {
                        for (restriction in bean.restrictions) {
                            when (restriction.type) {
                                2 -> UserManage.setRestrictionDesc(restriction.descValue)
                                3 -> UserManage.setRestrictionValue(restriction.descValue.toLong())
                            }
                        }
                        EventBus.getDefault().post(bean)
                        //打开
                        UserManage.setJuvenileModeOpen(true)
                        ToastUtils.show(R.string.str_juvenile_mode_been_open)
                    } else {
                        EventBus.getDefault().post(bean)
                        //关闭
                        UserManage.setJuvenileModeOpen(false)
                        ToastUtils.show(R.string.str_juvenile_mode_been_close)
                    }
                    for (restriction in bean.restrictions) {
                        when (restriction.type) {
                            2 ->UserManage.setRestrictionDesc(restriction.descValue)
                            3 ->UserManage.setRestrictionValue(restriction.descValue.toLong())
                        }
                    }
                    //起一个新的首页
                    MainActivity.start(this@JuvenileModeActivity)
                }
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateJuvenileModeStatus(bean: JuvenileModeBean) {
        // Only status 2 on a non-closable screen matters. JuvenileModeManage is told before
        // finish(), so the forced screen is released only after the mode is closed.
        if (bean.status == 2) {//关闭
            if (!allowedClose) {
                JuvenileModeManage.getInstance().onJuvenileModeClosed()
                finish()
            }
        }
    }
}
