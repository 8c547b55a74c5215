package com.live.voice_room.bussness.chat.view.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.fengyou.books.R
import com.hray.library.ui.base.BaseDialogFragment
import com.live.voice_room.bussness.chat.view.fragment.FriendApplyListFragment

class FriendApplyListDialog: BaseDialogFragment()   {

    companion object {
        val TAG: String = FriendApplyListDialog::class.java.simpleName

        /**
         * If the context is neither a FragmentActivity nor a Fragment, this returns silently. TAG
         * is the tag the dialog is shown under.
         */
        fun show(context: Context) {

            val dialog = FriendApplyListDialog()

            val fm: FragmentManager
            if (context is FragmentActivity) {
                fm = context.supportFragmentManager
            } else if (context is Fragment) {
                fm = context.b0()
            } else {
                return
            }

            dialog.i3(fm, TAG)
        }
    }

    /**
     * This dialog never subscribes to EventBus, so a ChatDialogDismiss does not close it.
     */
    override fun R1(view: View, bundle: Bundle?) {
        super.R1(view, bundle)

        if (Y2() != null && Y2()?.window != null) {
            Y2()?.window!!.setGravity(Gravity.BOTTOM)
        }
        Y2()?.window?.attributes?.windowAnimations = R.style.Animation_Bottom_Rising

        // Every R1 call puts a new FriendApplyListFragment into friendApplyDialogLayout.
        b0().beginTransaction()
            .replace(R.id.friendApplyDialogLayout, FriendApplyListFragment())
            .commitAllowingStateLoss()

        // The close icon calls V2(), the same call ChatDialog makes on its title bar's left click.
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener { V2() }
    }

    override fun isFullWidth() = true

    override fun getLayoutId() =
        R.layout.chat_dialog_friend_apply_list
}
