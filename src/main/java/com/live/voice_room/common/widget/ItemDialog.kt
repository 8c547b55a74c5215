/*
 * Shows a bottom popup with a cancel button and one tappable text row per item. show() sets the
 * listener and the item list before XPopup builds the view, and onCreate reads both lateinit
 * fields there, so a dialog shown any other way without them throws on creation. Tapping a row
 * reports its position to the listener and then dismisses, while cancel only dismisses. Presets
 * builds ready-made lists of report and friend options, resolving strings and colors through the
 * application context.
 */
package com.live.voice_room.common.widget

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.fengyou.books.R
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.app.App
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.XPopup
import androidx.core.content.ContextCompat
import we.DensityUtils
import we.ResourceHelper

class ItemDialog(context: Context) : BottomPopupView(context), View.OnClickListener {

    lateinit var listener: OnItemClickListener
    private lateinit var itemList: List<Item>

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.common_dialog_list
    }

    /**
     * Registered only on cancelTv, and the id check keeps any other view passed here from closing
     * the dialog.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.cancelTv) {
            dismiss()
        }
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<HTextView>(R.id.cancelTv).setOnClickListener(this)

        // One params object, full width and 70dp high, is shared by every row.
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            DensityUtils.dp2px(70f)
        ).also {
            it.gravity = Gravity.CENTER
        }
        itemList.forEach { item ->
            val textView = TextView(context).apply {
                this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                this.text = item.value
                gravity = Gravity.CENTER
                setTextColor(item.color)
                setOnClickListener {
                    // The position comes from indexOf, which uses Item.equals, so with two equal
                    // items at 0 and 2, tapping the row at 2 reports 0.
                    listener.onItemClick(itemList.indexOf(item))
                    dismiss()
                }
            }
            // The option container is looked up again for each item, and rows are appended in list
            // order, so an empty list shows only the cancel button.
            findViewById<LinearLayout>(R.id.optionLayout).addView(textView, params)
        }
    }

    /**
     * Compared by text and color, so two Items built from the same values count as equal.
     */
    class Item(
        val value: String,
        val color: Int // resolved color value, not a resource id
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Item) return false
            if (value != other.value) return false
            return color == other.color
        }

        override fun hashCode(): Int {
            // Combines the same two fields as equals, so equal Items always hash alike.
            return (value.hashCode() * 31) + color
        }

        override fun toString(): String {
            return "Item(value=$value, color=$color)"
        }
    }

    object Presets {
        /**
         * Eight report reasons, all in the same black text color, and each call builds a new list.
         */
        fun getReportOptions(): List<Item> = listOf(
            Item(
                ResourceHelper.getString(R.string.report_1),
                ContextCompat.getColor(App.app, R.color.color_text_black)
            ),
            Item(
                ResourceHelper.getString(R.string.report_2),
                ContextCompat.getColor(App.app, R.color.color_text_black)
            ),
            Item(
                ResourceHelper.getString(R.string.report_3),
                ContextCompat.getColor(App.app, R.color.color_text_black)
            ),
            Item(
                ResourceHelper.getString(R.string.report_4),
                ContextCompat.getColor(App.app, R.color.color_text_black)
            ),
            Item(
                ResourceHelper.getString(R.string.report_5),
                ContextCompat.getColor(App.app, R.color.color_text_black)
            ),
            Item(
                ResourceHelper.getString(R.string.report_6),
                ContextCompat.getColor(App.app, R.color.color_text_black)
            ),
            Item(
                ResourceHelper.getString(R.string.report_7),
                ContextCompat.getColor(App.app, R.color.color_text_black)
            ),
            Item(
                ResourceHelper.getString(R.string.report_8),
                ContextCompat.getColor(App.app, R.color.color_text_black)
            )
        )

        /**
         * The second option uses a different color from the first.
         */
        fun getFriendOptions(): List<Item> = listOf(
            Item(
                ResourceHelper.getString(R.string.ta_main),
                ContextCompat.getColor(App.app, R.color.color_text_black)
            ),
            Item(
                ResourceHelper.getString(R.string.delete_friend),
                ContextCompat.getColor(App.app, R.color.color_feature_2)
            )
        )

    }

    companion object {
        /**
         * Shows with a dimmed background and dragging turned off, and returns nothing, so callers
         * hold no reference for dismissing the dialog themselves.
         */
        fun show(
            context: Context,
            itemList: List<Item>,
            listener: OnItemClickListener
        ) {
            val dialog = ItemDialog(context).also {
                it.listener = listener
                it.itemList = itemList
            }
            XPopup.Builder(context)
                .hasShadowBg(true)
                .enableDrag(false)
                .asCustom(dialog)
                .show()
        }
    }

}
