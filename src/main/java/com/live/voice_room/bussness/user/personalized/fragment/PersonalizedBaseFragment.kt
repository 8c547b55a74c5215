/*
 * A base fragment that shows one category of personalized items in two grids: owned items in a
 * nested grid placed in the header of the main list, and a paged grid of items not owned below it.
 * A refresh first loads the owned list. Only when that succeeds, or fails with code 2, does it
 * load page 1 of the not-owned items. Load-more fetches the next not-owned page, tracked by the
 * shared `page` counter. Subclasses react through `onItemSelected` and `onHaveListLoaded`, edit
 * the beans with `clearSelection` or `clearWearMarks`, and then call `notifyAdapters` to redraw.
 */
package com.live.voice_room.bussness.user.personalized.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.ui.base.HFragment
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.refresh.HRefreshLayout
import com.live.voice_room.bussness.user.personalized.data.PersonalizedApi
import com.live.voice_room.bussness.user.personalized.data.bean.PersonalizedBean
import com.live.voice_room.bussness.user.personalized.data.bean.PersonalizedPage
import com.live.voice_room.bussness.user.personalized.widget.PersonalizedHeaderView
import com.live.voice_room.bussness.user.personalized.widget.TopShadowRecyclerView
import com.hray.library.util.http.HttpObserver
import com.fengyou.books.R.id as ViewIds
import utils.ImageLoader
import we.ToastUtils

/**
 * Both adapters are lateinit and are assigned only in `onViewCreated`, so any public method that
 * reads them throws if it is called before view set-up.
 */
open class PersonalizedBaseFragment<T : HMvpPresenter<*>?> : HFragment<T>() {

    /**
     * Number of not-owned items asked for per page request.
     */
    private val pageSize = 30

    /**
     * Category sent with both the owned and the not-owned requests.
     */
    var type = 1

    /**
     * Number of the next not-owned page that load-more will request; it is set to 2 once page 1
     * arrives.
     */
    private var page = 1

    /**
     * 个性化数据已拥有列表
     */
    lateinit var ownedAdapter: BaseQuickAdapter<PersonalizedBean, BaseViewHolder>

    /**
     * 个性化数据未拥有列表
     */
    lateinit var notOwnedAdapter: BaseQuickAdapter<PersonalizedBean, BaseViewHolder>

    /**
     * This list lives inside the inflated header view, not in the fragment layout, so it is
     * reached through this field rather than `requireView()`.
     */
    private lateinit var ownedRv: RecyclerView

    open fun onViewCreated(view: View) {
        if (arguments != null) {
            // `Bundle.getInt` returns 0 when the key is absent, so the `?: 1` fallback only
            // matters if `arguments` turns null between the check and the read.
            type = arguments?.getInt("type") ?: 1
        }
        //初始化头部
        requireView().findViewById<PersonalizedHeaderView>(ViewIds.layout_header).initView(type)
        // Pull-to-refresh reloads both lists, while load-more only appends the next not-owned
        // page.
        requireView().findViewById<HRefreshLayout>(ViewIds.refreshLayout).setOnRefreshListener(object :
            HRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadData(true)
            }

            override fun onLoadMore() {
                loadData(false)
            }
        })
        // Change animations are turned off so that rebinding an item after its selection or wear
        // state changes redraws it in place instead of cross-fading.
        requireView().findViewById<TopShadowRecyclerView>(ViewIds.recyclerView).setItemAnimator(DefaultItemAnimator())
        (requireView().findViewById<TopShadowRecyclerView>(ViewIds.recyclerView).getItemAnimator() as SimpleItemAnimator)
            .setSupportsChangeAnimations(false)
        requireView().findViewById<TopShadowRecyclerView>(ViewIds.recyclerView).setLayoutManager(
            GridLayoutManager(
                getHostContext(), 3
            )
        )
        // This must be assigned before `initOwnedList`, which reads its header count and attaches
        // the owned grid as its header.
        notOwnedAdapter = PersonalizedAdapter(false)
        requireView().findViewById<TopShadowRecyclerView>(ViewIds.recyclerView).adapter = notOwnedAdapter
        initOwnedList()
    }

    /** The base's view set-up hook, which runs [onViewCreated] before [initData] loads. */
    override fun initView(view: View) = onViewCreated(view)

    override fun getLayoutId(): Int {
        return R.layout.user_fragment_common_personalized_dress
    }

    override fun initData() {
        loadData(true)
    }

    private fun showEmptyView(show: Boolean) {
        requireView().findViewById<TopShadowRecyclerView>(ViewIds.recyclerView).setVisibility(
            if (show) View.GONE else View.VISIBLE
        )
        requireView().findViewById<AppCompatTextView>(ViewIds.emptyTv).setVisibility(
            if (show) View.VISIBLE else View.GONE
        )
    }

    /**
     * 初始化已拥有列表
     */
    private fun initOwnedList() {
        val headerView = View.inflate(context, R.layout.user_view_common_personalized_dress_list_header, null)
        ownedRv = headerView.findViewById<RecyclerView>(R.id.ownedRv)
        ownedRv.setItemAnimator(DefaultItemAnimator())
        (ownedRv.getItemAnimator() as SimpleItemAnimator).setSupportsChangeAnimations(false)
        ownedRv.setLayoutManager(GridLayoutManager(getHostContext(), 3))
        ownedAdapter = PersonalizedAdapter(true)
        ownedRv.setAdapter(ownedAdapter)
        // The guard keeps the owned-list header from being attached twice to the not-owned
        // adapter.
        if (notOwnedAdapter.headerLayoutCount <= 0) {
            notOwnedAdapter.addHeaderView(headerView)
        }
    }

    /**
     * Only the beans are changed here; nothing is redrawn until `notifyAdapters` runs.
     */
    fun clearSelection() {
        for (bean in ownedAdapter.data) {
            bean.isSelect = false
        }
        for (bean in notOwnedAdapter.data) {
            bean.isSelect = false
        }
    }

    /**
     * 清空已拥有列表佩戴状态
     */
    fun clearWearMarks() {
        // A `wearMark` of 0 hides the worn indicator the adapter shows for `wearMark == 1`; no
        // redraw happens until `notifyAdapters`.
        for (bean in ownedAdapter.data) {
            bean.wearMark = 0
        }
    }

    /**
     * A refresh chains owned list, then not-owned page 1; load-more skips the owned list entirely.
     */
    private fun loadData(first: Boolean) {
        if (first) {
            loadHaveList()
        } else {
            loadNotOwnedPage(false)
        }
    }


    private fun loadHaveList() {
        // The subscription is bound to the fragment lifecycle through
        // `RxLifecycleUtils.bindLifecycle()`.
        PersonalizedApi.getInstance().getHaveList(type).`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object :
                HttpObserver<List<PersonalizedBean>>() {
                override fun onSuccess(data: List<PersonalizedBean>) {
                    // If the view is already gone, the response is dropped and the not-owned
                    // request never starts.
                    view ?: return
                    // The hook runs before the list is handed to `ownedAdapter`, so a subclass can
                    // inspect or edit the items first.
                    onHaveListLoaded(data as MutableList<PersonalizedBean>)
                    // The owned title and grid are only made visible here; an empty result leaves
                    // them in whatever state they already had.
                    if (data.isNotEmpty()) {
                        setHaveVisible()
                    }
                    showEmptyView(false)
                    ownedAdapter.setList(data)
                    loadNotOwnedPage(true)
                }

                override fun onError(e: HttpErrorException) {
                    // Code 2 is treated as "owns nothing": the owned grid is cleared and loading
                    // goes on to the not-owned list. Any other code stops the refresh and shows
                    // the empty text in place of the whole list.
                    if (e.code == 2) {
                        showEmptyView(false)
                        ownedAdapter.setList(null)
                        loadNotOwnedPage(true)
                    } else {
                        view?.findViewById<HRefreshLayout>(ViewIds.refreshLayout)?.finishRefreshLayout()
                        showEmptyView(true)
                        ownedAdapter.setList(null)
                        notOwnedAdapter.setList(null)
                    }
                }
            })
    }

    /**
     * 获取某个分类下未拥有的个性化数据页
     */
    private fun loadNotOwnedPage(isFirstPage: Boolean) {
        // A first-page request always asks for page 1, whatever `page` currently holds.
        PersonalizedApi.getInstance().getNotHaveList(type, if (isFirstPage) 1 else page, pageSize)
            .`as`(RxLifecycleUtils.bindLifecycle()).subscribe(object :
                HttpObserver<PersonalizedPage>() {
                override fun onSuccess(data: PersonalizedPage) {
                    // If the view has been destroyed, the reply is ignored and `page` is left
                    // unchanged.
                    view?.findViewById<HRefreshLayout>(ViewIds.refreshLayout)
                        ?: return

                    setNotHaveTextVisible(true)
                    requireView().findViewById<HRefreshLayout>(ViewIds.refreshLayout).finishRefreshLayout()
                    // Example: page 1 loads and sets `page` to 2; the next load-more requests page
                    // 2 and leaves `page` at 3.
                    if (isFirstPage) {
                        page = 2
                        notOwnedAdapter.setList(data.result)
                    } else {
                        page += 1
                        notOwnedAdapter.addData(data.result!!)
                    }
                    // Example with `totalPage` = 3: after page 2, `page` is 3, and 3 < 3 is false,
                    // so load-more stays on; after page 3, `page` is 4, and load-more is switched
                    // off.
                    requireView().findViewById<HRefreshLayout>(ViewIds.refreshLayout).enableLoadMore(
                        if (data.totalPage < page) {
                            false
                        } else {
                            true
                        }
                    )
                }

                override fun onError(e: HttpErrorException) {
                    view?.findViewById<HRefreshLayout>(ViewIds.refreshLayout)
                        ?: return
                    requireView().findViewById<HRefreshLayout>(ViewIds.refreshLayout).finishRefreshLayout()

                    // Code 2 hides the not-owned title and empties that grid. Code 3 keeps the
                    // current items. Both then turn load-more off. Any other code only shows a
                    // toast and leaves load-more as it was.
                    when (e.code) {
                        2 -> {
                            setNotHaveTextVisible(false)
                            notOwnedAdapter.setList(null)
                        }

                        3 -> {}
                        else -> {
                            ToastUtils.show(e.message)
                            return
                        }
                    }
                    requireView().findViewById<HRefreshLayout>(ViewIds.refreshLayout).enableLoadMore(false)
                }
            })
    }

    /**
     * Called from a tap on any item, with `owned` telling which grid the item came from.
     */
    open fun onItemSelected(item: PersonalizedBean, owned: Boolean) {}

    /**
     * 刷新两个列表
     */
    fun notifyAdapters() {
        ownedAdapter.notifyDataSetChanged()
        notOwnedAdapter.notifyDataSetChanged()
    }

    /**
     * Called with each successful owned-list result, before that list is shown.
     */
    open fun onHaveListLoaded(list: MutableList<PersonalizedBean>) {}

    /**
     * Header lookups only run when the owned header is attached; otherwise the call does nothing.
     */
    fun hideHaveViews() {
        if (notOwnedAdapter.headerLayoutCount > 0) {
            val headerAdapter = notOwnedAdapter.headerLayout
            ownedRv.visibility = View.GONE
            val tv = headerAdapter!!.findViewById<View>(R.id.haveTv)
            tv.visibility = View.GONE
        }
    }

    private fun setNotHaveTextVisible(visible: Boolean) {
        if (notOwnedAdapter.headerLayoutCount > 0) {
            val headerAdapter = notOwnedAdapter.headerLayout
            val tv = headerAdapter!!.findViewById<View>(R.id.notHaveTv)
            tv.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    private fun setHaveVisible() {
        if (notOwnedAdapter.headerLayoutCount > 0) {
            val headerAdapter = notOwnedAdapter.headerLayout
            ownedRv.visibility = View.VISIBLE
            val tv = headerAdapter!!.findViewById<View>(R.id.haveTv)
            tv.visibility = View.VISIBLE
        }
    }

    /**
     * One adapter class serves both grids; `owned` is passed back to `onItemSelected` on every
     * tap.
     */
    private inner class PersonalizedAdapter(var owned: Boolean) :
        BaseMultiItemQuickAdapter<PersonalizedBean, BaseViewHolder>() {

        override fun convert(holder: BaseViewHolder, item: PersonalizedBean) {
            holder.setText(R.id.nameTv, item.name)
            val tagTv = holder.getView<TextView>(R.id.tagTv)
            // The tag label is shown only for a non-empty `labelName`.
            if (item.labelName.isNotEmpty()) {
                tagTv.visibility = View.VISIBLE
                tagTv.text = item.labelName
            } else {
                tagTv.visibility = View.GONE
            }

            val root = holder.getView<View>(R.id.selectLayout)
            // The selected look comes from the `selected` state of `selectLayout`.
            root.isSelected = item.isSelect

            val selectImg = holder.getView<ImageView>(R.id.selectImg)
            selectImg.visibility = if (item.wearMark == 1) View.VISIBLE else View.GONE

            // The tag background is only loaded when `utils.ImageLoader` reports it is enabled.
            if (ImageLoader.isEnabled()) {
                image.ImageLoader.loadBackground(context, tagTv, R.drawable.ic_personalized_tag_bg)
            }

            val imageView = holder.getView<ImageView>(R.id.img)
            // Type 4 items with no icon get the bubble default image. Other types with no icon get
            // the default avatar. All types with an icon load it, using the square placeholder
            // while it loads.
            if (item.type == 4) {
                if (item.iconFile.length > 0) {
                    image.ImageLoader.loadImage(
                        context,
                        imageView,
                        item.iconFile,
                        R.mipmap.ic_default_square
                    )
                } else {
                    imageView.setImageResource(R.mipmap.ic_bubble_default)
                }
            } else {
                // This local shadows the adapter's own `context` with the fragment's host context
                // for the loads below.
                val context = getHostContext()
                if (item.iconFile.length == 0) {
                    image.ImageLoader.loadImage(
                        context,
                        imageView,
                        R.mipmap.ic_personalized_default_avater
                    )
                } else {
                    image.ImageLoader.loadImage(
                        context,
                        imageView,
                        item.iconFile,
                        R.mipmap.ic_default_square
                    )
                }
            }
            val rootView = holder.getView<View>(R.id.rootView)
            // The listener is replaced on each bind, so it always carries the item currently bound
            // to this holder.
            rootView.setOnClickListener {
                onItemSelected(item, owned)
            }
        }

        /**
         * The bean's item type, 1 to 4, picks which of these layouts a row is inflated from.
         */
        init {
            addItemType(1, R.layout.user_item_personalized_dress_header)
            addItemType(2, R.layout.user_item_personalized_dress)
            addItemType(3, R.layout.user_item_personalized_medal)
            addItemType(
                4,
                R.layout.user_item_personalized_dress_bubble
            )
        }
    }

    companion object {
    }
}
