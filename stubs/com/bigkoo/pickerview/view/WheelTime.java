// Stand-in for bigkoo pickerview's com.bigkoo.pickerview.view.WheelTime (library not served here):
// year, month, day, hour, minute and second wheels in a given view, kept within a date range.
package com.bigkoo.pickerview.view;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.listener.ISelectTimeCallback;
import com.contrarywind.view.WheelView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Date and time wheels. The view's first six WheelView children are used when it has them;
 * otherwise six wheels are added to it (a ViewGroup), side by side. {@code type} says which of
 * year, month, day, hour, minute, second show. Months are 0-based in setPicker, as in Calendar.
 * A change by the user keeps the month and day wheels within the range and the month's length,
 * then tells the ISelectTimeCallback. {@link #getTime()} gives the picked time in
 * {@link #dateFormat}.
 */
public class WheelTime {
    /** Format of {@link #getTime()}. */
    public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    private static final int YEAR = 0, MONTH = 1, DAY = 2, HOUR = 3, MINUTE = 4, SECOND = 5;

    private final WheelView[] wheels = new WheelView[6];
    private final int[] first = new int[6];
    private Calendar startDate;
    private Calendar endDate;
    private ISelectTimeCallback selectChangeCallback;

    public WheelTime(View view, boolean[] type, int gravity, int textSize) {
        List<WheelView> found = new ArrayList<>();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i) instanceof WheelView) found.add((WheelView) group.getChildAt(i));
            }
        }
        boolean create = found.size() < 6;
        if (create && view instanceof LinearLayout) {
            ((LinearLayout) view).setOrientation(LinearLayout.HORIZONTAL);
        }
        float textPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                view.getResources().getDisplayMetrics());
        for (int i = 0; i < 6; i++) {
            WheelView wheel = create ? new WheelView(view.getContext()) : found.get(i);
            if (create && view instanceof ViewGroup) {
                ((ViewGroup) view).addView(wheel, new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
            wheel.setGravity(gravity);
            wheel.setTextSize(textPx);
            wheel.setVisibility(type != null && i < type.length && type[i] ? View.VISIBLE : View.GONE);
            final int index = i;
            wheel.setOnItemSelectedListener(item -> onUserChanged(index));
            wheels[i] = wheel;
        }
        setFixedRange(HOUR, 0, 23);
        setFixedRange(MINUTE, 0, 59);
        setFixedRange(SECOND, 0, 59);
        Calendar start = Calendar.getInstance();
        start.set(1900, Calendar.JANUARY, 1);
        Calendar end = Calendar.getInstance();
        end.set(2100, Calendar.DECEMBER, 31);
        startDate = start;
        endDate = end;
        Calendar now = Calendar.getInstance();
        setPicker(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
    }

    /** First and last pickable day; a null end keeps the present one. */
    public void setRangDate(Calendar startDate, Calendar endDate) {
        if (startDate != null) this.startDate = (Calendar) startDate.clone();
        if (endDate != null) this.endDate = (Calendar) endDate.clone();
        refresh(value(YEAR), value(MONTH), value(DAY));
    }

    /** Picks year, month (0-based) and day; values out of range are brought into it. */
    public void setPicker(int year, int month, int day) {
        setPicker(year, month, day, 0, 0, 0);
    }

    /** Picks year, month (0-based), day, hour, minute and second. */
    public void setPicker(int year, int month, int day, int h, int m, int s) {
        refresh(year, month + 1, day);
        select(HOUR, h);
        select(MINUTE, m);
        select(SECOND, s);
    }

    /** The picked time, e.g. "2024-05-07 00:00:00". */
    public String getTime() {
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", value(YEAR), value(MONTH),
                value(DAY), value(HOUR), value(MINUTE), value(SECOND));
    }

    public void setSelectChangeCallback(ISelectTimeCallback callback) {
        selectChangeCallback = callback;
    }

    /** Units shown after year, month, day, hour, minute and second. */
    public void setLabels(String year, String month, String day, String hours, String mins, String seconds) {
        String[] labels = {year, month, day, hours, mins, seconds};
        for (int i = 0; i < 6; i++) wheels[i].setLabel(labels[i]);
    }

    /** true: the units show on the middle row only; false: on every row. */
    public void isCenterLabel(boolean isCenterLabel) {
        for (WheelView wheel : wheels) wheel.isCenterLabel(isCenterLabel);
    }

    public void setCyclic(boolean cyclic) {
        for (WheelView wheel : wheels) wheel.setCyclic(cyclic);
    }

    public void setDividerColor(int color) {
        for (WheelView wheel : wheels) wheel.setDividerColor(color);
    }

    public void setLineSpacingMultiplier(float multiplier) {
        for (WheelView wheel : wheels) wheel.setLineSpacingMultiplier(multiplier);
    }

    public void setTextColorCenter(int color) {
        for (WheelView wheel : wheels) wheel.setTextColorCenter(color);
    }

    public void setTextColorOut(int color) {
        for (WheelView wheel : wheels) wheel.setTextColorOut(color);
    }

    /** Number of rows each wheel shows. */
    public void setItemsVisible(int count) {
        for (WheelView wheel : wheels) wheel.setItemsVisibleCount(count);
    }

    private void onUserChanged(int wheel) {
        if (wheel == YEAR || wheel == MONTH) refresh(value(YEAR), value(MONTH), value(DAY));
        if (selectChangeCallback != null) selectChangeCallback.onTimeSelectChanged();
    }

    /** Sets the year, month and day wheels to the range around the given (1-based month) date. */
    private void refresh(int year, int month, int day) {
        int startYear = startDate.get(Calendar.YEAR);
        int endYear = Math.max(startYear, endDate.get(Calendar.YEAR));
        year = clamp(year, startYear, endYear);
        int firstMonth = year == startYear ? startDate.get(Calendar.MONTH) + 1 : 1;
        int lastMonth = year == endYear ? endDate.get(Calendar.MONTH) + 1 : 12;
        month = clamp(month, firstMonth, Math.max(firstMonth, lastMonth));
        Calendar monthStart = Calendar.getInstance();
        monthStart.clear();
        monthStart.set(year, month - 1, 1);
        int firstDay = year == startYear && month == firstMonth ? startDate.get(Calendar.DAY_OF_MONTH) : 1;
        int lastDay = monthStart.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (year == endYear && month == lastMonth) lastDay = Math.min(lastDay, endDate.get(Calendar.DAY_OF_MONTH));
        setRange(YEAR, startYear, endYear, year);
        setRange(MONTH, firstMonth, Math.max(firstMonth, lastMonth), month);
        setRange(DAY, firstDay, Math.max(firstDay, lastDay), day);
    }

    private void setFixedRange(int wheel, int from, int to) {
        setRange(wheel, from, to, from);
    }

    private void setRange(int wheel, int from, int to, int selected) {
        List<Integer> items = new ArrayList<>();
        for (int v = from; v <= to; v++) items.add(v);
        first[wheel] = from;
        wheels[wheel].setAdapter(new ArrayWheelAdapter<>(items));
        wheels[wheel].setCurrentItem(clamp(selected, from, to) - from);
    }

    private void select(int wheel, int value) {
        wheels[wheel].setCurrentItem(value - first[wheel]);
    }

    private int value(int wheel) {
        Object item = wheels[wheel].getAdapter() == null ? null
                : wheels[wheel].getAdapter().getItem(wheels[wheel].getCurrentItem());
        return item instanceof Integer ? (Integer) item : first[wheel];
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(v, max));
    }
}
