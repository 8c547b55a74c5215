package adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/** Pages a fixed list of fragments in a ViewPager2, hosted by an activity or a fragment. */
class NobleFragmentAdapter : FragmentStateAdapter {

    private val fragments: List<Fragment>

    constructor(fragments: List<Fragment>, activity: FragmentActivity) : super(activity) {
        this.fragments = fragments
    }

    constructor(fragments: List<Fragment>, fragment: Fragment) : super(fragment) {
        this.fragments = fragments
    }

    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment = fragments[position]
}
