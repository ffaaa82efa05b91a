/*
 * Runs the guide screen: a three-page ViewPager2 with a highlighted indicator per page, three tab
 * labels and a back button, plus a banner ad for some users. onCreate wires everything after
 * setContentView, and GuidePagerAdapter creates one GuideTabFragment per page with its position in
 * the arguments. NavigationClickListener reaches the pager through getGuideViewPager. All view
 * lookups go through findCachedViewById, which memoizes findViewById results in viewCache.
 */
package com.seldaro.brainblockbattle.guide;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.puzzle.store.BaseActivity;
import app.guide.ui.GuideTabFragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.seldaro.brainblockbattle.R;

import java.util.HashMap;

public final class GuideActivity extends BaseActivity {
    /**
     * Maps Integer view ids to views; created lazily and never cleared for the activity's
     * lifetime.
     */
    public HashMap viewCache;
    public ViewPager2 guideViewPager;
    public static final int initialPage = 0;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_guide);
        // Ads are requested only when userType is 1.
        if (BaseActivity.userType == 1) {
            // MobileAds.initialize runs before the first request, and with the empty listener the
            // ad load below starts at once rather than waiting for it to finish.
            MobileAds.initialize(this, EmptyAdListener.INSTANCE);
            AdRequest.Builder builder = new AdRequest.Builder();
            AdRequest request = builder.build();
            ((AdView) findCachedViewById(R.id.adView)).loadAd(request);
        }
        ViewPager2 viewPager2 = (ViewPager2) findCachedViewById(R.id.vp_guide);
        this.guideViewPager = viewPager2;
        View childAt = viewPager2.getChildAt(0);
        // OVER_SCROLL_NEVER is applied to ViewPager2's inner RecyclerView, its first
        // child, to remove the edge glow.
        childAt.setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.guideViewPager.setAdapter(new GuidePagerAdapter(this));
        RecyclerView.Adapter adapter = this.guideViewPager.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        this.guideViewPager.setCurrentItem(initialPage);
        this.guideViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            // Highlights the indicator of the selected page.
            @Override
            public void onPageSelected(final int i) {
                // Pages 0 and 1 each set their own indicator and clear the other of the pair, then
                // fall through to clearing indicator 2 below; page 2 clears 0 and 1 itself and
                // returns, and any other position changes nothing.
                if (i == 0) {
                    ((ImageView) GuideActivity.this.findCachedViewById(R.id.iv_indicator_0)).setBackgroundColor(GuideActivity.this.getResources().getColor(R.color.color_blue, null));
                    ImageView imageView = (ImageView) GuideActivity.this.findCachedViewById(R.id.iv_indicator_1);
                    imageView.setBackground(null);
                } else if (i == 1) {
                    ImageView imageView2 = (ImageView) GuideActivity.this.findCachedViewById(R.id.iv_indicator_0);
                    imageView2.setBackground(null);
                    ((ImageView) GuideActivity.this.findCachedViewById(R.id.iv_indicator_1)).setBackgroundColor(GuideActivity.this.getResources().getColor(R.color.color_blue, null));
                } else if (i == 2) {
                    ImageView imageView3 = (ImageView) GuideActivity.this.findCachedViewById(R.id.iv_indicator_0);
                    imageView3.setBackground(null);
                    ImageView imageView4 = (ImageView) GuideActivity.this.findCachedViewById(R.id.iv_indicator_1);
                    imageView4.setBackground(null);
                    ((ImageView) GuideActivity.this.findCachedViewById(R.id.iv_indicator_2)).setBackgroundColor(GuideActivity.this.getResources().getColor(R.color.color_blue, null));
                    return;
                } else {
                    return;
                }
                // Reached only from pages 0 and 1.
                ImageView imageView5 = (ImageView) GuideActivity.this.findCachedViewById(R.id.iv_indicator_2);
                imageView5.setBackground(null);
            }
        });
        ((TextView) findCachedViewById(R.id.tv_guide_basic)).setOnClickListener(new NavigationClickListener(0, this));
        ((TextView) findCachedViewById(R.id.tv_guide_puzzle)).setOnClickListener(new NavigationClickListener(1, this));
        ((TextView) findCachedViewById(R.id.tv_guide_battle)).setOnClickListener(new NavigationClickListener(2, this));
        ((ImageView) findCachedViewById(R.id.btn_back)).setOnClickListener(new NavigationClickListener(3, this));
    }

    /**
     * Static accessor that NavigationClickListener uses to switch pages.
     */
    public static final ViewPager2 getGuideViewPager(GuideActivity activity) {
        return activity.guideViewPager;
    }

    /**
     * Must be called after setContentView, since a found view is cached and never looked up again.
     * A miss stores the findViewById result even when it is null, but a stored null reads back as
     * a miss, so an absent id is searched again on every call.
     */
    public View findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    /**
     * Inner class tied to the activity; each page fragment is created on demand from its position
     * only.
     */
    public final class GuidePagerAdapter extends FragmentStateAdapter {
        public GuidePagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        // Creates the guide page for the given position.
        @Override
        public Fragment createFragment(int i) {
            GuideTabFragment guideTabFragment = new GuideTabFragment();
            Bundle bundle = new Bundle();
            // Stores the page position 0 to 2 under the key the fragment instance exposes as
            // tabIndexKey.
            bundle.putInt(guideTabFragment.tabIndexKey, i);
            guideTabFragment.setArguments(bundle);
            return guideTabFragment;
        }

        // Number of guide pages.
        @Override
        public int getItemCount() {
            // Must stay in step with the three indicators in onPageSelected and with tab listeners
            // 0 to 2.
            return 3;
        }
    }
}
