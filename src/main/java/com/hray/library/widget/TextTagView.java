/*
 * Lays out one tag per item from left to right, starting a new row when the next tag does not fit.
 * Tags are separated by horizontalSpacing and rows by verticalSpacing. setData rebuilds the
 * children: each gets padding and String.valueOf text, then the observers may restyle it.
 * onMeasure and onLayout walk the same visible children in the same order. Measure sums the row
 * heights and finds the widest row; layout places each tag, mirrored when the layout direction is
 * RTL.
 */
package com.hray.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fengyou.books.R;

import java.util.List;

/**
 * Tags in wrapping rows: one TextView per item of [setData], each dressed by the
 * [ViewObservers] (text, colours, background, click).
 */
public class TextTagView extends ViewGroup {

    /** Binds one tag's TextView to its item. */
    public interface ViewObservers<T> {
        void bindView(TextView view, T data, int position);
    }

    /**
     * Stored without its type; setOnViewObservers casts it, so the items given to setData must
     * match the observers' type.
     */
    private ViewObservers<Object> observers;
    private final int horizontalSpacing;
    private final int verticalSpacing;
    private final int tagPaddingH;
    private final int tagPaddingV;

    public TextTagView(Context context) {
        this(context, null);
    }

    public TextTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without attributes, both spacings default to 8dp.
        int defaultSpacing = dp(8);
        int h = defaultSpacing;
        int v = defaultSpacing;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextTagView);
            h = a.getDimensionPixelSize(R.styleable.TextTagView_ttv_horizontalSpacing, defaultSpacing);
            v = a.getDimensionPixelSize(R.styleable.TextTagView_ttv_verticalSpacing, defaultSpacing);
            a.recycle();
        }
        horizontalSpacing = h;
        verticalSpacing = v;
        tagPaddingH = dp(12);
        tagPaddingV = dp(5);
    }

    @SuppressWarnings("unchecked")
    public <T> void setOnViewObservers(ViewObservers<T> observers) {
        this.observers = (ViewObservers<Object>) observers;
    }

    /** Shows one tag per item of [data], replacing the tags shown before. */
    public void setData(List<?> data) {
        // Children are removed before the null check, so setData(null) clears all tags.
        removeAllViews();
        if (data == null) return;
        for (int i = 0; i < data.size(); i++) {
            TextView tag = new TextView(getContext());
            tag.setSingleLine(true);
            tag.setPadding(tagPaddingH, tagPaddingV, tagPaddingH, tagPaddingV);
            // Sets default text that the observers may overwrite in bindView.
            tag.setText(String.valueOf(data.get(i)));
            if (observers != null) observers.bindView(tag, data.get(i), i);
            addView(tag, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With an unspecified width, the tags never wrap and stay on one row.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int lineWidth = 0;
        int lineHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // A row wraps only if it already holds a tag, so a tag wider than maxWidth gets a row
            // to itself. Example: maxWidth 300, spacing 24, row width 200 and next tag 90:
            // 200+24+90=314 exceeds 300, so a new row starts.
            if (lineWidth > 0 && !unbounded && lineWidth + horizontalSpacing + w > maxWidth) {
                height += lineHeight + verticalSpacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += (lineWidth > 0 ? horizontalSpacing : 0) + w;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            // The widest row plus padding becomes the wanted width, which resolveSize then fits to
            // the parent's spec.
            widest = Math.max(widest, lineWidth);
        }
        // Adds the last row, which no wrap has counted yet.
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(
                resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Here x already includes the spacing after the previous tag. A wrap happens when the
            // tag's right edge would pass maxRight, and never for the first tag in a row.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + verticalSpacing;
                lineHeight = 0;
            }
            // RTL mirrors the position across the view's width: with width 300, x 10 and w 50,
            // left becomes 240.
            int left = rtl ? (r - l) - x - w : x;
            child.layout(left, y, left + w, y + h);
            x += w + horizontalSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    /**
     * Converts dp to pixels, truncating any fraction.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
