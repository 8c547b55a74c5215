// Stand-in for contrarywind wheelview's com.contrarywind.view.WheelView (library not served here):
// a vertical wheel that shows its adapter's items, scrolls and flings by touch, snaps to an item
// and reports it.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

/**
 * Shows {@code itemsVisibleCount} rows of the adapter with the current item in the middle row
 * between two divider lines. A drag or fling scrolls it; when it stops it snaps to the nearest
 * item, which becomes the current item, and the OnItemSelectedListener is told. setCurrentItem
 * moves it without telling the listener.
 */
public class WheelView extends View {
    private WheelAdapter<?> adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private boolean cyclic = true;
    private int itemsVisibleCount = 7;
    private float lineSpacingMultiplier = 1.6f;
    private int dividerColor = Color.LTGRAY;
    private int textColorCenter = Color.BLACK;
    private int textColorOut = Color.GRAY;
    private int gravity = Gravity.CENTER;
    private String label;
    private boolean centerLabel = true;

    /** Scroll distance in px; item i sits in the middle row at i * itemHeight. */
    private float offset;
    private int currentItem;
    private boolean userScrolled;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private final GestureDetector gestures;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        scroller = new OverScroller(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                removeCallbacks(flingStep);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                userScrolled = true;
                setOffset(offset + dy);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                userScrolled = true;
                int min = cyclic ? Integer.MIN_VALUE / 2 : 0;
                int max = cyclic ? Integer.MAX_VALUE / 2 : (int) maxOffset();
                scroller.fling(0, (int) offset, 0, (int) -vy, 0, 0, min, max);
                postOnAnimation(flingStep);
                return true;
            }
        });
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    /** Shows {@code adapter}'s items; the current item stays where it was, within the new range. */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        setCurrentItem(currentItem);
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Moves the wheel to item {@code index} (kept within the items). */
    public void setCurrentItem(int index) {
        int count = count();
        currentItem = count == 0 ? Math.max(index, 0) : Math.max(0, Math.min(index, count - 1));
        scroller.forceFinished(true);
        removeCallbacks(flingStep);
        offset = currentItem * itemHeight();
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    /** Whether scrolling past the last item comes back to the first. */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /** Number of rows shown. */
    public void setItemsVisibleCount(int count) {
        itemsVisibleCount = Math.max(1, count);
        requestLayout();
    }

    /** Row height as a multiple of the text height. */
    public void setLineSpacingMultiplier(float multiplier) {
        lineSpacingMultiplier = Math.max(1f, multiplier);
        setCurrentItem(currentItem);
        requestLayout();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    /** Text color of the middle row. */
    public void setTextColorCenter(int color) {
        textColorCenter = color;
        invalidate();
    }

    /** Text color of the other rows. */
    public void setTextColorOut(int color) {
        textColorOut = color;
        invalidate();
    }

    /** Horizontal placement of the text: Gravity.LEFT, CENTER or RIGHT. */
    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    /** Text size in px. */
    public void setTextSize(float size) {
        paint.setTextSize(size);
        setCurrentItem(currentItem);
        requestLayout();
    }

    /** Unit written after the items, e.g. a year sign. */
    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    /** true: the label shows on the middle row only; false: on every row. */
    public void isCenterLabel(boolean centerLabel) {
        this.centerLabel = centerLabel;
        invalidate();
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float itemHeight() {
        return textHeight() * lineSpacingMultiplier;
    }

    /** Height of a text line (at least the text size, where fonts report no metrics). */
    private float textHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return Math.max(fm.descent - fm.ascent, paint.getTextSize());
    }

    private float maxOffset() {
        return Math.max(0, count() - 1) * itemHeight();
    }

    private void setOffset(float value) {
        offset = cyclic ? value : Math.max(0, Math.min(value, maxOffset()));
        invalidate();
    }

    private int indexAt(float value) {
        int count = count();
        if (count == 0) return 0;
        int index = Math.round(value / itemHeight());
        return cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (int i = 0; i < count(); i++) {
            widest = Math.max(widest, paint.measureText(text(i, true)));
        }
        int width = resolveSize((int) widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (itemHeight() * itemsVisibleCount), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (count() == 0) return false;
        gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            snap();
        }
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    /** One frame of a fling; settles on an item when the fling ends or hits an end. */
    private final Runnable flingStep = new Runnable() {
        @Override
        public void run() {
            if (!scroller.computeScrollOffset()) {
                snap();
                return;
            }
            setOffset(scroller.getCurrY());
            if (scroller.isFinished() || (!cyclic && (offset <= 0 || offset >= maxOffset()))) {
                scroller.forceFinished(true);
                snap();
            } else {
                postOnAnimation(this);
            }
        }
    };

    /** Settles on the nearest item and tells the listener when the user moved the wheel. */
    private void snap() {
        int index = indexAt(offset);
        currentItem = index;
        offset = index * itemHeight();
        invalidate();
        if (userScrolled) {
            userScrolled = false;
            if (onItemSelectedListener != null) onItemSelectedListener.onItemSelected(index);
        }
    }

    private String text(int index, boolean withLabel) {
        Object item = adapter == null ? null : adapter.getItem(index);
        String s = item == null ? "" : item.toString();
        return withLabel && label != null && !label.isEmpty() ? s + label : s;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = count();
        float rowHeight = itemHeight();
        float middleTop = (getHeight() - rowHeight) / 2f;
        paint.setColor(dividerColor);
        canvas.drawLine(0, middleTop, getWidth(), middleTop, paint);
        canvas.drawLine(0, middleTop + rowHeight, getWidth(), middleTop + rowHeight, paint);
        if (count == 0) return;
        int first = (int) Math.floor(offset / rowHeight) - itemsVisibleCount / 2 - 1;
        int last = first + itemsVisibleCount + 2;
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = first; i <= last; i++) {
            int index = i;
            if (cyclic) {
                index = ((i % count) + count) % count;
            } else if (i < 0 || i >= count) {
                continue;
            }
            float top = middleTop + i * rowHeight - offset;
            boolean center = Math.abs(top - middleTop) < rowHeight / 2f;
            String s = text(index, !centerLabel || center);
            float textWidth = paint.measureText(s);
            int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            float x;
            if (horizontal == Gravity.LEFT || horizontal == Gravity.START) {
                x = getPaddingLeft();
            } else if (horizontal == Gravity.RIGHT || horizontal == Gravity.END) {
                x = getWidth() - getPaddingRight() - textWidth;
            } else {
                x = (getWidth() - textWidth) / 2f;
            }
            float baseline = top + (rowHeight - textHeight()) / 2f - fm.ascent;
            paint.setColor(center ? textColorCenter : textColorOut);
            canvas.drawText(s, x, baseline, paint);
        }
    }
}
