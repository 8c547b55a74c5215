/*
 * Turns the outcome of a permission request into a LivePremissionResBus event on the default
 * EventBus, tagged with the request code carried by reqBus rather than the code passed to each
 * callback. A grant posts true and a denial with again set posts false. Any other denial shows a
 * tips dialog offering the settings screen and posts no event.
 */
package app.live.callback

import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.dialog.tips.TipsDialog
import com.live.voice_room.event.LivePremissionReqBus
import com.live.voice_room.event.LivePremissionResBus
import org.greenrobot.eventbus.EventBus
import we.ChatPermissionRequester

class LivePermissionCallback(private val reqBus: LivePremissionReqBus, private val activity : HActivity<*>) :
    HActivity.PermissionCallback {
    override fun onGranted(requestCode: Int) {
        EventBus.getDefault().post(LivePremissionResBus(true,reqBus.reqCode))
    }

    override fun onDenied(requestCode: Int, again: Boolean) {
        if(again){
            EventBus.getDefault().post(LivePremissionResBus(false,reqBus.reqCode))
        }else{
            // Buttons are numbered in the order they are added, so cancel is position 0 and
            // settings is position 1, which openPermissionSettings relies on.
            TipsDialog.Builder()
                .setContent(activity.getString(R.string.request_permission_fail))
                .addButton(activity.getString(R.string.cancel))
                .addButton(activity.getString(R.string.to_setting))
                .show(activity)
                .setOnBtnClickListener { openPermissionSettings(activity, it) }
        }
    }

    companion object {
        // Any button other than the first (cancel) opens the settings screen.
        fun openPermissionSettings(activity: HActivity<*>, position: Int) {
            if (position != 0) {
                ChatPermissionRequester.openAppSettings(activity)
            }
        }
    }
}
