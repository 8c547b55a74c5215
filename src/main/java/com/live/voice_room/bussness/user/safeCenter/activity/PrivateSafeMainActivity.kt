/*
 * Shows the privacy menu, which has three rows. Two rows open web pages whose URLs come from
 * AppConfig, and the third starts PrivateSetting. initView routes each row's clicks through
 * ViewClickUtil to this activity's onClick.
 */
package com.live.voice_room.bussness.user.safeCenter.activity

import android.content.Context
import android.content.Intent
import android.view.View
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.widget.BarView
import com.live.voice_room.app.AppConfig
import nk.FeedbackHelper
import ff.ViewClickUtil

/**
 * 描述：隐私设置
 */
class PrivateSafeMainActivity : HActivity<HMvpPresenter<*>>(), View.OnClickListener {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, PrivateSafeMainActivity::class.java))
        }
    }

    override fun getLayoutId() = R.layout.user_activity_privatesafe_main

    override fun onClick(v: View?) {
        // Matches the tapped view by identity against each row. The settings row starts
        // PrivateSetting and returns before openUrl; any other view is ignored.
        val url = when (v) {
            findViewById<BarView>(R.id.bv_software_protocol) -> AppConfig.softwareProtocolUrl()
            findViewById<BarView>(R.id.bv_guidelines) -> AppConfig.guidelinesUrl()
            findViewById<BarView>(R.id.bv_private_settings) -> {
                PrivateSetting.start(this)
                return
            }
            else -> return
        }
        FeedbackHelper.openUrl(this@PrivateSafeMainActivity, url)
    }

    override fun initView() {
        ViewClickUtil.setClickListener(findViewById<BarView>(R.id.bv_software_protocol), this)
        ViewClickUtil.setClickListener(findViewById<BarView>(R.id.bv_guidelines), this)
        ViewClickUtil.setClickListener(findViewById<BarView>(R.id.bv_private_settings), this)

    }
}
