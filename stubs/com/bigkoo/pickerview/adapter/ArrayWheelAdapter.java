// Stand-in for bigkoo pickerview's com.bigkoo.pickerview.adapter.ArrayWheelAdapter (library not
// served here).
package com.bigkoo.pickerview.adapter;

import java.util.List;

/** Wheel items read from a list, for a contrarywind WheelView. */
public class ArrayWheelAdapter<T> extends com.contrarywind.adapter.ArrayWheelAdapter<T> {

    public ArrayWheelAdapter(List<T> items) {
        super(items);
    }
}
