package kotlinx.android.synthetic.main.dialog_voice_viewpager

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.fengyou.books.R
import net.lucode.hackware.magicindicator.MagicIndicator

/*
 * View accessors for layout dialog_voice_viewpager, used by LiveVoiceViewPagerDialog in place of
 * the Kotlin Android Extensions synthetics. Each looks up its id in the fragment's view
 * (requireView), so it is read once the view exists.
 */

val Fragment.indicator: MagicIndicator
    get() = requireView().findViewById(R.id.indicator)

val Fragment.viewpager2: ViewPager2
    get() = requireView().findViewById(R.id.viewpager2)
