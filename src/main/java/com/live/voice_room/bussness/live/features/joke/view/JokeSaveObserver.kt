/*
 * Handles the answer to paying a save gift: success stores the new diamonds and wealth level in
 * the user session, shows a toast, then calls the view's listener; failure only shows a toast.
 */
package com.live.voice_room.bussness.live.features.joke.view

import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.http.HttpObserver
import com.live.voice_room.bussness.live.features.joke.data.SendJokeResult
import com.live.voice_room.bussness.live.features.joke.data.bean.JokeGiftBean
import nk.UserSession
import we.ToastUtils

/** Hears the answer to sending save gift [bean] from [view]: the new balance, or the error. */
class JokeSaveObserver(private val bean: JokeGiftBean, private val view: JokeSaveView) : HttpObserver<SendJokeResult>() {

    override fun onSuccess(t: SendJokeResult) {
        UserSession.setDiamondBalance(t.diamondAalance)
        UserSession.getUserInfo().wealthLevel = t.wealthLevel
        ToastUtils.show(view.context.getString(R.string.send_success))
        view.sendSaveGiftListener?.invoke()
    }

    override fun onError(e: HttpErrorException) {
        // Error code 3 gets the local not-enough-diamonds text; any other code shows the server's
        // message as is.
        ToastUtils.show(if (e.code == 3) view.context.getString(R.string.diamond_not_enough) else e.message)
    }
}
