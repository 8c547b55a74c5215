/*
 * Shows a centred XPopup that asks the user to go to the login screen, and keeps the latest
 * instance in a static slot. show keeps the existing dialog when it may be closed and belongs to
 * the current activity; otherwise it dismisses that dialog and shows a new one. dismiss, onDismiss
 * and destroy each clear the slot only while it still holds this instance. Between onCreate and
 * destroy the dialog is registered on the default EventBus and closes itself on events of type
 * 10003.
 */
package com.live.voice_room.bussness.login.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import com.fengyou.books.R
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.live.data.bean.EventBusVo
import com.live.voice_room.bussness.login.activity.LoginMainActivity
import com.lxj.xpopup.core.CenterPopupView
import ff.setClickListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import stack.ActivityStack
import com.lxj.xpopup.XPopup
import org.greenrobot.eventbus.ThreadMode
import com.fengyou.books.R.id as ViewIds

class ToLoginDialog(context: Context) : CenterPopupView(context) {

    /**
     * show sets this before the popup is built. It controls back-key and outside-touch closing,
     * whether the close icon is visible, and the backFlag passed to LoginMainActivity.
     */
    private var isCanBack = true


    companion object {


        @SuppressLint("StaticFieldLeak")
        private var loginDialog: ToLoginDialog? = null

        fun show(context: Context, isCanBack: Boolean = true) {
            if (loginDialog != null) {
                // keep the dialog already shown on the current activity
                val isEx = isCanBack && loginDialog!!.context == ActivityStack.getInstance().currentActivity()
                // When isCanBack is false, an old dialog is always replaced, even on the same
                // activity, so the new dialog's settings take effect.
                if (isEx) return
                loginDialog?.dismiss()
                loginDialog = null
            }
            val toLoginDialog = ToLoginDialog(context)
            toLoginDialog.isCanBack = isCanBack
            loginDialog = toLoginDialog
            XPopup.Builder(context).dismissOnBackPressed(isCanBack)
                .dismissOnTouchOutside(isCanBack).asCustom(toLoginDialog).show()
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun busDismissDialog(vo: EventBusVo?) {
        // Null events and events of any other type are ignored.
        if (vo == null || vo.type != 10003) return
        dismiss()
    }

    override fun destroy() {
        super.destroy()
        // The identity check keeps a newer dialog that show may already have put into the slot.
        if (loginDialog === this) loginDialog = null
        EventBus.getDefault().unregister(this)
    }

    override fun dismiss() {
        super.dismiss()
        if (loginDialog === this) loginDialog = null
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_live_to_login
    }

    override fun onCreate() {
        super.onCreate()
        // This pairs with the unregister in destroy, so events reach the dialog only while it
        // exists.
        EventBus.getDefault().register(this)
        findViewById<ImageView>(ViewIds.iv_close).visibility = if (isCanBack) View.VISIBLE else View.GONE
        findViewById<HTextView>(ViewIds.toLoginBtn).setClickListener {
            LoginMainActivity.start(context, backFlag = isCanBack)
            dismiss()
        }
        findViewById<ImageView>(ViewIds.iv_close).setClickListener {
            dismiss()
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        if (loginDialog === this) loginDialog = null
    }
}
