/*
 * Shows a full-width dialog anchored to the bottom with two tabs, messages and friends, each a
 * fragment in a ViewPager2 under a MagicIndicator title strip. show() resolves a FragmentManager
 * from the given context before displaying the dialog. onViewCreated builds the titles, the
 * fragment list and both adapters, binds the indicator to the pager and registers on the default
 * EventBus. onDestroy undoes that registration and releases the ConversationManager instance.
 */
package com.live.voice_room.bussness.chat.view.dialog

import adapter.NobleFragmentAdapter
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.widget.ViewPager2
import com.fengyou.books.R
import com.hray.library.ui.base.BaseDialogFragment
import com.live.voice_room.bussness.chat.view.fragment.ChatFriendPageFragment
import conversation.ConversationManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import indicator.IndicatorBinder
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import org.greenrobot.eventbus.ThreadMode

class ChatTabDialog: BaseDialogFragment() {

    companion object {
        val TAG: String = ChatTabDialog::class.java.simpleName

        /**
         * Returns without showing anything when the context matches neither the FragmentActivity
         * nor the Fragment check; otherwise the dialog is shown under TAG.
         */
        fun show(context: Context) {

            val dialog = ChatTabDialog()

            val fm: FragmentManager
            if (context is FragmentActivity) {
                fm = context.supportFragmentManager
            } else if (context is Fragment) {
                fm = context.childFragmentManager
            } else {
                return
            }

            dialog.show(fm, TAG)
        }
    }

    /**
     * This is assigned in onViewCreated. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var fragments: List<Fragment>

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        if (dialog != null && dialog?.window != null) {
            dialog?.window!!.setGravity(Gravity.BOTTOM)
        }
        dialog?.window?.attributes?.windowAnimations = R.style.Animation_Bottom_Rising
        EventBus.getDefault().register(this)

        // Title order must match createFragments: index 0 is the message tab and index 1 the
        // friend tab. A detached context yields null entries.
        val titles = listOf(context?.getString(R.string.main_message), context?.getString(R.string.friend))

        val commonNavigator = CommonNavigator(context)
        // The adapter receives this dialog so that a title click can look up viewPagerChat and
        // switch pages.
        val adapter = ChatTabDialogTitleAdapter(titles, this)
        commonNavigator.adapter = adapter
        commonNavigator.isAdjustMode = false

        // 设置 Fragments
        fragments = createFragments()

        // 配置 ViewPager2
        val vpFragments = view.findViewById<ViewPager2>(R.id.viewPagerChat)
        val fragmentAdapter = NobleFragmentAdapter(fragments, this)
        vpFragments.adapter = fragmentAdapter

        // 配置 MagicIndicator
        val magicIndicator = view.findViewById<MagicIndicator>(R.id.indicator)
        magicIndicator.navigator = commonNavigator
        IndicatorBinder.bind(magicIndicator, vpFragments)

        // 設置緩存頁面數量
        vpFragments.offscreenPageLimit = 2
    }

    /**
     * Closes this dialog on the same ChatDialogDismiss event that closes ChatDialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDismiss(dismiss: ChatDialog.ChatDialogDismiss) {
        this.dismissAllowingStateLoss()
    }

    override fun isFullWidth() = true

    override fun getLayoutId() = R.layout.chat_dialog_tab

    /**
     * Builds fresh instances on each call; the friend page gets type 1 in its arguments.
     */
    fun createFragments(): List<Fragment> {
        // 返回預設的兩個 Fragment
        val chatFriendPageFragment = ChatFriendPageFragment()
        val chatFriendPageFragmentParams = Bundle()
        chatFriendPageFragmentParams.putInt("type", 1)
        chatFriendPageFragment.arguments = chatFriendPageFragmentParams

        return listOf(
            ChatConversationFragmentDialog(),
            chatFriendPageFragment
        )
    }

    override fun onDestroy() {
        // It unsubscribes and releases ConversationManager before super.onDestroy().
        EventBus.getDefault().unregister(this)
        ConversationManager.getInstance().release()
        super.onDestroy()
    }
}
