/*
 * Shows a fixed-size, non-cancelable dialog that offers to keep buying time in a charged live
 * room, either by deducting the price from the diamond balance or by handing the choice back to
 * the caller. The companion show copies the caller's values into fields before the fragment is
 * shown, and onViewCreated then wires the clicks and renders the balance, the count and either a
 * countdown or fixed button text. The close icon, the charge button, the deduction reply, the
 * finished countdown or a DismissChargeDialog event can each lead to dismiss. The caller's
 * callback runs in onDestroy with the autoBuy flag, except when the close came from the event.
 */
package com.live.voice_room.bussness.live.view.dialog.charge_room

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONException
import com.fengyou.books.R
import com.hray.library.ui.base.BaseDialogFragment
import com.hray.library.ui.dialog.tips.TipsDialog
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.pay.activity.RechargeMasonryNewActivity
import com.live.voice_room.main.view.activity.MainActivity
import com.uber.autodispose.ObservableSubscribeProxy
import ff.ViewClickUtil
import io.reactivex.disposables.Disposable
import stack.ActivityStack
import nk.StringUtils
import nk.UserSession
import io.reactivex.Flowable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import we.DensityUtils
import com.hray.library.util.http.HttpObserver
import java.util.concurrent.TimeUnit

class ChargeTimeDialog : BaseDialogFragment() {

    /**
     * The default is an empty lambda, so onDestroy can invoke it even when no callback was
     * supplied.
     */
    private var onResult: (Boolean) -> Unit = {
    }
    private var diamondBalance: Long = 0L
    private var totalTimes: Int = 0
    private var agreedAutoBuy: Boolean = false
    private var balanceSufficient: Boolean = false
    private var countdownDisposable: Disposable? = null
    /**
     * Result passed to onResult. It becomes true after a successful deduction, error code 3 or a
     * charge tap without sufficient balance, and false after other errors or the cancel button of
     * the tips dialog.
     */
    private var autoBuy: Boolean = false
    /**
     * Set only by dismissEvent, and used in onDestroy to skip the callback.
     */
    private var dismissedByEvent: Boolean = false
    /**
     * Becomes non-null once a deduction request is subscribed, which stops the finished countdown
     * from closing the dialog while that request runs.
     */
    private var deductDisposable: Disposable? = null

    companion object {
        /**
         * 展示 ChargeTimeDialog，context 为空时不展示
         * @param onResult 弹窗销毁时回调结果（由事件关闭时不回调）
         */
        fun show(
            context: Context?,
            diamondBalance: Long = 0L,
            totalTimes: Int = 0,
            agreedAutoBuy: Boolean = false,
            balanceSufficient: Boolean = false,
            onResult: (Boolean) -> Unit,
        ) {
            if (context == null) {
                return
            }
            // The fields are set before showDialog because onViewCreated and renderContent read
            // them.
            val dialog = ChargeTimeDialog()
            dialog.onResult = onResult
            dialog.diamondBalance = diamondBalance
            dialog.totalTimes = totalTimes
            dialog.agreedAutoBuy = agreedAutoBuy
            dialog.balanceSufficient = balanceSufficient
            dialog.showDialog(context, ChargeTimeDialog::class.java.simpleName)
        }
    }

    fun deductPrice() {
        LiveApi.getInstance()
            .deductionPrice(
                LiveRoomManager.getInstance().getRoomId1())
            ?.`as`<ObservableSubscribeProxy<String>>(RxLifecycleUtils.bindLifecycle<String>())
            ?.subscribe(object : HttpObserver<String?>(HttpObserver.ApiObserverOptions()) {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    deductDisposable = d
                }

                override fun onSuccess(result: String?) {
                    try {
                        //获取余额
                        val remainingBalance = JSON.parseObject(result).getLong("diamondBalance")
                        UserSession.setDiamondBalance(remainingBalance)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    autoBuy = true
                    dismiss()
                }

                override fun onError(error: HttpErrorException?) {
                    // A null error has no code, so it falls to the else branch.
                    when (error?.code) {
                        3 -> {
                            autoBuy = true
                        }

                        // On code 4 a tips dialog asks whether to top up. The early return keeps
                        // this dialog open until a button is chosen.
                        4 -> {
                            TipsDialog.Builder()
                                .setTitle("")
                                .setContent(context?.getString(R.string.money_enough_not_watch))
                                .addButton(context?.getString(R.string.cancel))
                                .addButton(context?.getString(R.string.top_up))
                                .setCancelable(false)
                                .show((context as AppCompatActivity).supportFragmentManager)
                                .setOnBtnClickListener { isOk: Int ->
                                    when (isOk) {
                                        0 -> {
                                            autoBuy = false
                                            dismiss()
                                        }

                                        // Finishes MainActivity and opens the recharge screen, but
                                        // does not dismiss this dialog.
                                        1 -> {
                                            ActivityStack.getInstance().finishActivity(MainActivity::class.java)
                                            RechargeMasonryNewActivity.start(context)
                                        }
                                    }
                                }
                            return
                        }

                        else -> {
                            autoBuy = false
                        }
                    }
                    dismiss()
                }
            })
    }

    /**
     * 关闭dialog
     */
    fun dismissDialog() {
        dismiss()
    }

    @SuppressLint("AutoDispose")
    fun startCountdown(seconds: Long = 10L) {
        // Shows the starting value at once, before the first tick arrives.
        updateCountdownText(seconds)

        // The first tick fires immediately and take(seconds + 1) lets ticks 0..seconds through.
        // With 10 the button reads 10s down to 0s, and the timer completes after about ten
        // seconds.
        countdownDisposable = Flowable.interval(0, 1, TimeUnit.SECONDS)
            .take(seconds + 1)
            .compose(RxLifecycleUtils.applySchedulers())
            .doOnComplete {
                onCountdownComplete()
            }
            .subscribe(
                { tick ->
                    onCountdownTick(seconds, tick)
                },
                { error ->
                    onCountdownError(error)
                }
            )
    }

    private fun onCountdownComplete() {
        // Closes the dialog only if no deduction has started. Otherwise the request's own reply
        // decides.
        if (deductDisposable == null) {
            dismissDialog()
        }
    }

    private fun onCountdownTick(seconds: Long, tick: Long) {
        // For example, seconds 10 at tick 3 shows 7s.
        val remaining = seconds - tick
        updateCountdownText(remaining)
    }

    private fun onCountdownError(error: Throwable) {
        error.printStackTrace()
    }

    fun renderContent() {

        val tvGold = requireView().findViewById<AppCompatTextView>(R.id.tv_diamond)
        ViewClickUtil.applyFont(tvGold, context?.assets)
        // The balance is passed as a string to StringUtils.formatNumber for display.
        tvGold.text = StringUtils.formatNumber(diamondBalance.toString())
        // Writes a slash followed by str_num_time filled with totalTimes.
        requireView().findViewById<TextView>(R.id.tv_buy_totalTime).text =
            "/${String.format(getString(R.string.str_num_time), totalTimes)}"

        // 显示倒计时或固定文本
        if (agreedAutoBuy) {
            // Only the agreed-auto-buy case gets the ten-second countdown. Otherwise the button
            // shows plain text with no timer.
            startCountdown(10)
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tv_charge)
                .text = getString(R.string.str_agree_auto_buy)
        }
    }

    fun bindListeners() {
        ViewClickUtil.setClickListener(requireView().findViewById<AppCompatImageView>(R.id.iv_close)) { view ->
            onCloseClicked(view)
        }

        ViewClickUtil.setClickListener(requireView().findViewById<AppCompatTextView>(R.id.tv_charge)) { view ->
            onChargeClicked(view)
        }
    }

    /**
     * Text is the agree label followed by the seconds in parentheses, e.g. "(7s)".
     */
    fun updateCountdownText(seconds: Long) {
        requireView().findViewById<AppCompatTextView>(R.id.tv_charge).text =
            "${getString(R.string.str_agree_auto_buy)}(${seconds}s)"
    }

    private fun onCloseClicked(view: View) {
        dismissDialog()
    }

    private fun onChargeClicked(view: View) {
        // With enough balance the price is deducted on the server. If the user is not logged in,
        // the tap does nothing.
        if (balanceSufficient) {//余额购买
            //直接扣费
            if (UserSession.isLogin())
                deductPrice()
        } else {
            // Without enough balance the dialog closes with autoBuy true, unless auto-buy was
            // agreed and the user is logged out.
            if (agreedAutoBuy && !UserSession.isLogin()) return
            autoBuy = true
            dismiss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered here and unregistered in onDestroy, so dismissEvent is only received while
        // the view exists.
        EventBus.getDefault().register(this)
        // Touches outside the dialog and the back key cannot close it, so closing goes through the
        // handlers in this class.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        // Listeners are bound before renderContent, which may start the countdown that updates
        // tv_charge.
        bindListeners()
        renderContent()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dismissEvent(event: DismissChargeDialog) {
        // An event with isDismiss false is ignored.
        if (event.isDismiss) {
            dismissedByEvent = true
            dismiss()
        }
    }

    /**
     * 设置布局文件 id
     */
    override fun getLayoutId(): Int = R.layout.live_charge_room_dialog_time

    /**
     * 设置弹窗宽高
     */
    override fun initWindow() {
        // Fixed size of 303 by 276 dp, converted to pixels.
        dialog?.window?.setLayout(
            DensityUtils.dp2px(303f),
            DensityUtils.dp2px(276f)
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // The result is reported on destruction, not on dismiss, so it reflects the final autoBuy
        // value.
        if (!dismissedByEvent) {
            // 非关闭事件导致的销毁才回调结果
            onResult.invoke(autoBuy)
        }
        EventBus.getDefault().unregister(this)
        // Stops the countdown so its ticks no longer update the view after destruction.
        countdownDisposable?.let {
            if (!it.isDisposed) {
                countdownDisposable?.dispose()
                countdownDisposable = null
            }
        }
    }

    /**
     * 关闭弹窗事件
     */
    data class DismissChargeDialog(val isDismiss: Boolean = true)
}
