package packet

import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fengyou.books.R

/** A page of the packet wheel: the packet image and the countdown until it may be opened. */
class PacketBannerHolder(view: View) : RecyclerView.ViewHolder(view) {
    val backImg: ImageView = view.findViewById(R.id.backImg)
    val timerTv: TextView = view.findViewById(R.id.timerTv)
    val countDownTimer = CountDown()

    /** Counts the seconds down on [timerTv]. */
    inner class CountDown {
        private var timer: CountDownTimer? = null

        fun start(millis: Long) {
            onStop()
            timerTv.visibility = View.VISIBLE
            timer = object : CountDownTimer(millis, 1000) {
                override fun onTick(left: Long) {
                    timerTv.text = (left / 1000).toString()
                }

                override fun onFinish() {
                    timerTv.visibility = View.GONE
                }
            }.start()
        }

        fun onStop() {
            timer?.cancel()
            timer = null
        }
    }
}
