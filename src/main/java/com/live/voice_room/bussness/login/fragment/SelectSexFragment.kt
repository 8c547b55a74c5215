/*
 * Gender-selection step of login: a tap on the man or lady option reports "1" or "2" to the host
 * through LoginFragmentListener, and the close button asks the host to remove this fragment by its
 * tag. Views are found once through getCachedView, and the cache is cleared when the view is
 * destroyed.
 */
package com.live.voice_room.bussness.login.fragment

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fengyou.books.R
import com.hray.library.ui.base.HFragment
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.live.voice_room.bussness.login.data.LoginFragmentListener
import ff.setClickListener
import com.fengyou.books.R.id as ViewIds

class SelectSexFragment : HFragment<HMvpPresenter<*>>(), View.OnClickListener {

    var loginListener: LoginFragmentListener? = null
    var viewCache = mutableMapOf<Int, View>()

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun getLayoutId() = R.layout.login_activity_select_sex_new

    override fun initView(view: View) {
        (getCachedView(ViewIds.tv_man) as TextView).setClickListener(this)
        (getCachedView(ViewIds.tv_lady) as TextView).setClickListener(this)
        (getCachedView(ViewIds.tv_close) as ImageView).setClickListener(this)
        (getCachedView(ViewIds.layout_select_sex) as ConstraintLayout).setClickListener(this)
    }

    override fun initData() {}

    /**
     * Caches only views that were found, so a lookup that returns null is tried again next time.
     */
    fun getCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = getView()?.findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Sends "1" for man and "2" for lady; when no listener is attached, the click does
            // nothing.
            R.id.tv_man -> {
                loginListener?.updateUserInfoSex("1") ?: return
            }
            R.id.tv_lady -> {
                loginListener?.updateUserInfoSex("2") ?: return
            }
            R.id.tv_close -> {
                loginListener?.closeFragment(tag.toString())
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement LoginFragmentListener, or this cast throws.
        loginListener = context as LoginFragmentListener
    }

    override fun onDestroy() {
        loginListener = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the views of the destroyed hierarchy so that a recreated view is looked up fresh.
        clearViewCache()
    }
}
