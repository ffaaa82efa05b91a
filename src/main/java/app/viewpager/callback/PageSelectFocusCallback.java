package app.viewpager.callback;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Callback run on page selection that moves focus off the pager and then on to r.
 */
public class PageSelectFocusCallback extends ViewPager2.e {

    public final ViewPager2 pager;

    public PageSelectFocusCallback(ViewPager2 pager) {
        super();
        this.pager = pager;
    }

    @Override
    public void c(int position) {
        pager.clearFocus();
        if (pager.hasFocus()) {
            pager.r.requestFocus(ViewPager2.FOCUS_FORWARD);
        }
    }
}
