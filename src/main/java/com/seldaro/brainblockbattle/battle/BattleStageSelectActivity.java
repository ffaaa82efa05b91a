/*
 * The activity shows a swipeable pager of battle stages with each stage's rules and win
 * statistics, requests a banner ad only when userType is 1, and shows a stage-test button only
 * when userType is 4. onCreate looks up its views through findCachedView, and onResume starts two
 * one-time database reads whose listeners (StageSelectLoader, StageStatsLoader) are handed the
 * activity. updateStageInfo reads userBattleStageInfo and totalBattleStageInfo as win/loss pairs
 * per stage index and fills the rule and win-rate labels, with formatPercent turning rates into
 * two-decimal text. StagePagerAdapter builds one StageSelectFragment per page, up to stageCount
 * pages.
 */
package com.seldaro.brainblockbattle.battle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdView;

import com.seldaro.brainblockbattle.R;

import app.battle.online.StageSelectFragment;
import app.battle.online.StageSelectLoader;
import app.battle.online.StageStatsLoader;
import app.puzzle.store.BaseActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.database.Query;
import kotlin.collections.ArraysKt;
import kotlin.math.MathKt;

import java.util.ArrayList;
import java.util.HashMap;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public final class BattleStageSelectActivity extends BaseActivity {
    public final int maxStages = 10;
    /**
     * Page count reported by StagePagerAdapter; it starts at 1.
     */
    public int stageCount = 1;
    /**
     * Two entries per stage, as updateStageInfo reads them: the win count at 2*i and the loss
     * count at 2*i+1. Every page fragment also receives the whole list.
     */
    public final ArrayList<Integer> userBattleStageInfo = new ArrayList();
    /**
     * Same pair layout as userBattleStageInfo, but holding the totals for all users.
     */
    public final ArrayList<Integer> totalBattleStageInfo = new ArrayList();
    public ViewPager2 stageSelectViewPager;
    /**
     * Map from view id to View, created on first use by findCachedView.
     */
    public HashMap viewCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before any findCachedView call below, or the lookups find
        // nothing.
        setContentView(R.layout.activity_battle_stage_select);
        // Ads are initialised and a banner requested only when userType is 1; in any other
        // state the AdView is left without a request.
        if (BaseActivity.userType == 1) {
            // EmptyCallback ignores the completion status, so the banner request goes out right
            // after initialize without waiting for it.
            MobileAds.initialize(this, EmptyCallback.INSTANCE);
            AdRequest.Builder requestBuilder = new AdRequest.Builder();
            ((AdView) findCachedView(R.id.adView)).loadAd(requestBuilder.build());
        }

        // Initialize view pager
        View resultView = this.findCachedView(R.id.vp_stage_select);
        this.stageSelectViewPager = (ViewPager2) resultView;
        // Reads back the field assigned on the line above and turns off the over-scroll effect on
        // the pager's first child view.
        BattleStageSelectActivity.requireViewPager(this).getChildAt(0).setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Initialize back button
        ImageView backBtn = (ImageView) findCachedView(R.id.btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Going through the back dispatcher lets any registered back callbacks run before
                // the activity closes.
                BattleStageSelectActivity.this.getOnBackPressedDispatcher().onBackPressed();
            }
        });

        // 관리자 전용: 스테이지 테스트
        View testBtn = findCachedView(R.id.btn_battle_stage_test);
        // GONE rather than INVISIBLE, so the button takes no layout space for other user types.
        testBtn.setVisibility(BaseActivity.userType == 4 ? View.VISIBLE : View.GONE);
        testBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                startActivity(new Intent(BattleStageSelectActivity.this, BattleStageTestActivity.class));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Update battle stage info
        if (currentUser != null) {
            // One read of this user's own per-stage results, under users/<uid>/battle_stage_info.
            Query databaseInstance = BaseActivity.database.child("users").child(currentUser.getUid()).child("battle_stage_info");
            databaseInstance.addListenerForSingleValueEvent(new StageSelectLoader(this));
        }

        // Update battle stage stats
        if (currentUser != null) {
            // One read of the top-level battle_stage_info node, which holds the stats shared by
            // all users.
            Query databaseInstance = BaseActivity.database.child("battle_stage_info");
            databaseInstance.addListenerForSingleValueEvent(new StageStatsLoader(this));
        }
    }

    public static final ViewPager2 requireViewPager(BattleStageSelectActivity activity) {
        return activity.stageSelectViewPager;
    }

    /**
     * A negative sIndex blanks all six labels. Otherwise both lists need at least 2*sIndex+2
     * entries, or get throws IndexOutOfBoundsException.
     */
    public final void updateStageInfo(int sIndex) {
        if (sIndex < 0) {
            TextView label = (TextView) this.findCachedView(R.id.tv_rule_turn_limit);
            label.setText("");
            label = (TextView) this.findCachedView(R.id.tv_rule_start_turn);
            label.setText("");
            label = (TextView) this.findCachedView(R.id.tv_win_count);
            label.setText("");
            label = (TextView) this.findCachedView(R.id.tv_lose_count);
            label.setText("");
            label = (TextView) this.findCachedView(R.id.tv_win_rate);
            label.setText("");
            label = (TextView) this.findCachedView(R.id.tv_win_rate_total);
            label.setText("");
        } else {
            int myWinCount = ((Number) this.userBattleStageInfo.get(sIndex * 2)).intValue();
            int myLoseCount = ((Number) this.userBattleStageInfo.get(sIndex * 2 + 1)).intValue();
            int winCount = ((Number) this.totalBattleStageInfo.get(sIndex * 2)).intValue();
            int loseCount = ((Number) this.totalBattleStageInfo.get(sIndex * 2 + 1)).intValue();
            // Rules come from the index alone: sIndex % 4 of 2 or 3 means unlimited turns,
            // anything else means 100 turns. For example, sIndex 6 gives 6 % 4 = 2, so turns are
            // unlimited and 6 % 2 = 0 gives the first-move text. sIndex 5 gives 100 turns and the
            // second-move text.
            boolean unlimitedTurns = ArraysKt.contains(new Integer[]{2, 3}, sIndex % 4);
            TextView label = (TextView) this.findCachedView(R.id.tv_rule_turn_limit);
            label.setText(unlimitedTurns ? "턴 수 : 무제한" : "턴 수 : 100턴");
            int startTurn = sIndex % 2;
            label = (TextView) this.findCachedView(R.id.tv_rule_start_turn);
            label.setText(startTurn == 0 ? "순서 : 선공" : "순서 : 후공");
            label = (TextView) this.findCachedView(R.id.tv_win_count);
            label.setText("승리 : " + myWinCount);
            label = (TextView) this.findCachedView(R.id.tv_lose_count);
            label.setText("패배 : " + myLoseCount);
            int myTotalMatch = myWinCount + myLoseCount;
            // With no games played, the label is shown without a number, so the 0/0 division never
            // happens.
            if (myTotalMatch >= 1) {
                label = (TextView) this.findCachedView(R.id.tv_win_rate);
                // Example: 3 wins and 1 loss give 3/4*100 = 75.0, which formatPercent turns into
                // "75.00", so the label ends in "75.00%".
                label.setText(new StringBuilder("나의 승률 : ").append(formatPercent((float) myWinCount / (float) myTotalMatch * 100.0F)).append('%').toString());
            } else {
                label = (TextView) this.findCachedView(R.id.tv_win_rate);
                label.setText("나의 승률 :");
            }

            // Reuses myTotalMatch to hold the all-user total for the second rate.
            myTotalMatch = winCount + loseCount;
            if (myTotalMatch >= 1) {
                label = (TextView) this.findCachedView(R.id.tv_win_rate_total);
                label.setText(new StringBuilder("전체 사용자 승률 : ").append(formatPercent((float) winCount / (float) myTotalMatch * 100.0F)).append('%').toString());
            } else {
                label = (TextView) this.findCachedView(R.id.tv_win_rate_total);
                label.setText("전체 사용자 승률 :");
            }
        }
    }

    // Formats a percentage with two decimal places
    public final String formatPercent(float percent) {
        // Anything under 0.005, including negative values, would round to 0 hundredths, so it
        // returns the fixed text at once.
        if (percent < 0.005F)
            return "0.00";
        // Rounds to an integer count of hundredths. For example, 33.333 becomes 3333.3, which
        // rounds to 3333.
        String rate = String.valueOf(MathKt.roundToInt(percent * 100));
        // The digit count decides where the decimal point goes. For 5 ("0.05" from 0.05) a "0.0"
        // prefix is added, for 50 ("0.50") a "0." prefix, and 3333 splits into "33" + "." + "33".
        switch (rate.length()) {
            case 1:
                rate = "0.0" + rate;
                break;
            case 2:
                rate = "0." + rate;
                break;
            default:
                rate = rate.substring(0, rate.length() - 2) + '.' + rate.substring(rate.length() - 2);
                break;
        }
        return rate;
    }

    /**
     * Caches lookups per id, with ints boxed as map keys. A missing view is stored as null, but a
     * null from get just leads to another findViewById on the next call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null)
            this.viewCache = new HashMap();
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Stateless no-op listener shared through a single instance.
     */
    private static final class EmptyCallback implements OnInitializationCompleteListener {
        public static final EmptyCallback INSTANCE = new EmptyCallback();

        @Override
        public final void onInitializationComplete(InitializationStatus status) {
        }
    }

    /**
     * Supplies the pager's pages. Each page is a StageSelectFragment set up through its argument
     * Bundle.
     */
    public final class StagePagerAdapter extends FragmentStateAdapter {
        @Override
        public int getItemCount() {
            // Reads the outer field on every call, so the page count follows stageCount's current
            // value.
            return stageCount;
        }

        @Override
        public Fragment createFragment(int position) {
            ArrayList<Integer> battleStageInfo = userBattleStageInfo;
            StageSelectFragment fragment = new StageSelectFragment();
            Bundle args = new Bundle();
            // Levels are 1-based: position 0 is level 1.
            args.putInt(fragment.levelKey, position + 1);
            // Every page gets the whole user list, not only its own pair.
            args.putIntegerArrayList(fragment.stageInfoKey, battleStageInfo);
            fragment.setArguments(args);
            return fragment;
        }

        public StagePagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }
    }
}
