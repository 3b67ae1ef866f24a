/*
 * Calls onScroll when a NestedScrollView is scrolled down to its bottom: with a 2000 px child in
 * an 800 px view, it fires from scrollY 1200 while moving down.
 */
package com.fensaria.a360malls.util;

import androidx.core.widget.NestedScrollView;

public abstract class NestedScroll implements NestedScrollView.OnScrollChangeListener {
    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (v.getChildAt(v.getChildCount() - 1) != null) {
            if (scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight()) && scrollY > oldScrollY) {
                onScroll();
            }
        }
    }

    public abstract void onScroll();

}
