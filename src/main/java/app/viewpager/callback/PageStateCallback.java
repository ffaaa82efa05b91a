package app.viewpager.callback;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Page callback that keeps the pager's own fields in step with scroll state and page changes.
 */
public class PageStateCallback extends ViewPager2.e {

    public final ViewPager2 pager;

    public PageStateCallback(ViewPager2 pager) {
        super();
        this.pager = pager;
    }

    @Override
    public void a(int state) {
        if (state == ViewPager2.SCROLL_STATE_IDLE)
            pager.d();
    }

    @Override
    public void c(int position) {
        // Repeated reports of the same position are skipped, so B.b() runs once per actual change
        // of l.
        if (pager.l != position) {
            pager.l = position;
            pager.B.b();
        }
    }
}
