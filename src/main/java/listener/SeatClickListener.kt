package listener

import android.view.View

/** A click on a seat: an occupied seat's avatar ([Callback.onSeatClick]) or an empty seat. */
class SeatClickListener(private val callback: Callback) : View.OnClickListener {

    interface Callback {
        fun onSeatClick()
        fun onEmptySeatClick()
    }

    override fun onClick(v: View?) {
        // A seat user's avatar is the occupied seat; any other view of the seat is the empty seat.
        if (v?.id == com.fengyou.books.R.id.userHeaderImg) callback.onSeatClick() else callback.onEmptySeatClick()
    }
}
