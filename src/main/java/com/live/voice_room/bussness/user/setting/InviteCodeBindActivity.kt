/*
 * A screen for binding an invite code. initView gives the input a font, adds a watcher that
 * enables the bind button and enlarges the text while the field has content, and wires the button
 * to bindInviteCode. bindInviteCode sends the trimmed code through UserApi, bound to the activity
 * lifecycle; success shows a toast and closes, and an error with code 4 also closes the screen.
 */
package com.live.voice_room.bussness.user.setting

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.shape.widget.HEditText
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import ext.SimpleTextWatcher
import ff.ViewClickUtil
import com.fengyou.books.R.id as ViewIds
import we.KeyboardUtils
import we.ToastUtils
import com.hray.library.util.http.HttpObserver

/**
 * desc 绑定邀请码
 */
class InviteCodeBindActivity : HActivity<HMvpPresenter<*>>() {
    /**
     * Memoizes findViewById by id; a stored null is looked up again, because getOrPut treats it as
     * missing.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    public override fun getLayoutId(): Int {
        return R.layout.activity_invite_code_bind
    }

    private fun findCachedView(viewId: Int): View? {
        return viewCache.getOrPut(viewId) { findViewById(viewId) }
    }

    public override fun initView() {
        val inviteCodeInput = findCachedView(ViewIds.codeEt)
        ViewClickUtil.applyFont(
            inviteCodeInput as HEditText, assets
        )
        inviteCodeInput!!.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(
                cs: CharSequence?, i: Int, i1: Int, i2: Int
            ) {
                // Tests the raw text, so input made only of spaces enables the button even though
                // the trimmed inputCode is empty and a tap then does nothing.
                if (cs != null && cs.length > 0) {
                    val bindBtn = findCachedView(
                        ViewIds.okTv
                    ) as AppCompatTextView
                    bindBtn.isEnabled = true
                    // Non-empty input is shown bold at 30sp with 0.1 letter spacing; empty input
                    // goes back to normal weight at 14sp with no spacing.
                    applyBoldInputStyle()
                } else {
                    val bindBtn = findCachedView(
                        ViewIds.okTv
                    ) as AppCompatTextView
                    bindBtn.isEnabled = false
                    resetInputStyle()
                }
            }
        })
        val bindBtn = findCachedView(
            ViewIds.okTv
        ) as AppCompatTextView
        ViewClickUtil.setClickListener(bindBtn) {
            val code = inputCode
            // The trimmed code must be non-empty; only then is the keyboard hidden and the request
            // sent.
            if (code.length > 0) {
                KeyboardUtils.hideSoftInput(this)
                bindInviteCode()
            }
        }
    }

    fun resetInputStyle() {
        val input =
            findCachedView(ViewIds.codeEt) as HEditText?
        input!!.letterSpacing = 0f
        input.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
    }

    fun applyBoldInputStyle() {
        val input =
            findCachedView(ViewIds.codeEt) as HEditText?
        input!!.letterSpacing = 0.1f
        input.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f)
    }

    /**
     * Read fresh from the field on each access and trimmed, so the click check and the request use
     * the same value.
     */
    val inputCode: String
        get() = (findCachedView(ViewIds.codeEt) as HEditText).text.toString().trim()

    fun bindInviteCode() {
        val options = HttpObserver.ApiObserverOptions()
        UserApi.getInstance().bindPromoterCode((inputCode)).`as`(
            RxLifecycleUtils.bindLifecycle(
                this
            )
        )
            .subscribe(object : HttpObserver<Any?>(options) {
                override fun onError(e: HttpErrorException?) {
                    if (e != null) {
                        // Only error code 4 closes the screen; any other error or a null error
                        // leaves it open with the input kept.
                        if (e.code == 4) {
                            finish()
                        }
                    }
                }

                // Success shows a toast and closes the screen.
                override fun onSuccess(o: Any?) {
                    ToastUtils.show(R.string.bind_invite_code_success)
                    finish()
                }
            })
    }

    companion object {
        /**
         * desc 跳转页面 不需要传参数
         */
        fun start(context: Context) {
            val intent = Intent(
                context, InviteCodeBindActivity::class.java
            )
            context.startActivity(intent)
        }
    }

}
