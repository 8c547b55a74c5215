// Stand-in for contrarywind wheelview's com.contrarywind.adapter.ArrayWheelAdapter (library not
// served here).
package com.contrarywind.adapter;

import java.util.List;

/** Wheel items read from a list (the list is read live, not copied). */
public class ArrayWheelAdapter<T> implements WheelAdapter<T> {
    private final List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public T getItem(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    @Override
    public int indexOf(T o) {
        return items.indexOf(o);
    }
}
