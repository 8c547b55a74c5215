package com.live.voice_room.bussness.user.safeCenter.dialog

import android.content.Context
import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.shape.widget.HTextView
import router.ScreenLinks
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.login.data.api.LoginApi
import com.live.voice_room.bussness.login.data.bean.VisitorBean
import com.live.voice_room.event.UserLoginBus
import com.live.voice_room.main.view.activity.MainActivity
import com.lxj.xpopup.core.CenterPopupView
import com.uber.autodispose.ObservableSubscribeProxy
import org.greenrobot.eventbus.EventBus
import nk.UserSession
import com.lxj.xpopup.XPopup
import com.fengyou.books.R.id as ViewIds
import se.CacheManager
import we.ToastUtils
import account.AccountManager
import com.hray.library.util.http.HttpObserver

class UnsubscribeTipDialog(context: Context) :
    CenterPopupView(context) {

    companion object {
        fun show38(context: Context) {
            val dialog =
                XPopup.Builder(context)
                    .asCustom(UnsubscribeTipDialog(context))
            dialog.show()
        }
    }


    private fun logout() {
        // Posted before the request goes out, so it is sent even when the logout call fails.
        EventBus.getDefault().post(UserLoginBus(false))
        LoginApi.getInstance().logout()
            .`as`<ObservableSubscribeProxy<VisitorBean>>(
                RxLifecycleUtils.bindLifecycle(this)
            )
            .subscribe(object : HttpObserver<VisitorBean>() {
                // On failure the stored session is left untouched, and only the error message is
                // shown.
                public override fun onError(e: HttpErrorException?) {
                    CacheManager.getInstance().hideLoading()
                    ToastUtils.show(if (e != null) e.message else null)
                }

                public override fun onSuccess(t: VisitorBean) {
                    CacheManager.getInstance().hideLoading()
                    // On success the stored user is replaced with the visitor identity returned by
                    // the server, and the app goes back to MainActivity at tab 0.
                    UserSession.clearLoginInfo()
                    UserSession.saveImPassword(t.imPassword)
                    UserSession.saveNickname(context.getString(R.string.visitor))
                    UserSession.saveUserId(t.userId)
                    AccountManager.logout(null)
                    MainActivity.start(context, 0)
                    EventBus.getDefault().post(true)
                }
            })
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_user_safe_unsubscribe
    }

    override fun onCreate() {
        super.onCreate()

        findViewById<HTextView>(ViewIds.tv_confirm).setOnClickListener {
            checkRoom()
        }

        findViewById<HTextView>(ViewIds.tv_cancel).setOnClickListener{
            dismiss()
        }
    }

    /**
     * An anchor still in a room cannot log out and only gets a toast. Otherwise any live room is
     * exited before the logout request is sent.
     */
    private fun checkRoom() {
        if (LiveRoomManager.getInstance().roomInfo != null && LiveRoomManager.getInstance().isAnchor) {
            ToastUtils.show(context.getString(R.string.current_live_cannot_exit))
        } else {
            // Balanced by end() in both onSuccess and onFailure of logout(), so every path that
            // calls begin() also calls end().
            CacheManager.getInstance().showLoading()
            if (LiveRoomManager.getInstance().isLiveRoom) {
                ScreenLinks.exitRoom(context)
            }
            logout()
        }
    }

}
