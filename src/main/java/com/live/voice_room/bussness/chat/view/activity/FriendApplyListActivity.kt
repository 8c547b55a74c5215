/*
 * Shows the friend-application list under a fixed title, with the list held in a
 * FriendApplyListFragment from the layout. On finish, the activity asks that fragment to flush its
 * pending update.
 */
package com.live.voice_room.bussness.chat.view.activity

import android.content.Context
import android.content.Intent
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.live.voice_room.bussness.chat.view.fragment.FriendApplyListFragment

class FriendApplyListActivity : HActivity<HMvpPresenter<*>>() {

    companion object {
        fun start(context: Context) {
            context.startActivity(
                Intent(
                    context,
                    FriendApplyListActivity::class.java
                )
            )
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.chat_item_friend_apply
    }

    override fun initView() {
        getTitleBar().setTitle(getString(R.string.you_helper))
    }

    override fun finish() {
        super.finish()
        // Any failure, such as no fragment at R.id.fragment or one of another type making the cast
        // throw, is caught and printed, so finish still completes.
        try {
            val fragment = supportFragmentManager.findFragmentById(R.id.fragment)
            (fragment as FriendApplyListFragment).flushPendingUpdate()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
