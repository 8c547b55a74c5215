/*
 * Handles the reply to a juvenile-mode change made from JuvenileModePassActivity. For a close
 * request (mode 2) it marks the mode closed whatever the response says and posts a new bean with
 * status 2. JuvenileModeActivity's subscriber reacts to that bean. Otherwise it follows the
 * returned status. It then stores the restrictions if a bean arrived and starts MainActivity.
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

class ModeUpdateCallback(private  val mode: Int, private val activity: JuvenileModePassActivity):
    HttpObserver<JuvenileModeBean?>() {

    override fun onError(e: HttpErrorException) {
        ToastUtils.show(e.message)
    }

    override fun onSuccess(bean: JuvenileModeBean?) {
        // The requested status decides this branch, so a null bean is tolerated when closing.
        if (mode==2) {
            //关闭
            UserManage.setJuvenileModeOpen(false)
            // The posted bean carries only status 2, which is all the subscriber in
            // JuvenileModeActivity reads.
            EventBus.getDefault().post(JuvenileModeBean().apply { this.status = 2 })
            ToastUtils.show(R.string.str_juvenile_mode_been_close)
        } else {
            // This branch needs a bean; !! throws NullPointerException if the reply is null.
            if (bean!!.status==1) {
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
        }

        if (bean!=null){
            for (restriction in bean.restrictions){
                when (restriction.type){
                    2 -> UserManage.setRestrictionDesc(restriction.descValue)
                    3 -> UserManage.setRestrictionValue(restriction.descValue.toLong())
                }
            }
        }

        //起一个新的首页
        MainActivity.start(activity)
    }

}
