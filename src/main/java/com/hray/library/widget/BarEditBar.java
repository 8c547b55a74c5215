/*
 * Inflates the title-and-field layout into this row as a horizontal row, sets a 52dp minimum
 * height when none was given, and fills the title and hint from the bar_leftText and bar_hint
 * attributes. Callers reach the field through getEditText or read its text through getInputValue.
 */
package com.hray.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fengyou.books.R;

/** A settings row with a title and an input field. */
public class BarEditBar extends LinearLayout {

    private final EditText editText;

    public BarEditBar(Context context) {
        this(context, null);
    }

    public BarEditBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(android.view.Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.widget_bar_edit_bar, this, true);
        editText = findViewById(R.id.bar_edit);
        // A minHeight set in XML is already applied by super, so the 52dp default fills in only
        // when none was given.
        if (getMinimumHeight() == 0) {
            setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52,
                    getResources().getDisplayMetrics()));
        }
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BarEditBar);
            ((TextView) findViewById(R.id.bar_left_text)).setText(a.getText(R.styleable.BarEditBar_bar_leftText));
            editText.setHint(a.getText(R.styleable.BarEditBar_bar_hint));
            a.recycle();
        }
    }

    public EditText getEditText() {
        return editText;
    }

    /** The text typed so far. */
    public CharSequence getInputValue() {
        // Returns the field's live Editable, so text typed later also shows in it.
        return editText.getText();
    }
}
