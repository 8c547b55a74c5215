/*
 * Shows a full-screen popup when the live list is empty. Back press and outside touches do not
 * close it, so the way out is its start-live button. The button asks LiveEngine to open live
 * pushing and finishes LiveNewActivity through ActivityStack.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.content.Context
import com.fengyou.books.R
import com.hray.library.widget.shape.widget.HButton
import com.live.voice_room.bussness.live.LiveEngine
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.FullScreenPopupView
import com.fengyou.books.R.id as ViewIds
import stack.ActivityStack
import utils.ImageLoader

class LiveListIsEmptyDialog(context: Context) : FullScreenPopupView(context) {

    companion object {
        fun show(context: Context) {
            XPopup.Builder(context)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asCustom(LiveListIsEmptyDialog(context))
                .show()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.widget_live_list_empty
    }

    override fun onCreate() {
        super.onCreate()
        // The button's selected state is the inverse of ImageLoader.getHeadSex(), so its selected
        // or unselected styling follows that flag.
        findViewById<HButton>(ViewIds.startLiveBtn).isSelected = !ImageLoader.getHeadSex()
        findViewById<HButton>(ViewIds.startLiveBtn).setOnClickListener {
            LiveEngine.getInstance().toLivePush()
            ActivityStack.getInstance()
                .finishActivity(LiveNewActivity::class.java)
        }
    }
}
