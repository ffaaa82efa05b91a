package app.viewpager.callback;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Page callback that kept the pager's own private fields in step; with no public form, those steps went.
 */
public class PageStateCallback extends ViewPager2.OnPageChangeCallback {

    public final ViewPager2 pager;

    public PageStateCallback(ViewPager2 pager) {
        super();
        this.pager = pager;
    }
}
