package app.viewpager.callback;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Callback run on page selection that moves focus off the pager and then on to its inner list.
 */
public class PageSelectFocusCallback extends ViewPager2.OnPageChangeCallback {

    public final ViewPager2 pager;

    public PageSelectFocusCallback(ViewPager2 pager) {
        super();
        this.pager = pager;
    }

    @Override
    public void onPageSelected(int position) {
        pager.clearFocus();
        if (pager.hasFocus()) {
            pager.getChildAt(0).requestFocus(View.FOCUS_FORWARD);
        }
    }
}
