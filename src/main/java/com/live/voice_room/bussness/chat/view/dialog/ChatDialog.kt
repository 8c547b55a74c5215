/*
 * Shows a full-width dialog that hosts one ChatFragment for a single chat. Its title bar's left
 * button closes the dialog, and its right icon opens a friend options menu. The companion
 * functions build no dialog; they pass their values to network-check listeners. While the dialog
 * exists it listens on the default EventBus: ChatDialogDismiss closes it and MessageInfo events go
 * to the fragment. chatId, chatTitle and historyUnread must be set before onViewCreated, which
 * copies them into the title bar and the fragment arguments.
 */
package com.live.voice_room.bussness.chat.view.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import api.ApiHolder
import app.netcheck.NetworkChecker
import com.fengyou.books.R
import com.hray.library.ui.base.BaseDialogFragment
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.titlebar.TitleBar
import com.live.voice_room.bussness.chat.data.bean.MessageInfo
import com.live.voice_room.bussness.chat.view.fragment.ChatFragment
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import com.live.voice_room.common.widget.ItemDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.hray.library.util.http.HttpObserver
import org.greenrobot.eventbus.ThreadMode

open class ChatDialog: BaseDialogFragment()  {

    /**
     * Posting any ChatDialogDismiss to the default EventBus closes each registered ChatDialog and
     * ChatTabDialog through their onDismiss handlers; neither handler reads the empty value.
     */
    data class ChatDialogDismiss(val empty: String)  {

    }

    /**
     * Stays null until onViewCreated creates the fragment; each later onViewCreated replaces it
     * with a new instance.
     */
    var chatFragment: ChatFragment? = null
    /**
     * Must be numeric whenever the menu is used, because both menu actions call toLong() on it; an
     * empty value keeps the menu from opening at all.
     */
    var chatId: String = ""
    var chatTitle: String = ""
    var historyUnread = 0

    companion object {
        val TAG: String = ChatDialog::class.java.simpleName

        /**
         * The three values go into a ChatStartNetworkListener that is handed to
         * NetworkChecker.checkNetwork.
         */
        fun startChat(context: Context, chatId: String, chatTitle: String) {
            NetworkChecker.instance.checkNetwork(
                ChatStartNetworkListener(
                    chatId,
                    chatTitle,
                    context
                )
            )
        }

        /**
         * Works like startChat, but it also carries historyUnread and wraps the caller's listener
         * in a ChatStartNetworkListenerWithCallback.
         */
        fun startChatWithListener(
            context: Context,
            chatId: String,
            chatTitle: String,
            historyUnread: Int,
            listener: NetworkChecker.NetworkListener
        ) {
            NetworkChecker.instance.checkNetwork(
                ChatStartNetworkListenerWithCallback(
                    chatId,
                    chatTitle,
                    historyUnread,
                    context,
                    listener
                )
            )
        }
    }


    /**
     * Uses dismissAllowingStateLoss, so an event that arrives after the host has saved its state
     * still closes the dialog instead of throwing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDismiss(dismiss: ChatDialogDismiss) {
        this.dismissAllowingStateLoss()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendChatMessage(it: MessageInfo) {
        // Messages that arrive while chatFragment is still null are dropped by the safe call. This
        // covers the gap between the event bus registration and the fragment being created in
        // onViewCreated.
        chatFragment?.sendMessage(it, false)
    }

    fun showChatMenu() {

        if (chatId.isEmpty()) {
            return
        }

        // Returns quietly when the fragment has no context. Item 0 opens the user page for chatId,
        // item 1 deletes the friend, and any other position does nothing.
        ItemDialog.show(context ?: return, ItemDialog.Presets.getFriendOptions(), object :
            ItemDialog.OnItemClickListener {
            override fun onItemClick(position: Int) {
                when (position) {
                    0 -> {
                        UserMainActivity.startWithId(context!!, chatId.toLong())
                    }

                    1 -> {
                        // The request is bound with RxLifecycleUtils.bindLifecycle. Its result
                        // goes to ChatDialogDeleteFriendCallback, which reads chatId again on
                        // success.
                        ApiHolder.getInstance().deleteFriend(chatId.toLong())
                            .`as`(RxLifecycleUtils.bindLifecycle())
                            .subscribe(ChatDialogDeleteFriendCallback(this@ChatDialog, HttpObserver.ApiObserverOptions()))

                    }
                }
            }
        })
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Anchors the window to the screen's bottom edge; the next line gives it the rising window
        // animation.
        if (dialog != null && dialog?.window != null) {
            dialog?.window!!.setGravity(Gravity.BOTTOM)
        }
        dialog?.window?.attributes?.windowAnimations = R.style.Animation_Bottom_Rising
        // This is paired with EventBus.getDefault().unregister(this) in onDestroy.
        EventBus.getDefault().register(this)

        // chatTitle is read only here, so changing it after the view exists leaves the title bar
        // unchanged.
        view.findViewById<TitleBar>(R.id.titleBar).setTitle(chatTitle)
        view.findViewById<TitleBar>(R.id.titleBar)
            .setOnClickLeftListener(object : TitleBar.OnClickLeftListener {
                override fun onClickLeft(v: View, isDoubleClick: Boolean) {
                    dismiss()
                }
            })

        // Adds the "more" icon on the right; any right-side click, whatever its position, opens
        // showChatMenu.
        view.findViewById<TitleBar>(R.id.titleBar).addRightSrc(R.mipmap.more, -1, 0f, 16f, 0f, 0f)
        view.findViewById<TitleBar>(R.id.titleBar)
            .setRightImgColor(ContextCompat.getColor(requireContext(), R.color.common_icon_tint_color))
        view.findViewById<TitleBar>(R.id.titleBar)
            .setOnClickRightListener(object : TitleBar.OnClickRightListener {
                override fun onClickRight(v: View, position: Int) {
                    showChatMenu()
                }
            })

        chatFragment = ChatFragment()
        val bundle = Bundle()
        // chatId and historyUnread are copied into the arguments at this point. Set them before
        // onViewCreated runs, because later changes never reach the fragment.
        bundle.putString("chatId", chatId)
        bundle.putInt("historyUnread", historyUnread)
        bundle.putBoolean("isHalf", true)
        chatFragment!!.arguments = bundle

        // Every onViewCreated call builds a new ChatFragment and hands it to chatFrameLayout.
        childFragmentManager.beginTransaction().replace(R.id.chatFrameLayout, chatFragment!!).commitAllowingStateLoss()
    }

    override fun isFullWidth() = true

    override fun getLayoutId() = R.layout.chat_dialog_chat

    override fun onDestroy() {
        // chatFragment must already be set by onViewCreated. The input dialog is closed first, and then
        // super.onDestroy() and the unregistration always run.
        chatFragment!!.dismissInputDialog()

        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
