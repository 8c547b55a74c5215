/*
 * Collects a real name and ID code, starts a certification through CertifyHelper, and opens the
 * success or fail screen depending on the outcome. The outcome arrives one of two ways.
 * onNewIntent parses a delivered intent directly. Otherwise onResume asks UserService for the
 * result after the user comes back. The waitingResult flag ties the steps together: the certify
 * button sets it, and whichever callback runs first clears it, so the result is handled once. As
 * written, initView ends by opening the manual editor and finishing, so the listeners it sets up
 * are registered just before the screen closes.
 */
package com.live.voice_room.bussness.user.userInfo.activity

import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import certify.CertifyHelper
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.vlive.module_common_business.certify.data.bean.CertifyResultBean
import nk.StringUtils
import nk.UserSession
import ff.setClickListener
import com.hray.library.util.http.HttpObserver
import com.fengyou.books.R.id as ViewIds
import service.UserService
import we.ToastUtils

class CertificationStartActivity : HActivity<HMvpPresenter<*>>(), TextWatcher {

    /**
     * True only between starting certification and the next onNewIntent or onResume; it tells
     * onResume to query the server result.
     */
    private var waitingResult = false
    private var certifyHelper: CertifyHelper? = null

    override fun getLayoutId() = R.layout.user_activity_certification_start

    override fun initView() {
        // Created before the click listener below, which relies on it being non-null when it calls
        // startCertify.
        certifyHelper = CertifyHelper(this)

        findViewById<EditText>(ViewIds.et_name).apply {
            // Caps the name at 16 characters, then applies the shared StringUtils filters after
            // it.
            filters = arrayOf(
                InputFilter.LengthFilter(16),
                *StringUtils.inputFilters
            )
            addTextChangedListener(this@CertificationStartActivity)
        }
        findViewById<EditText>(ViewIds.et_id_code).addTextChangedListener(this)
        findViewById<AppCompatTextView>(ViewIds.tv_alipay_certification).setClickListener {
            // Checks the trimmed values again even though afterTextChanged already disables the
            // button when either field is empty.
            if (TextUtils.isEmpty(this.getTrimmedName()) || TextUtils.isEmpty(
                    this.getTrimmedCode()
                )
            ) {
                ToastUtils.show(R.string.please_input_true_info)
            } else {
                waitingResult = true
                certifyHelper!!.startCertify(getTrimmedName(), getTrimmedCode())
            }
        }
        findViewById<TextView>(ViewIds.tv_hand_input).setClickListener {
            CertificationEditorActivity.start(this, getTrimmedName(), getTrimmedCode())
        }
        // Go straight to manual entry and close this screen
        CertificationEditorActivity.start(this, getTrimmedName(), getTrimmedCode())
        finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Android calls onNewIntent before onResume when an intent is redelivered. Clearing the
        // flag here means onResume does not also query the server for the same attempt.
        waitingResult = false
        if (certifyHelper != null) {
            // Runs only when parseResult returns true. A false result, or a null result, falls
            // through to the fail screen.
            if (certifyHelper?.parseResult(intent!!) == true) {
                CertificationSuccessActivity.start(this, getTrimmedName(), getTrimmedCode())
                finish()
            } else {
                CertificationFailActivity.Launcher.start(this)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before the login check, so a logged-out user does not trigger a
        // query on a later resume either.
        if (waitingResult) {
            waitingResult = false
            if (!UserSession.isLogin()) return
            UserService.instance.getCertifyResult()
                .`as`(RxLifecycleUtils.bindLifecycle(this))
                .subscribe(object : HttpObserver<CertifyResultBean>() {
                    override fun onSuccess(t: CertifyResultBean) {
                        // Only auditStatus == 2 leads to the success screen; every other value
                        // opens the fail screen. The status is stored in the session whatever its
                        // value.
                        navigateAfterResult(t.auditStatus == 2)
                        UserSession.setAuditStatus(t.auditStatus)
                    }

                    override fun onError(e: HttpErrorException) {
                        navigateAfterResult(false)
                    }
                })
        }
    }

    private fun navigateAfterResult(hasResult: Boolean) {
        // On success this screen finishes. On failure it stays under the fail screen, so the user
        // can return here and try again.
        if (hasResult) {
            CertificationSuccessActivity.start(this, getTrimmedName(), getTrimmedCode())
            finish()
        } else {
            CertificationFailActivity.Launcher.start(this)
        }
    }

    /**
     * Trims every leading and trailing character with code ≤ ' ', including control characters.
     * Each call reads the field again, so it always reflects the current text.
     */
    private fun getTrimmedName() =
        findViewById<EditText>(ViewIds.et_name).text.toString().trim { it <= ' ' }

    private fun getTrimmedCode() =
        findViewById<EditText>(ViewIds.et_id_code).text.toString().trim { it <= ' ' }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // The button is enabled only when both trimmed fields are non-empty; a field holding only
        // spaces counts as empty.
        findViewById<AppCompatTextView>(ViewIds.tv_alipay_certification).isEnabled =
            !(TextUtils.isEmpty(getTrimmedName())
                    || TextUtils.isEmpty(getTrimmedCode()))
    }

}
