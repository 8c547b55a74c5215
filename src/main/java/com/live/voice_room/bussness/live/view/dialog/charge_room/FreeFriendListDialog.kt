/*
 * Shows a bottom-anchored dialog that pages through the user's friend list, filters it by a typed
 * keyword and lets up to 50 friends be ticked and then submitted. show seeds the selection and the
 * result callback before the dialog appears, and onViewCreated wires the row binder and listeners
 * before starting the first load. Paging state (pageNum, keyword, disposable) is shared between
 * the refresh layout's load callback and the search watcher, which cancels the pending request
 * before each new page-1 load. Submitting sends the selected ids comma-joined and hands the ids
 * plus the returned freeUserKey to the callback.
 */
package com.live.voice_room.bussness.live.view.dialog.charge_room

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.SimpleItemAnimator
import api.ApiHolder
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.ui.base.BaseDialogFragment
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.refresh.HRefreshRecyclerLayout
import com.live.voice_room.bussness.chat.data.bean.FriendBean
import com.live.voice_room.bussness.chat.data.bean.FriendListResult
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.common.widget.redname.RedNameTextView
import ext.SimpleTextWatcher
import ff.ViewClickUtil
import image.ImageLoader
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.dialog_free_friend_list.*
import com.hray.library.util.http.HttpObserver
import we.DensityUtils
import we.ToastUtils

class FreeFriendListDialog : BaseDialogFragment() {

    private val pageSize = 15
    /**
     * Next page to request on load-more: set to 2 after a fresh load and incremented after each
     * appended page.
     */
    private var pageNum = 1
    private var keyword = ""

    //当前选中用户
    private var selectedUserIds: MutableList<Long> = ArrayList()
    /**
     * Subscription of the latest friend-list request, captured in onSubscribe so cancelLoad can
     * dispose it when the keyword changes.
     */
    private var disposable: Disposable? = null
    /**
     * Receives the selected ids and the freeUserKey from the server, or 0 when nothing was
     * selected; the default does nothing.
     */
    private var onResult: (List<Long>, Long) -> Unit = {  _, _ -> }

    companion object {
        fun show(
            context: Context?,
            defSelPersonList: List<Long>,
            onResult: (List<Long>, Long) -> Unit
        ) {
            // With a null context no dialog is shown and onResult is never called.
            if (context == null) return
            var dialog = FreeFriendListDialog()
            if (defSelPersonList.isNotEmpty())
                dialog.selectedUserIds.addAll(defSelPersonList) //选中队列 放首位
            dialog.onResult = onResult
            dialog.showDialog(context, FreeFriendListDialog::class.java.simpleName)

        }
    }

    /**
     * Disposes the pending request and stops the refresh indicator; when no subscription is held
     * nothing happens, including no refresh reset.
     */
    private fun cancelLoad() {
        if (null != disposable) {
            disposable?.dispose()
            disposable = null
            rvRefresh.finishRefreshLayout()
        }
    }



    private fun loadFriendList(getNew: Boolean) {
        // A fresh load always asks for page 1; otherwise pageNum is used, e.g. after the first
        // page pageNum is 2, load-more requests 2 and success moves it to 3.
        val index = if (getNew) 1 else pageNum
        ApiHolder.getInstance().getFriendList(
            keyword,
            index,
            pageSize
        ).`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : HttpObserver<FriendListResult>() {

                override fun onSuccess(friendListRestult: FriendListResult) {
                    rvRefresh.finishRefreshLayout()
                    // Load-more stays on only while the page just loaded is below totalPage, e.g.
                    // index 3 with totalPage 3 turns it off.
                    rvRefresh.enableLoadMore(index<friendListRestult.totalPage)
                    if (getNew) {
                        pageNum = 2
                        // The empty notice is only updated on fresh loads, using the search
                        // wording whenever a keyword is set.
                        updateEmptyView(friendListRestult.result.isNullOrEmpty(),keyword.isNotEmpty())
                        rvRefresh.replaceData(friendListRestult.result)
                    } else {
                        ++pageNum
                        rvRefresh.addData(friendListRestult.result)
                    }
                }

                override fun onError(e: HttpErrorException?) {
                    rvRefresh.finishRefreshLayout()
                    when (e?.code) {
                        // no data: clear the list and show the empty view
                        2 -> {
                            if (rvRefresh.adapter?.itemCount!! > 0) {
                                rvRefresh.adapter?.data?.clear()
                                rvRefresh.adapter?.notifyDataSetChanged()
                            }
                            updateEmptyView(true, keyword.isNotEmpty())
                        }
                        // nothing more to load
                        3 -> {
                            rvRefresh.enableLoadMore(false)
                        }
                        else -> {
                            ToastUtils.show(e?.message)
                        }
                    }
                }

                // Keeps the handle so a later keystroke can cancel this request before starting
                // another.
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    disposable = d
                }
            })
    }

    private fun initRefresh() {
        // Shows the count of preselected ids before any row is loaded.
        tv_value_complete.text =
            getString(R.string.str_assign_num_friend_free_look_room, selectedUserIds.size)
        // The boolean from the layout is forwarded as getNew, choosing between page 1 and pageNum.
        rvRefresh.setOnLoadDataListener {
            loadFriendList(it)
        }
        rvRefresh.autoRefreshLayout()
    }

    private fun initListeners() {
        (rvRefresh.recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // Rows read selectedUserIds when bound, so notifyItemChanged after a toggle is what
        // redraws a row's tick.
        rvRefresh.setTDataManager(object : HRefreshRecyclerLayout.TDataManager<FriendBean>() {
            override fun getItemLayoutId(): Int {
                return R.layout.item_free_friend
            }

            override fun convert(baseViewHolder: BaseViewHolder, item: FriendBean) {
                val headImage =
                    baseViewHolder.getView<ImageView>(R.id.iv_head)
                context.let {
                    ImageLoader.loadImage(
                        it,
                        headImage,
                        item.headimgUrl
                    )
                }
                val tvNickname =
                    baseViewHolder.getView<RedNameTextView>(R.id.tv_nickname)
                // The second argument is true when the row's userId differs from its numId.
                tvNickname.setRedName(
                    item.nickname,
                    item.userId != item.numId
                )
                baseViewHolder.setVisible(R.id.iv_sel, selectedUserIds.contains(item.userId))
            }
        })
        rvRefresh.adapter.setOnItemClickListener { adapter, _, pos ->
            val bean = adapter.data[pos] as FriendBean
            // Tapping a ticked row unticks it; an unticked row is added only while fewer than 50
            // are ticked, so a 51st tap returns without redrawing or updating the count.
            if (selectedUserIds.contains(bean.userId)) {
                selectedUserIds.remove(bean.userId)
            } else {
                if (selectedUserIds.size < 50) {
                    selectedUserIds.add(bean.userId)
                } else {
                    return@setOnItemClickListener
                }
            }
            adapter.notifyItemChanged(pos)
            //更新选中计数
            tv_value_complete.text = getString(
                R.string.str_assign_num_friend_free_look_room,
                selectedUserIds.size
            )
        }
        et_search.addTextChangedListener(object : SimpleTextWatcher() {
            // Every text change cancels the pending request and starts a page-1 load; clearing the
            // text also empties the rows at once before the unfiltered list arrives.
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                if (text.isNullOrEmpty()) {
                    keyword = ""
                    cancelLoad()
                    //清空
                    rvRefresh.adapter.data.clear()
                    rvRefresh.adapter.notifyDataSetChanged()
                } else {
                    keyword = text.toString()
                    cancelLoad()
                }
                loadFriendList(true)
            }
        })
        ViewClickUtil.setClickListener(tv_sure) {
           inviteFreeUsers()
        }
    }

    private fun inviteFreeUsers(){
        // With nothing ticked no request is made and the callback gets 0 as the key.
        if (selectedUserIds.isEmpty()) {
            onResult.invoke(selectedUserIds, 0)
            dismissAllowingStateLoss()
            return
        }
        // For example ids 12 and 34 are sent as "12,34".
        val userIds = selectedUserIds.joinToString(",") { "$it" }
        LiveApi.getInstance().inviteFreeUser(userIds)?.`as`(RxLifecycleUtils.bindLifecycle<Any>(this))
            ?.subscribe(object : HttpObserver<Any>() {
                // On failure the dialog stays open with the selection kept.
                override fun onError(e: HttpErrorException?) {
                    ToastUtils.show(e?.message)
                }

                // A null result leaves the dialog open without calling onResult; otherwise the
                // result's string form is parsed as JSON to read freeUserKey.
                override fun onSuccess(result: Any?) {
                    if (result == null)
                        return
                    val value = JSON.parseObject(result.toString())
                    val inviteNumId=value.getLong("freeUserKey")
                    onResult.invoke(selectedUserIds, inviteNumId)
                    dismissAllowingStateLoss()
                }
            })
    }

    /**
     * Both branches set the same icon and differ only in text; setBounds is needed because
     * setCompoundDrawablesRelative draws with the bounds already on the drawable.
     */
    private fun updateEmptyView(isShow: Boolean, isSearch: Boolean) {
        if (isSearch) {
            val drawable = ContextCompat.getDrawable(requireContext(), R.mipmap.ic_default_not_result)
            drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            tv_empty_notice.setCompoundDrawablesRelative(null, drawable, null, null)
            tv_empty_notice.text = getString(R.string.search_friend_empty)
        } else {
            val drawable = ContextCompat.getDrawable(requireContext(), R.mipmap.ic_default_not_result)
            drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            tv_empty_notice.setCompoundDrawablesRelative(null, drawable, null, null)
            tv_empty_notice.text = getString(R.string.str_empty_friend)
        }
        tv_empty_notice.visibility = if (isShow) View.VISIBLE else View.GONE
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initListeners runs before initRefresh, so the row binder and click handlers are set
        // before the first load is started.
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.attributes?.windowAnimations = R.style.Animation_Bottom_Rising
        initListeners()
        initRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initWindow() {
        // Full width and a fixed height of 390dp converted to pixels.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            DensityUtils.dp2px(390F)
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_free_friend_list
    }
}
