/*
 * Opens a chat screen for one chat id and hosts a ChatFragment inside it. The start methods first
 * finish an existing instance when LiveNewActivity is on the activity stack. They then hand the
 * launch to NetworkChecker through a listener built from their arguments. initView reads the
 * intent, sets up the title bar and attaches the fragment; a later intent re-reads chatId and
 * tells that same fragment to switch chats.
 */
package com.live.voice_room.bussness.chat.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.chat.view.dialog.ChatDialog
import com.live.voice_room.bussness.chat.view.fragment.ChatFragment
import com.live.voice_room.bussness.chat.view.fragment.ChatFriendPageFragment
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import com.live.voice_room.common.widget.ItemDialog
import app.netcheck.NetworkChecker
import event.EventDispatcher
import stack.ActivityStack
import api.ApiHolder
import androidx.core.content.ContextCompat
import we.ToastUtils
import com.hray.library.util.http.HttpObserver

open class ChatNewActivity : HActivity<HMvpPresenter<*>>() {

    companion object {
        /**
         * An existing ChatNewActivity is finished first only while LiveNewActivity is on the
         * stack; otherwise the stack is left as it is.
         */
        fun start(context: Context, chatId: String, chatTitle: String) {
            if (ActivityStack.getInstance()
                    .contains(LiveNewActivity::class.java)
            ) {
                if(ActivityStack.getInstance()
                        .hasActivity(ChatNewActivity::class.java)){
                    ActivityStack.getInstance()
                        .finishActivity(ChatNewActivity::class.java)
                }
            }
            NetworkChecker.instance.checkNetwork(
                ChatNewStartListener(
                    context,
                    chatId,
                    chatTitle
                )
            )
        }

        /**
         * Same stack handling as start, but it also carries historyUnread and the caller's own
         * NetworkListener into ChatNewStartWithListener.
         */
        fun startWithListener(
            context: Context,
            chatId: String,
            chatTitle: String,
            historyUnread: Int,
            listener: NetworkChecker.NetworkListener
        ) {
            if (ActivityStack.getInstance()
                    .contains(LiveNewActivity::class.java)
            ) {
                if(ActivityStack.getInstance()
                        .hasActivity(ChatNewActivity::class.java)){
                    ActivityStack.getInstance()
                        .finishActivity(ChatNewActivity::class.java)
                }
            }
            NetworkChecker.instance.checkNetwork(
                ChatNewStartWithListener(
                    context,
                    chatId,
                    chatTitle,
                    historyUnread,
                    listener
                )
            )
        }
    }

    fun getChatId(): String {
        return chatId
    }

    /**
     * Null until initView runs, so an earlier onNewIntent skips switchChat.
     */
    private var fragment: ChatFragment? = null

    override fun getLayoutId(): Int {
        return R.layout.chat_activity_chat
    }

    private var chatId = ""
    /**
     * A missing chatId extra leaves chatId empty; the title comes from the chatTitle extra.
     */
    private fun parseIntent(intent: Intent) {
        chatId = intent.getStringExtra("chatId") ?: ""
        getTitleBar().setTitle(intent.getStringExtra("chatTitle"))
    }

    private fun showItemDialog() {
        // Both menu actions convert chatId with toLong, so they need a numeric id; this check
        // stops the menu before an empty id reaches that conversion.
        if (chatId.isEmpty()) return
        ItemDialog.show(
            this,
            ItemDialog.Presets.getFriendOptions(),
            object : ItemDialog.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    when (position) {
                        // Item 0 opens the profile page, using chatId as the user id.
                        0 -> UserMainActivity.startWithId(
                            this@ChatNewActivity,
                            this@ChatNewActivity.getChatId().toLong()
                        )

                        1 -> {
                            // Item 1 deletes the friend with a request bound to this activity's
                            // lifecycle; on success it shows a toast and posts DeleteFriendEvent
                            // with the same id through EventDispatcher.
                            ApiHolder.getInstance().deleteFriend(chatId.toLong())
                                .`as`(RxLifecycleUtils.bindLifecycle<Any>(this@ChatNewActivity))
                                .subscribe(object :
                                    HttpObserver<Any?>(HttpObserver.ApiObserverOptions()) {
                                    override fun onSuccess(data: Any?) {
                                        ToastUtils.show(this@ChatNewActivity.getString(R.string.delete_friend_success))
                                        EventDispatcher.getDefault()
                                            .post(ChatFriendPageFragment.DeleteFriendEvent(chatId.toLong()))
                                    }

                                    override fun onError(code: HttpErrorException) {
                                    }
                                })
                        }
                    }
                }
            })
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) return

        // Re-parsing updates chatId and the title, then the existing fragment is pointed at the
        // new chat rather than replaced.
        parseIntent(intent)
        fragment?.switchChat(chatId)
    }

    override fun initView() {
        // parseIntent must run before the fragment arguments are built, because they copy chatId.
        parseIntent(intent)
        getTitleBar().addRightSrc(R.mipmap.more, -1, 0f, 16f, 0f, 0f)
        getTitleBar().setRightImgColor(ContextCompat.getColor(this, R.color.common_icon_tint_color))
        getTitleBar().setOnClickRightListener { view, status -> showItemDialog() }
        getTitleBar().setOnClickLeftListener { view, status -> onBackPressed() }

        fragment = ChatFragment()
        val args = Bundle()
        args.putString("chatId", chatId)
        // historyUnread falls back to 0 when the launch did not supply it.
        args.putInt("historyUnread", getIntent().getIntExtra("historyUnread", 0))
        fragment!!.arguments = args
        val transaction = supportFragmentManager
            .beginTransaction()
        // commitAllowingStateLoss lets the transaction run even after the activity state is saved,
        // at the cost of it not surviving a restore.
        transaction.replace(R.id.frameLayout, fragment!!).commitAllowingStateLoss()
        EventDispatcher.getDefault()
            .post(ChatDialog.ChatDialogDismiss(""))
    }

}
