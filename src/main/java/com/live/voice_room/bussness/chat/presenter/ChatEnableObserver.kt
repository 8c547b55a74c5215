/*
 * Receives the server's chat-permission answer for ChatPresenter: on error it disables sending, on
 * success it saves the result in the background and passes it to the presenter, and in both cases
 * it releases CacheManager, pairing the prepare() in checkChatEnable, before firing the optional
 * listener.
 */
package com.live.voice_room.bussness.chat.presenter

import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.live.voice_room.app.MyApp
import com.live.voice_room.bussness.chat.data.bean.CheckChatEnableResult
import com.hray.library.util.http.HttpObserver
import cache.CacheManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ChatEnableObserver(
    private val presenter: ChatPresenter,
    private val checkResultListener: (() -> Unit)?,
) : HttpObserver<CheckChatEnableResult>() {
    override fun onError(e: HttpErrorException?) {
        CacheManager.getInstance().release()
        presenter.setEnableState(
            ChatPresenter.SendMessageState(
                false, MyApp.mContext
                    .getString(R.string.chat_enable_false)
            )
        )
        checkResultListener?.invoke()
    }

    override fun onSuccess(t: CheckChatEnableResult) {
        // The save runs on IO and is not awaited, so the presenter's state is applied before the
        // saved copy is written.
        CoroutineScope(Dispatchers.IO).launch {
            saveCheckResult(presenter, t)
        }
        CacheManager.getInstance().release()
        presenter.applyServerResult(t)
        checkResultListener?.invoke()
    }
}
