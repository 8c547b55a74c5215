/*
 * Shows a security-check animation for about a second, then either returns a result to its caller
 * or opens the next screen. initData makes the first call to finishWithResult, which only arms
 * readyToFinish. A one-second Rx timer tied to the activity lifecycle makes the second call, which
 * does the real work. Tapping cancel sets closedByUser and finishes, so a late timer call returns
 * at once. The launcher passes the phone number and verify type as extras and opens this screen
 * for a result.
 */
package com.live.voice_room.bussness.login.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.common.widget.PagPlayView
import io.reactivex.Flowable
import com.fengyou.books.R.id as ViewIds
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class VerifyLoadingActivity : HActivity<HMvpPresenter<*>>() {

    /**
     * Disposed in onDestroy so a pending timer cannot reach a destroyed activity.
     */
    private var timerSubscription: Disposable? = null
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * Stays VIRIFY_PHONE when the intent carries no verifyType extra.
     */
    private var verifyType: Int = VerifyPhoneCodeActivity.VIRIFY_PHONE
    private var readyToFinish: Boolean = false
    private var phoneNumber: String? = null
    private var closedByUser = false
    private var verifySign: String? = null
    override fun getLayoutId(): Int = R.layout.login_activity_verify_loading

    private fun findCachedView(viewId: Int): View? {
        // Each id is looked up once and a non-null view is cached; a null lookup is not cached and
        // is tried again on the next call.
        return viewCache[viewId] ?: findViewById<View>(viewId)?.also { viewCache[viewId] = it }
    }

    override fun initData() {
        verifyType = intent.getIntExtra("verifyType", VerifyPhoneCodeActivity.VIRIFY_PHONE)
        phoneNumber = intent.getStringExtra("phoneNumber")
        finishWithResult()

        (findCachedView(ViewIds.pagPlayView) as PagPlayView).playAssets("pag/pag_safe_verify.pag", 0)
        // Emits one tick after a second on the schedulers from applySchedulers; an error only
        // prints a stack trace.
        timerSubscription = Flowable.timer(1L, TimeUnit.SECONDS)
            .compose(RxLifecycleUtils.applySchedulers())
            .`as`(RxLifecycleUtils.bindLifecycle(this))
            .subscribe(
                { this.onTimerTick(it) },
                { this.logError(it) }
            )
    }

    override fun initView() {
        (findCachedView(ViewIds.tv_cancel) as HTextView).setOnClickListener { this.onBackClicked(it) }
    }

    private fun onBackClicked(view: View) {
        closedByUser = true
        finish()
    }

    // Called from initData and again when the timer fires; acts only on the second call.
    private fun finishWithResult() {
        if (closedByUser) {
            return
        }
        if (readyToFinish) {
            // VIRIFY_PHONE callers opened this screen for a result, so the sign goes back with
            // RESULT_OK and nothing new is launched.
            if (verifyType == VerifyPhoneCodeActivity.VIRIFY_PHONE) {
                val resultIntent = Intent()
                resultIntent.putExtra("verifySign", verifySign)
                setResult(Activity.RESULT_OK, resultIntent)
            } else {
                // For other types a non-empty sign goes straight to the password screen:
                // MODIFY_PHONE maps to UPDATE_PASSWORD and any other type to RESET_LOGIN_PASSWORD;
                // phoneNumber!! throws if the intent had no phoneNumber extra.
                if (!verifySign.isNullOrEmpty()) {
                    val resetPwdType =
                        if (verifyType == VerifyPhoneCodeActivity.MODIFY_PHONE) VerifyPhoneCodeActivity.UPDATE_PASSWORD else VerifyPhoneCodeActivity.RESET_LOGIN_PASSWORD
                    ResetPasswordActivity.launch(
                        this,
                        phoneNumber!!,
                        verifySign!!,
                        resetPwdType
                    )
                } else {
                    // Without a sign, reopens the phone-code screen for the same type with no
                    // phone filled in.
                    VerifyPhoneCodeActivity.startVerifyPhone(this, null, verifyType)
                }
            }
            finish()
        } else {
            readyToFinish = true
        }
    }

    private fun onTimerTick(tick: Long) {
        finishWithResult()
    }

    private fun logError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    override fun onDestroy() {
        timerSubscription?.dispose()
        super.onDestroy()
    }

    companion object VerifyLoadingLauncher {
        fun start(
            context: Activity,
            phoneNumber: String,
            verifyType: Int,
            requestCode: Int = 0
        ) {
            // requestCode defaults to 0; the calling activity matches it in its onActivityResult.
            context.startActivityForResult(Intent(
                context,
                VerifyLoadingActivity::class.java
            ).apply {
                putExtra("phoneNumber", phoneNumber)
                putExtra("verifyType", verifyType)
            }, requestCode)
        }
    }
}
