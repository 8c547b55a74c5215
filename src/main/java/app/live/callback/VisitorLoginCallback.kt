/*
 * Finishes the visitor login: on success it stores the returned IM password and user id plus a
 * localized visitor nickname in UserSession, then calls loginFlow.loginIm with the same callback.
 * On error it passes the code and message to callback.onFailure.
 */
package app.live.callback

import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.live.voice_room.bussness.login.data.bean.VisitorBean
import nk.UserSession
import we.ResourceHelper
import com.hray.library.util.http.HttpObserver

class VisitorLoginCallback(private val callback: LoginFlow.LoginCallback, private val loginFlow: LoginFlow) :
    HttpObserver<VisitorBean>() {

    override fun onError(e: HttpErrorException?) {
        callback.onFailure(e!!.code, e.message!!)
    }

    override fun onSuccess(bean: VisitorBean?) {
        UserSession.apply {
            saveImPassword(bean!!.imPassword)
            saveNickname(ResourceHelper.getString(R.string.visitor))
            saveUserId(bean.userId)
        }
        loginFlow.loginIm(callback)
    }

}
