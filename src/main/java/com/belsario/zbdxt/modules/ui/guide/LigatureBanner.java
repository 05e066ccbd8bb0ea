/*
 * Adds one dot per ViewPager page and keeps only the current page's dot selected, leaving its look
 * to the guide_dot background.
 */
package com.belsario.zbdxt.modules.ui.guide;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.belsario.zbdxt.R;

/**
 * 引导页指示条：每页一个圆点，当前页的圆点高亮
 */
public class LigatureBanner extends LinearLayout {

    public LigatureBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The pager's adapter must be set first, since its count decides the dot count; calling again
     * rebuilds the dots from scratch.
     */
    public void bindWithViewPager(ViewPager viewPager) {
        removeAllViews();
        // Eight density-independent pixels in pixels; at density 2 that is 16, with 8 on each
        // side, so adjacent dots sit 16 apart.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            dot.setBackgroundResource(R.drawable.guide_dot);
            addView(dot, params);
        }
        select(viewPager.getCurrentItem());
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }
}
