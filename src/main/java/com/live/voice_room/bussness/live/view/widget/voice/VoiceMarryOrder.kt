package com.live.voice_room.bussness.live.view.widget.voice

import androidx.recyclerview.widget.GridLayoutManager
import com.live.voice_room.bussness.live.data.bean.VoiceLianmaiBean

/** Marry result: the guests by seat number (the MVP's seat 9 last). */
class LianmaiComparator : Comparator<VoiceLianmaiBean> {
    override fun compare(a: VoiceLianmaiBean, b: VoiceLianmaiBean): Int = a.seatNum.compareTo(b.seatNum)
}

/** Marry result: the pairs with the most heart value first. */
class PairHeartComparator : Comparator<VoiceMarryResult.TestItemSuccessBean> {
    override fun compare(a: VoiceMarryResult.TestItemSuccessBean, b: VoiceMarryResult.TestItemSuccessBean): Int =
        b.totalHeart.compareTo(a.totalHeart)
}

/** Marry result: the guests left without a pair, by seat number. */
class FailureComparator : Comparator<VoiceLianmaiBean> {
    override fun compare(a: VoiceLianmaiBean, b: VoiceLianmaiBean): Int = a.seatNum.compareTo(b.seatNum)
}

/** Marry result with three pairs on two columns: the first pair takes a whole row, the other two share one. */
class SuccessSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int = if (position == 0) 2 else 1
}
