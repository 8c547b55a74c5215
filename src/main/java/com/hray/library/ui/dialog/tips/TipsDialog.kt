/*
 * Shows a prompt built by Builder, which copies its settings into a new TipsDialog. onViewCreated
 * then draws the title, the message and a row of equal-width buttons with thin dividers between
 * them. Title, message, gravity and buttons are saved into the Bundle and read back in onCreate,
 * so a recreated dialog shows the same content. The listener is not saved, so a recreated dialog
 * has none until setOnBtnClickListener is called again.
 */
package com.hray.library.ui.dialog.tips

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.fengyou.books.R
import com.hray.library.ui.base.BaseDialogFragment

/**
 * A prompt with an optional title, a message and a row of buttons. A tap on a button closes the
 * dialog and reports the button's index, in the order the buttons were added, to the listener.
 * Built with [Builder].
 */
class TipsDialog : BaseDialogFragment() {

    /** Receives the index of the pressed button. */
    fun interface OnBtnClickListener {
        fun onClick(index: Int)
    }

    /**
     * One button's text and colour. They are saved as two parallel arrays that share the button's
     * index.
     */
    private class Button(val text: String?, @ColorInt val color: Int)

    private var title: String? = null
    private var content: String? = null
    private var contentGravity = Gravity.CENTER
    private val buttons = mutableListOf<Button>()
    private var listener: OnBtnClickListener? = null

    override fun getLayoutId(): Int = R.layout.base_dialog_tips

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fresh dialog keeps the fields that Builder.build set.
        savedInstanceState ?: return
        title = savedInstanceState.getString(KEY_TITLE)
        content = savedInstanceState.getString(KEY_CONTENT)
        contentGravity = savedInstanceState.getInt(KEY_CONTENT_GRAVITY, Gravity.CENTER)
        val texts = savedInstanceState.getStringArray(KEY_BUTTON_TEXTS) ?: return
        // Both arrays are needed: texts[i] pairs with colors[i], just as onSaveInstanceState wrote
        // them.
        val colors = savedInstanceState.getIntArray(KEY_BUTTON_COLORS) ?: return
        // Clearing first keeps restored buttons from piling onto any that are already there.
        buttons.clear()
        texts.forEachIndexed { index, text -> buttons.add(Button(text, colors[index])) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_TITLE, title)
        outState.putString(KEY_CONTENT, content)
        outState.putInt(KEY_CONTENT_GRAVITY, contentGravity)
        // The texts and colours are stored as parallel arrays of equal length, in the order the
        // buttons were added.
        outState.putStringArray(KEY_BUTTON_TEXTS, buttons.map { it.text }.toTypedArray())
        outState.putIntArray(KEY_BUTTON_COLORS, buttons.map { it.color }.toIntArray())
    }

    private companion object {
        const val KEY_TITLE = "tips_title"
        const val KEY_CONTENT = "tips_content"
        const val KEY_CONTENT_GRAVITY = "tips_content_gravity"
        const val KEY_BUTTON_TEXTS = "tips_button_texts"
        const val KEY_BUTTON_COLORS = "tips_button_colors"
    }

    fun setOnBtnClickListener(listener: OnBtnClickListener?): TipsDialog {
        this.listener = listener
        return this
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val titleView = view.findViewById<TextView>(R.id.base_tips_title)
        titleView.text = title
        // An empty or null title hides its view so no blank line is left.
        titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        val contentView = view.findViewById<TextView>(R.id.base_tips_message)
        contentView.text = content
        contentView.gravity = contentGravity
        val row = view.findViewById<LinearLayout>(R.id.base_tips_buttons)
        // The index passed to the listener is the button's position in the order added: 0, 1, 2…
        buttons.forEachIndexed { index, button ->
            if (index > 0) {
                // A divider goes before every button except the first, so three buttons get two
                // dividers. The 0.5dp width is truncated to whole pixels; at density 3, 1.5
                // becomes 1 px.
                row.addView(View(requireContext()).apply { setBackgroundColor(Color.parseColor("#FFE5E5E5")) },
                    LinearLayout.LayoutParams(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, resources.displayMetrics).toInt(), LinearLayout.LayoutParams.MATCH_PARENT))
            }
            val buttonView = TextView(requireContext())
            buttonView.text = button.text
            buttonView.gravity = Gravity.CENTER
            buttonView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            buttonView.setTextColor(button.color)
            buttonView.setOnClickListener {
                // The dialog closes before the listener runs. Allowing state loss lets a late tap
                // dismiss it without needing a commit before the state is saved.
                dismissAllowingStateLoss()
                listener?.onClick(index)
            }
            // Width 0 with weight 1 splits the row equally among the buttons.
            row.addView(buttonView, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
        }
    }

    /** Collects the dialog's texts and buttons, then shows it. */
    class Builder {
        private var title: String? = null
        private var content: String? = null
        private var contentGravity = Gravity.CENTER
        /**
         * build copies these entries into the dialog's own list, so buttons added to the builder
         * later do not reach a dialog already built.
         */
        private val buttons = mutableListOf<Button>()
        private var cancelable = true
        /**
         * Read only by show(listener).
         */
        private var fragmentManager: FragmentManager? = null

        fun setTitle(title: String?) = apply { this.title = title }

        fun setContent(content: String?) = apply { this.content = content }

        fun setContentGravity(gravity: Int) = apply { this.contentGravity = gravity }

        /** Adds a button in the default colour; the first button added has index 0. */
        fun addButton(text: String?) = apply { buttons.add(Button(text, Color.parseColor("#FF7B4DFF"))) }

        fun addColorButton(text: String?, @ColorInt color: Int) = apply { buttons.add(Button(text, color)) }

        /** Whether back and a tap outside close the dialog. */
        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

        fun setFragmentManager(fragmentManager: FragmentManager?) = apply { this.fragmentManager = fragmentManager }

        /**
         * Each show call builds a new dialog.
         */
        private fun build(): TipsDialog = TipsDialog().also {
            it.title = title
            it.content = content
            it.contentGravity = contentGravity
            it.buttons.addAll(buttons)
            it.isCancelable = cancelable
        }

        /** Shows the dialog through [fragmentManager]. */
        fun show(fragmentManager: FragmentManager): TipsDialog {
            val dialog = build()
            // Once the manager's state is saved, the dialog is returned without being shown, since
            // a fragment transaction can no longer be committed.
            if (!fragmentManager.isStateSaved) dialog.show(fragmentManager, TipsDialog::class.java.simpleName)
            return dialog
        }

        /** Shows the dialog over the activity that [context] belongs to. */
        fun show(context: Context): TipsDialog {
            var ctx: Context? = context
            // Unwraps ContextWrapper layers until a FragmentActivity is found. If there is none,
            // the built dialog is returned unshown.
            while (ctx is ContextWrapper && ctx !is FragmentActivity) ctx = ctx.baseContext
            val activity = ctx as? FragmentActivity ?: return build()
            return show(activity.supportFragmentManager)
        }

        /** Shows the dialog through the fragment manager set before and reports taps to [listener]. */
        fun show(listener: OnBtnClickListener): TipsDialog {
            // Without a fragment manager, the dialog comes back unshown with the listener already
            // set.
            val fm = fragmentManager ?: return build().setOnBtnClickListener(listener)
            // The listener is attached after show; it is read only when a button is tapped, so it
            // still takes effect.
            return show(fm).setOnBtnClickListener(listener)
        }
    }
}
