/*
 * Settings menu screen where each BarView row opens another screen or a web page, all through one
 * onClick that matches the clicked view's id. initView sets this activity as the listener for
 * every row, hides the debug button, and hides the juvenile-mode row when its config is 0. No row
 * does anything while no user is logged in.
 */
package com.live.voice_room.bussness.user.userInfo.activity

import android.content.Context
import android.content.Intent
import android.view.View
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.widget.BarView
import com.hray.library.widget.shape.widget.HButton
import com.live.voice_room.app.AppConfig
import com.live.voice_room.bussness.juvenile.activity.JuvenileModeActivity
import com.live.voice_room.bussness.user.anchorCenter.activity.AnchorCenterActivity
import com.live.voice_room.bussness.user.personalized.activity.PersonalizedDressActivity
import com.live.voice_room.bussness.user.safeCenter.activity.PrivateSafeMainActivity
import com.live.voice_room.bussness.user.safeCenter.activity.SafeCenterNewActivity
import com.live.voice_room.bussness.user.setting.SetActivity
import com.live.voice_room.debug.DebugActivity
import ff.setClickListener
import nk.FeedbackHelper
import nk.UserSession
import com.fengyou.books.R.id as ViewIds

class UserSetActivity : HActivity<HMvpPresenter<*>>(), View.OnClickListener {
    companion object {
        fun start(context: Context) {
            val intent = Intent(context, UserSetActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.user_fragment_main_set
    }

    override fun onClick(v: View) {
        // This guard covers every row, so logged-out users see the menu but no row responds.
        if (!UserSession.isLogin()) {
            return
        }
        val id = v.id
        // Each branch compares against the id of the view found for that resource, which is the
        // resource id itself. A click whose id matches none of the rows is ignored.
        if (id == findViewById<BarView>(ViewIds.bv_0).id) {
            PersonalizedDressActivity.start(this)
        } else if (id == findViewById<BarView>(ViewIds.bv_1).id) {
            AnchorCenterActivity.start(this)
        } else if (id == findViewById<BarView>(ViewIds.bv_2).id) {
            // The feedback page passes false as the third argument, while the invite row below
            // uses openUrl's two-argument form.
            FeedbackHelper.openUrl(this, AppConfig.getFeedbackUrl(), false)
        } else if (id == findViewById<BarView>(ViewIds.bv_3).id) {
            PrivateSafeMainActivity.start(this)
        } else if (id == findViewById<BarView>(ViewIds.bv_4).id) {
            SafeCenterNewActivity.start(this)
        } else if (id == findViewById<BarView>(ViewIds.bv_5).id) {
            SetActivity.start(this)
        } else if (id == findViewById<BarView>(ViewIds.bv_6).id) {
            JuvenileModeActivity.start(this)
        } else if (id == findViewById<BarView>(ViewIds.bv_invite).id) {
            FeedbackHelper.openUrl(this, AppConfig.getInviteUrl())
        }
    }

    override fun initView() {
        // The debug button stays hidden, but its click listener is still set below.
        findViewById<HButton>(ViewIds.debugButton).visibility = View.GONE
        findViewById<HButton>(ViewIds.debugButton).visibility = View.GONE
        findViewById<HButton>(ViewIds.debugButton).setOnClickListener {
            DebugActivity.start(this)
        }
        // Each row sends its taps to onClick through this activity's View.OnClickListener.
        findViewById<BarView>(ViewIds.bv_0).setClickListener(this)
        findViewById<BarView>(ViewIds.bv_1).setClickListener(this)
        findViewById<BarView>(ViewIds.bv_2).setClickListener(this)
        findViewById<BarView>(ViewIds.bv_3).setClickListener(this)
        findViewById<BarView>(ViewIds.bv_4).setClickListener(this)
        findViewById<BarView>(ViewIds.bv_5).setClickListener(this)
        findViewById<BarView>(ViewIds.bv_6).setClickListener(this)
        findViewById<BarView>(ViewIds.bv_invite).setClickListener(this)

        // A juvenile config of 0L hides the row that opens JuvenileModeActivity, and any other
        // value leaves it visible.
        if (UserSession.getJuvenileConfig() == 0L) {
            findViewById<BarView>(ViewIds.bv_6).visibility = View.GONE
        }
    }

}
