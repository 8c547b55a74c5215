/*
 * Hosts the love wishing bottom sheet, which switches between a main panel and two sub-panels
 * (gift detail and record) inside one layout. The main view's listener hides the main panel and
 * opens a sub-panel, and one shared close listener on both sub-panels makes the main panel visible
 * again. The dialog registers with EventBus in onCreate and unregisters in dismiss, so while it is
 * shown it reacts to close events and coin updates. Closing is refused while the main panel
 * reports a running lottery.
 */
package com.live.voice_room.bussness.live.features.love

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.fengyou.books.R
import com.live.voice_room.bussness.live.data.bean.PropBusVo
import com.live.voice_room.bussness.live.features.love.data.bean.LoveGift
import com.live.voice_room.bussness.live.features.love.widget.LoveNewMainView
import com.live.voice_room.bussness.live.features.love.widget.WishingPlayDetailView
import com.live.voice_room.bussness.live.features.love.widget.WishingRecordView
import com.live.voice_room.bussness.live.view.dialog.LiveVideoLinkerWaitDialog
import com.live.voice_room.event.ActivityCoinBus
import com.lxj.xpopup.core.BottomPopupView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import we.ToastUtils

class LoveNewMainDialog(mContext: Context) : BottomPopupView(mContext) {

    companion object {

        fun prepare(context: Context) {

        }

        /** Opens the love wishing sheet over [context]'s activity. */
        fun show(context: Context) {
            com.lxj.xpopup.XPopup.Builder(context).asCustom(LoveNewMainDialog(context)).show()
        }

    }

    /**
     * The close icon and both close events all come through here, so a running lottery blocks
     * every one of them with a toast. Unregistering comes after super.dismiss(), so a refused
     * close keeps the bus subscriptions.
     */
    override fun dismiss() {
        // While a lottery is running the dialog may not be closed
        if (findViewById<LoveNewMainView>(R.id.loveMainWidget)?.isLotteryState()!!) {
            ToastUtils.show(context.getString(R.string.please_wait_win))
            return
        }
        super.dismiss()
        EventBus.getDefault().unregister(this)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_love_new_main
    }

    override fun onCreate() {
        super.onCreate()
        EventBus.getDefault().register(this)
        findViewById<AppCompatImageView>(R.id.ic_dismiss).setOnClickListener {
            dismiss()
        }

        // Only one panel is visible at a time: opening a sub-panel hides the main panel, and the
        // gift list is passed on to the detail view.
        findViewById<LoveNewMainView>(R.id.loveMainWidget).listener = (object :
            LoveNewMainView.Listener {
            override fun onGiftListClick(data: MutableList<LoveGift>) {
                findViewById<LoveNewMainView>(R.id.loveMainWidget)
                    .visibility = View.GONE
                findViewById<WishingPlayDetailView>(R.id.wishingPlayDetail)
                    .show(data)
            }

            override fun onRecordClick() {
                findViewById<LoveNewMainView>(R.id.loveMainWidget).visibility =
                    View.GONE
                findViewById<WishingRecordView>(R.id.wishingRecordView).show()
            }
        })

        // One instance serves both sub-panels, because closing either of them only restores the
        // main panel.
        val closeListener = object : PanelCloseListener {
            override fun onPanelClosed() {
                findViewById<LoveNewMainView>(R.id.loveMainWidget).visibility =
                    View.VISIBLE
            }
        }

        findViewById<WishingPlayDetailView>(R.id.wishingPlayDetail)
            .listener = closeListener
        findViewById<WishingRecordView>(R.id.wishingRecordView)
            .listener = closeListener
    }

    interface PanelCloseListener {
        fun onPanelClosed()
    }

    /**
     * Closes only for type 1 events whose isShowDialog is false; any other combination is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(dialogBusVo: PropBusVo) {
        if (dialogBusVo.type == 1 && !dialogBusVo.isShowDialog) {
            dismiss()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(showThisDialog: LiveVideoLinkerWaitDialog.ShowDialogEvent) {
        if (showThisDialog.close) {
            dismiss()
        }
    }

    /**
     * Only type 0 coin events update the main panel's diamond figure, and the coin value is passed
     * through unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventUpdateMoney(activityCoinBus: ActivityCoinBus) {
        if (activityCoinBus.type == 0) {
            findViewById<LoveNewMainView>(R.id.loveMainWidget).setDiamond(
                activityCoinBus.coin
            )
        }
    }
}
