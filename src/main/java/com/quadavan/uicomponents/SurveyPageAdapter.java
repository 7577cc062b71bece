/*
 * Serves a fixed array of prebuilt page views to a ViewPager; each page's key object is the view
 * itself.
 */
package com.quadavan.uicomponents;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/** Pages made of ready views, one per slot; an empty slot shows a blank page. */
public class SurveyPageAdapter extends PagerAdapter {
    private final View[] views;

    public SurveyPageAdapter(View[] views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        // A null array counts as zero pages.
        return views == null ? 0 : views.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views[position];
        if (view == null) {
            // The blank view is not stored back, so a new one is made each time that slot is
            // instantiated.
            view = new View(container.getContext());
        } else if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // addView throws for a view still attached elsewhere, which is why any earlier parent is
        // removed first.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself, so identity suffices.
        return view == object;
    }
}
