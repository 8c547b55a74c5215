package app.live.message

import com.chad.library.adapter.base.BaseBinderAdapter
import com.live.voice_room.bussness.live.data.imresult.AttentionAnchorButton

/** The anchor of [item] is followed now: its follow row leaves the public screen. */
fun BaseBinderAdapter.updateAttention(item: AttentionAnchorButton) {
    val index = data.indexOf(item)
    if (index >= 0) removeAt(index)
}
