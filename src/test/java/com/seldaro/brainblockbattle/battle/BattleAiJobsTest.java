/*
 * Tests the battle stage selection, a full round against the computer and the admin stage test
 * screen under Robolectric with a local Firebase database. setUp signs in a test user with an
 * unsigned Google token and sets the BaseActivity statics the screens read, since this class keeps
 * its own helpers instead of EntryTestSupport's. Tests seed data with put, drive the activities
 * with tap and idleFor, and check results through read, logCodes and the views. Looper timing
 * matters here: idle runs only tasks already due, while idleFor advances the main looper clock so
 * the battle's delayed turns and timers fire.
 */
package com.seldaro.brainblockbattle.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.seldaro.brainblockbattle.R;
import com.seldaro.brainblockbattle.common.BlockGridLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import app.battle.online.BlockAi;
import app.puzzle.store.BaseActivity;

/** The battle stage select, a battle against the computer, and the stage test screen. */
@RunWith(RobolectricTestRunner.class)
public class BattleAiJobsTest {
    /**
     * This uid goes into the token's sub claim and into every users/ path.
     */
    static final String UID = "uid-battle";

    @Before
    public void setUp() {
        FirebaseDatabase.resetForTests();
        // idle lets the sign-in finish before getCurrentUser is read on the next line.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(idToken(), null));
        idle();
        BaseActivity.currentUser = FirebaseAuth.getInstance().getCurrentUser();
        BaseActivity.userId = UID;
        BaseActivity.nickname = "플레이어";
        BaseActivity.userType = 1;
        // playCount starts at 0, so the count of battle starts, and the interstitial tied to it,
        // is predictable.
        BaseActivity.playCount = 0;
        BaseActivity.otherDeviceLogin = false;
        BaseActivity.watchingLogin = false;
    }

    @Test
    public void stageSelectShowsLevelsStatsAndStartsTheSelectedStage() {
        // Levels 1 and 2 have both required sub stages won, so the pager holds levels 1 to 3.
        for (String s : new String[]{"1-1", "1-2", "2-1", "2-2"}) put("users/" + UID + "/battle_stage_info/stage_" + s + "/wins", 1);
        // Overrides the loop's 1 for 1-1: two wins and one loss give a personal rate of 2 / 3 =
        // 66.67%.
        put("users/" + UID + "/battle_stage_info/stage_1-1/wins", 2);
        put("users/" + UID + "/battle_stage_info/stage_1-1/loses", 1);
        // Global totals of 10 wins and 30 losses give 10 / 40 = 25.00% for all users.
        put("battle_stage_info/stage_1-1/wins", 10);
        put("battle_stage_info/stage_1-1/loses", 30);

        BattleStageSelectActivity a = Robolectric.buildActivity(BattleStageSelectActivity.class).setup().get();
        idleFor(100);
        ViewPager2 pager = a.findViewById(R.id.vp_stage_select);
        assertEquals(3, pager.getAdapter().getItemCount());
        // The pager opens on its last page, index 2, the highest level unlocked.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, a.findViewById(R.id.btn_battle_stage_test).getVisibility()); // admins only

        // false skips the scroll animation; idleFor lets the page fragment be created.
        pager.setCurrentItem(0, false);
        idleFor(100);
        // ViewPager2's fragment adapter tags each page fragment "f" plus its item id, so f0 is the
        // level 1 page.
        Fragment level1 = a.getSupportFragmentManager().findFragmentByTag("f0");
        View page = level1.requireView();
        assertEquals("스테이지 1-1", text(page, R.id.tv_sub_stage_1));
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_win_1).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.layout_sub_stage_3).getVisibility());

        // The first tap on a sub stage fills the rule and stats panel; tapping the same sub stage
        // again starts it.
        page.findViewById(R.id.layout_sub_stage_1).performClick();
        assertEquals("턴 수 : 100턴", text(a.getWindow().getDecorView(), R.id.tv_rule_turn_limit));
        assertEquals("순서 : 선공", text(a.getWindow().getDecorView(), R.id.tv_rule_start_turn));
        assertEquals("승리 : 2", text(a.getWindow().getDecorView(), R.id.tv_win_count));
        assertEquals("패배 : 1", text(a.getWindow().getDecorView(), R.id.tv_lose_count));
        assertEquals("나의 승률 : 66.67%", text(a.getWindow().getDecorView(), R.id.tv_win_rate));
        assertEquals("전체 사용자 승률 : 25.00%", text(a.getWindow().getDecorView(), R.id.tv_win_rate_total));

        page.findViewById(R.id.layout_sub_stage_1).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(BattlePlayActivity.class.getName(), started.getComponent().getClassName());
        // The extras carry the stage name, turn order, turn limit and computer level for
        // BattlePlayActivity.
        assertEquals("1-1", started.getStringExtra("STAGE_NAME_KEY"));
        assertEquals(1, started.getIntExtra("START_TURN_KEY", -1));
        assertEquals(100, started.getIntExtra("TURN_LIMIT_KEY", -1));
        assertEquals(1, started.getIntExtra("COM_LEVEL_KEY", -1));
    }

    @Test
    public void battleAgainstTheComputerIsPlayedToItsEndReportedSavedAndRestarted() {
        // Stage 1-1 as the stage list starts it, with a 20-turn limit to keep the test short.
        BattlePlayActivity a = startBattle(stageIntent().putExtra("TURN_LIMIT_KEY", 20));
        BlockGridLayout player = a.findViewById(R.id.grid_player);
        // The code is 103 before the start button; after the start it is 102 while the round runs,
        // the grid holds 100 cells and playCount has gone up by one.
        assertEquals(103, a.getResultCode());
        tap(a, R.id.btn_player_start);
        idleFor(600);
        assertEquals(102, a.getResultCode());
        assertEquals(100, player.getChildCount());
        assertEquals(1, BaseActivity.playCount);

        // The player taps its largest group, the computer answers 2 s later, until the round ends.
        BlockAi ai = new BlockAi(10, 10);
        // Up to 600 steps of 500 ms of simulated time, 300 s in all. On the player's turn with
        // input unlocked, a 10 by 10 BlockAi picks the first cell of the first largest group to
        // tap. The loop stops once the code leaves 102.
        for (int i = 0; i < 600 && a.getResultCode() == 102; i++) {
            if (a.getTurnOwner() == 1 && !a.getInputLocked()) {
                tapCell(player, ai.findLargestGroups(player.getGridColorList()).get(0).get(0));
            }
            idleFor(500);
        }
        int result = a.getResultCode();
        assertTrue("round over: " + result, result == 100 || result == 101);
        // 101 pairs with the win image and the wins counter; 100 pairs with the lose image and the
        // losses counter.
        assertEquals(result == 101 ? R.drawable.img_win : R.drawable.img_lose, imageOf(a, R.id.iv_player_battle_result));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_player_dimmer).getVisibility());
        String counter = result == 101 ? "wins" : "loses";
        // The finished round increments the matching counter both in the global stage stats and in
        // the user's own.
        assertEquals(1L, read("battle_stage_info/stage_1-1/" + counter));
        assertEquals(1L, read("users/" + UID + "/battle_stage_info/stage_1-1/" + counter));
        // The log must hold code 300 and one code from 301 to 304.
        assertTrue(logCodes().contains(300L));
        assertTrue(logCodes().stream().anyMatch(c -> c >= 301 && c <= 304));

        tap(a, R.id.btn_battle_report);
        Dialog report = ShadowDialog.getLatestDialog();
        assertEquals(result == 101 ? "승리!" : "패배!", text(report.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(String.valueOf(player.getScore()), text(report.getWindow().getDecorView(), R.id.tv_user_score));
        assertEquals("COM 1-1", text(report.getWindow().getDecorView(), R.id.tv_opponent_nickname));
        // The report's graph has one child per winProbabilityLog entry, and there must be more
        // than two entries.
        assertEquals(a.winProbabilityLog.size(), ((LinearLayout) report.findViewById(R.id.layout_win_graph)).getChildCount());
        assertTrue(a.winProbabilityLog.size() > 2);
        report.findViewById(R.id.btn_ok).performClick();
        idle();
        // OK closes the dialog and clears the activity's isDialogShown flag.
        assertTrue(!report.isShowing() && !a.isDialogShown);

        // Restart; the fourth start of the process shows the interstitial before the boards.
        tap(a, R.id.btn_battle_restart);
        // Restart returns to the waiting screen with an empty grid, turn 1 and code 103.
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_waiting).getVisibility());
        assertEquals(0, player.getChildCount());
        assertEquals("1", text(a.getWindow().getDecorView(), R.id.tv_turn));
        assertEquals(103, a.getResultCode());
        // With playCount at 3 the next start is the fourth, which must show the interstitial;
        // firstAd is kept so the test can check that it gets replaced.
        BaseActivity.playCount = 3;
        Object firstAd = a.interstitialAd;
        assertNotNull(firstAd);
        tap(a, R.id.btn_player_start);
        idleFor(600);
        // A dialog other than the report is now showing, and the activity holds a new
        // interstitial.
        assertTrue(ShadowDialog.getLatestDialog() != report && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(a.interstitialAd != firstAd);
        assertEquals(102, a.getResultCode());
        assertEquals(100, player.getChildCount());
        assertEquals(4, BaseActivity.playCount);
        ShadowDialog.getLatestDialog().dismiss();
        stop(a);
    }

    @Test
    public void stageTestStartsABattleWithItsOptionsAndRunsTheSimulation() throws Exception {
        // User type 4 makes the stage test button visible; for type 1 it stays GONE.
        BaseActivity.userType = 4;
        BattleStageSelectActivity select = Robolectric.buildActivity(BattleStageSelectActivity.class).setup().get();
        tap(select, R.id.btn_battle_stage_test);
        Intent open = shadowOf(select).getNextStartedActivity();
        assertEquals(BattleStageTestActivity.class.getName(), open.getComponent().getClassName());
        BattleStageTestActivity t = Robolectric.buildActivity(BattleStageTestActivity.class, open).setup().get();
        // Taps four option buttons once each; the later assertions show the outcome as 4 colours,
        // stage 1-2 and COM level 1.
        for (int id : new int[]{R.id.btn_color_4, R.id.btn_turn_last, R.id.btn_com_level, R.id.btn_player_level}) tap(t, id);
        ((EditText) t.findViewById(R.id.et_penalty)).setText("99999999999"); // past the int range: no penalty
        tap(t, R.id.btn_start);
        // A penalty past the int range yields 0 in FIRST_PENALTY_KEY.
        assertEquals(0, shadowOf(t).getNextStartedActivity().getIntExtra("FIRST_PENALTY_KEY", -1));
        ((EditText) t.findViewById(R.id.et_penalty)).setText("5");
        assertEquals("COM 레벨 : 1", ((TextView) t.findViewById(R.id.btn_com_level)).getText().toString());
        tap(t, R.id.btn_start);
        Intent intent = shadowOf(t).getNextStartedActivity();
        assertEquals(4, intent.getIntExtra("COLOR_COUNT_KEY", 0));
        assertEquals("1-2", intent.getStringExtra("STAGE_NAME_KEY"));

        BattlePlayActivity a = startBattle(intent);
        tap(a, R.id.btn_player_start);
        idleFor(600);
        ArrayList<Integer> com = ((BlockGridLayout) a.findViewById(R.id.grid_com)).getGridColorList();
        // A penalty of 5 shows up as five -2 cells on the computer's grid, and every value on that
        // grid stays below 4, the colour count.
        assertEquals(5, com.stream().filter(c -> c == -2).count());
        assertTrue(com.stream().allMatch(c -> c < 4));
        // Advancing 4.5 s of simulated time lets the turn counter reach 2.
        idleFor(4500);
        assertEquals("2", text(a.getWindow().getDecorView(), R.id.tv_turn));
        stop(a);

        // 2 x 500 AI games run in the background; the totals of all 1000 are shown when both end.
        Throwable[] failure = new Throwable[1];
        // The simulation games run off the main thread, so their exceptions are caught here and
        // fail the test below instead of being lost.
        Thread.setDefaultUncaughtExceptionHandler((th, e) -> failure[0] = e);
        ((EditText) t.findViewById(R.id.et_penalty)).setText("95");
        // The result arrives as a new dialog; the loop waits for that dialog, a failure, or 120 s
        // of real time.
        tap(t, R.id.btn_simulation_start);
        Dialog before = ShadowDialog.getLatestDialog();
        long end = System.currentTimeMillis() + 120_000;
        while (ShadowDialog.getLatestDialog() == before && failure[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            idle();
        }
        assertNull(failure[0]);
        String result = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(
                "시뮬레이션 결과 \\(1000판\\)\\n컴퓨터 승리 : (\\d+)\\n플레이어 승리 : (\\d+)\\n선공 승리 : \\d+\\n후공 승리 : \\d+").matcher(result);
        assertTrue(result, m.matches());
        // Computer and player wins together cannot exceed the 1000 games played.
        assertTrue(Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(2)) <= 1000);
    }

    // ---- helpers ----

    static Intent stageIntent() {
        // Stage 1-1 as the stage list starts it: 5 colours, player first, 100 turns, COM level 1,
        // offline.
        return new Intent(RuntimeEnvironment.getApplication(), BattlePlayActivity.class)
                .putExtra("COLOR_COUNT_KEY", 5).putExtra("START_TURN_KEY", 1).putExtra("TURN_LIMIT_KEY", 100)
                .putExtra("COM_LEVEL_KEY", 1).putExtra("STAGE_NAME_KEY", "1-1").putExtra("IS_ONLINE_KEY", false);
    }

    static BattlePlayActivity startBattle(Intent intent) {
        BattlePlayActivity a = Robolectric.buildActivity(BattlePlayActivity.class, intent).setup().get();
        // 100 ms lets the work posted during setup run before the test taps anything.
        idleFor(100);
        return a;
    }

    /** Ends the round so the background predictor stops relaunching. */
    static void stop(BattlePlayActivity a) {
        // Setting code 100 also moves the activity out of the running code 102.
        a.setRoundOver(true);
        a.setResultCode(100);
        idle();
    }

    static void tapCell(BlockGridLayout grid, int cell) {
        // The usable width and height inside the padding are split into a 10 by 10 grid.
        float w = grid.getWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
        float h = grid.getHeight() - grid.getPaddingTop() - grid.getPaddingBottom();
        // Taps the cell's centre: cell 23 is column 3, row 2, so x is paddingLeft + 3.5 * w / 10
        // and y is paddingTop + 2.5 * h / 10.
        float x = grid.getPaddingLeft() + (cell % 10 + 0.5f) * w / 10;
        float y = grid.getPaddingTop() + (cell / 10 + 0.5f) * h / 10;
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    static int imageOf(android.app.Activity a, int id) {
        // Robolectric records the resource id a drawable was created from, which identifies the
        // image shown.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static void tap(android.app.Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        // Advances the looper clock by ms and runs every task that comes due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void put(String path, Object value) {
        // Writes through BaseActivity.database, the reference the screens themselves use, rather
        // than a fixed real/ path.
        BaseActivity.database.child(path).setValue(value);
        idle();
    }

    static Object read(String path) {
        return read(BaseActivity.database.child(path));
    }

    /**
     * out[0] is filled only when data arrives, so a missing node or a cancelled read returns null;
     * idle delivers the callback before the return.
     */
    static Object read(DatabaseReference ref) {
        final Object[] out = new Object[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot s) { out[0] = s.getValue(); }
            @Override public void onCancelled(DatabaseError e) { }
        });
        idle();
        return out[0];
    }

    @SuppressWarnings("unchecked")
    static ArrayList<Long> logCodes() {
        ArrayList<Long> codes = new ArrayList<>();
        Object log = read("log");
        // Collects the code of each entry under log, or returns an empty list when there is no log
        // node; the order follows the map, so callers test only membership.
        if (log != null) for (Object entry : ((Map<String, Object>) log).values()) codes.add((Long) ((Map<String, Object>) entry).get("code"));
        return codes;
    }

    /**
     * The same unsigned shape as elsewhere: an alg none header, the claims base64url-encoded, and
     * an empty signature part.
     */
    static String idToken() {
        String claims = "{\"sub\":\"" + UID + "\",\"name\":\"플레이어\",\"picture\":\"https://example.com/p.png\"}";
        return b64("{\"alg\":\"none\"}") + "." + b64(claims) + ".";
    }

    private static String b64(String s) {
        return Base64.encodeToString(s.getBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
