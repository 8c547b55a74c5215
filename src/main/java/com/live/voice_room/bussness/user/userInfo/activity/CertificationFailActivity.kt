/*
 * Shows why a certification was refused and offers to submit again. Launcher.start puts the
 * message in the "errorInfo" extra and turns null into an empty string; initView copies it into
 * tv_error_info. Resubmitting opens CertificationEditorActivity with empty fields and then closes
 * this screen.
 */
package com.live.voice_room.bussness.user.userInfo.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.widget.shape.widget.HTextView
import ff.ViewClickUtil
import stack.ActivityStack

class CertificationFailActivity : HActivity<HMvpPresenter<*>>() {
    companion object Launcher {
        fun start(context: Context, s: String? = "") {
            context.startActivity(Intent(context, CertificationFailActivity::class.java).putExtra("errorInfo", s ?: ""))
        }
    }

    override fun getLayoutId(): Int = R.layout.user_activity_certification_fail

    override fun initView() {
        // An empty or absent message leaves the layout's own text in tv_error_info unchanged.
        intent.getStringExtra("errorInfo")?.takeIf { it.isNotEmpty() }?.let {
            findViewById<TextView>(R.id.tv_error_info).text = it
        }
        ViewClickUtil.setClickListener(findViewById<HTextView>(R.id.tv_re_commit)) { onReCommitClick(it) }
    }

    /**
     * 重新认证按钮点击
     */
    @Suppress("UNUSED_PARAMETER")
    private fun onReCommitClick(view: View) {
        if (!ActivityStack.getInstance().hasActivity(CertificationEditorActivity::class.java)) { //防止重复开启编辑认证页面
            CertificationEditorActivity.start(this)
        }
        // Finishes whether or not a new editor was opened.
        finish()
    }
}
