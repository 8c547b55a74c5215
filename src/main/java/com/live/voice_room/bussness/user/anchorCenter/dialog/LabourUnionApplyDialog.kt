/*
 * Shows a centered confirmation popup asking the user to apply to the union named in its text, and
 * on confirm sends an apply request for the stored id. The companion show copies the id, name and
 * callback into a new instance before XPopup displays it, because onCreate reads the name once
 * when it builds the text.
 */
package com.live.voice_room.bussness.user.anchorCenter.dialog

import android.content.Context
import android.widget.TextView
import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.live.data.LiveApi
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import ff.setClickListener
import com.hray.library.util.http.HttpObserver
import com.fengyou.books.R.id as ViewIds

class LabourUnionApplyDialog constructor(context: Context): CenterPopupView(context) {

    private var labourId = 0
    private var labourName = ""
    private var mListener: (() -> Unit)? = null

    override fun onCreate() {
        super.onCreate()

        // The name is appended after a space and read only here, so it must be set before the
        // popup is created; changing it later does not update the text.
        findViewById<TextView>(ViewIds.tv_content).setText(context.getString(R.string.apply_labour_union) + " " + labourName)

        findViewById<TextView>(ViewIds.tv_cancel).setClickListener {
            dismiss()
        }
        findViewById<TextView>(ViewIds.tv_ok).setClickListener {
            applyAddLabour()
        }
    }

    private fun applyAddLabour() {
        // If applyGuild returns null, the safe calls skip the request. Errors are swallowed, so on
        // failure the popup stays open and the callback does not run; on success it dismisses and
        // then calls the listener.
        LiveApi.getInstance().applyGuild(labourId, 1)?.`as`(RxLifecycleUtils.bindLifecycle())?.subscribe(object : HttpObserver<Any>(HttpObserver.ApiObserverOptions()) {
            override fun onSuccess(t: Any?) {
                dismiss()
                mListener?.invoke()
            }
            override fun onError(e: HttpErrorException) {}
        })
    }

    override fun getImplLayoutId(): Int {
        return R.layout.user_dialog_labour_union_apply
    }

    companion object {
        fun show(context: Context, labourId: Int, labourName: String, listener:(()->Unit)?) {
            val dialog = LabourUnionApplyDialog(context)
            dialog.labourId = labourId
            dialog.labourName = labourName
            dialog.mListener = listener
            XPopup.Builder(context)
                .hasShadowBg(true)
                .asCustom(dialog)
                .show()
        }
    }
}
