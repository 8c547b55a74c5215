package com.live.voice_room.bussness.pay.presenter

import com.hray.library.util.http.HttpObserver
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.event.DiamondBus
import nk.UserSession
import org.greenrobot.eventbus.EventBus

/** Takes the user's balance after a payment into the session and tells the screens showing it. */
class PayUserInfoObserver : HttpObserver<UserInfo>(ApiObserverOptions().setShowError(false)) {
    override fun onSuccess(userInfo: UserInfo) {
        UserSession.setDiamondBalance(userInfo.diamondBalance)
        EventBus.getDefault().post(DiamondBus(userInfo.diamondBalance.toString()))
    }
}
