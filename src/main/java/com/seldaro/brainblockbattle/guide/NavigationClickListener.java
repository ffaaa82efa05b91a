/*
 * A click handler built with a fixed action index and the guide activity. Page indexes go to the
 * activity's ViewPager2 through getGuideViewPager, and back goes through the activity's
 * OnBackPressedDispatcher.
 */
package com.seldaro.brainblockbattle.guide;

import android.view.View;

// Indexes 0 to 2 select a guide page, 3 goes back.
public final class NavigationClickListener implements View.OnClickListener {
    public final int index;
    /**
     * Typed as Object but cast to GuideActivity on every click, so any other object fails with
     * ClassCastException.
     */
    public final Object activity;

    public NavigationClickListener(int index, Object activity) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        if (i != 0) {
            if (i != 1) {
                if (i != 2) {
                    if (i == 3) {
                        ((GuideActivity) this.activity).getOnBackPressedDispatcher().onBackPressed();
                    } else {
                        // Throwing null raises a NullPointerException, so an index outside 0 to 3
                        // fails on click rather than at construction.
                        throw null;
                    }
                } else {
                    GuideActivity.getGuideViewPager((GuideActivity) this.activity).setCurrentItem(2);
                }
            } else {
                GuideActivity.getGuideViewPager((GuideActivity) this.activity).setCurrentItem(1);
            }
        } else {
            GuideActivity.getGuideViewPager((GuideActivity) this.activity).setCurrentItem(0);
        }
    }
}
