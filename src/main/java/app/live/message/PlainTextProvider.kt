/*
 * Displays an arbitrary string as a plain public-screen line in the common screen color. It hides
 * the avatar and clears the movement method, since the text carries no clickable spans.
 */
package app.live.message

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import livemessage.MessageSpanHelper

class PlainTextProvider : MessageSpanHelper<String>() {
    override fun convert(helper: BaseViewHolder, item: String) {
        helper.getView<ImageView>(R.id.userImg).visibility = View.GONE
        val commentTv = helper.getView<TextView>(R.id.commentTv)
        commentTv.text = item
        commentTv.setTextColor(ContextCompat.getColor(context, R.color.common_screen_main_color))
        commentTv.movementMethod = null
    }

    override fun getLayoutRes(): Int {
        return R.layout.widget_live_public_screen_item
    }
}
