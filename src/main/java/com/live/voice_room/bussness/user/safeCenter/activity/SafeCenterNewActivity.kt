/*
 * Shows the account security screen: phone binding state, a password row and an unsubscribe row.
 * refreshSafeInfo runs on every onResume and redraws the phone and password rows from
 * LoginManager, so changes made in the activities started from here show up on return. onClick
 * dispatches by view id to UnsubscribeActivity, VerifyPhoneCodeActivity or ResetPasswordActivity.
 */
package com.live.voice_room.bussness.user.safeCenter.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.widget.BarView
import com.live.voice_room.bussness.login.activity.ResetPasswordActivity
import com.live.voice_room.bussness.login.activity.VerifyPhoneCodeActivity
import nk.UserSession as LoginManager

class SafeCenterNewActivity : HActivity<HMvpPresenter<*>>(), View.OnClickListener {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SafeCenterNewActivity::class.java))
        }
    }

    override fun getLayoutId() = R.layout.user_activity_safe_center

    override fun onResume() {
        super.onResume()
        refreshSafeInfo()
    }

    fun refreshSafeInfo() {
        val phone = LoginManager.getPhone()
        // An empty phone or the value "-1" counts as unbound; the row then shows an arrow and
        // becomes clickable.
        if (TextUtils.isEmpty(phone) || phone == "-1") {
            findViewById<BarView>(R.id.br_bind_phone).apply {
                setRightText(getString(R.string.unbound))
                setRightImg(true)
                setOnClickListener(this@SafeCenterNewActivity)
                setRightTextPadding(0)
            }
        } else {
            findViewById<BarView>(R.id.br_bind_phone).apply {
                setRightText("\u200e+" + LoginManager.areaCode() + phone + "    ")
                setRightImg(false)
                setOnClickListener(null)
                setRightTextPadding(10)
            }
        }
        // A passwordStatus of 1 labels the row modify password, and any other value labels it set
        // password; onClick picks the launch type with the same test.
        findViewById<BarView>(R.id.br_modify_password).setLeftText(
            getString(if (LoginManager.passwordStatus() == 1) R.string.modify_password else R.string.set_password))
    }

    override fun onClick(v: View?) {
        // The phone row reaches this method only while it is unbound, because its listener is set
        // in refreshSafeInfo rather than in initView.
        when (v!!.id) {
            R.id.br_unsubscribe -> UnsubscribeActivity.start(this)
            R.id.br_bind_phone -> VerifyPhoneCodeActivity.startVerifyPhone(
                this,
                phone = null,
                type = 103)

            R.id.br_modify_password -> ResetPasswordActivity.launchByType(
                this,
                if (LoginManager.passwordStatus() == 1) 130 else 120
            )
        }
    }

    override fun initView() {
        findViewById<BarView>(R.id.br_modify_password).setOnClickListener(this)
        findViewById<BarView>(R.id.br_unsubscribe).setOnClickListener(this)
    }
}
