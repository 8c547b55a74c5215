// Stand-in for contrarywind wheelview's com.contrarywind.adapter.WheelAdapter (library not served
// here).
package com.contrarywind.adapter;

/** The items a WheelView shows. */
public interface WheelAdapter<T> {
    /** Number of items. */
    int getItemsCount();

    /** The item at {@code index}; its toString() is the text shown. */
    T getItem(int index);

    /** Position of {@code o}, or -1. */
    int indexOf(T o);
}
