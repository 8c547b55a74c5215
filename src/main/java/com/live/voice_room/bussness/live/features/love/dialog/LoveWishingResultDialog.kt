/*
 * Shows the outcome of one love wishing draw as a bottom popup, created through showResultDialog,
 * which sets the result, the continue listener and the animation flag before the popup is shown.
 * onCreate labels the repeat button and calls showResult, which picks a path. A failure greys out
 * the gift icon and starts a ten-second auto-close countdown. A success either plays an alpha MP4
 * animation with timed reveals or shows the success view at once. isMp4PlayComplete is shared
 * state that blocks dismiss and the repeat button while the animation runs, and dismiss also stops
 * the countdown and any pending delays.
 */
package com.live.voice_room.bussness.live.features.love.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fengyou.books.R
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.live.features.love.data.bean.LoveLottery
import com.live.voice_room.common.widget.Mp4AlphaPlayView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import ff.ViewClickUtil
import image.ImageLoader
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import nk.StringUtils
import util.ClickGuard
import we.DelayTimeUtil
import we.DensityUtils
import java.util.concurrent.TimeUnit

class LoveWishingResultDialog(context: Context) : BottomPopupView(context) {


    companion object {
        /**
         * The fields must be set before show(), because onCreate reads the lateinit lotteryResult
         * and isShowSucMp4. The builder asks for the dialog to be destroyed on dismiss, so each
         * result needs a new instance. The dialog is returned so the caller can keep a reference
         * to it.
         */
        fun showResultDialog(
            context: Context,
            lotteryResult: LoveLottery,
            isShowSucMp4: Boolean,
            listener: ResultActionListener?
        ): LoveWishingResultDialog {
            val resultDialog = LoveWishingResultDialog(context)
            resultDialog.lotteryResult = lotteryResult
            resultDialog.listener = listener
            resultDialog.isShowSucMp4 = isShowSucMp4
            XPopup.Builder(context)
                .isDestroyOnDismiss(true)
                .enableDrag(false)
                .dismissOnTouchOutside(true)
                .asCustom(resultDialog).show()
            return resultDialog
        }

    }

    private var isShowSucMp4 = false
    private var listener: ResultActionListener? = null

    private lateinit var lotteryResult: LoveLottery

    private var disposable: Disposable? = null
    private var delayTimeUtil: DelayTimeUtil? = null
    /**
     * Starts true, so dismiss works by default. Only the animated success path sets it false, and
     * either that animation's onComplete or its 5000 ms delay sets it back to true.
     */
    private var isMp4PlayComplete = true
    /**
     * Seconds left on the failure countdown. startTimeCount resets it to 10, and each tick lowers
     * it by one.
     */
    var waitTime = 10

    /**
     * Called before a new countdown starts, on success, on continue and on dismiss, so at most one
     * interval subscription exists at a time.
     */
    private fun disposableCountTime() {
        if (disposable != null) {
            disposable?.dispose()
            disposable = null
        }
    }

    private fun onTimeEnd() {
        dismiss()
    }

    /**
     * The box icon uses INVISIBLE rather than GONE, so it keeps its space and can appear later
     * without shifting the layout.
     */
    private fun showCommonView(isShowResultIcon: Boolean = true) {
        findViewById<ImageView>(R.id.ivBoxIcon).visibility = if (isShowResultIcon) View.VISIBLE else View.INVISIBLE
        findViewById<ImageView>(R.id.ivCloseIcon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivGiftIcon).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.commitTv).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvDescribeText).visibility = View.VISIBLE
    }

    /**
     * The countdown starts first, so the description reads 10 before the first tick. The gift icon
     * is then drawn with saturation 0, which renders it in greyscale.
     */
    private fun showFailInfo() {
        startTimeCount()
        findViewById<TextView>(R.id.tvFailText).text = context.getString(
            R.string.str_wishing_no_format,
            lotteryResult.costDiamondNum
        )

        // Only counts 1, 10 and 50 have a style; any other lotteryNum leaves commitTv as the
        // layout defines it.
        when (lotteryResult.lotteryNum) {
            1 -> {
                findViewById<AppCompatTextView>(R.id.commitTv).setTextColor(Color.parseColor("#ffffff"))
                findViewById<AppCompatTextView>(R.id.commitTv).setBackgroundResource(R.mipmap.ic_love_wishing_count_1)
            }

            10 -> {
                findViewById<AppCompatTextView>(R.id.commitTv).setTextColor(Color.parseColor("#32277B"))
                findViewById<AppCompatTextView>(R.id.commitTv).setBackgroundResource(R.mipmap.ic_love_wishing_count_10)
            }

            50 -> {
                findViewById<AppCompatTextView>(R.id.commitTv).setTextColor(Color.parseColor("#983C00"))
                findViewById<AppCompatTextView>(R.id.commitTv).setBackgroundResource(R.mipmap.ic_love_wishing_count_50)
            }
        }

        ImageLoader.loadImage(
            context, findViewById<ImageView>(R.id.ivGiftIcon),
            lotteryResult.giftIconUrl
        )
        DensityUtils.setSaturation(findViewById<ImageView>(R.id.ivGiftIcon), 0.0f)

        findViewById<ImageView>(R.id.ivBoxIcon).setImageResource(R.mipmap.icon_love_wishing_failure)
        findViewById<ImageView>(R.id.ivBoxStatus).setImageResource(R.mipmap.icon_love_wishing_failure_tv)
    }

    /**
     * Hides the title and button row and shows the failure text. tvDescribeText stays visible
     * because it carries the countdown.
     */
    private fun showFailView() {
        showCommonView()
        findViewById<ImageView>(R.id.ivBoxStatus).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llButtons).visibility = View.GONE
        findViewById<TextView>(R.id.tvFailText).visibility = View.VISIBLE
    }

    /**
     * A winNum above zero counts as a win; zero or a negative value takes the failure path. Both
     * non-animated branches set isMp4PlayComplete to true so that dismiss stays allowed.
     */
    private fun showResult() {
        if (lotteryResult.winNum > 0) {
            showSuccessInfo()
            if (isShowSucMp4) {
                val mp4AlphaPlayView = findViewById<Mp4AlphaPlayView>(R.id.mp4AlphaPlayViewSuc)
                mp4AlphaPlayView.visibility = View.VISIBLE
                // One DelayTimeUtil is reused, and cancel() is called on an existing one before
                // new delays are scheduled.
                if (delayTimeUtil == null) {
                    delayTimeUtil = DelayTimeUtil()
                } else {
                    delayTimeUtil!!.cancel()
                }
                // Dismissing is blocked until the success animation is done
                isMp4PlayComplete = false

                // When playback completes, the full success view with the box icon is shown and
                // dismiss is unblocked.
                mp4AlphaPlayView.playAlphaMp4Anim(
                    "https://new-files.example/kimg/choujiang/xychenggong.mp4.zip",
                    0, false,
                    object : Mp4AlphaPlayView.PlayerAction {
                        override fun onStart() {}
                        override fun onDownloadFinished(isSuccess: Boolean) {}
                        override fun onComplete(isSuccess: Boolean) {
                            isMp4PlayComplete = true
                            showSucView()
                        }
                    },
                    false
                )

                // Example timeline: at 520 ms the success view appears with the box icon
                // invisible, at 1100 ms the bottom light shows, and at 5000 ms dismiss is allowed
                // even if onComplete has not fired yet.
                delayTimeUtil?.delay(520L) {
                    showSucView(false)
                }

                delayTimeUtil?.delay(1100L) {
                    findViewById<AppCompatImageView>(R.id.iv_bottom_light)?.setVisibility(View.VISIBLE)
                }
                delayTimeUtil?.delay(5000L) { isMp4PlayComplete = true }
            } else {
                isMp4PlayComplete = true
                findViewById<Mp4AlphaPlayView>(R.id.mp4AlphaPlayViewSuc).visibility = View.GONE
                showSucView()
            }
        } else {
            isMp4PlayComplete = true
            showFailInfo()
            showFailView()
        }
    }

    /**
     * ivBoxStatus is shown only when no success animation is used; the animated path hides it.
     */
    private fun showSucView(isShowResultIcon: Boolean = true) {
        showCommonView(isShowResultIcon)
        findViewById<ImageView>(R.id.ivBoxStatus).visibility = if (isShowSucMp4) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tvTitle).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llButtons).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvFailText).visibility = View.GONE
    }

    /**
     * Cancels any countdown first, so a success has no auto-close. The title combines the gift
     * name with the win count, and the diamond worth is formatted through
     * StringUtils.formatNumber.
     */
    private fun showSuccessInfo() {
        disposableCountTime()

        findViewById<TextView>(R.id.tvDescribeText).text = context.getString(R.string.package_in_gift)
        findViewById<TextView>(R.id.tvTitle).text = context.getString(
            R.string.str_wishing_format1,
            lotteryResult.giftName, lotteryResult.winNum
        )
        findViewById<TextView>(R.id.tvWinDiamond).text =
            StringUtils.formatNumber(lotteryResult.winDiamondWorth)

        // Uses the same count-to-style mapping as the failure path.
        when (lotteryResult.lotteryNum) {
            1 -> {
                findViewById<AppCompatTextView>(R.id.commitTv).setTextColor(Color.parseColor("#ffffff"))
                findViewById<AppCompatTextView>(R.id.commitTv).setBackgroundResource(R.mipmap.ic_love_wishing_count_1)
            }

            10 -> {
                findViewById<AppCompatTextView>(R.id.commitTv).setTextColor(Color.parseColor("#32277B"))
                findViewById<AppCompatTextView>(R.id.commitTv).setBackgroundResource(R.mipmap.ic_love_wishing_count_10)
            }

            50 -> {
                findViewById<AppCompatTextView>(R.id.commitTv).setTextColor(Color.parseColor("#983C00"))
                findViewById<AppCompatTextView>(R.id.commitTv).setBackgroundResource(R.mipmap.ic_love_wishing_count_50)
            }
        }

        ImageLoader.loadImage(
            context, findViewById<ImageView>(R.id.ivGiftIcon),
            lotteryResult.giftIconUrl
        )
        // Saturation 1 draws the icon in full colour, in contrast to 0 for failures.
        DensityUtils.setSaturation(findViewById<ImageView>(R.id.ivGiftIcon), 1.0f)

        findViewById<ImageView>(R.id.ivBoxIcon).setImageResource(R.mipmap.icon_love_wishing_success)
        findViewById<ImageView>(R.id.ivBoxStatus).setImageResource(R.mipmap.icon_love_wishing_success_tv)
    }

    private fun showTimeCountTv(countTime: Int) {
        findViewById<TextView>(R.id.tvDescribeText).text = context.getString(
            R.string.str_wishing_countdown, countTime
        )
    }

    @SuppressLint("AutoDispose")
    private fun startTimeCount() {
        disposableCountTime()
        waitTime = 10
        showTimeCountTv(10)
        disposable = Observable.interval(1, TimeUnit.SECONDS)
            .compose(RxLifecycleUtils.applySchedulers())
            .subscribe {
                waitTime--
                showTimeCountTv(waitTime)
                if (waitTime <= 0) {
                    disposable?.dispose()
                    disposable = null
                    onTimeEnd()
                }
            }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.live_love_wishing_widget_result
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.ivCloseIcon).setOnClickListener {
            dismiss()
        }

        // Taps are ignored if they come too fast or while the animation is running. Otherwise the
        // tap stops the countdown, asks the dialog to close and then notifies the listener.
        findViewById<AppCompatTextView>(R.id.commitTv).apply {
            ViewClickUtil.scalePress(this, 0.90f, 100)
            setOnClickListener {
                if (!ClickGuard.isFastClick() && isMp4PlayComplete) {
                    disposableCountTime()
                    dismiss()
                    listener?.onContinue()
                }
            }
        }

        // Tapping the root container also closes the dialog, under the same guard in dismiss.
        ViewClickUtil.setClickListener(findViewById<ConstraintLayout>(R.id.mDialogView)) {
            dismiss()
        }

        // The label shows the draw count. It is set before showResult, so both the success and
        // failure paths display it.
        findViewById<TextView>(R.id.commitTv).text = context.getString(
            R.string.str_wishing_format, lotteryResult.lotteryNum
        )

        showResult()
    }

    /**
     * Returns early while the success animation is incomplete, so the close icon, the root tap and
     * the repeat path cannot close the dialog during it. After a close, the countdown and pending
     * delays are stopped so they no longer act on the views.
     */
    override fun dismiss() {
        if (!isMp4PlayComplete) return
        super.dismiss()
        disposableCountTime()
        delayTimeUtil?.cancel()
    }

    /**
     * Implemented by the caller of showResultDialog. onContinue fires only from the repeat button,
     * after the dialog has been asked to close.
     */
    interface ResultActionListener {
        fun onContinue()
    }

}
