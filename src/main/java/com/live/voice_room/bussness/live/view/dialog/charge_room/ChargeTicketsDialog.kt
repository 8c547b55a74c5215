/*
 * Shows a fixed-size dialog with a diamond ticket price and a charge button, and reports whether
 * the charge succeeded to a caller's callback from onDestroy. Callers open it through the
 * companion show, which sets the mode fields before the dialog is shown. In direct mode a charge
 * tap marks success and dismisses. In deduct mode the tap calls the deductionPrice API, and the
 * outcome is set from the response. An optional countdown rewrites the button label every second
 * and dismisses when it ends, unless a deduction request has already been subscribed.
 */
package com.live.voice_room.bussness.live.view.dialog.charge_room

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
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
import nk.StringUtils
import nk.UserSession
import we.DensityUtils
import ff.setClickListener
import ff.applyFont
import com.hray.library.util.http.HttpObserver
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import stack.ActivityStack

class ChargeTicketsDialog : BaseDialogFragment() {

    /**
     * 是否显示充值按钮有倒计时，默认显示为直接充值
     */
    private var showCountdown: Boolean = false

    /**
     * 是否需要扣费结果，默认直接充值无需返回结果
     */
    private var deductOnCharge: Boolean = false

    /**
     * 充值结果，如果是true表示充值成功
     */
    private var chargeSucceeded = false

    /**
     * Ticket price shown formatted in tv_diamond_ticket; only the launcher assigns it.
     */
    private var diamondTickets = 0L

    /**
     * Called from onDestroy with chargeSucceeded; the empty default means nothing is reported when
     * no callback was set.
     */
    private var resultCallback: (Boolean) -> Unit = {}
    /**
     * Assigned in the deduction observer's onSubscribe; non-null means a deduction started, which
     * stops countdown completion from dismissing.
     */
    private var deductDisposable: Disposable? = null
    private var countdownDisposable: Disposable? = null
    private var skipResult: Boolean = false

    companion object TicketDialogLauncher {
        fun show(
            context: Context?,
            diamondTickets: Long,
            showCountdown: Boolean = false,
            willDeductOnCharge: Boolean = false,
            onResult: (Boolean) -> Unit
        ) {
            // A null context returns without showing, so onResult is never called.
            context ?: return

            ChargeTicketsDialog().also {
                it.diamondTickets = diamondTickets
                it.resultCallback = onResult
                it.showCountdown = showCountdown
                it.deductOnCharge = willDeductOnCharge
            }.show(context, ChargeTicketsDialog::class.java.simpleName)
        }
    }

    override fun getLayoutId() = R.layout.live_charge_room_dialog_tickets

    override fun initWindow() {
        dialog?.window?.apply {
            // Fixed window of 303 by 276 dp, converted to pixels.
            setLayout(DensityUtils.dp2px(303f), DensityUtils.dp2px(276f))
        }
    }

    fun dismissSelf() {
        dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Unregistered in onDestroy, so each register is paired with one unregister.
        EventBus.getDefault().register(this)
        dialog?.apply {
            // Back presses and outside taps cannot close the dialog, so it ends only through
            // close, charge, countdown or deduction paths.
            setCanceledOnTouchOutside(false)
            setCancelable(false)
        }
        bindClickListeners()
        // Runs after the listeners are bound; it may start the countdown, which writes into
        // tv_charge.
        bindTicketInfo()
    }


    @SuppressLint("AutoDispose")
    fun startCountdown(c: Long = 10L) {
        updateCountdownText(c)
        countdownDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(1 + c)  // Emit `c + 1` events to include the last second
            .compose(RxLifecycleUtils.applySchedulers())
            .doOnComplete { onCountdownComplete() } // Handle completion of countdown
            .subscribe(
                { onCountdownTick(c, it) },
                { printError(it) } // Handle errors
            )
    }


    private fun onCountdownComplete() {
        // Once a deduction request exists, dismissal is left to its success or error handlers.
        if (deductDisposable == null) {
            dismissSelf()  // No deduction disposable, just dismiss
        }
    }

    private fun onCountdownTick(c: Long, elapsedTime: Long) {
        updateCountdownText(c - elapsedTime)
    }

    private fun printError(error: Throwable) {
        error.printStackTrace()
    }

    /**
     * Produces the label as the charge string followed by "(Ns)", for example "(7s)".
     */
    fun updateCountdownText(seconds: Long) {
        requireView().findViewById<AppCompatTextView>(R.id.tv_charge).text =
            getString(R.string.str_charge_ticket) + "($seconds" + "s)"
    }

    fun bindClickListeners() {
        requireView().findViewById<AppCompatImageView>(R.id.iv_close).setClickListener {
            onCloseClicked(it)
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_charge).setClickListener {
            onChargeClicked(it)
        }
    }

    fun bindTicketInfo() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_diamond_ticket).applyFont(context?.assets)
        requireView().findViewById<AppCompatTextView>(R.id.tv_diamond_ticket).apply {
            text = StringUtils.formatNumber(diamondTickets.toString())
        }

        // Only countdown mode gets a timer; otherwise the plain charge label is shown.
        if (showCountdown) {
            startCountdown()
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tv_charge).text =
                getString(R.string.str_charge_ticket)
        }
    }

    private fun onCloseClicked(v: View) {
        dismissSelf()
    }

    private fun onChargeClicked(v: View) {
        // Direct mode: success is recorded and the dialog closes, but in countdown mode a
        // logged-out user's tap is ignored.
        if (!deductOnCharge) {
            if (showCountdown) {
                if (!UserSession.isLogin()) {
                    return
                }
            }
            chargeSucceeded = true
            dismissSelf()
            return
        }
        // Deduct mode: a tap while logged out does nothing.
        if (UserSession.isLogin()) {
            deductTicketPrice()
        }
    }

    fun deductTicketPrice() {
        // The request uses roomId1 from LiveRoomManager and is bound to the lifecycle through
        // RxLifecycleUtils.
        LiveApi.getInstance().deductionPrice(LiveRoomManager.getInstance().roomId1)
            ?.`as`(RxLifecycleUtils.bindLifecycle())
            ?.subscribe(object : HttpObserver<String?>(HttpObserver.ApiObserverOptions()) {
                override fun onSuccess(t: String?) {
                    // A parse failure is only logged and success is still reported; a missing
                    // diamondBalance leaves the stored balance unchanged.
                    try {
                        val result = JSON.parseObject(t)
                        val diamondBalance = result?.getLong("diamondBalance")
                        if (diamondBalance != null) UserSession.setDiamondBalance(diamondBalance)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    chargeSucceeded = true
                    dismissSelf()
                }

                override fun onError(e: HttpErrorException?) {
                    when (e?.code) {
                        // Error code 3 is handled exactly like a successful deduction.
                        3 -> {
                            chargeSucceeded = true
                            dismissSelf()
                        }

                        // Error code 4 opens a tips dialog whose button 0 is cancel and button 1
                        // is top up; other codes leave this dialog open with deductDisposable set,
                        // so the countdown will not close it.
                        4 -> {
                            TipsDialog.Builder()
                                .setTitle("")
                                .setContent(context?.getString(R.string.money_enough_not_watch))
                                .addButton(context?.getString(R.string.cancel))
                                .addButton(context?.getString(R.string.top_up))
                                .setCancelable(false)
                                .show((context as AppCompatActivity).supportFragmentManager)
                                .setOnBtnClickListener {
                                    when (it) {
                                        0 -> {
                                            // Cancel reports failure to the caller by dismissing
                                            // with chargeSucceeded false.
                                            chargeSucceeded = false
                                            dismissSelf()
                                        }

                                        1 -> {
                                            // Top up finishes every activity except MainActivity,
                                            // then opens the recharge screen; this branch does not
                                            // dismiss the dialog.
                                            ActivityStack.getInstance().finishAllExcept(MainActivity::class.java)
                                            RechargeMasonryNewActivity.start(context)
                                        }
                                    }

                                }
                        }
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    deductDisposable = d
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping the timer here keeps ticks from writing to the view after destruction.
        if (countdownDisposable?.isDisposed == false) {
            countdownDisposable?.dispose()
            countdownDisposable = null
        }
        // Reports false when the dialog ended through close, cancel or the countdown, since only
        // the success paths set chargeSucceeded.
        if (!skipResult) {
            resultCallback(chargeSucceeded)
        }

        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dismissEvent(event: DismissEvent) {
        throw NullPointerException()
    }

    /**
     * Event class with no fields, received by dismissEvent on the main thread.
     */
    class DismissEvent
}
