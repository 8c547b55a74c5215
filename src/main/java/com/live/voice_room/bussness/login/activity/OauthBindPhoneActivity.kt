/*
 * Offers two buttons that both open VerifyPhoneCodeActivity for a result with request code 104,
 * and a close icon that finishes without a result. When that child returns OK with data, the same
 * intent is marked with isOauth false and handed back as this activity's OK result.
 * LoginMainActivity reads it under its own request code 104 and, because of the false flag, takes
 * its bindType branch.
 */
package com.live.voice_room.bussness.login.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.widget.shape.widget.HTextView
import ff.applyFont
import ff.setClickListener
import com.fengyou.books.R.id as ViewIds

/**
 * 第三方登录手机号绑定、另选其他号码绑定
 */
class OauthBindPhoneActivity : HActivity<HMvpPresenter<*>>(), View.OnClickListener {
    companion object Starter {
        /**
         * Takes an Activity because the caller must receive the result in its own
         * onActivityResult.
         */
        fun start(context: Activity, requestCode: Int) {
            val starter = Intent(context, OauthBindPhoneActivity::class.java)
            context.startActivityForResult(starter, requestCode)
        }
    }

    private var phoneText = ""
    private var bindRequestCode = 101

    override fun getLayoutId(): Int = R.layout.login_activity_oauth_phone

    /** The layout has its own close. */
    override fun showDefaultTitleBar() = false

    override fun initData() {

    }

    override fun initView() {
        findViewById<AppCompatImageView>(ViewIds.closeIv).setClickListener(this)
        findViewById<HTextView>(ViewIds.oauthBindTv).setClickListener(this)
        findViewById<TextView>(ViewIds.otherPhoneBindTv).setClickListener(this)
        findViewById<HTextView>(ViewIds.oauthBindTv).applyFont(assets)
    }


    // 跳转填写手机号码界面进行绑定验证
    fun openPhoneVerification() {
        VerifyPhoneCodeActivity.startForOauth(this, 104, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or data-less result leaves this screen open so the user can choose again or
        // close.
        if (requestCode == 104 && resultCode == RESULT_OK) {
            if(data == null) return
            // Reuses the child's intent, so its bindType, otherId and otherType extras reach the
            // caller unchanged beside the added flag.
            data.putExtra("isOauth", false)
            setResult(RESULT_OK, data)
            finish()
        }
    }

    override fun onClick(v: View?) {
        // Both bind choices end in the same startForOauth call with request code 104.
        when (v!!.id) {
            R.id.otherPhoneBindTv -> {
                VerifyPhoneCodeActivity.startForOauth(this, 104, true)
            }
            R.id.oauthBindTv -> {
                openPhoneVerification()
            }
            R.id.closeIv -> {
               finish()
            }
        }
    }


}
