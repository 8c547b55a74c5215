/*
 * A settings row that inflates its layout into itself, looks up its icon, title, value and arrow
 * views once, and applies the bar_* attributes. These give the texts and an optional start icon;
 * the arrow shows by default and the bottom line is hidden by default. The setters change the same
 * views later, and setClickListener makes the whole row the click target.
 */
package com.hray.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fengyou.books.R;

/** A settings row: a title on the start side, a value text and an arrow on the end side. */
public class BarView extends FrameLayout {

    private final ImageView leftIcon;
    private final TextView leftText;
    private final TextView rightText;
    private final ImageView rightImg;

    public BarView(Context context) {
        this(context, null);
    }

    public BarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.widget_bar_view, this, true);
        leftIcon = findViewById(R.id.bar_left_icon);
        leftText = findViewById(R.id.bar_left_text);
        rightText = findViewById(R.id.bar_right_text);
        rightImg = findViewById(R.id.bar_right_img);
        // A minHeight set in XML is kept; the 52dp default applies only when none was given.
        if (getMinimumHeight() == 0) {
            setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52,
                    getResources().getDisplayMetrics()));
        }
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BarView);
            leftText.setText(a.getText(R.styleable.BarView_bar_leftText));
            rightText.setText(a.getText(R.styleable.BarView_bar_rightText));
            Drawable icon = a.getDrawable(R.styleable.BarView_bar_leftIcon);
            // The icon is shown only when bar_leftIcon is set. The title then moves to a 44dp
            // start margin to leave room for the icon.
            if (icon != null) {
                leftIcon.setImageDrawable(icon);
                leftIcon.setVisibility(VISIBLE);
                ((LayoutParams) leftText.getLayoutParams()).setMarginStart(
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
                                getResources().getDisplayMetrics()));
            }
            // Both attributes apply only when attrs is non-null. Without them, the arrow stays in
            // its layout state and setRightImg is never called.
            setRightImg(a.getBoolean(R.styleable.BarView_bar_showRightImg, true));
            findViewById(R.id.bar_line).setVisibility(
                    a.getBoolean(R.styleable.BarView_bar_showLine, false) ? VISIBLE : GONE);
            a.recycle();
        }
    }

    public void setLeftText(CharSequence text) {
        leftText.setText(text);
    }

    public void setRightText(CharSequence text) {
        rightText.setText(text);
    }

    /**
     * Returns the value as a plain String, so any styling in the text is dropped.
     */
    public String getRightText() {
        return rightText.getText().toString();
    }

    public void setRightTextColor(int color) {
        rightText.setTextColor(color);
    }

    /** Shows or hides the end arrow. */
    public void setRightImg(boolean show) {
        rightImg.setVisibility(show ? VISIBLE : GONE);
    }

    /** Space in dp between the value text and what follows it (the arrow or the edge). */
    public void setRightTextPadding(int dp) {
        // At density 2, 16dp becomes 32 px. Only the end padding changes; start, top and bottom
        // keep their current values.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
        rightText.setPaddingRelative(rightText.getPaddingStart(), rightText.getPaddingTop(), px,
                rightText.getPaddingBottom());
    }

    public void setClickListener(View.OnClickListener listener) {
        // Sets the listener on the whole row, not on any single child.
        setOnClickListener(listener);
    }
}
