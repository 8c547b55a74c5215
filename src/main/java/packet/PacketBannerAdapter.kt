/*
 * Supplies banner pages for packet items, each a full-size wheel item held in a
 * PacketBannerHolder. On bind, only status 1 or 2 changes the page: the countdown label hides, its
 * timer stops and the background switches to the packet image.
 */
package packet

import android.view.View
import android.view.ViewGroup
import com.fengyou.books.R
import com.youth.banner.adapter.BannerAdapter

class PacketBannerAdapter(mBeanList: List<PacketBannerItem>) :
    BannerAdapter<PacketBannerItem, PacketBannerHolder>(mBeanList) {

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): PacketBannerHolder {
        val view = View.inflate(parent.context, R.layout.live_packet_widget_packet_wheel_item, null)
        // Inflating with a null parent leaves the view without layout params, so they are set here
        // to fill the page.
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return PacketBannerHolder(view)
    }

    override fun onBindView(holder: PacketBannerHolder?, data: PacketBannerItem?, position: Int, size: Int) {
        //数据绑定
        data?.run {
            when (status) {
                1, 2 -> {
                    //倒计时停止
                    holder!!.timerTv.visibility = View.GONE
                    holder.countDownTimer.onStop()
                    //背景变成红包
                    holder.backImg.setImageResource(R.mipmap.ic_packet)
                }
            }
        }
    }

}
