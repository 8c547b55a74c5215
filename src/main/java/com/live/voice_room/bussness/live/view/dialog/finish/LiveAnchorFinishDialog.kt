/*
 * Shows the anchor a full-screen popup after a broadcast, loads the room's statistics and shows
 * one of three panels: loading, error or result. show() must set roomId before the popup is shown,
 * because onCreate registers with EventBus and sends the first request. The retry button sends the
 * request again. The exit button releases the engine and finishes LiveNewActivity. A sticky
 * LiveBanIM event, whether posted before or after registration, opens a ban tip dialog. Both exit
 * and dismiss clear every sticky event and unregister from the default bus.
 */
package com.live.voice_room.bussness.live.view.dialog.finish

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.live.LiveEngine
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.LiveBanIM
import com.live.voice_room.bussness.live.data.bean.LiveStatisticsBean
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.live.view.dialog.AnchorBanTipDialog
import com.lxj.xpopup.impl.FullScreenPopupView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import stack.ActivityStack
import nk.StringUtils
import popup.PopupHelper
import org.greenrobot.eventbus.ThreadMode
import app.time.TimeFormatter
import com.fengyou.books.R.id as ViewIds
import com.hray.library.util.http.HttpObserver

/**
 * 主播结束弹窗
 */
class LiveAnchorFinishDialog(context: Context) : FullScreenPopupView(context) {
    /**
     * Read by the statistics request started in onCreate, so it has to be assigned before the
     * popup appears; left at 0, the request is sent with "0".
     */
    private var roomId: Long = 0

    override fun getImplLayoutId(): Int {
        return R.layout.widget_live_video_anchor_finish;
    }

    override fun onCreate() {
        super.onCreate()
        // Registering before the data request means a LiveBanIM already posted as sticky is handed
        // to anchorBanTip on the main thread right away.
        EventBus.getDefault().register(this)
        showAnchorFinish()
    }

    private fun showAnchorFinish() {
        visibility = View.VISIBLE
        findViewById<HTextView>(ViewIds.retryBtn).setOnClickListener {
            showLoading()
            getData()
        }
        // Leaving goes through finishing the activity rather than calling dismiss() here, so this
        // handler does the sticky-event cleanup and unregistering itself.
        findViewById<HTextView>(ViewIds.exitBtn).setOnClickListener {
            LiveEngine.engine().release()
            ActivityStack.getInstance().finishActivity(LiveNewActivity::class.java)
            // This clears sticky events of every type on the default bus, not only LiveBanIM.
            EventBus.getDefault().removeAllStickyEvents()
            EventBus.getDefault().unregister(this@LiveAnchorFinishDialog)
        }
        getData()
    }

    /**
     * Because the subscription is sticky, the most recent LiveBanIM is delivered at registration
     * time as well as on each later post.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun anchorBanTip(banTip: LiveBanIM) {
        AnchorBanTipDialog.show(context, banTip)
    }

    private fun getData() {
        showLoading()
        getDataReq()
    }

    /**
     * The call is bound to a lifecycle through RxLifecycleUtils; an error leads to the error
     * panel, where retry can call this again, and success fills the result panel.
     */
    private fun getDataReq() {
        LiveApi.getInstance().roomStatisticsBean(roomId.toString())
            ?.`as`(RxLifecycleUtils.bindLifecycle())
            ?.subscribe(object : HttpObserver<LiveStatisticsBean>() {
                override fun onError(e: HttpErrorException?) {
                    showError()
                }

                override fun onSuccess(data: LiveStatisticsBean?) {
                    showResult(data!!)
                }
            })
    }

    /**
     * showError, showLoading and showResult each make exactly one of the three panels visible and
     * hide the other two.
     */
    private fun showError() {
        findViewById<LinearLayout>(ViewIds.loadingLayout).visibility = GONE
        findViewById<LinearLayout>(ViewIds.errorLayout).visibility = VISIBLE
        findViewById<LinearLayout>(ViewIds.resultLayout).visibility = GONE
    }

    private fun showLoading() {
        findViewById<LinearLayout>(ViewIds.loadingLayout).visibility = VISIBLE
        findViewById<LinearLayout>(ViewIds.errorLayout).visibility = GONE
        findViewById<LinearLayout>(ViewIds.resultLayout).visibility = GONE
    }

    private fun showResult(data: LiveStatisticsBean) {
        findViewById<LinearLayout>(ViewIds.loadingLayout).visibility = GONE
        findViewById<LinearLayout>(ViewIds.errorLayout).visibility = GONE
        findViewById<LinearLayout>(ViewIds.resultLayout).visibility = VISIBLE
        val tvTime = findViewById<TextView>(ViewIds.liveDurationTv)
        // The duration is multiplied by 1000 before formatting, so a value of 90 reaches
        // formatDuration as 90000.
        tvTime.text = TimeFormatter.formatDuration(data.liveDuration * 1000L)
        val tvPeople = findViewById<TextView>(ViewIds.popularityTv)
        tvPeople.text = data.popularity.toString()
        val tvDiamond = findViewById<TextView>(ViewIds.diamondIncomeTv)
        // The diamond income is turned into a string first, because StringUtils.formatNumber is
        // given text.
        tvDiamond.text = StringUtils.formatNumber(data.incomeExcDiamondNum.toString())
        val tvAttention = findViewById<TextView>(ViewIds.attentionCountTv)
        tvAttention.text = data.attentionCount.toString()
    }

    /**
     * The cleanup runs before super.dismiss() so the popup stops receiving events as it closes.
     */
    override fun dismiss() {
        EventBus.getDefault().removeAllStickyEvents()
        EventBus.getDefault().unregister(this)
        super.dismiss()
    }

    companion object {
        /**
         * The popup ignores outside touches and the back key, so the user can only leave through
         * the exit button.
         */
        fun show(context: Context, roomId: Long) {
            val oaDialog = LiveAnchorFinishDialog(context)
            oaDialog.roomId = roomId
            PopupHelper.XPopupBuilder(context)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asCustom(oaDialog)
                .show()
        }
    }
}
