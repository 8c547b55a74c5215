package indicator

import androidx.viewpager2.widget.ViewPager2
import net.lucode.hackware.magicindicator.MagicIndicator

/** Binds a MagicIndicator to a ViewPager2: the indicator follows the pager's scrolling and selection. */
object IndicatorBinder {

    /** Binds [indicator] to [pager]; [callback], if given, also hears the pager's page changes. */
    @JvmStatic
    @JvmOverloads
    fun bind(indicator: MagicIndicator, pager: ViewPager2, callback: ViewPager2.OnPageChangeCallback? = null) {
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                indicator.onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                indicator.onPageScrollStateChanged(state)
            }
        })
        callback?.let { pager.registerOnPageChangeCallback(it) }
    }
}
