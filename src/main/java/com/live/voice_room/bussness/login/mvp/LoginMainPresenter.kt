/*
 * Runs the login screen's network flows: phone code, email code, password and third-party logins
 * each call LoginApi, bound to the view's activity lifecycle, and route the returned UserInfo. A
 * user with sex 0 is stored in UserSession as not logged in and sent to SelectSexFragment. For
 * third-party logins, phone 0 sends the user to phone binding, and updateSex or bindPhoneByToken
 * resume from there. Every completed path ends in loginIm, which logs into the IM account and only
 * then marks the session logged in, opens MainActivity if needed, finishes the activity and posts
 * UserLoginBus. Error code 530 shows the maintenance dialog on every request except updateSex.
 */
package com.live.voice_room.bussness.login.mvp

import account.AccountManager
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import cache.CacheManager
import callback.ChatSendCallback
import com.alibaba.fastjson.JSONException
import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.login.activity.LoginInvitationCodeActivity
import com.live.voice_room.bussness.login.activity.LoginMainActivity
import com.live.voice_room.bussness.login.activity.VerifyPhoneCodeActivity
import com.live.voice_room.bussness.login.data.api.LoginApi
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import com.live.voice_room.bussness.user.userInfo.data.UserUpdateApi
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.common.dialog.MaintainDialog
import com.live.voice_room.event.UserLoginBus
import com.live.voice_room.main.view.activity.MainActivity
import com.hray.library.util.http.HttpObserver
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import com.alibaba.fastjson.JSON
import org.greenrobot.eventbus.EventBus
import nk.UserSession
import stack.ActivityStack
import utils.PreferenceStore
import we.ResourceHelper
import we.ToastUtils

/**
 * Presenter for the login activity; it reaches the UI only through view, which may be null, so
 * most UI calls are skipped silently when no view is attached.
 */
class LoginMainPresenter : LoginMainControl.ILoginMainPresenter() {

    private var disposable: Disposable? = null

    override fun onCreate(intent: Intent?, savedInstanceState: Bundle?) {

    }

    /**
     * Sends the device ID with the phone number, area code and SMS code; the branching on the
     * result matches loginByEmail and loginByPassword.
     */
    override fun loginByCode(phone: String, area: String, code: String) {
        LoginApi.getInstance()
            .loginForCode(
                phone, area, code, UserSession.getDeviceId()
            )
            .`as`(
                RxLifecycleUtils.bindLifecycle(
                    view?.activity
                )
            )
            .subscribe(object : HttpObserver<UserInfo>(
                HttpObserver.ApiObserverOptions("")
            ) {
                override fun onSuccess(t: UserInfo) {
                    // Sex 0 stops the login here: the user is saved but the logged-in flag stays
                    // false until updateSex finishes and calls loginIm.
                    if (t.sex == 0) {
                        UserSession.setLoggedIn(false)
                        UserSession.saveUserInfo(t)
                        view?.activity?.switchFragment("SelectSexFragment", null)
                    } else {
                        completeLogin(t)
                    }
                }

                // Only code 530 is handled in this method; any other error code leads to no
                // presenter action.
                override fun onError(e: HttpErrorException) {
                    if (e.code == 530) {
                        MaintainDialog.show(
                            view?.activity!!, ResourceHelper.getString(
                                R.string.system_maintain
                            ), null
                        )
                    }
                }
            })
    }

    /**
     * Same routing as loginByCode, but the request carries only the email and the code.
     */
    override fun loginByEmail(email: String, code: String) {
        LoginApi.getInstance().loginEmail(
            email,
            code
        ).`as`(
            RxLifecycleUtils.bindLifecycle(
                view?.activity
            )
        ).subscribe(object : HttpObserver<UserInfo?>(
            HttpObserver.ApiObserverOptions("")
        ) {
            override fun onSuccess(t: UserInfo?) {
                if (t!!.sex == 0) {
                    UserSession.setLoggedIn(false)
                    UserSession.saveUserInfo(t)
                    view?.activity?.switchFragment("SelectSexFragment", null)
                } else {
                    completeLogin(t)
                }
            }

            override fun onError(e: HttpErrorException) {
                if (e.code == 530) {
                    MaintainDialog.show(
                        view?.activity!!, ResourceHelper.getString(
                            R.string.system_maintain
                        ), null
                    )
                }
            }
        })
    }

    /**
     * A caller-supplied observer gets the raw response and no screen change happens; only the
     * default observer moves on to the code entry step.
     */
    override fun sendEmailCode(email: String, callback: Observer<Any?>?) {
        if (callback != null) {
            LoginApi.getInstance().loginEmailGetCode(email).`as`(
                RxLifecycleUtils.bindLifecycle(view?.activity)
            ).subscribe(callback)
        } else {
            LoginApi.getInstance().loginEmailGetCode(email).`as`(
                RxLifecycleUtils.bindLifecycle(view?.activity)
            ).subscribe(object : HttpObserver<Any?>(
                HttpObserver.ApiObserverOptions("")
            ) {
                // The fragment reads verifyType EMAIL and the email from this map to know which
                // address the code was sent to.
                override fun onSuccess(o: Any?) {
                    // 切换到验证码页面
                    view?.activity?.switchFragment(
                        "VerificationCodeFragment",
                        hashMapOf(
                            "verifyType" to LoginMainActivity.Companion.VerifyType.EMAIL.type,
                            "email" to email
                        )
                    )
                }

                override fun onError(e: HttpErrorException) {
                    if (e.code == 530) {
                        MaintainDialog.show(
                            view?.activity!!, ResourceHelper.getString(
                                R.string.system_maintain
                            ), null
                        )
                    }
                }
            })

        }
    }

    /**
     * Same two modes as sendEmailCode: a non-null callback replaces the default navigation
     * entirely.
     */
    override fun sendPhoneCode(
        phoneNumber: String,
        areaCode: String,
        callback: Observer<Any?>?
    ) {
        if (callback != null) {
            LoginApi.getInstance()
                .loginGetCode(phoneNumber, areaCode)
                .`as`(
                    RxLifecycleUtils.bindLifecycle(
                        view?.activity
                    )
                )
                .subscribe(callback)
        } else {
            LoginApi.getInstance()
                .loginGetCode(phoneNumber, areaCode)
                .`as`(
                    RxLifecycleUtils.bindLifecycle(
                        view?.activity
                    )
                )
                .subscribe(object : HttpObserver<Any?>(
                    HttpObserver.ApiObserverOptions("")
                ) {
                    override fun onSuccess(o: Any?) {
                        // 切换到验证码页面
                        val area = areaCode.replace("+", "").trim()
                        view?.activity?.switchFragment(
                            "VerificationCodeFragment",
                            hashMapOf("verifyType" to LoginMainActivity.Companion.VerifyType.PHONE.type, "phone" to phoneNumber, "area" to area)
                        )
                    }

                    override fun onError(e: HttpErrorException) {
                        if (e.code == 530) {
                            MaintainDialog.show(
                                view?.activity!!, ResourceHelper.getString(
                                    R.string.system_maintain
                                ), null
                            )
                        }
                    }
                })
        }
    }

    /**
     * Passes checkPromoter as false, so promoter binding and the invitation screen are only
     * reached through updateSex.
     */
    override fun handleLoginSuccess(t: UserInfo, type: Int) {
        loginIm(
            t, type, false
        )
    }

    /**
     * A phone value of null is passed on from bindPhoneByToken. The login type is stored before
     * each detour, so it is already in the session when the flow resumes.
     */
    override fun loginByOtherAccount(otherId: String, type: Int, phone: String?) {

        LoginApi.getInstance().loginOther(
            otherId, type, phone
        ).`as`(
            RxLifecycleUtils.bindLifecycle(
                view?.activity
            )
        ).subscribe(object : HttpObserver<UserInfo?>(
            HttpObserver.ApiObserverOptions("")
        ) {
            override fun onSuccess(t: UserInfo?) {
                // The phone check comes before the sex check, so a user lacking both binds a phone
                // first.
                if (t!!.phone == 0L) {
                    UserSession.setLoggedIn(false)
                    UserSession.setLoginType(type)
                    UserSession.saveUserInfo(t)
                    // Phone binding continues later in bindPhoneByToken, which may call
                    // loginByOtherAccount again.
                    view?.toBindPhone()
                } else if (t.sex == 0) {
                    UserSession.setLoggedIn(false)
                    UserSession.setLoginType(type)
                    UserSession.saveUserInfo(t)
                    view?.activity?.switchFragment("SelectSexFragment", null)
                } else {
                    // Unlike the other login methods, the real third-party type is kept here
                    // rather than 0.
                    handleLoginSuccess(t, type)
                }
            }

            override fun onError(e: HttpErrorException) {
                if (e.code == 530) {
                    MaintainDialog.show(
                        view?.activity!!, ResourceHelper.getString(
                            R.string.system_maintain
                        ), null
                    )
                }
            }
        })
    }

    override fun loginByPassword(phoneNumber: String, areaCode: String, password: String) {
        LoginApi.getInstance().loginPassword(
            phoneNumber, areaCode, password
        ).`as`(
            RxLifecycleUtils.bindLifecycle(
                view?.activity
            )
        ).subscribe(object : HttpObserver<UserInfo?>(
            HttpObserver.ApiObserverOptions("")
        ) {
            override fun onSuccess(t: UserInfo?) {
                if (t!!.sex == 0) {
                    UserSession.setLoggedIn(false)
                    UserSession.saveUserInfo(t)
                    view?.activity?.switchFragment("SelectSexFragment", null)
                } else {
                    completeLogin(t)
                }
            }

            override fun onError(e: HttpErrorException) {
                if (e.code == 530) {
                    MaintainDialog.show(
                        view?.activity!!, ResourceHelper.getString(
                            R.string.system_maintain
                        ), null
                    )
                }
            }
        })
    }

    override fun bindPhoneByToken(token: String) {
        LoginApi.getInstance().otherBindPhone(token).`as`(
            RxLifecycleUtils.bindLifecycle(
                view?.activity
            )
        ).subscribe(object : HttpObserver<Any?>(
            HttpObserver.ApiObserverOptions("")
        ) {
            // A null response finishes the activity; otherwise the JSON response decides what
            // follows the phone binding.
            override fun onSuccess(o: Any?) {
                if (o != null) {
                    val json = JSON.parseObject(o.toString())
                    val bindType = json.getIntValue("bindType") //绑定类型
                    val otherId: String? = json.getString("otherId")
                    val otherType = json.getIntValue("otherType") //第三方类型

                    when (bindType) {
                        // Type 1 resumes with the UserInfo already saved in UserSession, e.g. by
                        // loginByOtherAccount, not with data from this response.
                        1 -> {
                            val userSession = UserSession
                            // A sex of 0 goes to sex selection without saving again, since the
                            // stored info is reused.
                            if (userSession.getUserInfo().sex == 0) {
                                view?.activity?.switchFragment("SelectSexFragment", null)
                            } else {
                                handleLoginSuccess(userSession.getUserInfo(), otherType)
                            }
                        }
                        // Type 2 repeats the third-party login with the returned ID and type; a
                        // missing ID only shows the login failure toast.
                        2 -> {
                            if (!otherId.isNullOrEmpty()) {
                                loginByOtherAccount(otherId, otherType, null)
                            } else {
                                ToastUtils.show(view?.activity?.getString(R.string.login_failure))
                            }
                        }
                    }
                } else {
                    view?.activity?.finish()
                }
            }

            override fun onError(e: HttpErrorException) {
                if (e.code == 530) {
                    MaintainDialog.show(
                        view!!.activity, ResourceHelper.getString(
                            R.string.system_maintain
                        ), null
                    )
                } else if (e.code == 3) {
                    // Code 3 shows the server message and then opens phone verification in OAuth
                    // mode; any code other than 530 or 3 only shows the message.
                    ToastUtils.show(e.message)
                    VerifyPhoneCodeActivity.startForOauth(view?.activity!!, 104)
                } else {
                    ToastUtils.show(e.message)
                }
            }
        })
    }

    /**
     * Second step after the sex-selection fragment. It sends the chosen sex for the stored user
     * ID, then completes the login with type 0 and promoter checking on.
     */
    override fun updateSex(sex: String) {
        UserUpdateApi.getInstance().updateUserInfoSex(
            UserSession.getUserId(),
            mapOf("sex" to sex)
        ).`as`(
            RxLifecycleUtils.bindLifecycle(
                view?.activity
            )
        ).subscribe(object : HttpObserver<Any>(
            HttpObserver.ApiObserverOptions("")
        ) {
            override fun onSuccess(obj: Any) {
                // The stored UserInfo is updated in place with fields from the response before it
                // is passed to loginIm.
                val userInfo: UserInfo = UserSession.getUserInfo()
                try {
                    // An empty or missing avatar URL leaves the stored one in place.
                    val headIcon =
                        JSON.parseObject(obj.toString()).getString("headimgUrl")
                    if (!TextUtils.isEmpty(headIcon)) {
                        userInfo.headimgUrl = headIcon
                    }
                    val bindStatus = JSON.parseObject(obj.toString()).getInteger("promoterBindStatus")
                    // A status already equal to 1 is never overwritten; any other value is
                    // replaced with the server's value.
                    if (userInfo.promoterBindStatus != 1) {
                        userInfo.promoterBindStatus = bindStatus
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                loginIm(
                    userInfo,
                    0,
                    true
                )
            }

            override fun onError(e: HttpErrorException) {
                // On failure the cache is cleared and loginIm is not called, so the session stays
                // not logged in.
                CacheManager.getInstance().clear()
            }
        })
    }


    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        if (disposable != null && !disposable!!.isDisposed) {
            if (disposable != null) {
                disposable!!.dispose()
            }
        }
    }

    /**
     * Subscribes with no observer and no lifecycle binding, so the result is ignored and the
     * request is not tied to the activity.
     */
    private fun bindDefaultPromoter() {
        UserApi.getInstance().bindPromoterCode("2mt5dt").subscribe()
    }

    /**
     * Shared by the phone code, email and password logins, which all record login type 0.
     */
    private fun completeLogin(info: UserInfo) {
        handleLoginSuccess(info, 0)
    }

    // Logs in to the IM account, then finishes the app login
    private fun loginIm(info: UserInfo, loginType: Int, checkPromoter: Boolean) {
        // The IM account is keyed by the numeric user ID as a string and the server-issued
        // imPassword.
        AccountManager.login(info.id.toString(), info.imPassword, object : ChatSendCallback {
            override fun onSuccess(o: Any?) {
                // The cache is cleared before the new user is saved, so no earlier data is left in
                // it. The logged-in flag becomes true only after the IM login succeeds.
                CacheManager.getInstance().clear()
                UserSession.setLoggedIn(true)
                UserSession.saveUserInfo(info)
                UserSession.setPasswordState(info.passwordStatus)
                view?.setLoginSuccess(true)
                UserSession.setLoginType(loginType)
                // MainActivity is started only when it is not already on the activity stack and a
                // view is attached, which avoids a second instance.
                val isMainExist =
                    ActivityStack.getInstance().hasActivity(MainActivity::class.java)
                if (!isMainExist && view != null) {
                    MainActivity.startMain(view?.activity!!)
                }
                // Set only on the updateSex path. A status other than 1 binds the default promoter
                // code and opens the invitation code screen before the activity finishes.
                if (checkPromoter) {
                    AccountManager.clear()
                    if (info.promoterBindStatus != 1) {
                        bindDefaultPromoter()
                        LoginInvitationCodeActivity.start(view?.activity!!)
                    }
                }
                // Finishing comes after any new activity is started, and the bus event tells other
                // listeners that a login has completed.
                view?.activity?.finish()
                EventBus.getDefault().post(UserLoginBus(true))
            }

            // An IM failure overwrites the stored token with an empty string and clears the cache.
            // The session flag is not set to true, so the user stays logged out.
            override fun onError(code: Int, errMsg: String?) {
                ToastUtils.show(ResourceHelper.getString(R.string.login_failure))
                PreferenceStore.getInstance().putString("token", "")
                CacheManager.getInstance().clear()
            }
        })
    }
}
