/*
 * The library's SliderView pages through a ViewPager that the user can swipe and draws page
 * indicator dots. This stub draws no indicator and has no swipe: the shown page changes only on
 * the timed cycle.
 */
package com.smarteist.autoimageslider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;

/**
 * Stand-in for the image slider library (not served here): shows one page of its adapter at a
 * time and, once startAutoCycle is called, moves to the next page every scrollTimeInSec seconds.
 * Animations are accepted and not drawn.
 */
public class SliderView extends FrameLayout {
    public static final int AUTO_CYCLE_DIRECTION_RIGHT = 0;
    public static final int AUTO_CYCLE_DIRECTION_LEFT = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable cycle = this::cycle;
    @SuppressWarnings("rawtypes")
    private SliderViewAdapter adapter;
    private int position;
    private int autoCycleDirection = AUTO_CYCLE_DIRECTION_RIGHT;
    private int scrollTimeInSec = 2;
    private boolean cycling;

    public SliderView(Context context) {
        this(context, null);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("rawtypes")
    public void setSliderAdapter(SliderViewAdapter adapter) {
        this.adapter = adapter;
        adapter.setObserver(() -> showPage(position));
        showPage(0);
    }

    public void setIndicatorAnimation(IndicatorAnimationType type) {
    }

    public void setSliderTransformAnimation(SliderAnimations animation) {
    }

    public int getAutoCycleDirection() {
        return autoCycleDirection;
    }

    public void setAutoCycleDirection(int direction) {
        autoCycleDirection = direction;
    }

    public int getScrollTimeInSec() {
        return scrollTimeInSec;
    }

    public void setScrollTimeInSec(int seconds) {
        scrollTimeInSec = seconds;
    }

    public void startAutoCycle() {
        cycling = true;
        handler.removeCallbacks(cycle);
        handler.postDelayed(cycle, scrollTimeInSec * 1000L);
    }

    private void cycle() {
        if (!cycling || adapter == null) return;
        int count = adapter.getCount();
        if (count > 0) {
            int step = autoCycleDirection == AUTO_CYCLE_DIRECTION_LEFT ? -1 : 1;
            showPage(((position + step) % count + count) % count);
        }
        handler.postDelayed(cycle, scrollTimeInSec * 1000L);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void showPage(int page) {
        removeAllViews();
        int count = adapter.getCount();
        if (count == 0) return;
        position = Math.min(page, count - 1);
        SliderViewAdapter.ViewHolder holder = adapter.onCreateViewHolder(this);
        adapter.onBindViewHolder(holder, position);
        addView(holder.itemView);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(cycle);
    }
}
