/*
 * Wraps ViewPager with two switches: a page transformer chosen at construction for vertical
 * sliding, and a flag that gates both touch paths.
 */
package com.quadavan.uicomponents;

import android.content.Context;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The question pager. Vertical pages slide up and down instead of sideways; with paging disabled
 * swipes are ignored and only setCurrentItem moves it.
 */
public class BKUIViewPager extends ViewPager {
    private boolean pagingEnabled;

    public BKUIViewPager(Context context, boolean vertical, boolean pagingEnabled) {
        super(context);
        this.pagingEnabled = pagingEnabled;
        if (vertical) {
            setPageTransformer(true, (page, position) -> {
                // Cancels the pager's own sideways offset and moves the page by its height
                // instead. At position 1 the next page sits one full height below, and at -1 one
                // full height above.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(page.getHeight() * position);
            });
        }
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Not intercepting leaves touches to the page's children, so their buttons and fields
        // still work while swiping is off.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }
}
