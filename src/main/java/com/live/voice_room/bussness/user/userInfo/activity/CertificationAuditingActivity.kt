/*
 * Shows a fixed screen after a certification request is accepted. Its only button closes the
 * screen, and Launcher.start opens it from any Context with no extras.
 */
package com.live.voice_room.bussness.user.userInfo.activity

import android.content.Context
import android.content.Intent
import android.view.View
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.widget.shape.widget.HTextView
import ff.ViewClickUtil

class CertificationAuditingActivity : HActivity<HMvpPresenter<*>>() {
    companion object Launcher {
        /**
         * 跳转到认证审核中页面
         */
        fun start(context: Context) = context.startActivity(Intent(context, CertificationAuditingActivity::class.java))
    }

    override fun getLayoutId(): Int = R.layout.user_activity_certification_audit

    override fun initView() {
        // The view passed to the click handler is ignored; the click only finishes this screen.
        ViewClickUtil.setClickListener(findViewById<HTextView>(R.id.tv_determine)) { onDetermineClick(it) }
    }

    /**
     * 确定按钮点击
     */
    @Suppress("UNUSED_PARAMETER")
    private fun onDetermineClick(view: View) {
        finish()
    }
}
