/*
 * Shows paged search results for rooms matching a keyword, with each room's live status and a tap
 * to enter the room when it is live. initView sets up row binding and a load listener on the
 * refresh layout. initData starts a refresh, which calls loadPageData(true), and load-more calls
 * loadPageData(false). loadPageData queries search with 2 and 15 per page, then replaces or
 * appends rows and keeps the next page number in pageNum. setSearchKeyword clears the list and
 * refreshes only once the view exists and the keyword has changed.
 */
package com.live.voice_room.main.view.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.ui.base.HFragment
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.refresh.HRefreshRecyclerLayout
import com.hray.library.widget.viewstate.ViewState
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.main.data.bean.SearchInfo
import gk.ApiClient
import nk.StringUtils
import we.DensityUtils
import we.ToastUtils
import image.ImageLoader
import com.hray.library.util.http.HttpObserver

class SearchResultRoomFragment : HFragment<HMvpPresenter<*>>() {
    /**
     * While null, loadPageData only ends the refresh animation and sends no request.
     */
    private var searchKeyword: String? = null

    private val pageSize = 15

    /**
     * Next page for load-more; set to 2 after a first page arrives and incremented after each
     * appended page.
     */
    private var pageNum = 1

    /**
     * Maps view ids to views found by getCachedView; it is emptied in onDestroyView so a recreated
     * view hierarchy is looked up again.
     */
    private val viewCache = mutableMapOf<Int, View>()

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun getLayoutId(): Int {
        return R.layout.main_fragment_search_result_user
    }

    override fun initView(view: View) {
        (getCachedView(R.id.refreshRecyclerLayout) as HRefreshRecyclerLayout).setTDataManager(object :
            HRefreshRecyclerLayout.TDataManager<SearchInfo.RoomInfo>() {
            override fun getItemLayoutId(): Int {
                return R.layout.main_item_attention
            }

            override fun convert(helper: BaseViewHolder, item: SearchInfo.RoomInfo) {
                val coverImg = helper.getView<ImageView>(R.id.iv_head)
                ImageLoader.loadRoundImage(
                    getHostContext(), coverImg, StringUtils.formatUrl(item.headimgUrl),
                    DensityUtils.dp2px(12f), R.drawable.img_loading_default_167_208,
                    R.drawable.img_loading_default_167_208
                )
                helper.setText(R.id.tv_room_name, item.roomName)
                helper.setText(R.id.tv_name, item.nickname)
                // Rows are recycled, so both branches set the label, the selected state and the
                // click listener; otherwise a reused row could keep another room's click.
                if (item.status == 1) {
                    helper.getView<TextView>(R.id.liveStateTv).text = getHostContext().getString(R.string.living)
                    helper.getView<View>(R.id.liveStateLayout).isSelected = false
                    helper.itemView.setOnClickListener {
                        val builder = LiveStartConfigBuilder()
                        builder.roomId = item.roomId
                        LiveStartHelperNew.enterLiveActivity(getHostContext(), builder)
                    }
                } else {
                    helper.getView<TextView>(R.id.liveStateTv).text = getHostContext().getString(R.string.not_living)
                    helper.getView<View>(R.id.liveStateLayout).isSelected = true
                    // Removes any listener left on a recycled row, so rooms that are not live do
                    // nothing on tap.
                    helper.itemView.setOnClickListener(null)
                }
            }
        })
        (getCachedView(R.id.refreshRecyclerLayout) as HRefreshRecyclerLayout).setOnLoadDataListener {
            // The listener's argument is true for a refresh (first page) and false for load-more.
            loadPageData(it)
        }
    }

    override fun initData() {
        (getCachedView(R.id.refreshRecyclerLayout) as HRefreshRecyclerLayout).autoRefreshLayout()
    }

    /**
     * Returns null before the view is created or after it is destroyed; only found views are
     * cached, so a miss is retried on the next call.
     */
    fun getCachedView(@IdRes id:Int):View?{
        var view = viewCache[id]
        if(view == null){
            view = this.view?.findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    private fun loadPageData(isFirstPage: Boolean) {
        if (searchKeyword == null) {
            (getCachedView(R.id.refreshRecyclerLayout) as HRefreshRecyclerLayout).finishRefreshLayout()
        } else {
            // This local shadows the field, so a refresh always requests page 1 whatever pageNum
            // holds.
            val pageNum = if (isFirstPage) {
                1
            } else {
                this.pageNum
            }
            // Room rows are read from broadcastUserResult in the response.
            ApiClient.service.search(searchKeyword!!, 2, pageNum, pageSize)
                .`as`(RxLifecycleUtils.bindLifecycle())
                .subscribe(object : HttpObserver<SearchInfo>() {
                    override fun onSuccess(t: SearchInfo) {
                        // The view may be gone by the time the response arrives; the result is
                        // then dropped.
                        if (getCachedView(R.id.refreshRecyclerLayout) == null) return
                        updateViewState(false)
                        (getCachedView(R.id.refreshRecyclerLayout) as HRefreshRecyclerLayout).finishRefreshLayout()
                        // Load-more stays on only for a full page. For example, 15 rows enable it,
                        // and 9 rows disable it because 9 < 15.
                        if (isFirstPage) {
                            this@SearchResultRoomFragment.pageNum = 2
                            (getCachedView(R.id.refreshRecyclerLayout) as HRefreshRecyclerLayout).replaceData(t.broadcastUserResult.result)
                        } else {
                            this@SearchResultRoomFragment.pageNum++
                            (getCachedView(R.id.refreshRecyclerLayout) as HRefreshRecyclerLayout).addData(t.broadcastUserResult.result)
                        }
                        (getCachedView(R.id.refreshRecyclerLayout) as HRefreshRecyclerLayout).enableLoadMore(t.broadcastUserResult.result.size >= pageSize)
                    }

                    override fun onError(e: HttpErrorException) {
                        if (getCachedView(R.id.refreshRecyclerLayout) == null) return
                        (getCachedView(R.id.refreshRecyclerLayout) as HRefreshRecyclerLayout).finishRefreshLayout()
                        // Code 2 empties the list and shows the error state. Code 3 only turns off
                        // load-more. Any other code shows the message as a toast.
                        when (e.code) {
                            2 -> {
                                (getCachedView(R.id.refreshRecyclerLayout) as HRefreshRecyclerLayout).adapter.setList(null)
                                updateViewState(true)
                            }
                            3 -> {
                                (getCachedView(R.id.refreshRecyclerLayout) as HRefreshRecyclerLayout).enableLoadMore(false)
                            }
                            else -> ToastUtils.show(e.message)
                        }
                    }
                })
        }
    }

    private fun updateViewState(showError: Boolean) {
        // true puts the ViewState into state 3; false hides it entirely.
        if (showError) {
            (getCachedView(R.id.viewState) as ViewState).setState(3)
        } else {
            (getCachedView(R.id.viewState) as ViewState).setVisibility(View.GONE)
        }
    }

    fun setSearchKeyword(keyword: String?) {
        // Before the view exists, or when the keyword is unchanged, only the keyword is stored;
        // the refresh started by initData picks it up later.
        if (getCachedView(R.id.refreshRecyclerLayout) == null || keyword == searchKeyword) {
            searchKeyword = keyword
        } else {
            // For a new keyword, the state view is hidden and the old rows are cleared before any
            // reload.
            updateViewState(false)
            searchKeyword = keyword
            (getCachedView(R.id.refreshRecyclerLayout) as HRefreshRecyclerLayout).adapter?.setList(null)
            // A null or empty keyword leaves the list empty and sends no request.
            if (searchKeyword.isNullOrEmpty()) {
            } else {
                (getCachedView(R.id.refreshRecyclerLayout) as HRefreshRecyclerLayout).autoRefreshLayout()
            }
        }
    }

    override fun onDestroyView() {
        // The cache is emptied so views from the destroyed hierarchy are not returned.
        super.onDestroyView()
        clearViewCache()
    }
}
