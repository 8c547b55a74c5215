/*
 * This is a paged user search screen backed by the searchUsers API and shown in an
 * HRefreshRecyclerLayout. The keyword is read fresh from the edit field on each use. Every edit
 * empties the list, and the keyboard's search action clears the list and starts the layout's
 * refresh. The load listener calls loadUsers, which requests page 1 on refresh and otherwise
 * requests the stored pageIndex. A successful refresh sets pageIndex to 2, and each successful
 * load-more advances it by one. A response whose keyword no longer matches the field is dropped.
 */
package com.live.voice_room.bussness.chat.view.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.refresh.HRefreshRecyclerLayout
import com.hray.library.widget.shape.widget.HEditText
import com.hray.library.widget.viewstate.ViewState
import com.live.voice_room.app.GenderUtil
import com.live.voice_room.bussness.chat.data.bean.SearchUserBean
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import com.live.voice_room.common.widget.GenderAgeView
import com.live.voice_room.common.widget.redname.RedNameTextView
import nk.UserSession
import com.fengyou.books.R.id as ViewIds
import api.ApiHolder
import we.KeyboardUtils
import we.ToastUtils
import image.ImageLoader
import com.hray.library.util.http.HttpObserver

class SearchUserListActivity : HActivity<HMvpPresenter<*>>() {

    /**
     * This is the next page for load-more. Refreshes ignore it and always request page 1.
     */
    private var pageIndex = 1
    /**
     * The same value is the threshold for enabling load-more in onSuccess.
     */
    private val pageSize = 15

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, SearchUserListActivity::class.java))
        }
    }

    // The layout has its own back and search row.
    override fun showDefaultTitleBar() = false

    override fun getLayoutId(): Int = R.layout.chat_item_search_user_list

    override fun initView() {
        findViewById<TextView>(ViewIds.backTv).setOnClickListener { finish() }

        findViewById<HEditText>(ViewIds.editText)
            .setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // keyword is trimmed, so spaces alone count as empty and show the tip.
                        // Returning true still consumes the action.
                        if (keyword.isEmpty()) {
                            ToastUtils.show(getString(R.string.input_empty_tip))
                            return true
                        }

                        // Old results are cleared before the refresh starts, so the list stays
                        // empty while the new keyword loads.
                        findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).adapter.data
                            .clear()
                        findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).adapter.notifyDataSetChanged()
                        findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).autoRefreshLayout()
                        return true
                    }
                    return false
                }
            })

        findViewById<HEditText>(ViewIds.editText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Every edit, including a tap on the clear icon, empties the list; results return only
            // after the next search action.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).adapter.data
                    .clear()
                findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).adapter.notifyDataSetChanged()

                if (s.toString().isNotEmpty()) {
                    findViewById<ImageView>(ViewIds.clearImg).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(ViewIds.clearImg).visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        findViewById<ImageView>(ViewIds.clearImg).setOnClickListener {
            findViewById<HEditText>(ViewIds.editText).setText("")
        }

        findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout)
            .setTDataManager(object :
                HRefreshRecyclerLayout.TDataManager<SearchUserBean.UserBean>() {

                override fun getItemLayoutId(): Int = R.layout.chat_item_friend_page

                override fun convert(
                    baseViewHolder: BaseViewHolder,
                    item: SearchUserBean.UserBean
                ) {
                    ImageLoader.loadAvatar(
                        this@SearchUserListActivity,
                        baseViewHolder.getView<ImageView>(R.id.userHeaderImg),
                        item.headimgUrl
                    )
                    // The second argument is true whenever the row's userId and numId differ.
                    baseViewHolder.getView<RedNameTextView>(R.id.nameTv)
                        .setRedName(item.nickname, item.userId != item.numId)
                    baseViewHolder.getView<GenderAgeView>(R.id.genderAgeView)
                        .setGenderAndAge(GenderUtil.toGender(item.sex), item.age)
                    // A tap opens the user's main page only for a logged-in session; otherwise the
                    // tap does nothing.
                    baseViewHolder.getView<View>(R.id.rootView).setOnClickListener {
                        if (UserSession.isLogin()) {
                            UserMainActivity.start(this@SearchUserListActivity, item.userId)
                        }
                    }
                }
            })

        findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).setOnLoadDataListener { isRefresh ->
            loadUsers(isRefresh)
        }

        // The soft keyboard is raised through runDelayed instead of directly inside initView.
        runDelayed(200) {
            KeyboardUtils.showSoftInput(
                this@SearchUserListActivity,
                findViewById<HEditText>(ViewIds.editText)
            )
        }
    }

    /**
     * Each read returns the field's current trimmed text, not a snapshot; loadUsers copies it into
     * requestKeyword so it can compare later.
     */
    private val keyword: String
        get() {
            return findViewById<HEditText>(ViewIds.editText).text.toString().trim()
        }

    /**
     * true puts the state view into state 3; false hides it entirely.
     */
    private fun setStateView(networkError: Boolean) {
        if (networkError) {
            findViewById<ViewState>(ViewIds.stateView)
                .setState(3)
        } else {
            findViewById<ViewState>(ViewIds.stateView)
                .visibility = View.GONE
        }
    }

    fun loadUsers(isRefresh: Boolean) {
        // With no keyword, the refresh indicator is finished and no request is sent.
        if (keyword.isEmpty()) {
            findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).finishRefreshLayout()
            return
        }

        // For example, after a successful refresh pageIndex is 2, so the next load-more requests
        // page 2 and, on success, moves pageIndex to 3.
        val requestPageIndex = if (isRefresh) 1 else pageIndex
        val requestKeyword = keyword

        ApiHolder.getInstance()
            .searchUsers(requestKeyword, requestPageIndex, pageSize)
            .`as`(RxLifecycleUtils.bindLifecycle<SearchUserBean>())
            .subscribe(object : HttpObserver<SearchUserBean>() {

                override fun onSuccess(searchUserBean: SearchUserBean) {
                    // If the refresh layout cannot be found, the callback does nothing.
                    if (findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout) == null) return
                    setStateView(false)
                    // The refresh is finished before the stale-keyword check, so the indicator
                    // stops even when these results are discarded.
                    findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).finishRefreshLayout()
                    // Results for a keyword that is no longer in the field are not shown.
                    if (requestKeyword != keyword) return

                    // A refresh replaces the list and points pageIndex at page 2; a load-more
                    // appends its rows after the existing ones.
                    if (isRefresh) {
                        pageIndex = 2
                        findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).replaceData(searchUserBean.result)
                    } else {
                        pageIndex++
                        findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).addData(searchUserBean.result)
                    }

                    // With pageSize 15, a page of 15 rows keeps load-more on, and 14 rows turns it
                    // off. The result!! throws if the bean has no result list.
                    findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).enableLoadMore(searchUserBean.result!!.size >= pageSize)
                }

                // On error pageIndex is left unchanged, so the next load-more asks for the same
                // page again.
                override fun onError(out: HttpErrorException) {
                    if (findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout) == null) return
                    findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).finishRefreshLayout()

                    // Code 2 shows the state view, code 3 only turns load-more off, and any other
                    // code shows the error message as a toast.
                    when (out.code) {
                        2 -> {
                            setStateView(true)
                        }

                        3 -> {
                            findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).enableLoadMore(
                                false
                            )
                        }

                        else -> ToastUtils.show(out.message)
                    }
                }
            })
    }
}
