package com.live.voice_room.bussness.user.anchorCenter.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.ui.dialog.tips.TipsDialog
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.BarView
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.app.AppConfig
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import router.ScreenLinks
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.MyGuild
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.user.anchorCenter.data.CenterApi
import com.live.voice_room.bussness.user.anchorCenter.data.bean.Count
import com.live.voice_room.bussness.user.userInfo.activity.CertificationAuditingActivity
import com.live.voice_room.bussness.user.userInfo.activity.CertificationEditorActivity
import com.live.voice_room.bussness.user.userInfo.activity.CertificationFailActivity
import com.live.voice_room.bussness.user.userInfo.activity.CertificationSuccessActivity
import com.vlive.module_common_business.certify.data.bean.CertifyResultBean
import ff.ViewClickUtil
import service.UserService
import nk.FeedbackHelper
import nk.StringUtils
import nk.UserSession
import we.ChatPermissionRequester
import we.ToastUtils
import com.hray.library.util.http.HttpObserver

class AnchorCenterActivity : HActivity<HMvpPresenter<*>>(), View.OnClickListener {
    private var guildId = 0
    private var withdrawableDiamond = ""
    private var firstResume = true
    private var hasCashPassword = false
    private var certifyResult: CertifyResultBean? = null
    override fun getLayoutId(): Int {
        return R.layout.user_activity_center
    }

    private fun loadCertifyStatus() {
        if (!UserSession.isLogin()) {
            return
        }
        UserService.getInstance().getCertifyResult()
            .`as`(RxLifecycleUtils.bindLifecycle(this))
            .subscribe(object : HttpObserver<CertifyResultBean?>() {
                override fun onSuccess(result: CertifyResultBean?) {
                    certifyResult = result
                    // Status 2 shows as certified and is also stored in the session, 1 as under
                    // audit, 3 as failed. Any other value, or a null result, shows as not
                    // certified.
                    when (result?.auditStatus) {
                        2 -> {
                            findViewById<BarView>(R.id.bv_true_name_certification).setRightText(
                                getString(R.string.already_certification)
                            )
                            findViewById<BarView>(R.id.bv_true_name_certification).setRightTextColor(Color.parseColor("#212121"))
                            UserSession.setAuditStatus(2)
                        }

                        1 -> findViewById<BarView>(R.id.bv_true_name_certification).setRightText(
                            getString(R.string.audit_certification)
                        )

                        3 -> findViewById<BarView>(R.id.bv_true_name_certification).setRightText(
                            getString(R.string.certification_failure)
                        )

                        else -> findViewById<BarView>(R.id.bv_true_name_certification).setRightText(
                            getString(R.string.not_certification)
                        )
                    }
                }

                override fun onError(e: HttpErrorException?) {
                    // Only an error with code 0 resets the label to not certified. Other errors
                    // keep whatever the label showed before.
                    if (e != null && e.code == 0) {
                        findViewById<BarView>(R.id.bv_true_name_certification).setRightText(
                            getString(R.string.not_certification)
                        )
                    }
                }
            })

        // guildId stays 0 until this returns, and errors are ignored, so a click before then, or
        // after a failure, opens the guild list instead of guild details.
        val guildProxy = LiveApi.getInstance().my_guild()?.`as`(RxLifecycleUtils.bindLifecycle())
        guildProxy?.subscribe(object : HttpObserver<MyGuild?>() {
            override fun onSuccess(t: MyGuild?) {
                guildId = t!!.guildId
            }

            override fun onError(e: HttpErrorException) {}
        })
    }

    private fun loadIncomeCount() {
        if (!UserSession.isLogin()) {
            return
        }
        CenterApi.getInstance().income_my_count()
            .`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : HttpObserver<Count?>() {
                override fun onError(e: HttpErrorException?) {
                    ToastUtils.show(e?.message)
                }

                override fun onSuccess(t: Count?) {
                    if (t != null) {
                        // A cashPwd of 1 means a cash password is set.
                        hasCashPassword = t.cashPwd == 1
                        // Kept so the exchange screen gets the withdrawable amount. It stays empty
                        // until the first successful load.
                        withdrawableDiamond = t.withdrawableOverDiamond
                        // Any positive exchangeSwitch shows both the exchange button and the
                        // exchange record entry. Zero or less hides both.
                        if (t.exchangeSwitch > 0) {
                            findViewById<HTextView>(R.id.tv_change_diamond).visibility =
                                View.VISIBLE
                            findViewById<BarView>(R.id.bv_exchange_record).visibility =
                                View.VISIBLE
                        } else {
                            findViewById<BarView>(R.id.bv_exchange_record).visibility =
                                View.GONE
                            findViewById<HTextView>(R.id.tv_change_diamond).visibility =
                                View.GONE
                        }
                        findViewById<TextView>(R.id.tv_diamond_total_amount).text =
                            StringUtils.formatNumber(t.withdrawableOverDiamond)
                        findViewById<TextView>(R.id.tv_diamond_amount).text =
                            StringUtils.formatNumber(t.thisMonthDiamond)
                        findViewById<TextView>(R.id.tv_diamond_change_amount).text =
                            StringUtils.formatNumber(t.sumExchangeThisMonth)
                        findViewById<TextView>(R.id.tv_diamond_total_change_amount).text =
                            StringUtils.formatNumber(t.historyTotalDiamond)
                    }
                }
            })
    }

    private fun bindClickListeners() {
        ViewClickUtil.setClickListener(findViewById<BarView>(R.id.bv_income_detail), this)
        ViewClickUtil.setClickListener(findViewById<BarView>(R.id.bv_labour_union), this)
        ViewClickUtil.setClickListener(findViewById<BarView>(R.id.bv_joke), this)
        ViewClickUtil.setClickListener(findViewById<BarView>(R.id.bv_exchange_record), this)
        ViewClickUtil.setClickListener(findViewById<BarView>(R.id.bv_live_level), this)
        ViewClickUtil.setClickListener(findViewById<BarView>(R.id.bv_my_guard), this)
        ViewClickUtil.setClickListener(findViewById<BarView>(R.id.bv_live_help_center), this)
        ViewClickUtil.setClickListener(findViewById<HTextView>(R.id.tv_change_diamond), this)
        ViewClickUtil.setClickListener(findViewById<BarView>(R.id.bv_true_name_certification), this)
        ViewClickUtil.setClickListener(findViewById<BarView>(R.id.start_live), this)
    }

    private fun startLive() {
        // An anchor already in a room restarts with that room's info. A viewer is asked first.
        // Outside any room, permissions are requested before starting.
        if (LiveRoomManager.instance().isLiveRoom) {
            if (LiveRoomManager.instance().isAnchor) {
                val builder = LiveStartConfigBuilder()
                builder.setRoomInfo(LiveRoomManager.instance().roomInfo)
                ScreenLinks.startAsAnchor(this, builder)
            } else {
                TipsDialog.Builder()
                    .setContent(getString(R.string.whether_enter_current_room2))
                    .addButton(getString(R.string.not_start_live))
                    .addButton(getString(R.string.immediately_live))
                    .show(supportFragmentManager)
                    .setOnBtnClickListener { position -> onLiveDialogChoice(position) }
            }
        } else {
            // Starting live needs audio, camera and storage permissions. 999 is the request code
            // handed back to the callbacks.
            requestPermission(999,
                arrayOf(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                object :
                    HActivity.PermissionCallback {
                    override fun onGranted(requestCode: Int) {
                        //直接开启
                        ScreenLinks.startAsAnchor(
                            this@AnchorCenterActivity, LiveStartConfigBuilder()
                        )
                    }

                    override fun onDenied(requestCode: Int, neverAskAgain: Boolean) {
                        // After "never ask again" no system prompt can appear, so only a toast is
                        // shown. Otherwise the dialog offers a jump to app settings.
                        if (neverAskAgain) {
                            ToastUtils.show(getString(R.string.lack_permission_cannot_live))
                        } else {
                            TipsDialog.Builder()
                                .setContent(getString(R.string.request_permission_fail))
                                .addButton(getString(R.string.cancel))
                                .addButton(getString(R.string.to_setting))
                                .show(this@AnchorCenterActivity)
                                .setOnBtnClickListener { position ->
                                    if (position != 0) {
                                        ChatPermissionRequester
                                            .openAppSettings(this@AnchorCenterActivity)
                                    }
                                }
                        }
                    }
                })
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.bv_income_detail) {
            CenterRecordActivity.start(this, 0)
        } else if (v?.id == R.id.bv_exchange_record) {
            CenterRecordActivity.start(this, 1)
        } else if (v?.id == R.id.bv_labour_union) {
            if (guildId != 0) {
                GuildDetailNewActivity.start(this, guildId)
            } else {
                GuildListNewActivity.start(this)
            }
        } else if (v?.id == R.id.bv_joke) {
            if (!UserSession.checkLogin()) {
                return
            }
            // certifyResult is null until loadCertifyStatus succeeds, so early clicks get the
            // toast. Only status 2 opens this list.
            when (certifyResult?.auditStatus) {
                2 -> ScreenLinks.open(this, ScreenLinks.JOKE_ANCHOR_LIST)
                else -> ToastUtils.show(R.string.guard_list_enter)
            }
        } else if (v?.id == R.id.bv_live_level) {
            // no action for the live level entry
        } else if (v?.id == R.id.bv_my_guard) {
            if (!UserSession.checkLogin()) {
                return
            }
            when (certifyResult?.auditStatus) {
                2 -> MyGuardNewActivity.start(this)
                else -> ToastUtils.show(R.string.guard_list_enter)
            }
        } else if (v?.id == R.id.bv_true_name_certification) {
            if (!UserSession.checkLogin()) {
                return
            }
            // Routes by audit status: 1 to the auditing page, 2 to the success page with name and
            // ID, 3 to the failure page with its reason. Anything else, including null, opens an
            // empty editor.
            when (certifyResult?.auditStatus) {
                1 -> CertificationAuditingActivity.start(this)
                2 -> CertificationSuccessActivity.start(
                    this, certifyResult?.name, certifyResult?.idcard
                )

                3 -> CertificationFailActivity.start(this, certifyResult?.errorInfo)
                else -> CertificationEditorActivity.start(this, "", "")
            }
        } else if (v?.id == R.id.bv_live_help_center) {
            FeedbackHelper.openUrl(
                this, AppConfig.liveHelpUrl()
            )
        } else if (v?.id == R.id.tv_change_diamond) {
            if (!UserSession.checkLogin()) {
                return
            }
            ChangeDiamondActivity.start(this, withdrawableDiamond)
        } else if (v?.id == R.id.start_live) {
            // Starting live needs both a login and the live qualification checked here.
            if (!UserSession.checkLiveQualified()) {
                return
            }
            startLive()
        }
    }

    private fun onLiveDialogChoice(which: Int) {
        // Index 1 is the second button, "immediately live". Index 0 does nothing.
        if (which == 1) {
            // A viewer leaves the current room before starting as anchor. isAnchor is checked
            // again here because it is read when the button is pressed, not when the dialog was
            // shown.
            if (!LiveRoomManager.instance().isAnchor) {
                ScreenLinks.exitRoom(this)
            }
            ScreenLinks.startAsAnchor(
                this,
                LiveStartConfigBuilder()
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // The first resume follows initViews, which has already loaded the income count, so the
        // count is refetched only when coming back to this screen. The certify status is refetched
        // on every resume, including the first, so the label and certifyResult reflect anything
        // changed on the certification screens.
        if (!firstResume) {
            loadIncomeCount()
        }
        loadCertifyStatus()
        firstResume = false
    }

    override fun showDefaultTitleBar(): Boolean {
        return false
    }

    override fun initView() {
        bindClickListeners()
        // Loads the count once at creation. onResume skips its first call to avoid a second
        // request.
        loadIncomeCount()
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(
                context, AnchorCenterActivity::class.java
            )
            context.startActivity(intent)
        }
    }
}
