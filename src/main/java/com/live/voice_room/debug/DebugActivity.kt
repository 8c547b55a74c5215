/*
 * Debug panel: initView and initClickListeners look up each row of the layout and route its click
 * or key event to a function in the Launcher companion, which receives the activity as a parameter
 * instead of holding state. Switching environment clears login info, waits one second, stores the
 * new env and restarts the process. refreshLoginButton re-binds the IM row after each successful
 * login or logout, so the row offers the opposite action. Other rows share the day's log file,
 * store an IP for requests, show device info, delete cached animation files for an id and query
 * install trace data.
 */
package com.live.voice_room.debug

import nk.UserSession as LoginManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Process
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.FileProvider
import callback.ChatSendCallback
import com.live.voice_room.app.AppConfig
import cn.net.shoot.sharetracesdk.AppData
import cn.net.shoot.sharetracesdk.ShareTrace
import cn.net.shoot.sharetracesdk.ShareTraceInstallListener
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.ui.dialog.tips.TipsDialog
import com.hray.library.widget.BarEditBar
import com.hray.library.widget.BarView
import com.hray.library.widget.shape.widget.HButton
import com.live.voice_room.app.App
import com.live.voice_room.common.widget.Mp4AlphaPlayView
import com.live.voice_room.common.widget.PagPlayView
import com.live.voice_room.debug.business.DebugBusinessMainActivity
import config.EnvConfig
import pe.LoginView
import stack.ActivityStack
import app.AnalyticsSdk
import env.EnvType
import ff.setClickListener
import account.AccountManager
import java.io.File
import java.text.MessageFormat
import com.fengyou.books.R.id as ViewIds
import utils.ChatPermissionChecker
import util.ClickGuard
import utils.DateUtil
import util.DeviceInfo
import we.FileUtils
import utils.PreferenceStore
import we.ToastUtils

/**
 * 调试面板
 *
 */
class DebugActivity : HActivity<HMvpPresenter<LoginView>>() {
    companion object Launcher {
        /**
         * 跳转调试面板
         */
        fun start(context: Context) =
            context.startActivity(Intent(context, DebugActivity::class.java))

        fun refreshLoginBar(activity: DebugActivity) {
            activity.refreshLoginButton()
        }

        /**
         * 正在切换开发环境，稍后将重启应用！
         */
        fun onDevEnvClick(activity: DebugActivity, view: View) {
            ToastUtils.show("正在切换开发环境，稍后将重启应用！")
            // Login info is cleared at once, but the env is only stored after the 1000 ms delay,
            // just before the restart.
            LoginManager.clearLoginInfo()
            view.postDelayed({ restartAfterEnvSwitch(activity) }, 1000)
        }

        fun restartAfterEnvSwitch(activity: DebugActivity) {
            // setEnv must come before restartApp, because restartApp kills the process and nothing
            // after it would run.
            EnvConfig.setEnv(EnvType.dev())
            activity.restartApp()
        }

        /**
         * 正在切换线上环境，稍后将重启应用！
         */
        fun onOnlineEnvClick(activity: DebugActivity, view: View) {
            ToastUtils.show("正在切换线上环境，稍后将重启应用！")
            LoginManager.clearLoginInfo()
            view.postDelayed({ restartForOnline(activity) }, 1000)
        }

        fun restartForOnline(activity: DebugActivity) {
            EnvConfig.setEnv(EnvType.online())
            activity.restartApp()
        }

        /**
         * 跳转到应用程序信息详情界面
         */
        fun openAppSettings(activity: DebugActivity, view: View) {
            val intent = Intent()
            // NEW_TASK is added, and the package URI built from this app's name makes the system
            // settings screen open on this app's details.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.setData(Uri.fromParts("package", activity.packageName, null))
            activity.startActivity(intent)
        }

        fun onLogoutClick(activity: DebugActivity, view: View) {
            // When isFastClick returns true the tap is dropped, so rapid taps do not start several
            // logout requests.
            if (ClickGuard.isFastClick()) return
            AccountManager.logout(object : ChatSendCallback {
                override fun onSuccess(data: Any?) {
                    ToastUtils.show("退出IM成功")
                    // Re-binding turns the row into a login button; on error the row is left
                    // unchanged.
                    refreshLoginBar(activity)
                }

                override fun onError(errorCode: Int, msg: String?) {
                    ToastUtils.show("退出IM失败，请稍后重试")
                }
            })
        }

        fun onLoginClick(activity: DebugActivity, view: View) {
            if (ClickGuard.isFastClick()) return
            // Logs in to IM with the user id and IM sig held by LoginManager; the row refreshes
            // only on success.
            AccountManager.login(
                LoginManager.getUserId().toString(),
                LoginManager.getImSig(),
                object : ChatSendCallback {
                    override fun onSuccess(data: Any?) {
                        ToastUtils.show("IM登录成功")
                        refreshLoginBar(activity)
                    }

                    override fun onError(errorCode: Int, msg: String?) {
                        ToastUtils.show("IM登录失败，请稍后重试")
                    }
                }
            )
        }

        fun onShareSyslogClick(activity: DebugActivity, view: View) {
            activity.shareSyslog(activity)
        }

        fun onBusinessClick(activity: DebugActivity, view: View) {
            // When the user is not logged in, the tap does nothing and shows no message.
            if (LoginManager.isLogin()) {
                activity.startActivity(
                    Intent(
                        activity,
                        DebugBusinessMainActivity::class.java
                    )
                )
            }
        }

        fun onIpInputKey(activity: DebugActivity, view: View, keyCode: Int, event: KeyEvent?): Boolean {
            var consumed = false
            // ENTER is consumed on both down and up so the field gets no line break, but only the
            // down event saves. For example, ENTER down saves and returns true, ENTER up returns
            // true without saving, and any other key returns false so normal typing works.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event?.action == KeyEvent.ACTION_DOWN) {
                    val ip = activity.findViewById<BarEditBar>(ViewIds.ipBar)
                        .getInputValue().toString()
                    PreferenceStore.getInstance().putString("ip", ip)
                    // The toast reads the value back from PreferenceStore instead of echoing the
                    // local ip.
                    ToastUtils.show("已设置请求携带IP:${PreferenceStore.getInstance().getString("ip")}")
                }
                consumed = true
            }
            return consumed
        }

        fun onDeviceInfoClick(activity: DebugActivity, view: View) {
            // Builds one text block with one fact per line, shown in a TipsDialog with a single
            // button.
            val info = DeviceInfo.getDeviceModel() +
                "; \nAndroid ${DeviceInfo.getSystemVersion()}" +
                "; \nEmulator=${ChatPermissionChecker.isEmulator(App.getContext())}" +
                "; \nChannel=${AppConfig.channel}" +
                ",headerVersion=${AnalyticsSdk.versionName}"
            TipsDialog.Builder()
                .setContent(info)
                .addButton("确定")
                .setFragmentManager(activity.supportFragmentManager)
                .show { flags -> onTipDismissed(flags) }
        }

        fun onTipDismissed(flags: Int) {}

        fun onDebugSettingClick(activity: DebugActivity, view: View) {
            DebugSettingActivity.Launcher.start(activity)
        }

        fun onDeleteResourceClick(activity: DebugActivity, view: View) {
            // Blank or whitespace-only input returns early, so no delete is attempted with an
            // empty id.
            val id = activity.findViewById<AppCompatEditText>(ViewIds.resourceIdEdit)
                .text?.toString()?.trim()
            if (id.isNullOrEmpty()) return
            val mp4Companion = Mp4AlphaPlayView.Companion
            // Each of the three deletes runs while the toast text is built, and its result is
            // shown after its label. For id 7 the files are 7.mp4 and 7.mp4.zip under the two
            // Mp4AlphaPlayView directories, and 7.pag under the PagPlayView directory.
            ToastUtils.show(
                "删除信息：" +
                    "MP4=" + FileUtils.delete(mp4Companion.downloadDir + "/" + id + ".mp4") +
                    "  MP4Zip=" + FileUtils.delete(mp4Companion.downloadZipDir + "/" + id + ".mp4.zip") +
                    "   PAG=" + FileUtils.delete(PagPlayView.Companion.downloadDir + "/" + id + ".pag")
            )
        }

        fun onInstallTraceClick(activity: DebugActivity, view: View) {
            val app = activity.application
            // When isRestricted is true for the application, no install trace is requested.
            if (ChatPermissionChecker.isRestricted(app)) return
            ShareTrace.getInstallTrace(object : ShareTraceInstallListener {
                override fun onInstall(data: AppData) {
                    ToastUtils.show("onInstall: $data")
                }

                override fun onError(errorCode: Int, msg: String) {
                    // Errors only go to standard output; the user sees no toast.
                    println("Get install trace info error. code=$errorCode,msg=$msg")
                }
            })
        }
    }

    override fun getLayoutId(): Int = R.layout.test_activity_debug

    override fun initView() {
        findViewById<BarView>(ViewIds.timeBar)
            .setRightText("2025-09-01 19:08:32")
        refreshLoginButton()
        findViewById<BarView>(ViewIds.shareLogBar)
            .setOnClickListener { view -> onShareSyslogClick(this, view) }
        initClickListeners()
        findViewById<BarView>(ViewIds.businessBar)
            .setOnClickListener { view -> onBusinessClick(this, view) }
        findViewById<BarEditBar>(ViewIds.ipBar)
            .getEditText().setOnKeyListener { view, keyCode, event ->
                onIpInputKey(this, view, keyCode, event)
            }
        findViewById<BarView>(ViewIds.deviceInfoBar).setClickListener { view -> onDeviceInfoClick(this, view) }
        findViewById<BarView>(ViewIds.debugBar).setClickListener { view -> onDebugSettingClick(this, view) }
        findViewById<AppCompatTextView>(ViewIds.tv_del).setClickListener { view -> onDeleteResourceClick(this, view) }
        findViewById<BarView>(ViewIds.installTraceBar).setOnClickListener { view -> onInstallTraceClick(this, view) }
    }

    fun initClickListeners() {
        findViewById<HButton>(ViewIds.devEnvBtn)
            .setOnClickListener { view -> onDevEnvClick(this, view) }
        findViewById<HButton>(ViewIds.onlineEnvBtn)
            .setOnClickListener { view -> onOnlineEnvClick(this, view) }
        // The button for the current env is disabled. If the env matches neither dev nor online,
        // no branch runs and both buttons keep their layout state.
        when (EnvConfig.getEnv()) {
            EnvType.dev() -> {
                findViewById<HButton>(ViewIds.devEnvBtn).isEnabled = false
                findViewById<HButton>(ViewIds.onlineEnvBtn).isEnabled = true
            }
            EnvType.online() -> {
                findViewById<HButton>(ViewIds.devEnvBtn).isEnabled = true
                findViewById<HButton>(ViewIds.onlineEnvBtn).isEnabled = false
            }
        }
        findViewById<BarView>(ViewIds.appDetailBar)
            .setOnClickListener { view -> openAppSettings(this, view) }
    }

    fun refreshLoginButton() {
        // This checks AccountManager, not LoginManager. setOnClickListener replaces the previous
        // listener, so each call leaves the row with exactly one action.
        if (AccountManager.isLogin()) {
            findViewById<BarView>(ViewIds.imLoginBar)
                .setRightText("已登录，点击退出")
            findViewById<BarView>(ViewIds.imLoginBar)
                .setOnClickListener { view -> onLogoutClick(this, view) }
        } else {
            findViewById<BarView>(ViewIds.imLoginBar)
                .setRightText("未登录，点击登录")
            findViewById<BarView>(ViewIds.imLoginBar)
                .setOnClickListener { view -> onLoginClick(this, view) }
        }
    }

    fun restartApp() {
        // Closes all tracked activities, relaunches the launcher intent, then kills this process
        // so the app starts fresh with the new env; the !! throws if the package has no launch
        // intent.
        ActivityStack.getInstance().finishAll()
        val intent = packageManager.getLaunchIntentForPackage(packageName)!!
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        Process.killProcess(Process.myPid())
    }

    fun shareSyslog(context: Context) {
        val filePath = FileUtils.getRootPath()
        // The user id is turned into a string first, so MessageFormat inserts it as text instead
        // of formatting it as a grouped number. The date from DateUtil.getYMD has its dashes
        // removed. For user 42 the name is androidsyslog, then the dashless date, then 42.xlog.
        val fileName = MessageFormat.format(
            "androidsyslog{0}{1}.xlog",
            Regex("-").replace(DateUtil.getYMD(System.currentTimeMillis()), ""),
            LoginManager.getUserId().toString()
        )
        val logPath = "$filePath/vLog/Sys/$fileName"

        val file = File(logPath)
        // A missing file stops here with a toast, so no share intent is sent.
        if (!file.exists()) {
            ToastUtils.show("日志文件不存在")
            return
        }
        val intent = Intent(Intent.ACTION_SEND, Uri.parse("shareTo:"))
        intent.putExtra(Intent.EXTRA_SUBJECT, " 日志文件分享")
        intent.putExtra(
            Intent.EXTRA_STREAM,
            FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        )
        intent.type = "*/*"
        // Starts the send intent directly with a wildcard type, without a chooser.
        startActivity(intent)
    }
}
