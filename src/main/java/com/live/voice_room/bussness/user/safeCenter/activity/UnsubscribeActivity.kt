/*
 * Shows the account cancellation page. The confirm button opens the URL from
 * AppConfig.unsubscribeUrl through FeedbackHelper, and the details button shows
 * UnsubscribeTipDialog. Both listeners are set in initView, and other screens launch this activity
 * through start.
 */
package com.live.voice_room.bussness.user.safeCenter.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.app.AppConfig
import com.live.voice_room.bussness.user.safeCenter.dialog.UnsubscribeTipDialog
import nk.FeedbackHelper

class UnsubscribeActivity : HActivity<HMvpPresenter<*>>() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, UnsubscribeActivity::class.java))
        }
    }

    override fun getLayoutId() = R.layout.user_activity_safe_unsubscribe

    override fun initView() {
        findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
            FeedbackHelper.openUrl(this@UnsubscribeActivity, AppConfig.unsubscribeUrl(),false)
        }
        findViewById<HTextView>(R.id.btn_view_details).setOnClickListener {
            UnsubscribeTipDialog.show38(this)
        }
    }
}
