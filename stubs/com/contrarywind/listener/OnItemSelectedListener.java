// Stand-in for contrarywind wheelview's com.contrarywind.listener.OnItemSelectedListener (library
// not served here).
package com.contrarywind.listener;

/** Told which item a WheelView settled on after the user scrolled it. */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
