/*
 * Shows saved search history as tappable tags. The history is read once from the "search_data"
 * preference as JSON into the tags list, and long entries are shortened. Tapping a tag asks the
 * host SearchActivity to search for that text and fill the search box, and the delete icon asks it
 * to clear history. The activity shares the same list through getTags and clearHistory, and
 * refreshTagView redraws from it. The host must be a SearchActivity, because initView casts
 * context to it.
 */
package com.live.voice_room.main.view.fragment

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import com.fengyou.books.R
import com.hray.library.ui.base.HFragment
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.widget.TextTagView
import com.live.voice_room.main.data.bean.SearchData
import com.live.voice_room.main.view.activity.SearchActivity
import utils.PreferenceStore
import androidx.core.content.ContextCompat
import com.alibaba.fastjson.JSON

class SearchTagFragment : HFragment<HMvpPresenter<*>>() {
    /**
     * Set in initView; the cast throws if the host is not a SearchActivity.
     */
    lateinit var myActivity: SearchActivity

    /**
     * The list is handed out by getTags and clearHistory, so changes made outside appear after
     * setData or refreshTagView.
     */
    private var tags: MutableList<String> = mutableListOf()

    private val viewCache = mutableMapOf<Int, View>()

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun getLayoutId(): Int {
        return R.layout.main_fragment_search_tag
    }

    override fun initView(view: View) {
        myActivity = context as SearchActivity
        val searchDataStr = PreferenceStore.getInstance().getString("search_data")
        // A missing or empty preference string leaves tags cleared.
        if (!TextUtils.isEmpty(searchDataStr)) {
            val searchData = JSON.parseObject(searchDataStr, SearchData::class.java)
            if (searchData?.searchs != null && searchData.searchs.isNotEmpty()) {
                for (key in searchData.searchs) {
                    var name = key
                    // Long entries are cut to 10 characters
                    if (name.length >= 11) {
                        // For example, a 12-character entry becomes its first 10 characters plus
                        // "..."; a 10-character entry is kept whole. The tag stores this shortened
                        // text.
                        name = name.substring(0, 10) + "..."
                    }
                    tags.add(name)
                }
            }
        } else {
            tags.clear()
        }
        (getCachedView(R.id.mFlowTagLayout) as TextTagView).setOnViewObservers(object :TextTagView.ViewObservers<String>{
            override fun bindView(view: TextView?, data: String?, position: Int) {
                view?.text = data
                view?.setTextColor(ContextCompat.getColor(getHostContext(), R.color.color_text_black_trans_80))
                view?.textSize = 12f
                view?.setBackgroundResource(R.drawable.search_text_bg)
                view?.setOnClickListener {
                    if (data != null) {
                        // data is the text shown on the tag, including any "..." added when it was
                        // shortened.
                        myActivity.searchKeyword(data)
                        myActivity.setSearchText(data)
                    }
                }
            }

        })
        (getCachedView(R.id.mFlowTagLayout) as TextTagView).setData(tags)
        updateEmptyVisibility(tags.isEmpty())
        (getCachedView(R.id.iv_search_del_history) as ImageView).setOnClickListener {
            // The activity gets the same tags list, then the tag view is redrawn from it.
            myActivity.clearHistory(tags)
            (getCachedView(R.id.mFlowTagLayout) as TextTagView).setData(tags)
            // The history section is hidden after clearing, whatever is left in tags.
            updateEmptyVisibility(true)
        }
    }

    override fun initData() {

    }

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

    /**
     * Redraws the tags from the shared list and hides the whole section when it is empty.
     */
    fun refreshTagView(str: String) {
        updateEmptyVisibility(tags.isEmpty())
        (getCachedView(R.id.mFlowTagLayout) as TextTagView).setData(tags)
    }

    fun getTags(): MutableList<String> {
        return tags
    }

    private fun updateEmptyVisibility(showEmpty: Boolean) {
        // The header, the delete icon and the tag layout are always shown or hidden together.
        if (showEmpty) {
            (getCachedView(R.id.tv_search_history) as TextView).visibility = View.GONE
            (getCachedView(R.id.iv_search_del_history) as ImageView).visibility = View.GONE
            (getCachedView(R.id.mFlowTagLayout) as TextTagView).visibility = View.GONE
        } else {
            (getCachedView(R.id.tv_search_history) as TextView).visibility = View.VISIBLE
            (getCachedView(R.id.iv_search_del_history) as ImageView).visibility = View.VISIBLE
            (getCachedView(R.id.mFlowTagLayout) as TextTagView).visibility = View.VISIBLE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears cached views so a recreated view hierarchy is looked up afresh.
        clearViewCache()
    }
}
