/*
 * Opens a screen that only shows the user_activity_noble_help layout, with swipe-back disabled and
 * nothing loaded in initData.
 */
package com.live.voice_room.bussness.user.nobleCenter.activity

import android.content.Context
import android.content.Intent
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter

class NobleHelpNewActivity : HActivity<HMvpPresenter<*>>() {
    companion object Launcher {
        /**
         * Takes no extras, so the screen looks the same wherever it is opened from.
         */
        fun start(context: Context) {
            val intent = Intent(context, NobleHelpNewActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.user_activity_noble_help
    }

    override fun isSwipeBackEnabled(): Boolean {
        return false
    }

    override fun initData() {
    }
}
