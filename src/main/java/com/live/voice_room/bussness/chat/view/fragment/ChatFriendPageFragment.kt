/*
 * Shows a paged friend list in a RecyclerView and opens a chat with whichever friend is tapped.
 * initView applies the page type from the arguments first, then wires the adapter and the refresh
 * listener. Pull-to-refresh and load-more both go through loadFriends, which keeps one request in
 * flight in disposable and advances pageIndex on success. EventBus events for login, added friends
 * and deleted friends reload or trim the list while the fragment is registered. Views are looked
 * up through viewCache, which is cleared in onDestroyView so a recreated layout never gets views
 * from the old one.
 */
package com.live.voice_room.bussness.chat.view.fragment

import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.ui.base.HFragment
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.refresh.HRefreshLayout
import com.hray.library.widget.shape.widget.HFrameLayout
import com.hray.library.widget.viewstate.ViewState
import com.live.voice_room.app.GenderUtil
import com.live.voice_room.bussness.chat.data.bean.FriendBean
import com.live.voice_room.bussness.chat.data.bean.FriendListResult
import com.live.voice_room.bussness.chat.view.activity.ChatNewActivity
import com.live.voice_room.bussness.chat.view.activity.SearchUserActivity
import com.live.voice_room.bussness.chat.view.dialog.ChatDialog
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.common.widget.GenderAgeView
import com.live.voice_room.common.widget.redname.RedNameTextView
import com.live.voice_room.event.UserLoginBus
import com.tencent.imsdk.v2.V2TIMFriendInfo
import ff.ViewClickUtil
import com.hray.library.util.http.HttpObserver
import image.ImageLoader
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import api.ApiHolder
import com.fengyou.books.R.id as ViewIds
import stack.ActivityStack
import nk.UserSession
import util.ClickGuard
import we.ToastUtils

class ChatFriendPageFragment : HFragment<HMvpPresenter<*>>() {

    /**
     * Assigned in initView; the event handlers and loadFriends all read it, so they rely on
     * initView having run first.
     */
    lateinit var adapter: BaseQuickAdapter<FriendBean, BaseViewHolder>

    /**
     * Next page to request: 1 before any result, set to 2 by a refresh and raised by one on each
     * load-more, so a refresh followed by one load-more leaves it at 3.
     */
    private var pageIndex: Int = 1
    private val pageSize: Int = 15

    private var disposable: Disposable? = null

    /**
     * Type 0 shows the search entry and the general empty hint. Type 2 disables pull-to-refresh,
     * skips the automatic first load and stops listening to events. Any other value is only
     * stored.
     */
    private var pageType: Int = 0

    private var searchKey = ""

    /**
     * Maps a view id to the view found in the current layout; emptied when the view is destroyed.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun getLayoutId(): Int {
        return R.layout.chat_fragment_friend_page
    }

    override fun initView(view: View) {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)

        // Missing arguments fall back to type 0.
        val type = if (arguments != null) arguments?.getInt("type", 0) else 0
        applyPageType(type)

        (findCachedView(ViewIds.recyclerView) as RecyclerView)
                .layoutManager = LinearLayoutManager(context)

        // Each row binds one FriendBean: avatar, name, gender and age, and the live badge.
        adapter =
            object : BaseQuickAdapter<FriendBean, BaseViewHolder>(R.layout.chat_item_friend_page) {
                override fun convert(holder: BaseViewHolder, item: FriendBean) {

                    ImageLoader.loadAvatar(
                            context,
                            holder.getView<ImageView>(R.id.userHeaderImg),
                            item.headimgUrl
                    )

                    // The second argument is true when userId and numId differ.
                    holder.getView<RedNameTextView>(R.id.nameTv).setRedName(
                            item.nickname, item.userId != item.numId
                    )

                    holder.getView<GenderAgeView>(R.id.genderAgeView).setGenderAndAge(GenderUtil.isMale(item.sex), item.age)


                    val liveTypeIv = holder.getView<AppCompatImageView>(R.id.liveTypeIv)
                    // A positive userFollowTag is read as a room id: it decides whether the live
                    // badge shows and is also the room passed on when the badge is tapped.
                    val isInRoom = (item.userFollowTag > 0)
                    // The listener is set on every bind, before the visibility branch, so a
                    // recycled row always opens the room of its current item.
                    ViewClickUtil.setClickListener(liveTypeIv) {
                        LiveStartHelperNew.enterLiveActivity(
                                this@ChatFriendPageFragment.mContext, LiveStartConfigBuilder().apply {
                                    setRoomId(item.userFollowTag)
                                }
                        )
                    }
                    if (isInRoom){
                        liveTypeIv.visibility = View.VISIBLE
                        ImageLoader.loadImage(context, liveTypeIv, R.mipmap.icon_liveing)
                    }else{
                        liveTypeIv.visibility = View.GONE
                    }
                }
            }
        // Taps are dropped while ClickGuard reports a fast click. When the foreground activity is
        // the live room, chat opens as a dialog over it; otherwise a new chat screen starts.
        adapter.setOnItemClickListener { adapter, _, position ->
            if (ClickGuard.isFastClick()) {
                return@setOnItemClickListener
            }
            val item = adapter.data[position] as FriendBean
            //点击进入聊天界面
            if (ActivityStack.instance.currentActivity() != null && ActivityStack.instance.currentActivity() is LiveNewActivity) {
                ChatDialog.startChat(mContext, item.userId.toString(), item.nickname)
            }else{
                ChatNewActivity.start(mContext, item.userId.toString(), item.nickname)
            }
        }
        (findCachedView(ViewIds.recyclerView) as RecyclerView).adapter = adapter

        (findCachedView(ViewIds.refreshLayout) as HRefreshLayout).setOnRefreshListener(object: HRefreshLayout.OnRefreshListener{
            // Pull-down reloads from page 1; pulling past the end asks for the page held in
            // pageIndex.
            override fun onRefresh() {
                loadFriends(true)
            }
            override fun onLoadMore() {
                loadFriends(false)
            }
        })

    }

    override fun initData() {
        // Type 2 gets no automatic first load; its list stays empty until loadFriends is called.
        if (UserSession.isLogin() && pageType != 2) {
            (findCachedView(ViewIds.refreshLayout) as HRefreshLayout).autoRefreshLayout()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginSuccess(userLoginBus: UserLoginBus) {
        // Any list left from an earlier session is cleared before page 1 is reloaded.
        if (userLoginBus.isLogin) {
            if (adapter.data.size > 0) {
                adapter.data.clear()
                adapter.notifyDataSetChanged()
            }
            loadFriends(true)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddFriend(addFriendEvent: AddFriendEvent) {
        // Reloads only while no more than the first page is loaded: pageIndex is 1 before any
        // result and 2 after a refresh. Once a load-more has succeeded it is 3 or higher and the
        // event is ignored.
        if (pageIndex == 1 || pageIndex == 2) {
            loadFriends(true)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeleteFriendEvent(eventMode: DeleteFriendEvent) {
        if (adapter.data.size!=0){
            // The loop stops at the first row whose userId matches.
            for (i in 0 until adapter.data.size) {
                if (adapter.data[i].userId == eventMode.userId) {
                    val layoutManager = (findCachedView(ViewIds.recyclerView) as RecyclerView).layoutManager as? LinearLayoutManager
                    if (layoutManager != null) {
                        // A match is removed only when its row lies between the first and last
                        // visible positions; a match that is off screen stays in the list.
                        if (i >= layoutManager.findFirstVisibleItemPosition()
                            && i <= layoutManager.findLastVisibleItemPosition()) {
                            adapter.removeAt(i)
                            // State 3 is the same one loadFriends shows for error code 2.
                            if (adapter.data.isEmpty()){
                                (findCachedView(ViewIds.viewState) as ViewState).setState(3)
                            }
                            break
                        }
                    }
                }
            }
        }
    }

    fun resetSearch() {
        // Cancels any running request first, so its reply cannot refill the list that is about to
        // be cleared.
        disposable?.dispose()
        searchKey = ""
        adapter.data.clear()
        adapter.notifyDataSetChanged()
    }

    fun loadFriends(isRefresh: Boolean) {
        // Only one request runs at a time: a new refresh or load-more cancels the previous one.
        disposable?.dispose()
        var page: Int
        // A refresh always asks for page 1; a load-more asks for pageIndex, which the previous
        // success has already advanced.
        if (isRefresh) page = 1 else page = pageIndex

        ApiHolder.instance
            .getFriendList(searchKey, page, pageSize)
            .`as`(RxLifecycleUtils.bindLifecycle(this))
            .subscribe(object : HttpObserver<FriendListResult>() {

                override fun onError(e: HttpErrorException?) {
                    // The view can be gone by the time the reply arrives; when no refresh layout
                    // is found the callback does nothing.
                    if (findCachedView(ViewIds.refreshLayout) == null) {
                        return
                    }
                    (findCachedView(ViewIds.refreshLayout) as HRefreshLayout).finishRefreshLayout()

                    // Code 2 empties the list, hides the search entry and shows the empty state,
                    // naming searchKey in the message for type 2. Code 3 only turns off load-more.
                    // Any other code, or a null exception, shows its message as a toast.
                    when (e?.code) {
                        2 -> {
                            (findCachedView(ViewIds.searchLayout) as HFrameLayout)
                                .visibility = View.GONE
                            if (adapter.getItemCount() > 0) {
                                adapter.data.clear()
                                adapter.notifyDataSetChanged()
                            }
                            if (pageType == 2){
                                (findCachedView(ViewIds.viewState) as ViewState).setEmptyInfo(
                                    mContext.getString(R.string.search_result_empty, searchKey)
                                )
                            }
                            (findCachedView(ViewIds.viewState) as ViewState).setState(3)
                        }

                        3 -> {
                            (findCachedView(ViewIds.refreshLayout) as HRefreshLayout).enableLoadMore(false)
                        }

                        else -> ToastUtils.show(e?.message)
                    }


                }

                override fun onSubscribe(d: Disposable) {
                    // Kept so the next loadFriends, resetSearch or onDestroy can cancel this
                    // request.
                    disposable = d
                }

                override fun onSuccess(t: FriendListResult) {
                    if (findCachedView(ViewIds.refreshLayout) == null) {
                        return
                    }
                    (findCachedView(ViewIds.refreshLayout) as HRefreshLayout).finishRefreshLayout()

                    // Only type 0 shows the search entry again after code 2 has hidden it.
                    if (pageType == 0) {
                        (findCachedView(ViewIds.searchLayout) as HFrameLayout)
                            .visibility = View.VISIBLE
                    }
                    (findCachedView(ViewIds.viewState) as ViewState)
                        .setVisibility(View.GONE)

                    // A refresh replaces the list and sets pageIndex to 2; a load-more appends and
                    // moves pageIndex one further. Load-more stays on only when a full page came
                    // back: with pageSize 15, 15 results keep it on, while 9 results or a null
                    // result turn it off.
                    if (isRefresh) {
                        pageIndex = 2
                        adapter.setList(t.result)
                    } else {
                        pageIndex++
                        adapter.addData(t.result!!)
                    }
                    (findCachedView(ViewIds.refreshLayout) as HRefreshLayout)
                        .enableLoadMore((t.result?.size ?: 0) >= pageSize)
                }

            })


    }

    override fun onDestroy() {
        disposable?.dispose()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun scrollToTop() {
        (findCachedView(ViewIds.recyclerView) as RecyclerView).scrollToPosition(0)
    }

    /**
     * Only stores the key; the next loadFriends call sends it.
     */
    fun updateSearchKey(searchKey: String) {
        this.searchKey = searchKey
    }

    /**
     * Does nothing for null. Called from initView before the adapter exists, so it only configures
     * views and stores the type.
     */
    fun applyPageType(type: Int?) {
        if(type == null) return
        this.pageType = type
        when (type) {

            0 -> {
                (findCachedView(ViewIds.viewState) as ViewState).setEmptyInfo(
                        mContext.getString(R.string.str_empty_hint))
                (findCachedView(ViewIds.searchLayout) as HFrameLayout).setOnClickListener {
                    if (!ClickGuard.isFastClick()) {
                        SearchUserActivity.launch(mContext)
                    }
                }
            }

            2 -> {
                (findCachedView(ViewIds.viewState) as ViewState)
                    .setEmptyInfo(mContext.getString(R.string.default_main_search_empty))
                (findCachedView(ViewIds.refreshLayout) as HRefreshLayout)
                    .enableRefresh(false)
                // From here on type 2 gets no login or friend events, so its list changes only
                // through loadFriends and resetSearch.
                EventBus.getDefault().unregister(this)
            }
        }

    }

    // Looks a view up once and keeps it for later calls.
    private fun findCachedView(id: Int): View? {
        // Returns null when the fragment has no view and nothing is cached; a miss is not stored,
        // so a later call looks again.
        return viewCache[id]
            ?: view?.findViewById<View>(id)?.also { viewCache[id] = it }
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Clearing after the parent's teardown keeps views of the destroyed layout from being returned
     * once a new one is created.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     *  添加好友 事件
     */
    data class AddFriendEvent(val users: List<V2TIMFriendInfo>?)

    /**
     * Matched against FriendBean.userId by onDeleteFriendEvent.
     */
    data class DeleteFriendEvent(val userId: Long)

}
