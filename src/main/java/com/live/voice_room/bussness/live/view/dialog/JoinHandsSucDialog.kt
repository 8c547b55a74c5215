/*
 * Shows a full-screen popup for a successful pairing notice and queues any later notices into the
 * one open instance. The companion show() either creates that instance or appends the notice to
 * its queue, then displays it with XPopup. On creation the popup posts a storage-permission
 * request on EventBus, and the matching response calls setDataInfo. setDataInfo fills in the
 * avatars, time, room and names, picks an artwork tier from the summed rates and starts an MP4
 * animation. When the animation completes or a 5-second fallback timer fires, the save controls
 * appear and a 5-second close countdown starts; when it ends, the next queued notice is shown, or
 * the popup is dismissed once the queue is empty.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fengyou.books.R
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.shape.widget.HImageView
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.live.data.imresult.MarryPairNotice
import com.live.voice_room.common.widget.Mp4AlphaPlayView
import com.live.voice_room.event.LivePremissionReqBus
import com.live.voice_room.event.LivePremissionResBus
import com.lxj.xpopup.impl.FullScreenPopupView
import nk.StringUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import image.ImageLoader
import java.util.concurrent.TimeUnit
import com.lxj.xpopup.XPopup
import io.reactivex.Flowable
import io.reactivex.Observable
import org.greenrobot.eventbus.ThreadMode
import io.reactivex.disposables.Disposable
import snapshot.ViewSaveUtils
import util.DateFormatConfig
import we.DensityUtils
import we.ToastUtils
import ui.LinkMovementHelper
import ff.setClickListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 牵手成功
 */
class JoinHandsSucDialog(context: Context, private val marryPairNotice: MarryPairNotice) : FullScreenPopupView(context) {

    /**
     * Holds notices that arrive while the popup is open. The constructor notice is never added
     * here; it is shown through the permission response.
     */
    private var marryPairNoticeList = arrayListOf<MarryPairNotice>()
    /**
     * Fallback timer started by startAnim. It is disposed when the animation completes or its
     * download finishes, so it only acts if neither happens within 5 seconds.
     */
    private var disposable: Disposable? = null
    private var mDisposable: Disposable? = null // 自动关闭的倒计时

    /**
     * Responses are matched on this code, so permission results meant for other requesters are
     * ignored.
     */
    private val reqPermissionCode = 8001//存储权限的请求码

    companion object {
        /**
         * The one live popup. onDismiss clears it, so the next show() builds a new instance.
         */
        private var mWindow: JoinHandsSucDialog? = null

        /**
         * A null context is ignored. If a popup already exists, the notice is queued instead of
         * replacing the one being shown.
         */
        fun show(context: Context?, marryPairNotice: MarryPairNotice) {
            context ?: return
            if (mWindow == null) {
                mWindow = JoinHandsSucDialog(context, marryPairNotice)
            } else {
                mWindow?.addData(marryPairNotice)
            }
            // Back presses and outside taps cannot close the popup; only tv_close or the countdown
            // can.
            XPopup.Builder(context).dismissOnBackPressed(false).hasShadowBg(false).dismissOnTouchOutside(false).asCustom(mWindow).show()
        }
    }


    private fun addData(marryPairNotice: MarryPairNotice) {
        marryPairNoticeList.add(marryPairNotice)
    }

    private fun cancelCountDown() {//销毁自动关闭的倒计时
        if (mDisposable != null && !mDisposable!!.isDisposed) mDisposable?.dispose()
    }

    @SuppressLint("AutoDispose")
    private fun countDownCloseTime(second: Long) {
        // A zero or negative duration starts no countdown and leaves tv_close as it is.
        if (second <= 0L) return
        cancelCountDown()
        findViewById<HTextView>(R.id.tv_close).visibility = View.VISIBLE
        // Example for second = 5: interval emits 0 to 5 (take 6), which map to 5, 4, 3, 2, 1, 0.
        // The close label counts down over about 5 seconds, then doOnComplete calls dismissWindow.
        mDisposable = Flowable.interval(0, 1, TimeUnit.SECONDS)
            .take(second + 1)
            .map { variable -> second - variable }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete { dismissWindow() }
            .subscribe({ value -> setCloseTxt(value) }, { it.printStackTrace() })

    }

    private fun dismissWindow() {
        // Before the next notice plays, the share area and the save, close, logo and room views
        // are hidden. They reappear only after that notice's animation or fallback timer.
        if (marryPairNoticeList.isNotEmpty()) {
            findViewById<ConstraintLayout>(R.id.shareFrameLayout).visibility = View.GONE
            findViewById<HTextView>(R.id.tv_close).visibility = View.GONE
            findViewById<HTextView>(R.id.tv_save).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.ivLogo).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tvRoomNum).visibility = View.GONE
            // The queue is first in, first out: the oldest pending notice is shown next.
            var notice = marryPairNoticeList[0]
            marryPairNoticeList.removeAt(0)
            setDataInfo(notice)
        } else dismiss()
    }

    private fun initView() {
        findViewById<HTextView>(R.id.tv_save).setClickListener {
            saveViewToGallery()
        }
        findViewById<HTextView>(R.id.tv_close).setClickListener {
            dismissWindow()
        }
    }

    private fun saveViewToGallery() {
        val viewToSave = findViewById<ConstraintLayout>(R.id.shareFrameLayout)
        // The share layout is captured as a bitmap and saved under the given folder. An empty
        // returned path counts as a failure.
        val bitmap = ViewSaveUtils.captureView(viewToSave)
        val filePath = ViewSaveUtils.saveToGallery(context, bitmap, "/vLive/localData/img")
        val msg = if (!TextUtils.isEmpty(filePath)) {
            // After a successful save the button stops responding, so the same card is not saved
            // twice. startAnim's callbacks make it clickable again for the next notice.
            findViewById<HTextView>(R.id.tv_save).isClickable = false
            R.string.str_save_suc
        } else R.string.str_save_fail
        ToastUtils.show(context.getString(msg))
    }

    private fun setCloseTxt(second: Long) {
        // The remaining seconds are formatted into the countdown string.
        findViewById<HTextView>(R.id.tv_close).text = context.getString(R.string.str_close_countdown_time, second)
    }


    private fun setDataInfo(marryPairNotice: MarryPairNotice?) {
        // A null notice leaves the current content unchanged and starts no animation.
        marryPairNotice ?: return

        //left
        findViewById<HImageView>(R.id.ivUnisexLeft).isSelected = marryPairNotice.puSex == 1
        ImageLoader.loadImage(context, findViewById<HImageView>(R.id.ivUnisexLeft), marryPairNotice.puHeadimgUrl)

        //right
        findViewById<HImageView>(R.id.ivUnisexRight).isSelected = marryPairNotice.pairSex == 1
        ImageLoader.loadImage(context, findViewById<HImageView>(R.id.ivUnisexRight), marryPairNotice.pairHeadimgUrl)

        //上方时间
        findViewById<AppCompatTextView>(R.id.tvTime).text = StringUtils.formatTime(marryPairNotice.puTime, DateFormatConfig.timeFormat.get())
        //房间号
        findViewById<AppCompatTextView>(R.id.tvRoomNum).text = context.getString(R.string.str_room_id, marryPairNotice.roomId)
        //底部 用户名
        setUserNameSpan(findViewById(R.id.tv_user_info), marryPairNotice.puNickname, marryPairNotice.pairNickname)

        // Example: rates 300000 and 400000 give 700000 / 10 = 70000, which selects the second
        // tier. The division is integer division, so remainders are dropped.
        val healthValue = (marryPairNotice.puHeartRate + marryPairNotice.pairHeartRate) / 10
        val resSource: Int
        val dynamicPath: String
        // Each range includes its lower bound and excludes its upper bound. Totals of 1000000 or
        // more, and negative totals, fall to the last branch.
        when (healthValue) {
            in 0 until 52000 -> {
                resSource = R.mipmap.ic_hands_success_1
                dynamicPath = "https://cdn.example/kimg/dating/xqf01.mp4.zip"
            }
            in 52000 until 131400 -> {
                resSource = R.mipmap.ic_hands_success_2
                dynamicPath = "https://cdn.example/kimg/dating/xqf02.mp4.zip"
            }
            in 131400 until 520000 -> {
                resSource = R.mipmap.ic_hands_success_3
                dynamicPath = "https://cdn.example/kimg/dating/xqf03.mp4.zip"
            }
            in 520000 until 1000000 -> {
                resSource = R.mipmap.ic_hands_success_4
                dynamicPath = "https://cdn.example/kimg/dating/xqf04.mp4.zip"
            }
            else -> {
                resSource = R.mipmap.ic_hands_success_5
                dynamicPath = "https://cdn.example/kimg/dating/xqf05.mp4.zip"
            }
        }
        startAnim(dynamicPath, resSource)
    }

    private fun setUserNameSpan(textView: AppCompatTextView, manNameStr: String, womanNameStr: String) {
        // Estimates how many characters fit on one line: the screen width minus 70dp, divided by
        // the text size in pixels. Example: 1080 px minus 210 px is 870, and 870 / 42 px gives 20.
        val maxCount = ((DensityUtils.screenWidth() - DensityUtils.dp2px(70f)) / textView.textSize).toInt()

        var fullText = context.getString(R.string.str_join_hands_suc_user_info, manNameStr, womanNameStr)
        // A text longer than that estimate switches to the second template, with the same two
        // names.
        if (fullText.length > maxCount) fullText = context.getString(R.string.str_join_hands_suc_user_info2, manNameStr, womanNameStr)


        val spannableString = SpannableString(fullText)

        val spanOne = ForegroundColorSpan(Color.parseColor("#FF2450"))
        // indexOf finds only the first occurrence, so if both names are equal, or a name also
        // appears in the template text, the highlight lands on the first match.
        spannableString.setSpan(spanOne, spannableString.indexOf(manNameStr), spannableString.indexOf(manNameStr) + manNameStr.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        val spanTwo = ForegroundColorSpan(Color.parseColor("#FF2450"))
        spannableString.setSpan(spanTwo, spannableString.indexOf(womanNameStr), spannableString.indexOf(womanNameStr) + womanNameStr.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        textView.text = spannableString
        textView.movementMethod = LinkMovementHelper.getInstance()
    }

    @SuppressLint("AutoDispose")
    private fun startAnim(dynamicPath: String, resSource: Int) {
        // Cancels a countdown left from the previous notice so it cannot close or advance the
        // popup during the new animation.
        cancelCountDown()
        findViewById<ConstraintLayout>(R.id.shareFrameLayout).visibility = View.VISIBLE
        findViewById<Mp4AlphaPlayView>(R.id.frameLayoutAnim).playerReplaceUrl(dynamicPath, 1, action = object : Mp4AlphaPlayView.PlayerAction {
            override fun onStart() {
                // Posted to the view's handler, so the static image is set on the view's thread
                // whatever thread the player calls back on.
                handler.post {
                    findViewById<AppCompatImageView>(R.id.ivStatic).setImageResource(resSource)
                }
            }

            override fun onComplete(finishAll: Boolean) {
                // Shows the tier image as the logo and disposes the fallback timer, so that timer
                // does not start a second countdown.
                findViewById<AppCompatImageView>(R.id.ivLogo).setImageResource(resSource)
                disposable?.dispose()
                findViewById<HTextView>(R.id.tv_save).isClickable = true
                findViewById<HTextView>(R.id.tv_save).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.ivLogo).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tvRoomNum).visibility = View.VISIBLE
                countDownCloseTime(5L)
            }

            override fun onDownloadFinished(success: Boolean) {
                // The success flag is not checked, so a failed download also cancels the fallback
                // timer.
                disposable?.dispose()
            }
        })


        // Any earlier fallback timer is disposed first, so only one per notice can reveal the
        // controls.
        disposable?.dispose()
        disposable = Observable.timer(5000, TimeUnit.MILLISECONDS)
            .compose(RxLifecycleUtils.applySchedulers<Long>())
            .subscribe {
                findViewById<HTextView>(R.id.tv_save).isClickable = true
                findViewById<HTextView>(R.id.tv_save).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.ivLogo).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tvRoomNum).visibility = View.VISIBLE
                countDownCloseTime(5L)
            }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_join_hands_suc
    }

    override fun onCreate() {
        super.onCreate()
        // The popup registers before posting the request so it can receive the permission
        // response.
        EventBus.getDefault().register(this)
        EventBus.getDefault().post(LivePremissionReqBus(arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), reqPermissionCode))
        initView()
    }


    override fun onDismiss() {
        super.onDismiss()

        // Clearing the reference means the next show() creates a fresh popup; notices still queued
        // in this instance are dropped with it.
        mWindow = null

        cancelCountDown()
        mDisposable = null // 自动关闭的倒计时

        EventBus.getDefault().unregister(this)


        // Stops the fallback timer so it cannot touch the views after dismissal.
        if (disposable != null && !disposable!!.isDisposed) disposable!!.dispose()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun permission(livePermissionRes: LivePremissionResBus) {
        if (livePermissionRes.reqCode == reqPermissionCode) {
            // The content is shown whether or not the permission is granted. If it is denied, the
            // close countdown starts at once, while the animation is still playing.
            setDataInfo(marryPairNotice)
            if (!livePermissionRes.isSuccess) countDownCloseTime(5L)
        }
    }
}
