/*
 * Hosts a user profile by placing a UserMainNewFragment into its frame layout and handing it the
 * user id received as an Intent extra under "id". The companion starters launch it only when
 * UserSession.checkLogin() passes. Back presses go to the video player first, so a full-window
 * video is closed before the page is.
 */
package com.live.voice_room.bussness.user.userInfo.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.live.voice_room.bussness.user.userInfo.fragment.UserMainNewFragment
import com.shuyu.gsyvideoplayer.GSYVideoManager
import nk.UserSession

class UserMainActivity : HActivity<HMvpPresenter<*>>() {

    companion object {
        fun start(context: Context) {
            if (UserSession.checkLogin()) {
                val intent = Intent(context, UserMainActivity::class.java)
                // When no id is given, the profile shown is the logged-in user's own.
                intent.putExtra("id", UserSession.getUserId())
                context.startActivity(intent)
            }
        }

        fun startWithId(context: Context, id: Long) {
            if (UserSession.checkLogin()) {
                val intent = Intent(context, UserMainActivity::class.java)
                intent.putExtra("id", id)
                context.startActivity(intent)
            }
        }

        /** The same as [startWithId], as most callers name it. */
        fun start(context: Context, id: Long) = startWithId(context, id)
    }

    override fun getLayoutId(): Int {
        return R.layout.user_activity_main
    }

    override fun onBackPressed() {
        // A true result means the player consumed the press, so the activity stays open.
        if (GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        super.onBackPressed()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // This is set before super.onCreate so the base class already sees the flag while it sets
        // itself up.
        setBaseSetupEnabled(false)
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        val fragment: Fragment = UserMainNewFragment()
        val bundle = Bundle()
        // A missing extra reaches the fragment as 0L.
        bundle.putLong("id", intent.getLongExtra("id", 0L))
        fragment.arguments = bundle
        supportFragmentManager.beginTransaction().replace(R.id.frameLayout, fragment).commit()
    }

}
