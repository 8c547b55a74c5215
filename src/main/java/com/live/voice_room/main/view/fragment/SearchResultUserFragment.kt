/*
 * Shows paged user search results for a keyword, each row with avatar, name, gender and age,
 * opening the user's page on tap. initView binds rows and routes the refresh layout's load events
 * to loadPageData. That method calls search with 1 and a page size of 15, reads userResult, and
 * replaces or appends rows while tracking the next page in pageNum. setSearchKeyword resets and
 * reloads the list only after the view exists and the keyword changes. getCachedView memoizes view
 * lookups until onDestroyView.
 */
package com.live.voice_room.main.view.fragment

import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import android.view.View
import android.widget.ImageView
import androidx.annotation.IdRes
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.ui.base.HFragment
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.refresh.HRefreshRecyclerLayout
import com.hray.library.widget.viewstate.ViewState
import com.live.voice_room.app.GenderUtil
import com.live.voice_room.common.widget.GenderAgeView
import com.live.voice_room.common.widget.redname.RedNameTextView
import com.live.voice_room.main.data.bean.SearchInfo
import gk.ApiClient
import nk.UserSession
import we.ToastUtils
import image.ImageLoader
import com.hray.library.util.http.HttpObserver

class SearchResultUserFragment : HFragment<HMvpPresenter<*>>() {
    /**
     * While null, a load request just ends the refresh and nothing is fetched.
     */
    private var searchKeyword: String? = null

    private val pageSize = 15

    /**
     * Next page for load-more; 2 after a first page and incremented after each appended page.
     */
    private var pageNum = 1

    /**
     * Caches views by id; only successful lookups are stored, and it is cleared when the view is
     * destroyed.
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
            HRefreshRecyclerLayout.TDataManager<SearchInfo.Result>() {
            override fun getItemLayoutId(): Int {
                return R.layout.chat_item_friend_page
            }

            override fun convert(helper: BaseViewHolder, item: SearchInfo.Result) {
                val headerImg = helper.getView<ImageView>(R.id.userHeaderImg)
                ImageLoader.loadImage(getHostContext(), headerImg, item.headimgUrl)
                // The name is drawn red when userId differs from numId.
                helper.getView<RedNameTextView>(R.id.nameTv).setRedName(item.nickname, item.userId != item.numId)
                helper.getView<GenderAgeView>(R.id.genderAgeView).setGenderAndAge(GenderUtil.isMale(item.sex), item.age)
                // Tapping a row opens the user page only when UserSession.checkLogin() returns
                // true.
                helper.getView<View>(R.id.rootView).setOnClickListener {
                    if (UserSession.checkLogin()) {
                        UserMainActivity.start(getHostContext(), item.userId)
                    }
                }
            }
        })
        (getCachedView(R.id.refreshRecyclerLayout) as HRefreshRecyclerLayout).setOnLoadDataListener {
            // The listener's argument is true for a refresh and false for load-more.
            loadPageData(it)
        }
    }

    override fun initData() {
        (getCachedView(R.id.refreshRecyclerLayout) as HRefreshRecyclerLayout).autoRefreshLayout()
    }

    /**
     * Gives null before the view exists or after it is destroyed, and does not cache misses.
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
            // The local pageNum shadows the field, so a refresh always asks for page 1.
            val pageNum = if (isFirstPage) {
                1
            } else {
                this.pageNum
            }
            ApiClient.service.search(searchKeyword!!, 1, pageNum, pageSize)
                .`as`(RxLifecycleUtils.bindLifecycle())
                .subscribe(object : HttpObserver<SearchInfo>() {
                    override fun onSuccess(t: SearchInfo) {
                        // If the view was destroyed while waiting, the response is ignored.
                        if (getCachedView(R.id.refreshRecyclerLayout) == null) return
                        updateViewState(false)
                        (getCachedView(R.id.refreshRecyclerLayout) as HRefreshRecyclerLayout).finishRefreshLayout()
                        // A short page ends paging. For example, a first page of 15 sets pageNum
                        // to 2 and keeps load-more on, while 4 rows turn it off.
                        if (isFirstPage) {
                            this@SearchResultUserFragment.pageNum = 2
                            (getCachedView(R.id.refreshRecyclerLayout) as HRefreshRecyclerLayout).replaceData(t.userResult.result)
                        } else {
                            this@SearchResultUserFragment.pageNum++
                            (getCachedView(R.id.refreshRecyclerLayout) as HRefreshRecyclerLayout).addData(t.userResult.result)
                        }
                        (getCachedView(R.id.refreshRecyclerLayout) as HRefreshRecyclerLayout).enableLoadMore(t.userResult.result.size >= pageSize)
                    }

                    override fun onError(e: HttpErrorException) {
                        if (getCachedView(R.id.refreshRecyclerLayout) == null) return
                        (getCachedView(R.id.refreshRecyclerLayout) as HRefreshRecyclerLayout).finishRefreshLayout()
                        // Code 2 empties the list and shows ViewState state 3. Code 3 only
                        // disables load-more. Other codes show the message as a toast.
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
        // true shows ViewState state 3; false hides the ViewState view.
        if (showError) {
            (getCachedView(R.id.viewState) as ViewState).setState(3)
        } else {
            (getCachedView(R.id.viewState) as ViewState).setVisibility(View.GONE)
        }
    }

    fun setSearchKeyword(keyword: String?) {
        // With no view yet, or the same keyword, the keyword is only stored for the first refresh
        // to use.
        if (getCachedView(R.id.refreshRecyclerLayout) == null || keyword == searchKeyword) {
            searchKeyword = keyword
        } else {
            // For a changed keyword, the error state is hidden and the old rows are dropped first.
            updateViewState(false)
            searchKeyword = keyword
            (getCachedView(R.id.refreshRecyclerLayout) as HRefreshRecyclerLayout).adapter?.setList(null)
            // Null or empty keywords leave an empty list without a request.
            if (searchKeyword.isNullOrEmpty()) {
            } else {
                (getCachedView(R.id.refreshRecyclerLayout) as HRefreshRecyclerLayout).autoRefreshLayout()
            }
        }
    }

    override fun onDestroyView() {
        // Emptying the cache keeps stale views from the old hierarchy from being reused.
        super.onDestroyView()
        clearViewCache()
    }
}
