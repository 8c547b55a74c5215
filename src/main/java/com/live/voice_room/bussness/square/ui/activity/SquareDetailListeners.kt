package com.live.voice_room.bussness.square.ui.activity

import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.http.HttpObserver
import com.hray.library.widget.refresh.HRefreshRecyclerLayout
import com.live.voice_room.bussness.square.data.bean.Text
import com.live.voice_room.common.widget.ItemDialog
import we.ToastUtils

/** The detail screen's menu for its author: row 0 deletes the post (action 6). */
class DeleteItemClickListener(private val activity: SquareDynamicNewActivity) : ItemDialog.OnItemClickListener {
    override fun onItemClick(position: Int) {
        if (position == 0) activity.updateSquare(6, 6, "")
    }
}

/** The detail screen's menu for others: rows 0 to 3 report the post (action 5) for reasons "1" to "4". */
class ReportItemClickListener(
    private val items: List<ItemDialog.Item>,
    private val activity: SquareDynamicNewActivity,
) : ItemDialog.OnItemClickListener {
    override fun onItemClick(position: Int) {
        if (position in items.indices) activity.updateSquare(5, 5, (position + 1).toString())
    }
}

/** The comment screen's menu: its author deletes the comment, others report it (reasons "1" to "4"). */
class ItemDialogListener(
    private val isOwn: Boolean,
    private val activity: SquareCommentDetailActivity,
    private val text: Text,
    private val isHeader: Boolean,
    private val items: List<ItemDialog.Item>,
) : ItemDialog.OnItemClickListener {
    override fun onItemClick(position: Int) {
        if (position !in items.indices) return
        if (isOwn) activity.deleteComment(text, isHeader) else activity.reportComment(text, (position + 1).toString())
    }
}

/** Answers a like of [text]: it counts one more like and shows as liked, in its row ([inList]) or the header. */
class LikeCommentObserver(
    private val text: Text,
    private val inList: Boolean,
    private val activity: SquareCommentDetailActivity,
) : HttpObserver<Any>() {
    override fun onSuccess(t: Any) {
        text.goodNum = text.goodNum + 1
        text.goodstatus = "1"
        if (inList) {
            activity.findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout)?.adapter?.notifyDataSetChanged()
        } else {
            activity.bindHeaderLike()
        }
    }

    override fun onError(e: HttpErrorException) {
        ToastUtils.show(e.message)
    }
}
