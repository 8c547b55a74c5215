package square.ui

import android.view.View
import com.live.voice_room.bussness.square.data.bean.Square
import com.live.voice_room.bussness.square.data.bean.SquareItem
import com.live.voice_room.bussness.square.data.bean.Text
import com.live.voice_room.common.widget.ExpandTextView
import com.live.voice_room.common.widget.ItemDialog

/**
 * A tap on a post's text: in the feed (item type 2) it opens the post; in the detail (type 4) it
 * folds or unfolds the text.
 */
class ExpandTextClickListener(
    private val textView: ExpandTextView,
    private val text: String,
    private val item: SquareItem,
    private val adapter: SquareAdapter,
    private val square: Square,
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (item.itemType == 2) {
            adapter.openSquareDetail(square)
        } else {
            textView.isExpand = !textView.isExpand
            textView.setCurrentText(text)
        }
    }
}

/** The long-press menu of a comment: its author deletes it (row 0), others report it (rows 0 to 3, reasons "1" to "4"). */
class MenuItemClickListener(
    private val isOwner: Boolean,
    private val adapter: SquareAdapter,
    private val text: Text,
    private val menuItems: List<ItemDialog.Item>,
) : ItemDialog.OnItemClickListener {
    override fun onItemClick(position: Int) {
        if (position !in menuItems.indices) return
        if (isOwner) adapter.deleteComment(text) else adapter.reportComment(text, (position + 1).toString())
    }
}
