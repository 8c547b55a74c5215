/*
 * Shows a screen where the user types a six-character code and binds it to the account through
 * UserApi. initView hides the return icon and skip text when the stored user info has
 * promoterBindStatus 2; otherwise either one simply finishes the screen. The confirm button is
 * enabled only while the field holds exactly six characters, and pressing it calls bindInviteCode.
 * That method shows the server's error message or a success string, clears the CacheManager cache
 * in both cases, and finishes only on success.
 */
package com.live.voice_room.bussness.login.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.shape.widget.HEditText
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import ext.SimpleTextWatcher
import ff.applyFont
import ff.setClickListener
import nk.UserSession
import com.fengyou.books.R.id as ViewIds
import cache.CacheManager
import we.ToastUtils
import com.hray.library.util.http.HttpObserver

/**
 * Description : 推广码
 */
class LoginInvitationCodeActivity : HActivity<HMvpPresenter<*>>() {
    /**
     * Starts the screen with no extras, so everything it shows comes from UserSession at initView
     * time.
     */
    companion object Starter {
        fun start(context: Context) {
            context.startActivity(Intent(context, LoginInvitationCodeActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login_invitation_code
    }

    /** The layout has its own row with the return and skip. */
    override fun showDefaultTitleBar() = false

    override fun initView() {
        // Swipe-back is turned off, and onBackPressed is empty, so a gesture or the system back
        // key cannot dismiss this screen.
        setSwipeBackEnable(false)
        val info = UserSession.getUserInfo()
        // A null user info compares unequal to 2, so the return icon and skip text stay visible
        // when no user is stored.
        val bind = info?.promoterBindStatus == 2
        findViewById<AppCompatTextView>(ViewIds.skipTv).visibility = if (!bind) View.VISIBLE else View.GONE
        findViewById<AppCompatImageView>(ViewIds.iv_login_return).visibility = if (!bind) View.VISIBLE else View.GONE

        findViewById<AppCompatImageView>(ViewIds.iv_login_return).setOnClickListener { finish() }
        findViewById<AppCompatTextView>(ViewIds.skipTv).setOnClickListener { finish() }

        findViewById<AppCompatTextView>(ViewIds.confirmTv).setClickListener { bindInviteCode() }

        // Recomputes the enabled state on every edit: "AB12CD" enables confirm, while five or
        // seven characters, or a null editable, disable it.
        findViewById<HEditText>(ViewIds.invitationEdit).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                // the invitation code must be exactly 6 characters
                findViewById<AppCompatTextView>(ViewIds.confirmTv).isEnabled =
                    if (editable != null) {
                        val s = editable?.toString()
                        if (s != null) {
                            s.length == 6
                        } else {
                            false
                        }
                    } else {
                        false
                    }
            }

        })

        findViewById<HEditText>(ViewIds.invitationEdit).applyFont(assets)
    }

    /**
     * Empty body: the back key is swallowed, leaving the return icon, the skip text or a
     * successful bind as the ways out.
     */
    override fun onBackPressed() {

    }

    /**
     * 绑定邀请码
     */
    fun bindInviteCode() {
        // The code is read from the field when confirm is pressed, and the request is bound to
        // this activity's lifecycle through RxLifecycleUtils.
        UserApi.getInstance().bindPromoterCode(findViewById<HEditText>(ViewIds.invitationEdit).text.toString())
            .`as`(RxLifecycleUtils.bindLifecycle(this)).subscribe(object :
                HttpObserver<Any>(HttpObserver.ApiObserverOptions()) {
                override fun onError(e: HttpErrorException?) {
                    ToastUtils.show(e?.message)
                    // The cache is cleared on failure as well, and the screen stays open so the
                    // user can retry.
                    CacheManager.getInstance().clear()
                }

                override fun onSuccess(`object`: Any?) {
                    ToastUtils.show(R.string.bind_invite_code_success)
                    finish()
                    CacheManager.getInstance().clear()
                }
            }
            )
    }

}
