/*
 * Runs a search screen that switches between two fragments found by id: the tag fragment, whose
 * tags serve as search history, and a paged result view, shown one at a time. initView looks both
 * up and wires the edit box, clear and back buttons, and it must run before the public methods,
 * which use fm and the fragment fields. submitSearch trims the query, shows the results,
 * dispatches the text and records it at the front of a history list saved as JSON under
 * "search_data". Back closes the screen only from the tag list.
 */
package com.live.voice_room.main.view.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.FragmentManager
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.live.voice_room.main.data.bean.SearchData
import com.live.voice_room.main.view.fragment.SearchResultPagerFragment
import com.live.voice_room.main.view.fragment.SearchTagFragment
import kotlinx.android.synthetic.main.main_activity_search.*
import com.alibaba.fastjson.JSON
import we.DensityUtils
import utils.PreferenceStore

class SearchActivity : HActivity<HMvpPresenter<*>>() {

    private lateinit var fm: FragmentManager
    private lateinit var searchTagFragment: SearchTagFragment
    private lateinit var searchResultPagerFragment: SearchResultPagerFragment

    override fun getLayoutId(): Int = R.layout.main_activity_search

    /** The layout has its own back and search row. */
    override fun showDefaultTitleBar() = false

    override fun initView() {
        // 自定义滑动关闭边幅
        getSwipeBackLayout()?.setEdgeSize(DensityUtils.screenWidth() / 6)
        // 初始化 Fragment 管理器
        fm = supportFragmentManager
        // The casts throw if the fragment at either id is of another type.
        searchTagFragment = supportFragmentManager.findFragmentById(R.id.searchTagFragment) as SearchTagFragment
        searchResultPagerFragment =
            supportFragmentManager.findFragmentById(R.id.searchResultPagerFragment) as SearchResultPagerFragment

        // 监听输入框内容变化
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 输入框内容大于0时，显示清空按钮
                val length = s.toString().length
                clearSearchButton.visibility =
                    if (length > 0) android.view.View.VISIBLE else android.view.View.GONE
            }
        })

        // 搜索键点击事件
        searchEditText.setOnEditorActionListener { view, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // A query that is blank after trimming shows the tag list instead of searching; in
                // both branches true marks the search action as handled, while other actions
                // return false.
                if (!view?.text.toString().trim().isEmpty()) {
                    submitSearch()
                } else {
                    showResultFragment()
                }
                true
            } else {
                false
            }
        }
        // 清空搜索文本
        clearSearchButton.setOnClickListener {
            // Setting empty text runs the watcher with length 0, which hides this button.
            searchEditText.setText("")
            // Clearing the text returns to the tag list only when isVisible holds.
            if (searchResultPagerFragment.isVisible) {
                showResultFragment()
            }
        }
        titleBackButton.setOnClickListener {
            // When isVisible holds, back shows the tag list instead of closing the activity.
            if (searchResultPagerFragment.isVisible) {
                showResultFragment()
            } else {
                finish()
            }
        }
        showResultFragment()
    }

    /**
     * 保存搜索记录
     */
    private fun saveHistory(searchs: MutableList<String>, msg: String) {
        var msg = msg
        // Queries of 11 or more characters are stored as their first 10 plus "...", e.g. a
        // 15-character query becomes 13 characters; shorter ones are kept whole.
        if (msg.length >= 11) {
            msg = msg.substring(0, 10) + "..."
        }
        // Removing an equal entry before inserting at index 0 keeps each stored string once and
        // the newest first; the comparison uses the shortened form, so two long queries sharing
        // their first 10 characters collapse into one entry.
        searchs.remove(msg)
        searchs.add(0, msg)
        val searchData = SearchData()
        searchData.searchs = searchs
        // The whole list is written each time, replacing the previous value of the key.
        val string = JSON.toJSON(searchData).toString()
        PreferenceStore.getInstance().putString("search_data", string)
    }

    /**
     * 清空搜索记录
     */
    fun clearHistory(list: MutableList<String>) {
        list.clear()
        // Stores an empty string under the key rather than removing it, so a later read of
        // search_data gets "".
        PreferenceStore.getInstance().putString("search_data", "")
    }

    /**
     * 提交搜索结果
     */
    fun submitSearch() {
        // Results are shown before the query is dispatched; the same trimmed text then goes to the
        // history and to refreshTagView.
        hideAllFragments()
        val msg = searchEditText.text
        searchResultPagerFragment.dispatchSearch(msg?.trim().toString())
        saveHistory(searchTagFragment.getTags(), msg?.trim().toString())
        searchTagFragment.refreshTagView(msg?.trim().toString())
    }

    /**
     * 执行搜索关键词
     */
    fun searchKeyword(str: String) {
        // Unlike submitSearch, uses the text as given without trimming, and neither reads the edit
        // box nor calls refreshTagView.
        hideAllFragments()
        searchResultPagerFragment.dispatchSearch(str)
        saveHistory(searchTagFragment.getTags(), str)
    }

    /**
     * 设置文本
     */
    fun setSearchText(str: String) {
        searchEditText.setText(str)
    }

    /**
     * 显示搜索结果，隐藏搜索标签
     */
    fun hideAllFragments() {
        val transaction = fm.beginTransaction()
        transaction.show(searchResultPagerFragment)
        transaction.hide(searchTagFragment)
        // commitAllowingStateLoss does not throw when called after the activity saved its state,
        // but such a change can be lost if the activity is recreated.
        transaction.commitAllowingStateLoss()
    }

    /**
     * 显示搜索标签，隐藏搜索结果
     */
    fun showResultFragment() {
        // Shows the tag fragment and hides the results; initView, the back button, the clear
        // button and a blank search all use it to return to the tag list.
        val transaction = fm.beginTransaction()

        transaction.show(searchTagFragment)
        transaction.hide(searchResultPagerFragment)
        transaction.commitAllowingStateLoss()
    }

    companion object Starter {

        /**
         * Takes no extras, so the screen always opens on the tag list.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, SearchActivity::class.java))
        }
    }
}
