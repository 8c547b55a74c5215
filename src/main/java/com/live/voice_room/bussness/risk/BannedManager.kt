/*
 * Handles a ban reported by the server. Each of the three show methods logs out, picks an activity
 * to host a TipsDialog that cannot be cancelled, and when its button is pressed finishes every
 * activity and ends the process shortly after. The shared dialogShown flag lets only one ban
 * notice run at a time: once it is set, later calls to any show method return early. isBannedCode
 * lets network callers decide whether an HttpErrorException should lead here.
 */
package com.live.voice_room.bussness.risk

import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.fengyou.books.R
import com.hray.library.ui.dialog.tips.TipsDialog
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.login.data.api.LoginApi
import com.live.voice_room.bussness.login.data.bean.VisitorBean
import com.live.voice_room.main.view.activity.MainActivity
import nk.UserSession
import stack.ActivityStack
import kotlin.system.exitProcess

class BannedManager {

    /**
     * Set before the logout and the host lookup, so a second ban event that arrives while one is
     * being handled returns at once. The account and IP dialogs clear it when their button is
     * pressed; the device dialog leaves it set.
     */
    private var dialogShown = false

    companion object {
        /**
         * Built lazily on first access; instance just returns this same object.
         */
        val mInstance by lazy { BannedManager() }

        val instance: BannedManager
            get() = mInstance
    }

    fun showDeviceBannedDialog() {
        if (dialogShown) return
        dialogShown = true

        // Logout starts before the dialog and runs asynchronously, so the session is cleared
        // whether or not a host activity is found below.
        logout2()

        // When LiveNewActivity is in the stack, MainActivity is preferred as host, falling back to
        // the current activity. If the host is not an AppCompatActivity, the method returns with
        // no dialog and dialogShown stays true.
        val top = ActivityStack.getInstance().let {
            if (it.hasActivity(LiveNewActivity::class.java)) {
                (it.getActivity(MainActivity::class.java) ?: it.currentActivity()) as? AppCompatActivity
                    ?: return
            } else {
                it.currentActivity() as? AppCompatActivity ?: return
            }
        }

        // The dialog cannot be cancelled, so its button is the only way out and it always leads to
        // exitAppDelayed.
        TipsDialog.Builder()
            .setContent(top.getString(R.string.str_device_banned))
            .addButton(top.getString(R.string.known))
            .setCancelable(false)
            .show(top.supportFragmentManager)
            .setOnBtnClickListener { _ ->
                dialogShown = true
                exitAppDelayed()
            }
    }

    fun showAccountBannedDialog() {
        if (dialogShown) return
        dialogShown = true

        logout2()

        val top = ActivityStack.getInstance().let {
            if (it.hasActivity(LiveNewActivity::class.java)) {
                (it.getActivity(MainActivity::class.java) ?: it.currentActivity()) as? AppCompatActivity
                    ?: return
            } else {
                it.currentActivity() as? AppCompatActivity ?: return
            }
        }

        TipsDialog.Builder()
            .setContent(top.getString(R.string.str_account_banned))
            .addButton(top.getString(R.string.str_i_know))
            .setCancelable(false)
            .show(top.supportFragmentManager)
            .setOnBtnClickListener { _ ->
                dialogShown = false
                exitAppDelayed()
            }
    }

    fun showIpBannedDialog() {
        if (dialogShown) return
        dialogShown = true

        logout2()

       val top = ActivityStack.getInstance().let {
           if (it.hasActivity(LiveNewActivity::class.java)) {
               (it.getActivity(MainActivity::class.java) ?: it.currentActivity()) as? AppCompatActivity
                   ?: return
           } else {
               it.currentActivity() as? AppCompatActivity ?: return
           }
       }

        TipsDialog.Builder()
            .setContent(top.getString(R.string.str_ip_banned))
            .addButton(top.getString(R.string.known))
            .setCancelable(false)
            .show(top.supportFragmentManager)
            .setOnBtnClickListener { _ ->
                dialogShown = false
                exitAppDelayed()
            }
    }

    /**
     * Needs a Looper on the calling thread, which the button click provides. The exit is posted
     * 600 ms ahead while finishAll runs at once, so activities close before exitProcess(0) ends
     * the process.
     */
    private fun exitAppDelayed() {
        Handler(Looper.myLooper()!!).postDelayed({
            exitProcess(0)
        }, 600)

        ActivityStack.getInstance().finishAll()
    }

    // 530、540、541 为封禁相关的错误码
    fun isBannedCode(e: HttpErrorException?): Boolean {
        // A null exception yields a null code and so false, as does any other code such as 500.
        return when (e?.code) {
            530,
            540,
            541 -> true
            else -> false
        }
    }

    /**
     * Clears UserSession in both the success and the error callback, so local login data is
     * dropped even when the server call fails; the response itself is not used.
     */
    private fun logout2() {
        LoginApi.getInstance()
            .logout()
            .compose(RxLifecycleUtils.applySchedulers<VisitorBean>())
            .subscribe({
                UserSession.clearLoginInfo()
            }) { throwable ->
                throwable.printStackTrace()
                UserSession.clearLoginInfo()
            }
    }
}
