/*
 * Shows a paged list of incoming friend requests and lets the user accept or refuse each one.
 * initView sets up how each row is drawn and attaches the load listener, then starts a refresh.
 * Each load goes through fetchList, which pages the server list and marks which rows show a
 * timestamp. Accepting or refusing calls the server, changes the row's state in place and redraws
 * the list, and accepting also sends a greeting chat message. The shared counter pendingCount
 * tracks requests still waiting; when the view is destroyed, flushPendingUpdate writes it and the
 * newest waiting request into the helper conversation through ConversationManager.
 */
package com.live.voice_room.bussness.chat.view.fragment

import android.text.SpannableString
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.ui.base.HFragment
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.refresh.HRefreshRecyclerLayout
import com.hray.library.widget.viewstate.ViewState
import com.live.voice_room.bussness.chat.data.bean.ConversationBean
import com.live.voice_room.bussness.chat.data.bean.MessageInfo
import com.live.voice_room.bussness.chat.data.bean.SearchUserBean
import com.live.voice_room.bussness.chat.data.bean.notice.AddFriendNotice
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import app.time.TimeFormatter
import ui.LinkMovementHelper
import ff.ViewClickUtil
import com.alibaba.fastjson.JSON
import nk.UserSession as LoginManager
import com.fengyou.books.R.id as ViewIds
import api.ApiHolder
import androidx.core.content.ContextCompat
import app.chat.conversation.ConversationManager
import we.ToastUtils
import image.ImageLoader
import im.ChatMessageSender
import com.hray.library.util.http.HttpObserver
import message.MessageBuilder

class FriendApplyListFragment : HFragment<HMvpPresenter<*>>() {
    companion object {
        val TAG:String = FriendApplyListFragment::class.java.getSimpleName()
    }

    /**
     * Next page to request when loading more; a refresh always asks for page 1 and then sets this
     * to 2.
     */
    private var page:Int = 1
    private val pageSize = 15
    /**
     * Count of requests still waiting; -1 means no list result has arrived since the last flush,
     * so flushPendingUpdate leaves the helper conversation alone.
     */
    private var pendingCount = -1

    override fun getLayoutId(): Int {
        return R.layout.chat_fragment_search_user_list
    }

    override fun initView(bundle: View) {
        val refresh:HRefreshRecyclerLayout = this.requireView().findViewById(ViewIds.refreshLayout)
        refresh.setTDataManager(object :HRefreshRecyclerLayout.TDataManager<SearchUserBean.UserBean>() {
            override fun getItemLayoutId(): Int {
                return R.layout.chat_item_frend_apply
            }

            override fun convert(baseViewHolder: BaseViewHolder, userBean: SearchUserBean.UserBean) {
                val timeTv: AppCompatTextView = baseViewHolder.getView(R.id.timeTv)
                timeTv.setVisibility(if (userBean.isShowTime) View.VISIBLE else View.GONE)
                // The apply time is formatted against the current clock each time the row is
                // bound.
                timeTv.setText(TimeFormatter.formatSmartTime(userBean.getApplyTime(), System.currentTimeMillis()))

                val userNameTv: TextView = baseViewHolder.getView<AppCompatTextView>(R.id.userNameTv)
                // The nickname leads the text, so the colour and click spans cover offsets 0 to
                // the nickname length; for a nickname of length 4 the span is [0, 4).
                val msg = SpannableString("${userBean.getNickname()} ${getString(R.string.want_add_you_friend)}")
                    .apply {
                        val start:Int = 0
                        val end:Int = userBean.getNickname().length
                        // 对名称部分进行染色和点击事件处理
                        ViewClickUtil.setSpanColor(this, ContextCompat.getColor(getHostContext(), R.color.color_feature_4),
                            start, end)
                        ViewClickUtil.setSpan(this, NameClickListener(this@FriendApplyListFragment, userBean),
                            start, end) // 设置点击监听器
                    }
                userNameTv.text = msg
                // The movement method is set so the click span on the name can receive touches;
                // plain TextViews do not pass touches to spans without one.
                userNameTv.movementMethod = LinkMovementHelper.getInstance()

                baseViewHolder.getView<AppCompatTextView>(R.id.msgTv).text = userBean.getAddWording()

                ImageLoader.loadImage(getHostContext(),baseViewHolder.getView<ImageView>(R.id.userHeaderImg),userBean.getHeadimgUrl())
                ViewClickUtil.setClickListener(baseViewHolder.getView<View>(R.id.userHeaderImg)) { _ ->
                    UserMainActivity.start(getHostContext(),userBean.getUserId())
                }
                // This listener opens the profile only when the user is logged in.
                baseViewHolder.getView<View>(R.id.userHeaderImg).setOnClickListener({ _ ->
                    if (LoginManager.isLogin()) {
                        UserMainActivity.start(getHostContext(),userBean.getUserId())
                    }

                })

                val refuseTv = baseViewHolder.getView<View>(R.id.refuseTv)
                refuseTv.setOnClickListener { _ ->
                    refuseFriend(userBean)
                }

                val agreeTv = baseViewHolder.getView<View>(R.id.agreeTv)
                agreeTv.setOnClickListener { _ ->
                    agreeFriend(userBean)
                }

                val alreadyTv = baseViewHolder.getView<AppCompatTextView>(R.id.alreadyTv)
                // State 0 shows the refuse and agree buttons; refuseFriend sets 1 and agreeFriend
                // sets 2, which hide both buttons and show the matching label and icon.
                when (userBean.getState()) {
                    0 -> {
                        refuseTv.setVisibility(View.VISIBLE)
                        agreeTv.setVisibility(View.VISIBLE)
                        alreadyTv.setVisibility(View.GONE)
                    }

                    1 -> {
                        refuseTv.setVisibility(View.GONE)
                        agreeTv.setVisibility(View.GONE)
                        alreadyTv.setVisibility(View.VISIBLE)
                        alreadyTv.setText(getString(R.string.refuse))
                        val drawable = ContextCompat.getDrawable(getHostContext(), R.mipmap.close_add_friend)
                        // setCompoundDrawablesRelative uses the drawable's own bounds, so they are
                        // set to its intrinsic size first or the icon would not appear.
                        drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                        alreadyTv.setCompoundDrawablesRelative(drawable, null, null, null)
                    }

                    2 -> {
                        refuseTv.setVisibility(View.GONE)
                        agreeTv.setVisibility(View.GONE)
                        alreadyTv.setVisibility(View.VISIBLE)
                        alreadyTv.setText(getString(R.string.already_add))
                        val drawable = ContextCompat.getDrawable(getHostContext(), R.mipmap.confirm_add_friend)
                        drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                        alreadyTv.setCompoundDrawablesRelative(drawable, null, null, null)
                    }
                }

            }

        })
        refresh.setOnLoadDataListener ({ isRefresh -> onLoadData(isRefresh) })
        // Starts the first load, which reaches onLoadData with isRefresh true.
        refresh.autoRefreshLayout()
    }

    override fun initData() {
    }

    fun onLoadData(isRefresh: Boolean) {
        val refresh:HRefreshRecyclerLayout = view?.findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout)?:return
        if (isRefresh) {
            // Clearing on refresh empties the list at once, before the new page arrives.
            refresh.getAdapter().data.clear()
            refresh.getAdapter().notifyDataSetChanged()
        }
        fetchList(isRefresh)
    }

    private fun fetchList(isRefresh: Boolean) {
        // Example: after a refresh page is 2, so the next load-more asks for page 2 and then
        // raises page to 3.
        val nextPage:Int = if (isRefresh) 1 else page
        ApiHolder.getInstance().getFriendApplyList(nextPage, pageSize)
            .`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object :HttpObserver<SearchUserBean>(){
                override fun onSuccess(result: SearchUserBean) {
                    // If the view is gone by the time the reply arrives, the result is dropped and
                    // no state changes.
                    val refresh:HRefreshRecyclerLayout= view?.findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout)?:return
                    showLoading(false)
                    // The server total becomes the pending count used later as the helper
                    // conversation's unread total.
                    pendingCount = result.getTotalCount()
                    refresh.finishRefreshLayout()
                    // Marking runs on each page before it is added, so the first row of every
                    // page, not only the first page, shows its time.
                    markShowTime(result.getResult())
                    if (isRefresh) {
                        page = 2
                        refresh.replaceData(result.getResult())
                    } else {
                        page++
                        refresh.addData(result.getResult())
                    }
                    // Load-more stays on only while a page comes back full: 15 rows keeps it on, 9
                    // rows turns it off.
                    refresh.enableLoadMore(result.getResult()!!.size >= pageSize)
                }

                override fun onError(exception: HttpErrorException) {
                    val refresh:HRefreshRecyclerLayout= view?.findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout)?:return
                    refresh.finishRefreshLayout()
                    when (exception.code) {
                        // Code 2 resets the pending count to 0 and sets the view state through
                        // showLoading(true).
                        2 -> {
                            pendingCount = 0
                            showLoading(true)
                        }


                        // Code 3 only turns off load-more; other codes show the error message as a
                        // toast.
                        3 -> {
                            refresh.enableLoadMore(false)
                        }

                        else -> {
                            ToastUtils.show(exception.message)
                        }
                    }
                }

            })

    }

    private fun showLoading(isLoading: Boolean) {
        if (isLoading) {
            // True sets the view state to state 3; false hides the state view so the list shows.
            this.requireView().findViewById<ViewState>(ViewIds.viewState).setState(3)
        } else {
            this.requireView().findViewById<ViewState>(ViewIds.viewState).setVisibility(View.GONE)
        }
    }

    private fun refuseFriend(userBean: SearchUserBean.UserBean) {
        ApiHolder.getInstance().refuseFriendApply(userBean.getUserId())
            .`as`(RxLifecycleUtils.bindLifecycle(this))
            .subscribe(object :HttpObserver<Any?>(HttpObserver.ApiObserverOptions()){
                override fun onSuccess(result: Any?) {
                    val refresh:HRefreshRecyclerLayout= view?.findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout)?:return
                    // The decrement stops at 0 and never touches the -1 value meaning no result
                    // yet.
                    if (pendingCount > 0) {
                        pendingCount--
                    }
                    // The row object is changed in place and the whole list redrawn, so convert
                    // hides the buttons for this request.
                    userBean.setState(1)
                    refresh.getAdapter().notifyDataSetChanged()
                }

                override fun onError(exception: HttpErrorException) {
                }

            })
    }

    private fun agreeFriend(userBean: SearchUserBean.UserBean) {
        ApiHolder.getInstance().agreeFriendApply(userBean.getUserId())
            .`as`(RxLifecycleUtils.bindLifecycle(this))
            .subscribe(object :HttpObserver<Any?>(HttpObserver.ApiObserverOptions()){
                override fun onError(exception: HttpErrorException) {
                }

                override fun onSuccess(result: Any?) {
                    val refresh:HRefreshRecyclerLayout= view?.findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout)?:return

                    if (pendingCount > 0) {
                        pendingCount--
                    }
                    // State 2 makes convert show the already-added label for this row.
                    userBean.setState(2)
                    refresh.getAdapter().notifyDataSetChanged()

                    // The greeting goes out only after the server has accepted the request.
                    sendGreetingMessage(userBean.getUserId())
                }

            })



    }

    private fun sendGreetingMessage(userId: Long) {
        // The greeting text is the friend_greet string with a fixed suffix appended.
        val msgInfo:MessageInfo = MessageBuilder.buildTextMessage("${getHostContext().getString(R.string.friend_greet)}[ee_2]")
        // The user id is passed as text to address the receiver.
        ChatMessageSender.sendMessage(msgInfo.getTimMessage(), "$userId", SendGreetingCallback())
    }

    override fun onDestroyView() {
        // This runs before super.onDestroyView because updateLastMessage reads the list through
        // requireView, which needs the view to still exist.
        flushPendingUpdate()
        super.onDestroyView()
    }

    fun flushPendingUpdate() {
        if (pendingCount != -1) {
            updateLastMessage()
            // Resetting to -1 makes a second call push nothing until a new list result arrives.
            pendingCount = -1
        }
    }

    private fun updateLastMessage() {
        val helper:ConversationBean = ConversationManager.getInstance().getHelperConversation()
        val refresh:HRefreshRecyclerLayout = this.requireView().findViewById(ViewIds.refreshLayout)
        val list = refresh.getAdapter().data
        // The loop stops at the first row still in state 0, so the helper shows the topmost
        // pending request in the loaded list.
        for (obj in list) {
            val bean = obj as SearchUserBean.UserBean
            if (bean.getState() == 0) {
                if (pendingCount >= 0) {
                    helper.setMUnreadTotal(pendingCount)
                }
                helper.getLastMessage()!!.setMsgInfo(bean.getNickname() + getString(R.string.add_you_friend))
                helper.setLastDate(bean.getApplyTime())
                // The stored extra info is rewritten with this request's avatar and nickname only
                // when some is already present.
                if (helper.getExtraInfo().isNotEmpty()) {
                    val noticeBean:AddFriendNotice = JSON.parseObject(helper.getExtraInfo(), AddFriendNotice::class.java)
                    noticeBean.setHeadimgUrl(bean.getHeadimgUrl())
                    noticeBean.setNickname(bean.getNickname())
                    helper.setExtraInfo(JSON.toJSONString(noticeBean))
                }

                ConversationManager.getInstance().updateHelperConversation(helper)
                return
            }
        }

        // No loaded row is pending, so the helper is reset to date 0, no unread messages and the
        // empty-message text, but only if it already has a last message.
        if (helper.getLastMessage() != null) {
            helper.setLastDate(0L)
            helper.setMUnreadTotal(0)
            helper.getLastMessage()!!.setMsgInfo(getString(R.string.message_empty))

            ConversationManager.getInstance().updateHelperConversation(helper)
        }
    }

    // 与上一个显示时间的条目相隔三分钟以上时才显示时间
    private fun markShowTime(beanS: List<SearchUserBean.UserBean>?) {
        // Items are read newest first: each one is compared with the last item that showed a time,
        // not with the row just above it.
        if (beanS == null) return
        beanS[0].setShowTime(true)
        if (beanS.size == 1) return
        var lastTimeStamp = beanS[0].getApplyTime()
        for (i in 1 until beanS.size) {
            // Example: times 1,000,000, 900,000 and 800,000 ms; the first shows, the second is
            // 100,000 ms after it and stays hidden, the third is 200,000 ms away, at least
            // 180,000, so it shows and becomes the new anchor.
            if ((lastTimeStamp - beanS.get(i).getApplyTime()) >= (60_000L * 3)) {
                lastTimeStamp = beanS.get(i).getApplyTime()
                beanS.get(i).setShowTime(true)
            }
        }
    }
}
