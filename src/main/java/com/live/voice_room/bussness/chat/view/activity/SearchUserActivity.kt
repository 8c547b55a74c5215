/*
 * The screen drives a ChatFriendPageFragment that is declared in its layout, using one edit field.
 * The keyboard's search action passes the trimmed keyword to the fragment and calls
 * loadFriends(true). Emptying the field hides the clear icon and calls resetSearch on the
 * fragment. The fragment reference is looked up in initView, so the listeners that use it are
 * attached only after that lookup.
 */
package com.live.voice_room.bussness.chat.view.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.widget.shape.widget.HEditText
import com.live.voice_room.bussness.chat.view.fragment.ChatFriendPageFragment
import com.fengyou.books.R.id as ViewIds

class SearchUserActivity : HActivity<HMvpPresenter<*>>() {

    private lateinit var fragmentManager: FragmentManager

    private lateinit var searchUserFragment: ChatFriendPageFragment

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, SearchUserActivity::class.java))
        }
    }

    // The layout has its own search and back row.
    override fun showDefaultTitleBar() = false

    override fun getLayoutId(): Int = R.layout.chat_activity_search_user

    override fun initView() {
        findViewById<HEditText>(ViewIds.editText).hint = getString(R.string.friend_input_hint)
        fragmentManager = supportFragmentManager
        // The cast throws if the layout has no fragment with this id or if that fragment is of
        // another type.
        searchUserFragment =
            supportFragmentManager.findFragmentById(R.id.searchUserFragment) as ChatFriendPageFragment
        searchUserFragment.applyPageType(2)

        findViewById<HEditText>(ViewIds.editText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // A tap on the clear icon sets the text to "", which lands in the else branch, so
            // resetSearch runs both for manual deletion and for the clear icon.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().isNotEmpty()) {
                    findViewById<ImageView>(ViewIds.clearImg).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(ViewIds.clearImg).visibility = View.GONE
                    searchUserFragment.resetSearch()
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        findViewById<HEditText>(ViewIds.editText).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Trimming comes before the empty check, so a field holding only spaces starts no
                // search.
                val keyword = findViewById<HEditText>(ViewIds.editText).text!!.trim().toString()
                if (keyword.isNotEmpty()) {
                    searchUserFragment.updateSearchKey(keyword)
                    searchUserFragment.loadFriends(true)
                }
            }
            // The event is consumed only for the search action; other editor actions fall through
            // to default handling.
            actionId == EditorInfo.IME_ACTION_SEARCH
        }

        findViewById<ImageView>(ViewIds.clearImg).setOnClickListener {
            findViewById<HEditText>(ViewIds.editText).setText("")
        }
        findViewById<TextView>(ViewIds.backTv).setOnClickListener { finish() }

    }

}
