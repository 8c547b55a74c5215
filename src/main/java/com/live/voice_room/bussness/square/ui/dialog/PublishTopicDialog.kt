/*
 * Full-screen popup that lets the user pick a topic from a supplied recommended list or from a
 * keyword search through SquareApi. The companion show sets the listener and recommended list
 * before the popup opens, because onCreate reads both when it builds the recommended RecyclerView.
 * Pressing the keyboard's search key swaps the recommended scroll view for the paged search list
 * and runs searchData, and the refresh layout loads more pages. Any pick reports the LabelBean to
 * the listener and then dismisses the popup.
 */
package com.live.voice_room.bussness.square.ui.dialog

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.refresh.HRefreshLayout
import com.hray.library.widget.shape.widget.HEditText
import com.live.voice_room.bussness.square.data.SquareApi
import com.live.voice_room.bussness.square.data.bean.LabelBean
import com.live.voice_room.bussness.square.data.bean.LabelBeanResult
import com.lxj.xpopup.impl.FullScreenPopupView
import com.lxj.xpopup.XPopup
import com.fengyou.books.R.id as ViewIds
import we.DensityUtils
import we.KeyboardUtils
import we.ToastUtils
import com.hray.library.util.http.HttpObserver

/**
 * 广场发帖选择话题弹窗
 */
class PublishTopicDialog(
    mContext: Context
) : FullScreenPopupView(mContext) {

    interface TopicSelectListener {
        fun onTopicSelected(bean: LabelBean)
    }

    //话题选中回调
    private lateinit var listener: TopicSelectListener

    //热门话题集合
    private var recommendLabelList: List<LabelBean> = ArrayList()

    //选中话题
    private val hostTopic: MutableList<LabelBean> = ArrayList()
    /**
     * The context is cast to Activity, so the popup must be created with an Activity context; the
     * keyboard is hidden on every close path, whether the close icon, a recommended pick or a
     * search pick.
     */
    override fun dismiss() {
        KeyboardUtils.hideSoftInput(context as Activity)
        super.dismiss()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.square_dialog_publish_topic
    }

    override fun onCreate() {
        super.onCreate()
        // Pads the root by the status bar height so the layout starts below it, since show builds
        // the popup with hasStatusBar(false).
        getRootView().setPadding(0, DensityUtils.getStatusBarHeight(), 0, 0)
        findViewById<ImageView>(ViewIds.closeIV).setOnClickListener { dismiss() }
        initRecommendTag()
        initSearch()
        findViewById<HEditText>(ViewIds.searchEt).addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                // Typing only shows or hides the clear icon; the recommended and search views
                // switch only through toggleUI.
                findViewById<ImageView>(ViewIds.etDeleteIv).visibility = if (inputValue.isEmpty())View.GONE else View.VISIBLE
            }

        })
        findViewById<ImageView>(ViewIds.etDeleteIv).setOnClickListener {
            findViewById<HEditText>(ViewIds.searchEt).setText("")
            toggleUI()
        }
        findViewById<HEditText>(ViewIds.searchEt).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Blank input is ignored, but the action still returns true so the search key is
                // consumed; other IME actions return false and keep their default handling.
                val search = inputValue.isNotEmpty()
                if (search) {
                    toggleUI()
                    searchData(true)
                }
                true
            } else {
                false
            }
        }
    }

    /**
     * System labels get the hot text with selection off; all other labels get the new text with
     * selection on.
     */
    private class RecommendTopicAdapter :
        BaseQuickAdapter<LabelBean, BaseViewHolder>(R.layout.square_item_publish_topic_common) {
        override fun convert(holder: BaseViewHolder, bean: LabelBean) {
            holder.setText(R.id.topicTv, bean.labelName)
            val typeTv = holder.getView<TextView>(R.id.typeTv)
            if (bean.isSysLabel) {
                typeTv.text = context.getString(R.string.hot)
                typeTv.isSelected = false
            } else {
                typeTv.isSelected = true
                typeTv.text = context.getString(R.string.new_string)
            }
        }
    }

    private fun initRecommendTag() {
        val adapter = RecommendTopicAdapter()
        // position indexes recommendLabelList directly, which holds because the adapter is filled
        // from that same list below.
        adapter.setOnItemClickListener { _, _, position ->
            listener.onTopicSelected(recommendLabelList[position])
            dismiss()
        }
        findViewById<RecyclerView>(ViewIds.tagRV).adapter = adapter
        adapter.setList(recommendLabelList)
    }

    /**
     * Page size sent to the server, and also the load-more threshold: a page of 15 or more results
     * keeps load-more on, and fewer turns it off.
     */
    private val size = 15

    /**
     * Page to request on load-more; a refresh always asks for page 1 and then sets this to 2.
     */
    private var page = 1
    private lateinit var searchTopicAdapter: BaseQuickAdapter<LabelBean,BaseViewHolder>
    private fun initSearch() {
        findViewById<RecyclerView>(ViewIds.searchRV).layoutManager = LinearLayoutManager(context)
        searchTopicAdapter = object :BaseQuickAdapter<LabelBean,BaseViewHolder>(R.layout.square_item_publish_topic_search){
            override fun convert(holder: BaseViewHolder, item: LabelBean) {
                val topicTv =  holder.getView<TextView>(R.id.topicTv)
                topicTv.text = item.labelName
                val topicAddTv =  holder.getView<TextView>(R.id.topicAddTv)
                // Row 0 is the typed keyword that searchData adds locally, and only its add button
                // adds it. The row itself gets an empty click listener so that a recycled holder
                // drops an add handler from an earlier binding. Every other row is a server result
                // and adds on a tap anywhere.
                if(data.indexOf(item) == 0){//表示不是服务端搜索出来的数据
                    topicTv.isSelected = true
                    topicAddTv.visibility = View.VISIBLE
                    holder.getView<View>(R.id.rootView).setOnClickListener { }
                    topicAddTv.setOnClickListener {
                        addTopic(item)
                    }
                }else{
                    holder.getView<View>(R.id.rootView).setOnClickListener {
                        addTopic(item)
                    }
                    topicTv.isSelected = false
                    topicAddTv.visibility = View.GONE
                }
            }
        }
        findViewById<RecyclerView>(ViewIds.searchRV).adapter = searchTopicAdapter
        findViewById<HRefreshLayout>(ViewIds.refreshLayout).setOnRefreshListener(object : HRefreshLayout.OnRefreshListener{
            override fun onLoadMore() {
                searchData(false)
            }

            override fun onRefresh() {
                searchData(true)
            }

        })
    }

    /**
     * hostTopic keeps picks newest first and skips a bean it already contains (by equals), but the
     * listener still fires and the popup still closes.
     */
    private fun addTopic(bean: LabelBean) {
        if (!hostTopic.contains(bean)) {
            hostTopic.add(0, bean)
        }
        listener.onTopicSelected(bean)
        dismiss()
    }

    /**
     * g starts empty on each call. Example with keyword "cat": a refresh returns [cat, cats], the
     * server's "cat" is dropped, a local "cat" is put first to give [cat (local), cats], and page
     * becomes 2. A later load-more requests page 2, appends its rows and moves page to 3.
     */
    private fun searchData(refresh: Boolean) {
        val g = ArrayList<LabelBean>()
        SquareApi.getInstance()
            .getLabels(0, keyEdit, if (refresh) 1 else page, size)
            .`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : HttpObserver<LabelBeanResult>() {
                override fun onError(error: HttpErrorException) {
                    findViewById<HRefreshLayout>(ViewIds.refreshLayout).finishRefreshLayout()
                    // The refresh indicator is stopped first. Code 2 shows only the local keyword
                    // row so it can still be added, code 3 only turns off load-more, and any other
                    // code shows the message.
                    when (error.code) {
                        2 -> {
                            val bean = LabelBean()
                            bean.labelName = keyEdit
                            g.add(0, bean)
                            searchTopicAdapter.setList(g)
                        }
                        3 -> findViewById<HRefreshLayout>(ViewIds.refreshLayout).enableLoadMore(false)
                        else -> {
                            ToastUtils.show(error.message)
                        }
                    }
                }

                override fun onSuccess(t: LabelBeanResult) {
                    findViewById<HRefreshLayout>(ViewIds.refreshLayout).finishRefreshLayout()
                    if (refresh) {
                        g.clear()
                        g.addAll(t.result!!)
                        //删除重复的标签
                        for (bean in g) {
                            if (bean.labelName == keyEdit) {
                                g.remove(bean)
                                break
                            }
                        }
                        val bean = LabelBean()
                        bean.labelName = keyEdit
                        g.add(0, bean)
                        searchTopicAdapter.setList(g)
                        page = 2
                    } else {
                        page++
                        searchTopicAdapter.addData(t.result!!)
                    }
                    // Counts the server rows, not the list with the local row added, so 15 results
                    // keep load-more on and 14 turn it off.
                    findViewById<HRefreshLayout>(ViewIds.refreshLayout).enableLoadMore(t.result!!.size >= size)
                }

            })
    }

    private val keyEdit: String
        get() = findViewById<HEditText>(ViewIds.searchEt).text?.toString()?.trim().toString()

    private val inputValue: String
        get() = findViewById<HEditText>(ViewIds.searchEt).text.toString().trim()


    /**
     * Empty input shows the recommended scroll view and any text shows the search refresh layout,
     * so exactly one of the two is visible after each call.
     */
    private fun toggleUI() {
        if (inputValue.isEmpty()) {
            findViewById<ScrollView>(ViewIds.recommendScroll).visibility = View.VISIBLE
            findViewById<HRefreshLayout>(ViewIds.refreshLayout).visibility = View.GONE
        } else {
            findViewById<ScrollView>(ViewIds.recommendScroll).visibility = View.GONE
            findViewById<HRefreshLayout>(ViewIds.refreshLayout).visibility = View.VISIBLE
        }
    }

    companion object {
        /**
         * listener is lateinit and both values are read in onCreate, so they are assigned here
         * before show.
         */
        fun show(
            context: Context,
            listener: TopicSelectListener,
            recommendLabelList: List<LabelBean>
        ) {
            val dialog = PublishTopicDialog(context)
            dialog.listener = listener
            dialog.recommendLabelList = recommendLabelList
            XPopup
                .Builder(context)
                .hasStatusBar(false)
                .asCustom(dialog)
                .show()
        }
    }
}
