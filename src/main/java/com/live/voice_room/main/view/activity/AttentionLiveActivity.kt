/*
 * Lists the users the logged-in user follows, showing each one's live state, and loads them page
 * by page, 20 per request, into a pull-to-refresh list. initView sets up the row binder and the
 * refresh listeners, then starts an automatic refresh. Refresh calls loadPage(1) and load-more
 * calls loadPage(currentPage). loadPage stops the refresh indicator in every outcome, then
 * replaces or appends rows and enables load-more only while more pages remain. showEmptyView
 * switches between the list and the state view.
 */
package com.live.voice_room.main.view.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.refresh.HRefreshLayout
import com.hray.library.widget.refresh.HRefreshRecyclerLayout
import com.hray.library.widget.viewstate.ViewState
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import com.live.voice_room.main.data.bean.Attention
import com.live.voice_room.main.data.bean.AttentionList
import gk.ApiClient
import nk.StringUtils
import nk.UserSession
import com.fengyou.books.R.id as ViewIds
import we.DensityUtils
import image.ImageLoader
import com.hray.library.util.http.HttpObserver

class AttentionLiveActivity: HActivity<HMvpPresenter<*>>() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, AttentionLiveActivity::class.java))
        }
    }

    /**
     * Holds the next page to request for load-more. It becomes 2 after page 1 succeeds and goes up
     * by one after each later page.
     */
    private var currentPage = 1

    override fun getLayoutId(): Int {
        return R.layout.main_fragment_attention
    }

    fun loadPage(page: Int) {
        // Logged-out users get no request; the indicator is stopped and page 1 shows the empty view.
        if (!UserSession.isLogin()) {
            findViewById<HRefreshRecyclerLayout>(ViewIds.id_rv).finishRefreshLayout()
            if (page == 1) showEmptyView()
            return
        }
        // Page size is fixed at 20. The `as` call ties the subscription to this activity's
        // lifecycle through RxLifecycleUtils.
        ApiClient.service().getAttentionList(-1, page, 20)
            .`as`(RxLifecycleUtils.bindLifecycle(this))
            .subscribe(object : HttpObserver<AttentionList?>() {

                override fun onError(t: HttpErrorException) {
                    // The indicator is stopped before any error branch so it never stays spinning.
                    findViewById<HRefreshRecyclerLayout>(ViewIds.id_rv).finishRefreshLayout()
                    // Code 2 clears the list, code 3 stops further loading
                    if (t.code == 2) {
                        findViewById<HRefreshRecyclerLayout>(ViewIds.id_rv).adapter.setList(null)
                        showEmptyView()
                    } else if (t.code == 3) {
                        findViewById<HRefreshRecyclerLayout>(ViewIds.id_rv).enableLoadMore(false)
                    }
                    // Any failure on page 1 shows the empty view. For code 2 on page 1,
                    // showEmptyView therefore runs twice.
                    if (page == 1) showEmptyView()
                }

                override fun onSuccess(data: AttentionList?) {
                    findViewById<HRefreshRecyclerLayout>(ViewIds.id_rv).finishRefreshLayout()
                    if (page == 1) {
                        // A null result compares as not true, so it takes the else branch and
                        // keeps the list visible. Only a non-null empty list shows the empty view.
                        if (data?.result?.isEmpty() == true) {
                            showEmptyView()
                        } else {
                            showEmptyView(false)
                        }
                        // Page 1 was just loaded, so the next load-more asks for page 2. A later
                        // success on page 2 sets this to 3.
                        currentPage = 2
                        findViewById<HRefreshRecyclerLayout>(ViewIds.id_rv).replaceData(data?.result)
                    } else {
                        currentPage++
                        findViewById<HRefreshRecyclerLayout>(ViewIds.id_rv).addData(data?.result)
                    }
                    // Missing pageNo or totalPage default to 0, giving 0 < 0 and disabling
                    // load-more. With pageNo 2 and totalPage 3, load-more stays on.
                    findViewById<HRefreshRecyclerLayout>(ViewIds.id_rv).enableLoadMore((data?.pageNo?:0) < (data?.totalPage?:0))
                }
            })
    }

    /**
     * With the default true, the list is hidden and the state view is set to state 3. With false,
     * the list shows and the state view is set to GONE.
     */
    fun showEmptyView(show: Boolean = true) {
        findViewById<HRefreshRecyclerLayout>(ViewIds.id_rv).recyclerView.isVisible = !show
        if (show) {
            findViewById<ViewState>(ViewIds.id_state_view).setState(3)
        } else {
            findViewById<ViewState>(ViewIds.id_state_view).setVisibility(View.GONE)
        }
    }

    override fun initView() {
        findViewById<HRefreshRecyclerLayout>(ViewIds.id_rv).setTDataManager(object: HRefreshRecyclerLayout.TDataManager<Attention>() {
            override fun convert(holder: BaseViewHolder, item: Attention) {
                // Loads the avatar with 12dp rounded corners and the same drawable for loading and
                // error. A null URL passes through StringUtils.safe first.
                ImageLoader.loadRoundImage(this@AttentionLiveActivity, holder.getView<ImageView>(R.id.iv_head), StringUtils.safe(item.headimgUrl), DensityUtils.dp2px(12f), R.drawable.img_loading_default_167_208, R.drawable.img_loading_default_167_208)
                holder.setText(R.id.tv_room_name, item.roomName)
                holder.setText(R.id.tv_name, item.nickname)
                // Status 1 marks a live room: the row is unselected and a tap enters the room by
                // roomId. Any other status selects the row, and a tap opens the followed user's
                // profile.
                if (item.status == 1) {
                    holder.getView<TextView>(R.id.liveStateTv).setText(getString(R.string.living))
                    holder.getView<View>(R.id.liveStateLayout).isSelected = false
                    // The click listener is replaced on every bind, so a recycled row always acts
                    // on its current item.
                    holder.itemView.setOnClickListener {
                        LiveStartHelperNew.enterLiveActivity(this@AttentionLiveActivity, LiveStartConfigBuilder().apply {
                            setRoomId(item.roomId)
                        })
                    }
                } else {
                    holder.getView<TextView>(R.id.liveStateTv).setText(getString(R.string.not_living))
                    holder.getView<View>(R.id.liveStateLayout).isSelected = true
                    holder.itemView.setOnClickListener {
                        UserMainActivity.start(this@AttentionLiveActivity, item.followUserId)
                    }
                }
            }

            override fun getItemLayoutId(): Int {
                return R.layout.main_item_attention
            }
        })

        findViewById<HRefreshRecyclerLayout>(ViewIds.id_rv).setOnRefreshListener(object: HRefreshLayout.OnRefreshListener {
            override fun onLoadMore() {
                loadPage(currentPage)
            }

            override fun onRefresh() {
                loadPage(1)
            }
        })
        // Called after the data manager and listener are set, so the automatic refresh has both in
        // place.
        findViewById<HRefreshRecyclerLayout>(ViewIds.id_rv).autoRefreshLayout()


    }
}
