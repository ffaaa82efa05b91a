/*
 * Drives the ranking, guide and admin screens under Robolectric against a local Firebase database
 * and checks both what they write and what they show. Each test seeds users or logs with
 * EntryTestSupport's put, starts an activity with start, then checks the database with read and
 * the views with shows. RecyclerViews are laid out by hand first so that their rows exist. The
 * puzzle and user helpers build the users/ nodes the screens read. setUp clears the database and
 * BaseActivity's shared statics before every test, so no test sees another's data or sign-in.
 */
package com.seldaro.brainblockbattle;

import static com.seldaro.brainblockbattle.EntryTestSupport.*;
import static org.junit.Assert.*;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.seldaro.brainblockbattle.admin.AdminActivity;
import com.seldaro.brainblockbattle.admin.LogActivity;
import com.seldaro.brainblockbattle.guide.GuideActivity;
import com.seldaro.brainblockbattle.ranking.RankingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import app.model.UserInfo;
import app.puzzle.store.BaseActivity;
import app.puzzle.store.PuzzleStageRefs;
import app.util.ComparisonUtil;
import unnamed.AppVersionCodeComparator;
import unnamed.BattleStageComparator;
import unnamed.NicknameComparator;
import unnamed.OnlineComparator;
import unnamed.PuzzleStageComparator;
import unnamed.UserTypeComparator;

/** Ranking, guide and admin tools, and the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class RankingGuideAdminTest {

    @Before
    public void setUp() {
        // reset() empties the database, signs out and restores the BaseActivity statics the
        // screens depend on, such as database pointing at the real tree and isDevServer being
        // false.
        reset();
    }

    // Both rankings are rebuilt from every user, written under ranking/ and shown by tab.
    @Test
    public void rankingIsRebuiltWrittenAndShown() {
        // u1 reaches puzzle stage 2 with scores 100 and 50, a total of 150; u2 only reaches stage
        // 1, with 300.
        puzzle("u1", "Alpha", 2, 100, 50);
        puzzle("u2", "Beta", 1, 300);
        put("users/u1/battle_stage_info/stage_1-1/wins", 2L);
        // Battle seed: u1 wins 1-1 twice and u2 wins 5-4 three times; u3 has only a nickname and
        // no puzzle data.
        put("users/u2/battle_stage_info/stage_5-4/wins", 3L);
        put("users/u3/nickname", "Gamma");

        // Starting the activity is what rebuilds and writes both rankings, so the reads below see
        // its output.
        RankingActivity ranking = start(RankingActivity.class);
        // best stage first, total score among equal stages
        assertEquals("u1", read("ranking/puzzle/0/uid"));
        assertEquals(150L, read("ranking/puzzle/0/totalScore"));
        // u1 ranks above u2 even though 150 is below 300, because stage 2 beats stage 1; u3 has no
        // puzzle clears, so there is no third entry.
        assertEquals("u2", read("ranking/puzzle/1/uid"));
        assertNull(read("ranking/puzzle/2"));
        assertEquals("u2", read("ranking/battle_ai/0/uid"));
        // u2 leads the battle ranking with three wins at 5-4 worth 180 in all, which is 60 points
        // per win.
        assertEquals(180L, read("ranking/battle_ai/0/totalScore"));
        assertEquals("5-4", read("ranking/battle_ai/0/battleBestStage"));
        assertNotNull(read("ranking/update_time"));

        RecyclerView list = ranking.findViewById(R.id.rv_ranking);
        // Without an explicit measure and layout the RecyclerView creates no rows, and shows would
        // find nothing.
        layout(list);
        assertTrue(shows(list, "Alpha") && shows(list, "150"));
        // The battle tab swaps the list contents, so the puzzle total 150 must disappear and the
        // battle entry must appear.
        tap(ranking, R.id.tv_battle_ranking);
        layout(list);
        assertTrue(shows(list, "5-4") && shows(list, "180") && !shows(list, "150"));
    }

    // Ranking rules: points per win by stage (x2 on sub-stages 3-4), best = highest stage won, a
    // higher stage ranks above a higher score ("10-4" above "9-4"), and puzzle totals stop at a gap.
    @Test
    public void rankingPointsAndOrder() {
        put("users/a/nickname", "A");
        // User a wins 1-1, 2-3, 9-1 and 10-4 once each.
        for (String stage : new String[]{"1-1", "2-3", "9-1", "10-4"}) put("users/a/battle_stage_info/stage_" + stage + "/wins", 1L);
        put("users/b/nickname", "B");
        // b wins 9-4 five times; the 10-1 entry with zero wins must not count as b's best stage.
        put("users/b/battle_stage_info/stage_9-4/wins", 5L);
        put("users/b/battle_stage_info/stage_10-1/wins", 0L);
        puzzle("b", "B", 3, 10);
        // b has stage_1 = 10 and stage_3 = 500 but no stage_2, so its puzzle total stops at 10.
        put("users/b/puzzle_stage_clear_info/stage_3/score", 500L);

        start(RankingActivity.class);
        assertEquals("a", read("ranking/battle_ai/0/uid"));
        // a's points trace as 1 for 1-1, 10 for 2-3, 70 for 9-1 and 200 for 10-4, which is 281 in
        // all; a still ranks above b's 700 because 10-4 beats 9-4.
        assertEquals(1L + 10 + 70 + 200, read("ranking/battle_ai/0/totalScore"));
        assertEquals("10-4", read("ranking/battle_ai/0/battleBestStage"));
        // b's 5 wins at 9-4, worth 140 each, give 700, which is twice the 70 that a got for 9-1.
        assertEquals(700L, read("ranking/battle_ai/1/totalScore"));
        assertEquals("9-4", read("ranking/battle_ai/1/battleBestStage"));
        assertEquals(10L, read("ranking/puzzle/0/totalScore"));
    }

    // Tabs and swipes move the page, and exactly the current page's indicator is coloured.
    @Test
    public void guideTabsMovePagesAndIndicators() {
        GuideActivity guide = start(GuideActivity.class);
        ViewPager2 pager = guide.findViewById(R.id.vp_guide);
        // The guide has three pages, and the first one is selected at start.
        assertEquals(3, pager.getAdapter().getItemCount());
        assertIndicator(guide, 0);

        tap(guide, R.id.tv_guide_battle);
        // The battle tab jumps straight to the last page, index 2.
        assertEquals(2, pager.getCurrentItem());
        assertIndicator(guide, 2);

        // A direct page change, like a swipe, must also update the indicators; idle lets the
        // page-change callback run.
        pager.setCurrentItem(1);
        idle();
        assertIndicator(guide, 1);
        tap(guide, R.id.tv_guide_basic);
        assertIndicator(guide, 0);
    }

    // The user table loads, a column tap sorts descending then ascending; the log shows a
    // message per code, newest first.
    @Test
    public void adminUserTableAndLogViewer() {
        // a has stage max 3, version 14, type 4 and is online; b has stage max 7, version 13, type
        // 1 and is offline.
        user("a", "Alpha", 3, 14, 4, true);
        user("b", "Beta", 7, 13, 1, false);
        AdminActivity admin = start(AdminActivity.class);
        assertEquals(2, admin.userInfoList.size());
        // The first tap on a column sorts descending, so Beta with stage 7 comes first; the second
        // tap reverses the order.
        tap(admin, R.id.tv_puzzle_stage);
        assertEquals("Beta", admin.userInfoList.get(0).getNickname());
        tap(admin, R.id.tv_puzzle_stage);
        assertEquals("Alpha", admin.userInfoList.get(0).getNickname());
        // The user type column then puts Alpha, with type 4, above Beta, with type 1.
        tap(admin, R.id.tv_user_type);
        assertEquals("Alpha", admin.userInfoList.get(0).getNickname());
        RecyclerView table = admin.findViewById(R.id.rv_user_info);
        layout(table);
        // The rendered rows must contain the cell texts A, Y and N.
        assertTrue(shows(table, "A") && shows(table, "Y") && shows(table, "N"));

        // Four log entries with timestamps 1, 2, 3 and 0, each with its own code and param1.
        put("log/k1", Map.of("timestamp", 1L, "uid", "a", "nickname", "Alpha", "code", 110L, "param1", "Old"));
        put("log/k2", Map.of("timestamp", 2L, "uid", "a", "nickname", "Alpha", "code", 201L, "param1", "3"));
        put("log/k3", Map.of("timestamp", 3L, "uid", "b", "nickname", "Beta", "code", 205L, "param1", "1"));
        put("log/k0", Map.of("timestamp", 0L, "uid", "b", "nickname", "Beta", "code", 302L, "param1", "1-2"));
        // The log button only fires an intent, so the test checks its target and then starts
        // LogActivity itself.
        tap(admin, R.id.btn_show_log);
        assertEquals(LogActivity.class.getName(), nextStarted(admin));
        LogActivity log = start(LogActivity.class);
        // Newest first: k3, with timestamp 3 and code 205, leads.
        assertEquals(205L, log.logInfos.get(0).getCode());
        RecyclerView rows = log.findViewById(R.id.rv_log);
        layout(rows);
        // Each code renders its own message row with param1 filled in.
        assertTrue(shows(rows, "닉네임 변경 (이전 닉네임: Old)"));
        assertTrue(shows(rows, "퍼즐 스테이지 3 성공"));
        assertTrue(shows(rows, "퍼즐 스테이지 1 나가기"));
        assertTrue(shows(rows, "배틀 스테이지 1-2 KO 승리"));
    }

    // The per-stage ranking rebuild writes every clear (star 10 skipped); the switch moves the
    // app to the dev tree.
    @Test
    public void adminRankingRebuildAndServerSwitch() {
        user("a", "Alpha", 2, 14, 4, true);
        // stage_1 is a normal clear with star 3; stage_2 has star 10, which the rebuild skips.
        put("users/a/puzzle_stage_clear_info/stage_1", Map.of("uid", "a", "nickname", "Alpha", "touchCount", 4L, "score", 90L, "star", 3L));
        put("users/a/puzzle_stage_clear_info/stage_2", Map.of("uid", "a", "nickname", "Alpha", "touchCount", 1L, "score", 5L, "star", 10L));
        AdminActivity admin = start(AdminActivity.class);
        // The rebuild copies each clear to puzzle_stage_ranking_info/stage_N/uid.
        tap(admin, R.id.btn_ranking_fix);
        assertEquals(90L, read("puzzle_stage_ranking_info/stage_1/a/score"));
        assertNull(read("puzzle_stage_ranking_info/stage_2"));

        MainActivity main = EntryJobsTest.signedInMain(4);
        // The server switch sets isDevServer and swaps BaseActivity.database to the dev reference,
        // which later screens write through.
        tap(main, R.id.btn_convert_server);
        assertTrue(BaseActivity.isDevServer);
        assertSame(PuzzleStageRefs.devRef, BaseActivity.database);
        // A fresh MainActivity now writes the app version code under dev/users/; the leading slash
        // makes read start at the root instead of real/.
        start(MainActivity.class);
        assertEquals(14L, read("/dev/users/" + UID + "/app_version_code"));
    }

    // Admin rules: each column's comparator orders one way for 1 and the other for 0.
    @Test
    public void userTableComparators() {
        // high has the larger number in every numeric argument, the later nickname and true for
        // the flag, so every column agrees on which user is larger.
        UserInfo low = new UserInfo("", "Alpha", 1, 1, 13, 1, false);
        UserInfo high = new UserInfo("", "Beta", 5, 9, 14, 4, true);
        List<Comparator<UserInfo>> descending = Arrays.asList(new NicknameComparator<>(1), new PuzzleStageComparator<>(1),
                new BattleStageComparator<>(1), new AppVersionCodeComparator<>(1), new UserTypeComparator<>(1), new OnlineComparator<>(1));
        for (Comparator<UserInfo> comparator : descending) {
            List<UserInfo> list = new ArrayList<>(Arrays.asList(low, high));
            ComparisonUtil.sortWith(list, comparator);
            // The comparator's class name is the failure message, so a failure names the column
            // that broke.
            assertSame(comparator.getClass().getSimpleName(), high, list.get(0));
        }
        // Mode 0 reverses the order, so low compares before high.
        assertTrue(new UserTypeComparator<UserInfo>(0).compare(low, high) < 0);
    }

    /**
     * Writes the nickname, then stage_max, then one score per stage from stage_1 upward in the
     * order given; each put idles the looper.
     */
    private static void puzzle(String uid, String nickname, long stageMax, long... scores) {
        put("users/" + uid + "/nickname", nickname);
        put("users/" + uid + "/puzzle_stage_clear_info/stage_max", stageMax);
        for (int i = 0; i < scores.length; i++) put("users/" + uid + "/puzzle_stage_clear_info/stage_" + (i + 1) + "/score", scores[i]);
    }

    /**
     * Writes the whole user node in a single setValue, replacing anything already under users/uid.
     */
    private static void user(String uid, String nickname, long stageMax, long version, long type, boolean online) {
        put("users/" + uid, Map.of("nickname", nickname, "app_version_code", version, "user_type", type,
                "connection_status", online, "puzzle_stage_clear_info", Map.of("stage_max", stageMax)));
    }

    /**
     * Only the given page's indicator may have a background, and it must be a blue ColorDrawable;
     * the others must have none.
     */
    private static void assertIndicator(GuideActivity guide, int page) {
        int[] ids = {R.id.iv_indicator_0, R.id.iv_indicator_1, R.id.iv_indicator_2};
        for (int i = 0; i < 3; i++) {
            View indicator = guide.findViewById(ids[i]);
            if (i == page) {
                assertEquals(guide.getColor(R.color.color_blue), ((ColorDrawable) indicator.getBackground()).getColor());
            } else {
                assertNull(indicator.getBackground());
            }
        }
    }

    /**
     * Measures exactly 720 by 1280 pixels and lays out at the origin, so adapters bind their rows
     * and the TextViews hold the text that shows looks for.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
    }
}
