/*
 * Runs the stage select, play and maker screens under Robolectric the way a user would, and
 * provides the static helpers that PuzzleBranchesTest imports. setUp resets the Firebase database,
 * points BaseActivity.database at PuzzleStageRefs.realRef and sets a signed-in user with type 2.
 * Helpers then write stage and clear records under that reference, read values back through
 * single-value listeners, and turn cell indices into touch points on a 10-by-15 grid. Each helper
 * that starts asynchronous work idles the main looper before returning, so callbacks and posted UI
 * updates have run before any assertion.
 */
package com.seldaro.brainblockbattle.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.puzzle.save.model.StageClearInfo;
import app.puzzle.store.BaseActivity;
import app.puzzle.store.PuzzleStageRefs;

/** Stage select, play, stage maker, run as a user runs them against the database stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PuzzleJobsTest {
    /**
     * Every path in these tests is relative to the static reference that setUp assigns.
     */
    static DatabaseReference db() { return BaseActivity.database; }

    /**
     * The stage list root holds stages under "stages/stage_<n>" and a "version" number. The select
     * screen compares that version with the one in its cache.
     */
    static DatabaseReference stages() { return db().child("data/puzzle_stages/original"); }

    @Before
    public void setUp() {
        FirebaseDatabase.resetForTests();
        // Wipes whatever the reset leaves, so every test begins with an empty tree.
        FirebaseDatabase.getInstance().getReference().removeValue(); // no seed stages: each test writes its own
        // These BaseActivity fields are static and process-wide, so they have to be set again
        // before each test.
        BaseActivity.database = PuzzleStageRefs.realRef;
        BaseActivity.isDevServer = false;
        BaseActivity.userId = "u1";
        BaseActivity.nickname = "나";
        BaseActivity.userType = 2;
    }

    static void idle(long ms) {
        // idleFor moves the paused main looper forward, running any work posted with a delay up to
        // ms; idle(0) runs only work that is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A 10x15 board: empty but for the given (index, colour) pairs. */
    static String board(int... cells) {
        // 150 cells in 10 columns and 15 rows, numbered row times 10 plus column, with row 14 at
        // the bottom and -1 meaning empty.
        int[] b = new int[150];
        java.util.Arrays.fill(b, -1);
        // The arguments are read as index and colour pairs, and a repeated index keeps its last
        // colour. An odd count throws on cells[i + 1].
        for (int i = 0; i < cells.length; i += 2) b[cells[i]] = cells[i + 1];
        StringBuilder s = new StringBuilder();
        // Joins the cells with commas and no leading comma, the same layout as a stored
        // initialPosition and as join's output.
        for (int i = 0; i < 150; i++) s.append(i == 0 ? "" : ",").append(b[i]);
        return s.toString();
    }

    /**
     * Writes one stage record with the field names the screens read. The boundaries are longs,
     * matching the Long values that database reads return.
     */
    static void putStage(int n, String position, long b1, long b2, long b3, boolean visible) {
        Map<String, Object> m = new HashMap<>();
        m.put("initialPosition", position);
        m.put("scoreBoundary1", b1);
        m.put("scoreBoundary2", b2);
        m.put("scoreBoundary3", b3);
        m.put("visible", visible);
        stages().child("stages/stage_" + n).setValue(m);
    }

    /**
     * Builds a clear record without a solution field, so seeded records carry no solution.
     */
    static Map<String, Object> clear(String uid, String nickname, long touches, long score, long star) {
        Map<String, Object> m = new HashMap<>();
        m.put("uid", uid);
        m.put("nickname", nickname);
        m.put("touchCount", touches);
        m.put("score", score);
        m.put("star", star);
        return m;
    }

    static Object read(DatabaseReference ref) {
        // A one-element array carries the value out of the anonymous listener.
        final Object[] out = new Object[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot s) { out[0] = s.getValue(); }
            @Override public void onCancelled(DatabaseError e) { }
        });
        // Delivers the listener callback; without it the method would return null even for a path
        // that holds data.
        idle(0);
        return out[0];
    }

    static void touch(View grid, int index, int... actions) {
        // The cell size is taken from the content area inside the padding, so touches land in the
        // same cells the grid maps to.
        float w = grid.getWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
        float h = grid.getHeight() - grid.getPaddingTop() - grid.getPaddingBottom();
        // Aims at the cell centre. For example, index 141 is column 1 and row 14, giving x =
        // paddingLeft + 1.5·w/10 and y = paddingTop + 14.5·h/15.
        float x = grid.getPaddingLeft() + (index % 10 + 0.5f) * w / 10;
        float y = grid.getPaddingTop() + (index / 10 + 0.5f) * h / 15;
        for (int action : actions) grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        // 1000 ms lets the falls, score updates and result dialogs that follow a move finish.
        idle(1000);
    }

    static void tap(View grid, int index) {
        touch(grid, index, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
    }

    static View row(RecyclerView rv, int position) {
        // Fixed 1080×3000 measure and layout passes make the RecyclerView bind its rows. A
        // position that is not laid out returns no holder and fails with a NullPointerException.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 3000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(Object parent, int id) {
        // Accepts either a Dialog or a View as the parent, so one helper serves dialogs, rows and
        // decor views.
        View v = parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    static ActivityController<PuzzleStageSelectActivity> openSelect() {
        // setup() takes the activity through create, start and resume, and the idle lets its
        // database loads deliver.
        ActivityController<PuzzleStageSelectActivity> c = Robolectric.buildActivity(PuzzleStageSelectActivity.class).setup();
        idle(1000);
        return c;
    }

    static <T extends android.app.Activity> T follow(android.app.Activity from, Class<T> type) {
        // Takes the intent the previous screen started, checks its target, and builds the next
        // activity from it so the extras carry over.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T a = Robolectric.buildActivity(type, next).setup().get();
        idle(1000);
        return a;
    }

    @Test
    public void p1_listFromServerThenFromCacheWhileVersionStaysAndRankingOfSelectedStage() {
        putStage(1, board(140, 0, 141, 0), 1, 2, 4, true);
        // Stage 2 is hidden, so the list holds three stages.
        putStage(2, board(140, 1, 141, 1), 1, 2, 4, false);
        putStage(3, board(140, 2, 141, 2), 1, 2, 4, true);
        putStage(4, board(140, 3, 141, 3), 1, 2, 4, true);
        stages().child("version").setValue(1L);
        // Because u1 has cleared stage 1 with 2 stars, row 1 (stage 3) is open and row 2 (stage 4)
        // is locked.
        db().child("users/u1/puzzle_stage_clear_info/stage_1").setValue(clear("u1", "나", 1, 4, 2));
        // The ranking shows b (30) before a (10), and its third row is the "없음" placeholder since
        // only two entries exist.
        db().child("puzzle_stage_ranking_info/stage_1/a").setValue(clear("a", "가", 3, 10, 1));
        db().child("puzzle_stage_ranking_info/stage_1/b").setValue(clear("b", "나나", 2, 30, 3));
        db().child("puzzle_stage_ranking_info/stage_2/c").setValue(clear("c", "다", 1, 7, 1));

        ActivityController<PuzzleStageSelectActivity> c = openSelect();
        PuzzleStageSelectActivity a = c.get();
        assertEquals(3, a.stageList.size()); // the hidden stage is left out
        SharedPreferences prefs = a.getSharedPreferences("BRAIN_BLOCK_BATTLE", Context.MODE_PRIVATE);
        // The fetched version and list are cached under the real keys.
        assertEquals(1L, prefs.getLong("PUZZLE_STAGE_INFO_LIST_VERSION_REAL_KEY", 0));
        assertTrue(prefs.getString("PUZZLE_STAGE_INFO_LIST_REAL_KEY", "").contains(board(140, 3, 141, 3)));

        RecyclerView list = a.findViewById(R.id.rv_puzzle_stage_list);
        assertEquals("스테이지 1", text(row(list, 0), R.id.tv_stage_name));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.layout_star).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.iv_stage_lock).getVisibility());
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.iv_stage_lock).getVisibility());
        assertFalse(row(list, 2).hasOnClickListeners());
        RecyclerView ranking = a.findViewById(R.id.rv_puzzle_ranking_list);
        assertEquals("나나", text(row(ranking, 0), R.id.tv_puzzle_ranking_nickname));
        assertEquals("30", text(row(ranking, 0), R.id.tv_puzzle_ranking_score));
        assertEquals("가", text(row(ranking, 1), R.id.tv_puzzle_ranking_nickname));
        assertEquals("없음", text(row(ranking, 2), R.id.tv_puzzle_ranking_nickname));

        // the server hides stage 3 but keeps the version: the cached list stays
        putStage(3, board(140, 2, 141, 2), 1, 2, 4, false);
        // Pausing and resuming re-checks the version. The version is unchanged, so the cached list
        // of three stages is kept even though stage 3 is now hidden on the server.
        c.pause().resume();
        idle(1000);
        assertEquals(3, a.stageList.size());
        // a raised version fetches again
        stages().child("version").setValue(2L);
        // The raised version triggers a refetch that drops stage 3, leaving stages 1 and 4.
        c.pause().resume();
        idle(1000);
        assertEquals(2, a.stageList.size());
        assertEquals(2L, prefs.getLong("PUZZLE_STAGE_INFO_LIST_VERSION_REAL_KEY", 0));

        // Row 1 is now stage 4, yet the ranking shown is the one stored under stage_2, so the
        // ranking path follows the list position plus one.
        row(list, 1).performClick();
        idle(1000);
        assertEquals("다", text(row(ranking, 0), R.id.tv_puzzle_ranking_nickname));

        a.findViewById(R.id.btn_puzzle_stage_start).performClick();
        Intent start = shadowOf(a).getNextStartedActivity();
        assertEquals(PuzzlePlayActivity.class.getName(), start.getComponent().getClassName());
        // The intent carries the selected row, the visible list of two stages and the one clear
        // record.
        assertEquals(1, start.getIntExtra("STAGE_IDX_KEY", -1));
        assertEquals(2, ((List<?>) start.getSerializableExtra("STAGE_INFO_LIST_KEY")).size());
        assertEquals(1, ((List<?>) start.getSerializableExtra("STAGE_CLEAR_INFO_LIST_KEY")).size());
    }

    @Test
    public void p2_stageClearedByTapsIsSavedThenNextStageFails() {
        // row 14: yellow, red, red, black; row 13: -, yellow, yellow
        putStage(1, board(140, 1, 141, 0, 142, 0, 143, -2, 131, 1, 132, 1), 5, 10, 13, true);
        // Clearing the colour-0 pair leaves two single cells of different colours with no move
        // left, so the stage fails.
        putStage(2, board(140, 0, 141, 0, 142, 1, 143, 2), 1, 2, 3, true);
        stages().child("version").setValue(1L);
        ActivityController<PuzzleStageSelectActivity> c = openSelect();
        c.get().findViewById(R.id.btn_puzzle_stage_start).performClick();
        PuzzlePlayActivity play = follow(c.get(), PuzzlePlayActivity.class);
        BlockGridLayout grid = play.findViewById(R.id.grid_puzzle);
        assertEquals("스테이지 1", text(play.getWindow().getDecorView(), R.id.tv_puzzle_stage_title));

        tap(grid, 141); // red pair and the black beside it: 4 points, the yellows fall
        // The yellow from 131 fell into 141, and the black at 143 was removed along with the red
        // pair.
        assertEquals(Integer.valueOf(1), grid.getGridColorList().get(141));
        assertEquals(Integer.valueOf(-1), grid.getGridColorList().get(143));
        tap(grid, 140); // three yellows: 9 points, board cleared
        // 4 + 9 = 13, which reaches the third boundary of 13.
        assertEquals(13, grid.getScore());
        assertEquals(13, ((com.seldaro.brainblockbattle.common.ScoreBoardLayout) play.findViewById(R.id.scoreBoardCurrent)).score);

        Dialog success = ShadowDialog.getLatestDialog();
        assertEquals("스테이지 1 성공!", text(success, R.id.tv_title_success));
        assertEquals("점수 : 13점 (최고기록)", text(success, R.id.tv_score));
        // stage_max is set on this first clear.
        assertEquals(1L, read(db().child("users/u1/puzzle_stage_clear_info/stage_max")));
        Map<?, ?> saved = (Map<?, ?>) read(db().child("users/u1/puzzle_stage_clear_info/stage_1"));
        assertEquals(13L, saved.get("score"));
        assertEquals(3L, saved.get("star"));
        assertEquals(2L, saved.get("touchCount"));
        // The solution lists the taps in the order they were made, and touchCount counts them.
        assertEquals("141,140", saved.get("solution"));
        assertEquals(13L, read(db().child("puzzle_stage_ranking_info/stage_1/u1/score")));

        // "Next" loads stage 2 inside the same activity.
        success.findViewById(R.id.btn_next_success).performClick();
        idle(1000);
        assertEquals("스테이지 2", text(play.getWindow().getDecorView(), R.id.tv_puzzle_stage_title));
        tap(grid, 140); // yellow and green are left alone: stuck
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("스테이지 2 실패!", shadowOf(failed).getTitle().toString());
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 다시 하기
        idle(1000);
        // 다시 하기 restores the initial board and unlocks touch.
        assertEquals(Integer.valueOf(0), grid.getGridColorList().get(140));
        assertFalse(play.touchLocked);
        tap(grid, 140);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 뒤로 가기
        idle(0);
        assertTrue(play.isFinishing());
        // A failed stage writes no clear record.
        assertNull(read(db().child("users/u1/puzzle_stage_clear_info/stage_2")));

        // back on the list: stage 1 shows three stars, stage 2 is open
        c.pause().resume();
        // On resume the select screen reloads the clear records, so stage 1 shows 3 stars and row
        // 1 is unlocked.
        idle(1000);
        RecyclerView list = c.get().findViewById(R.id.rv_puzzle_stage_list);
        assertEquals(3L, c.get().getStageClearInfoList().get(0).getStar());
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.iv_stage_lock).getVisibility());
    }

    @Test
    public void p3_adminPaintsInsertsTestPlaysAndSavesAStageWithCheckedStarScores() {
        // userType 4 makes the maker button visible.
        BaseActivity.userType = 4;
        putStage(1, board(140, 0, 141, 0), 1, 2, 4, true);
        // Saving a stage raises this version by one, from 5 to 6.
        stages().child("version").setValue(5L);
        ActivityController<PuzzleStageSelectActivity> c = openSelect();
        View makerButton = c.get().findViewById(R.id.btn_puzzle_stage_maker);
        assertEquals(View.VISIBLE, makerButton.getVisibility());
        makerButton.performClick();
        PuzzleStageMakerActivity maker = follow(c.get(), PuzzleStageMakerActivity.class);
        View decor = maker.getWindow().getDecorView();
        // With one existing stage, the maker offers stage 2.
        assertEquals("퍼즐 스테이지 2 제작", text(decor, R.id.tv_title));
        BlockGridLayout grid = maker.findViewById(R.id.grid_puzzle_maker);

        maker.findViewById(R.id.iv_red).performClick();
        tap(grid, 140);
        tap(grid, 141);
        maker.findViewById(R.id.iv_yellow).performClick();
        tap(grid, 142);
        // In insert mode, tapping 141 pushes the red at 141 up to 131 and puts the selected yellow
        // at 141.
        maker.findViewById(R.id.iv_add).performClick(); // insert: the column is pushed up
        tap(grid, 141);
        assertEquals(board(140, 0, 141, 1, 142, 1, 131, 0), join(maker.getEditGridColors()));

        maker.findViewById(R.id.btn_play).performClick(); // test-play
        assertEquals("퍼즐 스테이지 2 제작 (테스트 중)", text(decor, R.id.tv_title));
        // During the test play, tapping 142 clears the yellow pair at 141–142 for 4 points, and
        // the red at 131 falls to 141.
        tap(grid, 142);
        assertEquals(4, grid.getScore());
        assertEquals(Integer.valueOf(0), grid.getGridColorList().get(141)); // the red fell
        // Leaving the test play restores the edited board, which is why the saved position equals
        // the board as it was before playing.
        maker.findViewById(R.id.btn_play).performClick(); // back to editing
        assertEquals("퍼즐 스테이지 2 제작", text(decor, R.id.tv_title));

        maker.findViewById(R.id.btn_stage_save).performClick();
        Dialog save = ShadowDialog.getLatestDialog();
        assertEquals("스테이지 2 저장", text(save, R.id.tv_puzzle_stage_save));
        // With every score field empty, the dialog shows an error and saves nothing.
        save.findViewById(R.id.btn_puzzle_stage_save_ok).performClick();
        assertEquals("점수를 입력하세요.", text(save, R.id.tv_puzzle_star_score_error));
        ((EditText) save.findViewById(R.id.et_score_star_3)).setText("10");
        ((EditText) save.findViewById(R.id.et_score_star_2)).setText("20");
        ((EditText) save.findViewById(R.id.et_score_star_1)).setText("5");
        // A three-star score of 10 is below the two-star score of 20, so the ordering check
        // rejects it and nothing is written.
        save.findViewById(R.id.btn_puzzle_stage_save_ok).performClick();
        assertEquals("점수 크기와 별점이 일치하지 않습니다.", text(save, R.id.tv_puzzle_star_score_error));
        assertNull(read(stages().child("stages/stage_2")));
        ((EditText) save.findViewById(R.id.et_score_star_3)).setText("30");
        // With 5, 20 and 30 the scores rise with the stars, so the stage is saved as boundaries 1,
        // 2 and 3 and the dialog closes.
        save.findViewById(R.id.btn_puzzle_stage_save_ok).performClick();
        idle(1000);

        Map<?, ?> stage = (Map<?, ?>) read(stages().child("stages/stage_2"));
        assertEquals(board(140, 0, 141, 1, 142, 1, 131, 0), stage.get("initialPosition"));
        assertEquals(5L, stage.get("scoreBoundary1"));
        assertEquals(20L, stage.get("scoreBoundary2"));
        assertEquals(30L, stage.get("scoreBoundary3"));
        assertEquals(true, stage.get("visible"));
        assertEquals(6L, read(stages().child("version")));
        assertFalse(save.isShowing());

        // the new stage reaches the list
        c.pause().resume();
        // The raised version makes the select screen refetch, so the new stage appears in its
        // list.
        idle(1000);
        assertEquals(2, c.get().stageList.size());
    }

    /**
     * Uses the same comma layout as board(), so a grid's colour list can be compared directly with
     * an expected board string.
     */
    static String join(List<Integer> cells) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < cells.size(); i++) s.append(i == 0 ? "" : ",").append(cells.get(i));
        return s.toString();
    }
}
