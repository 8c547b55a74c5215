/*
 * Handles the reply to setting or changing the juvenile password. Every success records that a
 * password now exists. With updateMode true, from the confirm step, it applies the returned mode
 * status, posts the bean, stores the restrictions and starts MainActivity. With updateMode false,
 * from steps 5 and 6, it only shows a toast and finishes the password screen.
 */
package com.live.voice_room.bussness.juvenile.activity

import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.live.voice_room.bussness.juvenile.data.bean.JuvenileModeBean
import com.live.voice_room.main.view.activity.MainActivity
import org.greenrobot.eventbus.EventBus
import user.UserManage
import we.ToastUtils
import com.hray.library.util.http.HttpObserver

class PwdUpdateCallback(private val updateMode: Boolean, private val activity: JuvenileModePassActivity): HttpObserver<JuvenileModeBean>() {
    override fun onError(e: HttpErrorException) {
        ToastUtils.show(e.message)
    }

    override fun onSuccess(bean: JuvenileModeBean) {
        // Set first, so a later tap on the open button in JuvenileModeActivity calls the server
        // directly instead of asking for a new password.
        UserManage.setHasJuvenilePwd(true)
        if (updateMode) {
            // Status 1 marks the mode open; any other value marks it closed.
            if (bean.status==1) {
                //打开
                UserManage.setJuvenileModeOpen(true)
                EventBus.getDefault().post(bean)
                ToastUtils.show(R.string.str_juvenile_mode_been_open)
            } else {
                //关闭
                UserManage.setJuvenileModeOpen(false)
                EventBus.getDefault().post(bean)
                ToastUtils.show(R.string.str_juvenile_mode_been_close)
            }
            for (restriction in bean.restrictions){
                when (restriction.type){
                    2 -> UserManage.setRestrictionDesc(restriction.descValue)
                    // toLong throws NumberFormatException if the type 3 value is not numeric.
                    3 -> UserManage.setRestrictionValue(restriction.descValue.toLong())
                }
            }
            //起一个新的首页
            MainActivity.start(activity)
        } else {
            ToastUtils.show(activity.getString(R.string.reset_pwd_succeed))
            // Only this screen finishes; an earlier instance on the back stack, such as the mode 3
            // screen that opened mode 4, remains open.
            activity.finish()
        }
    }
}
