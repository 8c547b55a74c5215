/*
 * Drives the user settings screen: initView wires the click handlers, reads the notification
 * preference and device id, measures the cache size off the main thread, registers for EventBus
 * patch events and starts the update check. onResume reloads the certification and invite-code
 * binding status each time the screen becomes visible. Network results go through Rx observables
 * bound to the activity lifecycle and are stored in certifyResult and promoterBindStatus, which
 * onClick and the invite-code listener read later to choose a destination. Logging out is a chain:
 * exitLogin refuses while the user is anchoring a live room, then logoutAccount swaps the session
 * to a visitor identity and returns to MainActivity.
 */
package com.live.voice_room.bussness.user.setting

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import cn.bingoogolapple.badgeview.BGABadgeTextView
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.BarView
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.app.AppConfig
import com.live.voice_room.app.AppSettings
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.login.data.api.LoginApi
import com.live.voice_room.bussness.login.data.bean.VisitorBean
import com.live.voice_room.bussness.user.userInfo.activity.CertificationAuditingActivity
import com.live.voice_room.bussness.user.userInfo.activity.CertificationEditorActivity
import com.live.voice_room.bussness.user.userInfo.activity.CertificationFailActivity
import com.live.voice_room.bussness.user.userInfo.activity.CertificationSuccessActivity
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import com.live.voice_room.event.UserLoginBus
import com.live.voice_room.main.data.bean.BuglyEntity
import com.live.voice_room.main.data.bean.Update
import com.live.voice_room.main.view.activity.MainActivity
import com.vlive.module_common_business.certify.data.bean.CertifyResultBean
import app.update.UpdateConfig
import app.update.UpdateDialog2
import app.update.ui.PatchUpdateDialog
import java.io.File
import stack.ActivityStack
import service.UserService
import nk.FeedbackHelper
import nk.StringUtils
import nk.UserSession
import org.greenrobot.eventbus.ThreadMode
import pe.LoginView
import cache.CacheManager
import ff.ViewClickUtil
import gk.ApiClient
import account.AccountManager
import com.hray.library.util.http.HttpObserver
import util.ClickGuard
import we.FileUtils
import util.Logger
import we.ToastUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import androidx.core.content.ContextCompat
import com.alibaba.fastjson.JSON

/**
 * Settings screen that serves as the click listener for most of its rows and as a checked-change
 * listener, which forwards to setNotifyState.
 */
class SetActivity : HActivity<HMvpPresenter<LoginView>>(),
    View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {
    companion object {
        /**
         * 使用标准Intent启动Activity
         */
        fun start(context: Context) {
            val intent = Intent(context, SetActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Created lazily by checkUpdate and reused, so the hot-update and forced-update paths share a
     * single dialog instance.
     */
    private var updateDialog: UpdateDialog2? = null

    /**
     * Stays null until loadCertifyStatus succeeds; while null, a tap on the certification row
     * opens the editor screen.
     */
    private var certifyResult: CertifyResultBean? = null
    /**
     * Defaults to 0, so until the server answers, the invite-code row is treated as not bound and
     * its tap opens the bind screen.
     */
    private var promoterBindStatus = 0

    override fun getLayoutId(): Int {
        return R.layout.user_activity_set
    }

    /**
     * Order matters here: the anchor check returns before anything is cleared, and an open live
     * room is exited before the account request starts.
     */
    private fun exitLogin() {
        //在直播间时禁止退出登录
        if (LiveRoomManager.instance.roomInfo != null && LiveRoomManager.instance.isAnchor) {

            // 显示提示消息，告知用户当前正在直播，不能退出登录
            ToastUtils.show(getString(R.string.current_live_cannot_exit))
            return
        }
        //清空内存缓存
        CacheManager.getInstance().clearMemory()
        if (LiveRoomManager.instance.isLiveRoom) {
            LiveStartHelperNew.exitLive(true)
        }
        //退出账号
        logoutAccount()
    }

    /**
     * 获取认证信息
     */
    private fun loadCertifyStatus() {
        // Visitors skip the request entirely, so the certification label keeps its layout default.
        if (!UserSession.isLogin()) return
        UserService.instance.getCertifyResult()
            .`as`(RxLifecycleUtils.bindLifecycle(this))
            .subscribe(object : HttpObserver<CertifyResultBean>() {
                override fun onSuccess(t: CertifyResultBean) {
                    certifyResult = t
                    // Maps auditStatus to the row label: 1 means auditing, 2 means certified, 3
                    // means failed, and anything else means not certified. Only status 2 is also
                    // written to UserSession.
                    when (t.auditStatus) {
                        1 -> {
                            findViewById<BarView>(R.id.certifyBar)
                                .setRightText(getString(R.string.audit_certification))
                        }

                        2 -> {
                            findViewById<BarView>(R.id.certifyBar)
                                .setRightText(getString(R.string.already_certification))
                            UserSession.setAuditStatus(2)
                        }

                        3 -> {
                            findViewById<BarView>(R.id.certifyBar)
                                .setRightText(getString(R.string.certification_failure))
                        }

                        else -> {
                            findViewById<BarView>(
                                R.id.certifyBar
                            ).setRightText(getString(R.string.not_certification))
                        }
                    }
                }

                override fun onError(e: HttpErrorException) {
                    // Only an error with code 0 resets the label to not certified; any other error
                    // code leaves the previous label and certifyResult unchanged.
                    if (e.code == 0) {
                        findViewById<BarView>(R.id.certifyBar)
                            .setRightText(getString(R.string.not_certification))
                    }
                }
            })

    }

    private fun checkUpdate() {
        // When checkUpdate() returns null, the safe calls skip the subscription and nothing is
        // shown.
        ApiClient.instance.checkUpdate()?.`as`(RxLifecycleUtils.bindLifecycle(this))?.subscribe(object :
            HttpObserver<Update?>() {
            override fun onSuccess(update: Update?) {
                if (update != null) {
                    // The badge depends only on versionNum being greater than 3000000. For
                    // example, 3000100 shows the dot and 3000000 hides it.
                    if (3000000 < update.versionNum) {
                        findViewById<BGABadgeTextView>(R.id.updateAppBtn).showCirclePointBadge()
                    } else {
                        findViewById<BGABadgeTextView>(R.id.updateAppBtn).hiddenBadge()
                    }
                    if (update.hotVersionNum > 0) {
                        // A hot update applies to everyone when hotUserId is "-1", or otherwise
                        // only to the user whose id matches it as a string.
                        if ("-1" == update.hotUserId || update.hotUserId == UserSession.getUserId().toString()) {
                            if (updateDialog == null) {
                                updateDialog = UpdateDialog2(this@SetActivity) { }
                            }
                            updateDialog?.show()
                        }
                    }
                    // This check is independent of the hot-update branch, so one response can
                    // reach the dialog through both paths. When it does, showForced runs after
                    // show on the same instance, with cancelable turned off first.
                    if (3000000 < update.versionNum && update.forciblyUpdate == 1) {
                        UpdateConfig.cancelable = false
                        if (updateDialog == null) {
                            updateDialog = UpdateDialog2(this@SetActivity) { }
                        }
                        updateDialog?.showForced(update)
                    }
                }
            }

            // Errors are ignored, so a failed check leaves the badge in whatever state the layout
            // gives it.
            override fun onError(e: HttpErrorException?) {

            }
        })
    }


    private fun loadPromoterBindStatus() {
        UserApi.instance.isBindPromoterCode().`as`(RxLifecycleUtils.bindLifecycle(this)).subscribe(
            object : HttpObserver<String?>() {
                override fun onSuccess(s: String?) {
                    val json = JSON.parseObject(s)
                    // getIntValue yields 0 when the key is absent, which counts as not bound. Only
                    // the value 1 counts as bound.
                    promoterBindStatus = json.getIntValue("promoterBindStatus")
                    //是否已绑定邀请码 1:是
                    val isBind: Boolean = promoterBindStatus == 1
                    updateBindState(isBind)
                }

                override fun onError(e: HttpErrorException?) {}
            })
    }

    private fun logoutAccount() {
        // The logged-out event is posted before the request is sent, so subscribers receive it
        // even if the logout call later fails.
        EventBus.getDefault().post(UserLoginBus(false))
        LoginApi.instance.logout()
            .`as`(RxLifecycleUtils.bindLifecycle(this))
            .subscribe(object : HttpObserver<VisitorBean>() {
                override fun onSuccess(t: VisitorBean) {
                    CacheManager.getInstance().clear()
                    // Resets the session to a visitor: login data is cleared, then the IM password
                    // and user id returned by the server are saved, along with the localized
                    // visitor nickname.
                    UserSession.apply {
                        clearLoginInfo()
                        saveImPassword(t.imPassword)
                        saveNickname(getString(R.string.visitor))
                        saveUserId(t.userId)
                    }
                    AccountManager.logout(null)
                    // This activity finishes before MainActivity is started with 0, and the plain
                    // true event is posted afterwards.
                    finish()
                    MainActivity.start(this@SetActivity,0)
                    EventBus.getDefault().post(true)
                }

                override fun onError(e: HttpErrorException?) {
                    // On failure the cache is cleared and the message is shown, but the session
                    // keeps its login data and the screen stays open.
                    CacheManager.getInstance().clear()
                    ToastUtils.show(e?.message)
                }
            })
    }


    /**
     * 更新绑定邀请码状态展示
     *
     * @param isBind true:已绑定 false:未绑定
     */
    private fun updateBindState(isBind: Boolean) {
        // When bound, the row shows the unbind text padded with three spaces, uses the main2 color
        // and passes false to setRightImg. When unbound, it shows the unbound text, uses the
        // main_1 color and passes true.
        if (isBind) {
            findViewById<BarView>(R.id.bindInviteCodeBar).setRightText(
                getString(R.string.str_unbind) + "   "
            )
            findViewById<BarView>(R.id.bindInviteCodeBar).setRightTextColor(
                ContextCompat.getColor(this, R.color.common_tv_main2_color)
            )
            findViewById<BarView>(R.id.bindInviteCodeBar).setRightImg(false)
        } else {
            findViewById<BarView>(R.id.bindInviteCodeBar).setRightText(
                getString(R.string.unbound)
            )

            findViewById<BarView>(R.id.bindInviteCodeBar).setRightTextColor(
                ContextCompat.getColor(this, R.color.color_main_1)
            )

            findViewById<BarView>(R.id.bindInviteCodeBar).setRightImg(true)
        }

    }


    /**
     * 通知开关状态
     * 1=开, 2=关, 其他=初始化
     */
    private fun setNotifyState(state: Int) {
    }


    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Checked maps to 1 and unchecked to 2, following the state codes described on
        // setNotifyState.
        setNotifyState(if (isChecked) 1 else 2)
    }

    override fun onClick(v: View) {
        // When ClickGuard reports a fast repeat, the tap is dropped before any row is handled.
        if (ClickGuard.isFastClick()) {
            return
        }
        when (v.id) {
            R.id.certifyBar -> {
                // If certification is not allowed for this session, the tap does nothing.
                if (!UserSession.isCertifyAllowed) {
                    return
                }
                // The field is copied to a local value so that the smart-cast checks below all
                // work on one snapshot.
                val result = certifyResult
                if (result != null && result.auditStatus == 1) {
                    CertificationAuditingActivity.start(this)
                } else if (result != null && result.auditStatus == 2) {
                    CertificationSuccessActivity.start(this, result.name, result.idcard)
                } else if (result != null && result.auditStatus == 3) {
                    CertificationFailActivity.start(
                        this,
                        result.errorInfo
                    )
                } else {
                    // Any result other than status 1, 2 or 3 opens the editor with empty fields,
                    // and so does a result that has not loaded yet.
                    CertificationEditorActivity.start(
                        this,
                        "", ""
                    )
                }
            }

            R.id.aboutBar -> {
                AboutUsActivity.start(this)
            }

            R.id.feedbackBar -> {
                FeedbackHelper.openFeedback(this, AppConfig.channel, false)
            }


            R.id.clearCacheBar -> {
                //清空缓存
                CacheManager.getInstance().clearMemory()
                // Memory is cleared on the UI thread first. The file deletion and size measurement
                // run on a separate thread, and the label update and full cache clear are posted
                // back through the view.
                Thread {
                    FileUtils.delete(File(FileUtils.getRootPath() + "/vLive"))
                    val size = FileUtils.getFormatSize(FileUtils.getRootPath())
                    findViewById<BarView>(R.id.clearCacheBar).post {
                        // Only the "/vLive" folder is deleted, so the label shows the root path
                        // measured again after the deletion.
                        findViewById<BarView>(R.id.clearCacheBar).setRightText(size)
                        CacheManager.getInstance().clear()
                    }
                }.start()
            }

            R.id.outLoginTv -> {
                exitLogin()
            }

            R.id.liveNotifyBar -> {
                // Tapping anywhere on the row flips the liveNotifySb switch.
                findViewById<Switch>(R.id.liveNotifySb).isChecked = !findViewById<Switch>(
                    R.id.liveNotifySb
                ).isChecked
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the guarded register in initView, so subscription to patch events ends with
        // the activity.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Both statuses are reloaded on every resume, so the labels refresh after returning from
        // the certification or invite-code screens.
        loadCertifyStatus()
        loadPromoterBindStatus()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updatePatchProgress(entity: BuglyEntity) {
        // Only pathStatus 2 shows a dialog. It is shown on whatever activity ActivityStack reports
        // as current, cast to AppCompatActivity, not necessarily on this screen.
        if (entity.getPathStatus() == 2) {
            Logger.info("Sophix", "热更新补丁成功 Set")
            val activity = ActivityStack.getInstance().currentActivity() as AppCompatActivity
            val tipDialog = PatchUpdateDialog(activity)
            tipDialog.showIfNotShowing()
        }
    }

    override fun initView() {
        // The isRegistered check keeps a repeated initView from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        findViewById<HTextView>(R.id.outLoginTv).visibility =
            if (UserSession.isLogin()) View.VISIBLE else View.GONE
        //认证信息
        findViewById<BarView>(R.id.certifyBar).setOnClickListener(this)
        //关于我们
        findViewById<BarView>(R.id.aboutBar).setOnClickListener(this)
        //意见反馈
        findViewById<BarView>(R.id.feedbackBar).setOnClickListener(
            this
        )
        //清空缓存
        findViewById<BarView>(R.id.clearCacheBar).setOnClickListener(this)
        //退出登录
        findViewById<HTextView>(R.id.outLoginTv).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.liveNotifyBar).setOnClickListener(
            this
        )

        val bindInviteCodeBar = findViewById<BarView>(R.id.bindInviteCodeBar)
        // This row uses ViewClickUtil instead of onClick, so ClickGuard does not apply. A status
        // of 1 makes the tap a no-op.
        ViewClickUtil.setClickListener(bindInviteCodeBar, View.OnClickListener {
            if (promoterBindStatus == 1) {
                return@OnClickListener
            }
            InviteCodeBindActivity.start(this)
        })


        findViewById<HTextView>(R.id.outLoginTv).visibility =
            if (UserSession.isLogin()) View.VISIBLE else View.GONE

        findViewById<TextView>(R.id.tvDeviceId).text =
            getString(R.string.device_id) + " " + UserSession.getDeviceId()

        // Tapping the device id copies the bare id, without the label prefix shown in the text.
        findViewById<TextView>(R.id.tvDeviceId).setOnClickListener {
            StringUtils.copyToClipboard(this, UserSession.getDeviceId())
            ToastUtils.show(getString(R.string.copied_device_id))
        }

        //显示上次选择状态
        findViewById<Switch>(R.id.notifySwitch).isChecked = AppSettings.notifyEnabled
        // The saved value is set before the listener is attached, so the initial assignment is not
        // written back to AppSettings.
        findViewById<Switch>(R.id.notifySwitch).setOnCheckedChangeListener { _, isChecked ->
            AppSettings.notifyEnabled = isChecked
        }

        //缓存大小
        Observable.create { emitter: ObservableEmitter<String> ->
            emitter.onNext(
                FileUtils.getFormatSize(
                    FileUtils.getRootPath()
                )
            )
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(RxLifecycleUtils.bindLifecycle(this))
            .subscribe { s ->
                findViewById<BarView>(R.id.clearCacheBar).setRightText(s)
            }
        // Passing 0 falls outside the 1 and 2 codes, which marks it as the initialization state.
        setNotifyState(0)
        // The update check runs once per initView, unlike the status loads, which repeat on each
        // onResume.
        checkUpdate()
    }
}
