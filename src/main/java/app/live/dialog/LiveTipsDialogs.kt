/*
 * Builds the confirmation and notice dialogs for the live room, each from a fresh
 * TipsDialog.Builder with string-resource text, shown on the given FragmentManager. The caller's
 * OnBtnClickListener is attached after show and tells buttons apart by the order they were added.
 * Most dialogs therefore add cancel first and the action second. Each function stands alone, and
 * the object keeps no state.
 */
package app.live.dialog

import android.graphics.Color
import android.view.Gravity
import androidx.fragment.app.FragmentManager
import com.fengyou.books.R
import com.hray.library.ui.dialog.tips.TipsDialog
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import we.ResourceHelper

object LiveTipsDialogs {

    /**
     * The second button offers a voice link rather than authentication, although the message is
     * about missing authentication.
     */
    fun showNoAuthentication(fm: FragmentManager, onBtnClickListener: TipsDialog.OnBtnClickListener) {
        TipsDialog.Builder()
            .setContent(ResourceHelper.getString(R.string.other_no_authentication))
            .addButton(ResourceHelper.getString(R.string.cancel))
            .addButton(ResourceHelper.getString(R.string.voice_link))
            .show(fm)
            .setOnBtnClickListener(onBtnClickListener)
    }

    fun showCountZero(fm: FragmentManager, onBtnClickListener: TipsDialog.OnBtnClickListener) {
        TipsDialog.Builder()
            .setTitle("")
            .setContent(ResourceHelper.getString(R.string.count_zero_info))
            .addButton(ResourceHelper.getString(R.string.cancel))
            .addButton(ResourceHelper.getString(R.string.ok))
            .show(fm)
            .setOnBtnClickListener(onBtnClickListener)
    }

    /**
     * Buttons are added in reverse of the usual order, leave first and cancel second, each with
     * its own text color. A listener written for the other dialogs would therefore treat cancel as
     * the action here.
     */
    fun showLeaveChargeRoom(fm: FragmentManager, onBtnClickListener: TipsDialog.OnBtnClickListener) {
        TipsDialog.Builder()
            .setTitle("")
            .setContent(ResourceHelper.getString(R.string.leave_charge_room_tip))
            .addColorButton(ResourceHelper.getString(R.string.leave), Color.parseColor("#FF2450"))
            .addColorButton(ResourceHelper.getString(R.string.cancel), Color.parseColor("#212122"))
            .show(fm)
            .setOnBtnClickListener(onBtnClickListener)
    }

    fun showCloseOrLeaveRoom(fm: FragmentManager, onBtnClickListener: TipsDialog.OnBtnClickListener) {
        // The role is read when the dialog is shown. An anchor is asked about closing the live
        // room and anyone else about leaving it.
        val isAnchor = LiveRoomManager.getInstance().isAnchor()
        TipsDialog.Builder()
            .setContentGravity(Gravity.CENTER)
            .setContent(ResourceHelper.getString( if (isAnchor) R.string.str_close_live_room else R.string.are_you_leave_room))
            .addButton(ResourceHelper.getString(R.string.cancel))
            .addButton(ResourceHelper.getString(R.string.ok))
            .show(fm)
            .setOnBtnClickListener(onBtnClickListener)
    }

    fun showClearList(fm: FragmentManager, onBtnClickListener: TipsDialog.OnBtnClickListener) {
        // The confirm button reuses the timepicker_finish string, which several other dialogs here
        // also use.
        TipsDialog.Builder()
            .setContent(ResourceHelper.getString(R.string.are_you_clear_list))
            .addButton(ResourceHelper.getString(R.string.cancel))
            .addButton(ResourceHelper.getString(R.string.timepicker_finish))
            .show(fm)
            .setOnBtnClickListener(onBtnClickListener)
    }

    /**
     * Same buttons as showGoAuthentication; only the message string differs.
     */
    fun showLiveAuthentication(fm: FragmentManager, onBtnClickListener: TipsDialog.OnBtnClickListener) {
        TipsDialog.Builder()
            .setContent(ResourceHelper.getString( R.string.live_need_authentication))
            .addButton(ResourceHelper.getString(R.string.cancel))
            .addButton(ResourceHelper.getString(R.string.go_authentication))
            .show(fm)
            .setOnBtnClickListener(onBtnClickListener)
    }

    fun showGoAuthentication(fm: FragmentManager, onBtnClickListener: TipsDialog.OnBtnClickListener) {
        TipsDialog.Builder()
            .setContent(ResourceHelper.getString(R.string.no_authentication_please_go))
            .addButton(ResourceHelper.getString(R.string.cancel))
            .addButton(ResourceHelper.getString(R.string.go_authentication))
            .show(fm)
            .setOnBtnClickListener(onBtnClickListener)
    }

    /**
     * This is the only dialog here whose title comes from a string resource.
     */
    fun showDownLinker(fm: FragmentManager, onBtnClickListener: TipsDialog.OnBtnClickListener) {
        TipsDialog.Builder()
            .setTitle(ResourceHelper.getString(R.string.prompt))
            .setContent(ResourceHelper.getString(R.string.are_you_sure_down_linker))
            .addButton(ResourceHelper.getString(R.string.cancel))
            .addButton(ResourceHelper.getString(R.string.ok))
            .show(fm)
            .setOnBtnClickListener(onBtnClickListener)
    }

    /**
     * A single-button notice that is set non-cancelable, so the user has to press the button. The
     * listener is nullable and is passed through unchanged.
     */
    fun showKickedOffline(fm: FragmentManager, onBtnClickListener: TipsDialog.OnBtnClickListener?) {
        TipsDialog.Builder()
            .setContent(ResourceHelper.getString(R.string.kicked_offline))
            .addButton(ResourceHelper.getString(R.string.timepicker_finish))
            .setCancelable(false)
            .show(fm)
            .setOnBtnClickListener(onBtnClickListener)
    }


    /**
     * A single-button notice like showKickedOffline, but it stays cancelable.
     */
    fun showTickRoomInfo(fm: FragmentManager, onBtnClickListener: TipsDialog.OnBtnClickListener?) {
        TipsDialog.Builder()
            .setContent(ResourceHelper.getString(R.string.tick_room_info))
            .addButton(ResourceHelper.getString(R.string.timepicker_finish))
            .show(fm)
            .setOnBtnClickListener(onBtnClickListener)
    }
}
