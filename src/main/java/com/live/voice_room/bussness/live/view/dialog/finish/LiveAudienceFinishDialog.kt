/*
 * Shows viewers a full-screen popup when a broadcast ends; it cannot be closed by an outside touch
 * or the back key. Each time it is created, it posts
 * LiveVideoLinkerWaitDialog.ShowDialogEvent(true) on the default bus. Its exit button releases the
 * live engine and finishes LiveNewActivity.
 */
package com.live.voice_room.bussness.live.view.dialog.finish

import android.content.Context
import com.fengyou.books.R
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.live.LiveEngine
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.live.view.dialog.LiveVideoLinkerWaitDialog
import com.lxj.xpopup.impl.FullScreenPopupView
import org.greenrobot.eventbus.EventBus
import stack.ActivityStack
import popup.PopupHelper
import com.fengyou.books.R.id as ViewIds
import util.ClickGuard

/**
 * 观众端直播结束弹窗
 */
class LiveAudienceFinishDialog(context: Context) :
    FullScreenPopupView(context) {
    override fun getImplLayoutId(): Int {
        return R.layout.widget_live_video_finish
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<HTextView>(ViewIds.exitBtn).setOnClickListener {
            LiveEngine.engine().release()
            ActivityStack.getInstance().finishActivity(LiveNewActivity::class.java)
        }
        showFinish()
    }

    private fun showFinish() {
        // Posted once for each popup creation, with true as its argument.
        EventBus.getDefault().post(LiveVideoLinkerWaitDialog.ShowDialogEvent(true))
    }

    companion object {
        fun show(context: Context) {
            // When ClickGuard.isFastClick() returns true, no popup is built and nothing is posted.
            if (ClickGuard.isFastClick()) {
                return
            }
            val oaDialog = LiveAudienceFinishDialog(context)
            PopupHelper.XPopupBuilder(context)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asCustom(oaDialog)
                .show()
        }
    }
}
