/*
 * Runs the phone-code steps of login and account security: binding a phone, checking a code before
 * a password reset, and sending a login code. Each method makes one request through an API
 * singleton and ties the subscription to the view's activity lifecycle with AutoDispose. It then
 * reports success or failure back to the view. The view must be attached before any of these
 * methods is called.
 */
package com.live.voice_room.bussness.login.mvp

import android.content.Intent
import android.os.Bundle
import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.login.data.api.LoginApi
import com.live.voice_room.bussness.user.safeCenter.data.SafeCenterApi
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import com.live.voice_room.common.dialog.MaintainDialog
import com.uber.autodispose.ObservableSubscribeProxy
import we.ResourceHelper
import we.ToastUtils
import com.hray.library.util.http.HttpObserver

class VerifyPhoneCodePresenter : VerifyPhoneCodeControl.IVerifyPhoneCodePresenter() {

    override fun bindPhone(
        phone: String,
        area: String,
        code: String,
    ) {
        val api = UserApi.getInstance().bingPhone(phone, area, code)
        ((api.`as`(RxLifecycleUtils.bindLifecycle(view!!.getActivity()))) as ObservableSubscribeProxy<Any?>).subscribe(object :
            HttpObserver<Any?>(HttpObserver.ApiObserverOptions("")) {
            override fun onSuccess(result: Any?) {
                // The result is turned into text before it reaches the view, so a null result
                // arrives as the string "null".
                view!!.onBindSuccess(phone, area,result.toString()!!)
            }

            override fun onError(e: HttpErrorException) {
                // Only code 530 gets a response, a maintenance dialog; any other failure leaves
                // the screen as it is, with no message.
                if (e.code == 530) {
                    MaintainDialog.show(view!!.getActivity(), ResourceHelper.getString(R.string.system_maintain), null)
                }
            }

        })
    }
    /**
     * Nothing is set up at creation; all work starts when the view calls the methods below.
     */
    override fun onCreate(intent: Intent?, savedInstanceState: Bundle?) {
    }

    override fun checkCode(phone: String, isoNum: String, code: String) {

        SafeCenterApi.getInstance().check_code(phone,isoNum,code).
        `as`<ObservableSubscribeProxy<Any>>(RxLifecycleUtils.bindLifecycle(view!!.getActivity())).subscribe(object : HttpObserver<Any>() {
            override fun onSuccess(result: Any?) {
                view!!.goToResetPassword()
            }

            override fun onError(e: HttpErrorException) {
                // Errors with code 1 are not shown; every other code shows the server message as a
                // toast.
                if(e.code != 1){
                    ToastUtils.show(e.message)
                }
            }
        })

    }

    override fun sendCode(phone: String, area: String) {
        LoginApi.getInstance().loginGetCode(phone, area)
                .`as`<ObservableSubscribeProxy<Any>>(RxLifecycleUtils.bindLifecycle(view!!.getActivity()))
                .subscribe(object : HttpObserver<Any?>() {
                    override fun onSuccess(result: Any?) {
                        ToastUtils.show(R.string.send_code_success)
                        view!!.onCodeSent()
                    }

                    override fun onError(e: HttpErrorException) {
                        // Any failure to send a code closes the verification screen, and the error
                        // toast is shown after it closes.
                        view!!.getActivity().finish()
                        ToastUtils.show(e.message)
                    }

                })
    }
}
