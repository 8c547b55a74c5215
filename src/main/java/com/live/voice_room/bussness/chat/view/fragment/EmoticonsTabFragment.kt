/*
 * Hosts emoticon pages in a tab container bound to a radio group and shows the first page on
 * creation. Its only page is an EmoticonsPackageFragment, whose selection and back events are
 * relayed to this fragment's own listener.
 */
package com.live.voice_room.bussness.chat.view.fragment

import android.view.View
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.fengyou.books.R
import com.hray.library.ui.base.HTabFragment
import emoticon.EmoticonRepository
import com.fengyou.books.R.id as ViewIds

class EmoticonsTabFragment: HTabFragment() {

    override fun getLayoutId(): Int {
        return R.layout.chat_fragment_chat_emoticons_tab
    }

    override fun initData() {}

    override fun initView(view: View) {
        bindRadioGroup(this.view!!.findViewById<RadioGroup>(ViewIds.radioGroup))
        // Index 0 is the only entry createFragments returns: the emoticon package page.
        switchFragment(0)
    }

    override fun getContainerId(): Int {
        return R.id.frameLayout
    }

    override fun createFragments(): List<Fragment> {
        return listOf(
            EmoticonsPackageFragment().also {
                it.listener = object : EmoticonsPackageFragment.EmoticonsPackageListener {
                    override fun onEmoticonSelected(item: EmoticonRepository.Emoticon) {
                        // The outer listener is looked up on each event, so it may be set after
                        // the child fragments are created.
                        listener?.onEmoticonSelected(item)
                    }

                    override fun onBackClicked() {
                        listener?.onBackClicked()
                    }
                }
            }
        )
    }

    var listener: EmoticonsTabListener? = null

    interface EmoticonsTabListener {
        fun onEmoticonSelected(item: EmoticonRepository.Emoticon)
        fun onBackClicked()
    }
}
