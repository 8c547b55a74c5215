/*
 * Shows a paged, searchable list of users who are muted in the current live room, and lets the
 * viewer lift the mute on any row. initView wires up the search box, the row binding and the
 * refresh layout's load callback, then loads the first page. loadShutUpList requests pages from
 * LiveApi for LiveRoomManager's room id, sending keyword, pageNumber and pageSize. Each result
 * passes through updateTotalCount, which stores totalCount and forwards it to the host's onResult
 * callback. removeShutUp lowers that count and drops the row once the server confirms the removal.
 */
package com.live.voice_room.bussness.live.view.fragment

import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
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
import com.hray.library.widget.shape.widget.HEditText
import com.hray.library.widget.viewstate.ViewState
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.ShutUpVo
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.dialog.UserInfoNewDialog
import nk.StringUtils
import we.ToastUtils
import image.ImageLoader
import app.spans.SpanFactory
import com.hray.library.util.http.HttpObserver

class LiveShutUpListFragment : HFragment<HMvpPresenter<*>?>() {
   
    /**
     * This is the page size sent with each request, and also the threshold for load-more: a full
     * page of 15 items keeps load-more enabled, while 14 or fewer turns it off.
     */
    private val pageSize = 15
    /**
     * This is the next page to request when loading more. A refresh always asks for page 1 and
     * then sets this to 2, and each successful load-more adds one.
     */
    private var pageNumber = 1
    private var keyword = ""
    /**
     * This holds the last total reported by the server, lowered locally by one after each
     * successful removal.
     */
    private var totalCount = 0

    override fun getLayoutId(): Int {
        return R.layout.fragment_black_shut_up_list
    }

    override fun initView(view: View) {
        // On the keyboard's search action, the trimmed text becomes the keyword and the current
        // rows are cleared before the refresh layout is asked to refresh. Typing alone does not
        // trigger a search.
        requireView().findViewById<HEditText>(R.id.searchEt).setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyword = requireView().findViewById<HEditText>(R.id.searchEt).text.toString().trim()
                    requireView(). findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout).getAdapter().setList(null)
                    requireView( ).findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout).autoRefreshLayout()
                    return true
                }
                return false
            }
        })
        requireView().findViewById<HEditText>(R.id.searchEt).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only clearing the box to empty reacts here: the keyword is reset and page 1 is
                // reloaded directly, so the unfiltered list comes back without pressing search.
                if (s!!.isEmpty()) {
                    keyword = ""
                    requireView().findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout).adapter.setList(null)
                    loadShutUpList(true)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        requireView().findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout).setTDataManager(object :
            HRefreshRecyclerLayout.TDataManager<ShutUpVo.ShutUpItemVo>() {
            override fun getItemLayoutId(): Int {
                return R.layout.item_live_black_list
            }

            // Binds one muted user per row, with name, avatar, wealth level and a remove button.
            // Tapping the avatar opens the user's info dialog.
            override fun convert(baseViewHolder: BaseViewHolder, item: ShutUpVo.ShutUpItemVo) {
                baseViewHolder?.setText(R.id.userNameTv, item.nickname)
                ImageLoader.loadImage(
                    context, baseViewHolder.getView<ImageView>(R.id.userHeaderImg),
                    StringUtils.formatUrl(item.headimgUrl)
                )
                baseViewHolder?.setText(R.id.removeBtn, R.string.str_remove_shut_up)
                SpanFactory.setWealthLevel(
                    baseViewHolder.getView<AppCompatTextView>(R.id.userLevelView),
                    context,
                    item.wealthLevel
                )
                baseViewHolder.getView<View>(R.id.userHeaderImg).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        UserInfoNewDialog.show(context, item.userId, false)
                    }
                })
                baseViewHolder.getView<View>(R.id.removeBtn)
                    .setOnClickListener(object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            removeShutUp(item)
                        }
                    })
            }
        })
        // The refresh layout reports whether it wants a refresh (page 1) or the next page, and
        // loadShutUpList picks the page number from that flag.
        requireView().findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout).setOnLoadDataListener { refresh ->
            loadShutUpList(refresh)
        }
        loadShutUpList(true)
    }

    override fun initData() {}
    /**
     * When empty, the ViewState is set to state 3. Otherwise it is only hidden, not reset.
     */
    fun showEmptyView(empty: Boolean) {
        if (empty) {
            requireView().findViewById<ViewState>(R.id.empty).setState(3)
        } else {
            requireView().findViewById<ViewState>(R.id.empty).visibility =
                View.GONE
        }
    }

    private fun loadShutUpList(refresh: Boolean) {
        val currentPage = if (refresh) 1 else pageNumber
        // The request is bound to the fragment's lifecycle through RxLifecycleUtils. If the API
        // returns null, nothing is subscribed.
        val proxy = LiveApi.getInstance()
            .getShutUpList(LiveRoomManager.getInstance().roomId, keyword, currentPage, pageSize)
                ?.`as`(RxLifecycleUtils.bindLifecycle()) ?: return
        proxy.subscribe(object : HttpObserver<ShutUpVo?>() {
            override fun onError(e: HttpErrorException?) {
                requireView().findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout).finishRefreshLayout()
                val code: Int? = e?.getCode()
                // Code 2 is handled as an empty result: the total drops to 0, any existing rows
                // are cleared and the empty view is shown.
                if (code != null && code == 2) {
                    updateTotalCount(0)
                    if (requireView().findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout).getAdapter()?.getItemCount()!! > 0) {
                        requireView().findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout).getAdapter()
                            .setList(null)
                    }
                    showEmptyView(true)
                } else if (code != null && code == 3) {
                    requireView().findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout)
                        .enableLoadMore(false)
                } else {
                    ToastUtils.show(e?.message)
                }
            }

            override fun onSuccess(vo: ShutUpVo?) {
                requireView().findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout).finishRefreshLayout()
                // A null body stops the refresh indicator but leaves pageNumber and the list
                // unchanged.
                if (vo == null) {
                    return
                }
                updateTotalCount(vo.totalCount)
                // A refresh replaces the whole list and sets the next page to 2, so a later
                // load-more requests page 2.
                if (refresh) {
                    showEmptyView(vo.result?.isEmpty() ?: true)
                    pageNumber = 2
                    requireView().findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout).replaceData(vo.result)
                } else {
                    pageNumber++
                    requireView().findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout).addData(vo.result)
                }
                // Load-more stays on only for a full page. For example, 15 results keep it on, 7
                // turn it off, and a null result counts as 0, which also turns it off.
                requireView().findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout).enableLoadMore(
                    (vo.result?.size
                        ?: 0) >= pageSize
                )
            }



        })
    }

    /**
     * This does nothing until the host calls setOnResultCallback, so totals reported before then
     * are stored but not forwarded.
     */
    private var onResult: (Int) -> Unit = {}
    fun setOnResultCallback(onResult: (Int) -> Unit) {

        this.onResult = onResult
    }

    /**
     * This is the single place totalCount changes, so the stored value and the host's callback
     * always receive the same number.
     */
    fun updateTotalCount(totalCount: Int) {
        this.totalCount = totalCount
        onResult.invoke(totalCount)
    }

    private fun removeShutUp(item: ShutUpVo.ShutUpItemVo) {
        val proxy =
            LiveApi.getInstance().shutUpRemove(LiveRoomManager.getInstance().roomId, item.userId)
                ?.`as`(RxLifecycleUtils.bindLifecycle()) ?: return
        proxy.subscribe(object : HttpObserver<Any?>(HttpObserver.ApiObserverOptions()) {
            override fun onSuccess(vo: Any?) {
                // The guard keeps the count from going negative: 1 becomes 0, while 0 stays 0 and
                // is not re-sent.
                if (totalCount > 0) {
                    updateTotalCount(totalCount - 1)
                }
                // The row is removed only after the server succeeds. The empty view appears once
                // the adapter's data size reaches 0.
                requireView().findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout).getAdapter().remove(item)
                showEmptyView(requireView().findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout).getAdapter().data.size ==0 )
            }

            // On failure, only the server's message is shown, and the row and count stay as they
            // were.
            override fun onError(e: HttpErrorException) {
                ToastUtils.show(e.message)
            }

        })
    }
}
