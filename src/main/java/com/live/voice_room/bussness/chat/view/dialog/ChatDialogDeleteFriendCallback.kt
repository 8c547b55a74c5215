/*
 * Receives the delete-friend result for a ChatDialog: onSuccess shows a success toast and posts a
 * DeleteFriendEvent with the dialog's chatId converted to Long, while the onError override does
 * nothing.
 */
package com.live.voice_room.bussness.chat.view.dialog

import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.live.voice_room.bussness.chat.view.fragment.ChatFriendPageFragment
import org.greenrobot.eventbus.EventBus
import com.hray.library.util.http.HttpObserver
import we.ToastUtils

class ChatDialogDeleteFriendCallback(private val dialog: ChatDialog, config: HttpObserver.ApiObserverOptions): HttpObserver<Any>(config) {


    override fun onError(e: HttpErrorException?) {

    }

    override fun onSuccess(data: Any?) {
        ToastUtils.show(dialog.getString(R.string.delete_friend_success))
        EventBus.getDefault().post(ChatFriendPageFragment.DeleteFriendEvent(dialog.chatId.toLong()))
    }
}
