/*
 * Checks the less common branches of the puzzle screens under Robolectric, using the static
 * helpers of PuzzleJobsTest to build boards, write and read database nodes, and advance the main
 * looper. Each test starts from the state that PuzzleJobsTest.setUp leaves. It then builds an
 * activity from an intent or from cached SharedPreferences, clicks views, sends touches to the
 * grid, and inspects dialogs through ShadowDialog. The steps inside a test depend on each other,
 * because each step writes the records that the next step's assertions read back, such as the
 * user's clear record and the stage ranking.
 */
package com.seldaro.brainblockbattle.puzzle;

import static com.seldaro.brainblockbattle.puzzle.PuzzleJobsTest.board;
import static com.seldaro.brainblockbattle.puzzle.PuzzleJobsTest.clear;
import static com.seldaro.brainblockbattle.puzzle.PuzzleJobsTest.db;
import static com.seldaro.brainblockbattle.puzzle.PuzzleJobsTest.idle;
import static com.seldaro.brainblockbattle.puzzle.PuzzleJobsTest.putStage;
import static com.seldaro.brainblockbattle.puzzle.PuzzleJobsTest.read;
import static com.seldaro.brainblockbattle.puzzle.PuzzleJobsTest.row;
import static com.seldaro.brainblockbattle.puzzle.PuzzleJobsTest.stages;
import static com.seldaro.brainblockbattle.puzzle.PuzzleJobsTest.tap;
import static com.seldaro.brainblockbattle.puzzle.PuzzleJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.google.gson.Gson;
import com.seldaro.brainblockbattle.R;
import com.seldaro.brainblockbattle.common.BlockGridLayout;
import com.seldaro.brainblockbattle.common.ScoreBoardLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import app.puzzle.save.model.StageClearInfo;
import app.puzzle.save.model.StageInfo;
import app.puzzle.store.BaseActivity;

/** The branches the puzzle jobs rest on: full rankings, replays, the play dialogs, maker loading, list rows. */
@RunWith(RobolectricTestRunner.class)
public class PuzzleBranchesTest {
    /**
     * Two colour-0 cells side by side in the bottom row (140 and 141), with star boundaries 1, 2
     * and 4. One tap at 140 clears the whole board, and the tests below expect that tap to score
     * 4.
     */
    private static final StageInfo PAIR = new StageInfo(board(140, 0, 141, 0), 1, 2, 4, true);

    @Before
    public void setUp() {
        // Reuses the other class's setup so the database starts empty and the static BaseActivity
        // fields are set again. Without it, a userId changed in one test would carry into the
        // next, because those fields live for the whole process.
        new PuzzleJobsTest().setUp();
    }

    /**
     * Opens the play screen on index 0 of a one-stage list, with the same extras the select screen
     * sends. The 1000 ms idle lets the posted setup work finish before the caller taps.
     */
    private static PuzzlePlayActivity play(StageInfo stage, ArrayList<StageClearInfo> cleared) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PuzzlePlayActivity.class);
        intent.putExtra("STAGE_IDX_KEY", 0);
        intent.putExtra("STAGE_INFO_LIST_KEY", new ArrayList<>(Arrays.asList(stage)));
        intent.putExtra("STAGE_CLEAR_INFO_LIST_KEY", cleared);
        PuzzlePlayActivity a = Robolectric.buildActivity(PuzzlePlayActivity.class, intent).setup().get();
        idle(1000);
        return a;
    }

    @Test
    public void fullRankingTakesOnlyAScoreAboveTheLowest() {
        DatabaseReference ref = db().child("puzzle_stage_ranking_info/stage_1");
        // Fills the stage ranking to 20 entries, p0 to p19, with scores 10 to 29, so p0 holds the
        // single lowest score.
        for (int i = 0; i < 20; i++) ref.child("p" + i).setValue(clear("p" + i, "n" + i, 5, 10 + i, 1));
        // A single-value listener hands the callback a snapshot of the whole ranking to compare
        // against. idle(0) then delivers the snapshot and lets the callback's writes land before
        // the reads.
        ref.addListenerForSingleValueEvent(new PuzzlePlayActivity.RankingQueryCallback(ref, new StageClearInfo("u1", "나", 3, 11, 1, "")));
        idle(0);
        assertEquals(11L, read(ref.child("u1/score")));
        assertNull(read(ref.child("p0"))); // the lowest (10) made room

        // The current user is switched to match the uid of the next entry.
        BaseActivity.userId = "u2";
        ref.addListenerForSingleValueEvent(new PuzzlePlayActivity.RankingQueryCallback(ref, new StageClearInfo("u2", "너", 1, 11, 1, "")));
        idle(0);
        assertNull(read(ref.child("u2"))); // not above the lowest (11)
        // Scores are now u1 11, p1 11 and p2 to p19 at 12 to 29, so the lowest is 11. A score of
        // 11 ties it, and a tie neither adds an entry nor removes one.
        assertEquals(20, ((Map<?, ?>) read(ref)).size());

        // the player's own entry is the lowest: the better clear replaces it and nobody else goes
        ref.child("p1/score").setValue(12L);
        // Raising p1 from 11 to 12 leaves u1's 11 as the only lowest score.
        BaseActivity.userId = "u1";
        ref.addListenerForSingleValueEvent(new PuzzlePlayActivity.RankingQueryCallback(ref, new StageClearInfo("u1", "나", 3, 40, 1, "")));
        idle(0);
        assertEquals(40L, read(ref.child("u1/score")));
        assertEquals(20, ((Map<?, ?>) read(ref)).size());

        // the player's own entry stands higher up: it is replaced, and the lowest (12) stays
        ref.addListenerForSingleValueEvent(new PuzzlePlayActivity.RankingQueryCallback(ref, new StageClearInfo("u1", "나", 3, 45, 1, "")));
        // Drains the looper so the replacement write is visible to the reads below.
        idle(0);
        assertEquals(45L, read(ref.child("u1/score")));
        assertEquals(12L, read(ref.child("p1/score")));
        assertEquals(20, ((Map<?, ?>) read(ref)).size());
    }

    @Test
    public void replayOfAClearedStageSavesOnlyABetterScore() {
        // The stored best is 20. The 4 points from PAIR are lower, so the stored score stays 20
        // and no ranking node is created at all.
        db().child("users/u1/puzzle_stage_clear_info/stage_1").setValue(clear("u1", "나", 1, 20, 3));
        PuzzlePlayActivity a = play(PAIR, new ArrayList<>(Arrays.asList(new StageClearInfo("u1", "나", 1, 20, 3, ""))));
        tap(a.findViewById(R.id.grid_puzzle), 140);
        assertEquals(20L, read(db().child("users/u1/puzzle_stage_clear_info/stage_1/score")));
        assertNull(read(db().child("puzzle_stage_ranking_info")));

        // The stored best is now 1. The same 4-point clear beats it, and 4 reaches the third
        // boundary, which gives 3 stars.
        db().child("users/u1/puzzle_stage_clear_info/stage_1").setValue(clear("u1", "나", 1, 1, 1));
        a = play(PAIR, new ArrayList<>(Arrays.asList(new StageClearInfo("u1", "나", 1, 1, 1, ""))));
        tap(a.findViewById(R.id.grid_puzzle), 140);
        assertEquals(4L, read(db().child("users/u1/puzzle_stage_clear_info/stage_1/score")));
        assertEquals(4L, read(db().child("puzzle_stage_ranking_info/stage_1/u1/score")));
        assertEquals(3L, a.getPuzzleStageClearInfoList().get(0).getStar()); // the local list follows
        // The solution is the tapped cell indices joined with commas; here there is a single tap
        // at 140.
        assertEquals("140", a.getPuzzleStageClearInfoList().get(0).getSolution());
        assertNull(read(db().child("users/u1/puzzle_stage_clear_info/stage_max"))); // not a first clear

        // one visit with a best of 30: a 12-point clear, then 다시 하기 and a 20-point clear, keep 30
        db().child("users/u1/puzzle_stage_clear_info/stage_1").setValue(clear("u1", "나", 1, 30, 3));
        // Three colour pairs stacked in rows 14, 13 and 12, with colours 0, 1 and 0. Each tap at
        // 140 clears the bottom pair for 4 points and the pair above drops into row 14, so three
        // taps give 12.
        a = play(new StageInfo(board(140, 0, 141, 0, 130, 1, 131, 1, 120, 0, 121, 0), 1, 2, 4, true),
                new ArrayList<>(Arrays.asList(new StageClearInfo("u1", "나", 1, 30, 3, ""))));
        BlockGridLayout grid = a.findViewById(R.id.grid_puzzle);
        for (int i = 0; i < 3; i++) tap(grid, 140); // pair by pair: 4 + 4 + 4
        assertEquals(12, grid.getScore());
        // 다시 하기 on the success dialog restarts the same stage inside the same activity, and the
        // 1000 ms idle lets the reset run.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_retry_success).performClick();
        idle(1000);
        // Clearing the colour-1 pair first (4 points) drops the upper colour-0 pair onto the lower
        // one, forming a block of four cells worth 16. The total is 20, which matches n cells
        // scoring n squared.
        tap(grid, 130); // the middle pair first: the top pair falls onto the bottom one
        tap(grid, 140);
        assertEquals(20, grid.getScore());
        // Neither the 12-point clear nor the 20-point clear beats the stored 30, so the record
        // keeps 30.
        assertEquals(30L, read(db().child("users/u1/puzzle_stage_clear_info/stage_1/score")));
    }

    @Test
    public void infoRestartAndExitDialogsOpenOneAtATimeAndRestartResetsTheBoard() {
        // Two separate pairs, colour 0 at 140–141 and colour 3 at 145–146. Clearing one pair
        // leaves a move, so the stage is neither won nor lost.
        PuzzlePlayActivity a = play(new StageInfo(board(140, 0, 141, 0, 145, 3, 146, 3), 1, 2, 4, true), new ArrayList<>());
        a.findViewById(R.id.btn_puzzle_stage_info).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("스테이지 1 정보", text(info, R.id.tv_puzzle_stage_info));
        // The info dialog texts come from the StageInfo boundaries: 4 for three stars and 1 for
        // one star.
        assertEquals("4 점 이상", text(info, R.id.tv_score_star_3));
        assertEquals("1 점 이상", text(info, R.id.tv_score_star_1));
        a.findViewById(R.id.btn_restart).performClick();
        assertSame(info, ShadowDialog.getLatestDialog()); // no second dialog over the first
        info.findViewById(R.id.btn_ok).performClick();
        idle(0);
        // Closing the info dialog clears isDialogShown, and the restart and exit buttons below
        // depend on that to open their dialogs.
        assertFalse(a.isDialogShown);

        BlockGridLayout grid = a.findViewById(R.id.grid_puzzle);
        tap(grid, 140); // the blue pair is left: play goes on
        assertEquals(4, grid.getScore());
        // A move that does not end the stage leaves touch input unlocked.
        assertFalse(a.touchLocked);
        a.findViewById(R.id.btn_restart).performClick();
        AlertDialog restart = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("처음부터 다시 하시겠습니까?", shadowOf(restart).getTitle().toString());
        // The positive button confirms the restart, and the 1000 ms idle lets the reset finish
        // before the checks.
        restart.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1000);
        assertEquals(0, grid.getScore());
        assertEquals(0, ((ScoreBoardLayout) a.findViewById(R.id.scoreBoardCurrent)).score);
        // Cell 140 holds colour 0 again, which shows the initial position was restored and not
        // only the score.
        assertEquals(Integer.valueOf(0), grid.getGridColorList().get(140));
        assertFalse(a.touchLocked);
        assertFalse(a.isDialogShown);

        a.findViewById(R.id.btn_back).performClick();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("현재 스테이지에서 나가시겠습니까?", shadowOf(exit).getTitle().toString());
        // Confirming the exit dialog finishes the activity.
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void makerLoadsAStageFromTheCacheClearsAndStartsANewOne() {
        // userType 4 is the value that PuzzleJobsTest shows makes the maker button visible; here
        // the maker is opened directly.
        BaseActivity.userType = 4;
        // A second stage with boundaries 3, 6 and 9, so the save dialog below can show values that
        // differ from PAIR's.
        StageInfo second = new StageInfo(board(145, 2, 146, -2), 3, 6, 9, true);
        // Seeds the cached stage list under the real key, so the maker finds two stages and its
        // title offers stage 3, the next new one.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("BRAIN_BLOCK_BATTLE", Context.MODE_PRIVATE).edit()
                .putString("PUZZLE_STAGE_INFO_LIST_REAL_KEY", new Gson().toJson(Arrays.asList(PAIR, second))).apply();
        PuzzleStageMakerActivity m = Robolectric.buildActivity(PuzzleStageMakerActivity.class).setup().get();
        idle(1000);
        View decor = m.getWindow().getDecorView();
        assertEquals("퍼즐 스테이지 3 제작", text(decor, R.id.tv_title));

        ((EditText) m.findViewById(R.id.et_stage_number)).setText("2");
        // The stage number is 1-based, so "2" loads the second cached stage into the grid and the
        // title.
        m.findViewById(R.id.btn_stage_load).performClick();
        assertEquals("퍼즐 스테이지 2 제작", text(decor, R.id.tv_title));
        assertEquals(board(145, 2, 146, -2), PuzzleJobsTest.join(m.getEditGridColors()));
        m.findViewById(R.id.btn_stage_save).performClick();
        Dialog save = ShadowDialog.getLatestDialog();
        // The save dialog is prefilled from the loaded stage's boundaries: 9 for three stars and 3
        // for one star.
        assertEquals("9", text(save, R.id.et_score_star_3));
        assertEquals("3", text(save, R.id.et_score_star_1));
        save.findViewById(R.id.btn_puzzle_stage_save_cancel).performClick();
        idle(0);
        // Cancel closes the dialog and clears isDialogOpen, so the later buttons can open dialogs
        // again.
        assertFalse(m.isDialogOpen);

        // Reset empties every cell to -1, which is what board() with no arguments produces.
        m.findViewById(R.id.btn_reset).performClick();
        assertEquals(board(), PuzzleJobsTest.join(m.getEditGridColors()));
        ((EditText) m.findViewById(R.id.et_stage_number)).setText("9");
        // Only two stages are cached, so 9 falls back to the next new stage, 3.
        m.findViewById(R.id.btn_stage_load).performClick();
        assertEquals("퍼즐 스테이지 3 제작", text(decor, R.id.tv_title)); // past the end: the next new stage
        // "0" is below the first stage and 99999999999 does not fit in an int, so neither load
        // changes the title.
        for (String ignored : new String[] {"0", "99999999999"}) { // below 1, past the int range
            ((EditText) m.findViewById(R.id.et_stage_number)).setText(ignored);
            m.findViewById(R.id.btn_stage_load).performClick();
        }
        assertEquals("퍼즐 스테이지 3 제작", text(decor, R.id.tv_title));

        // a touch on the grid's right or bottom edge lies outside the last column or row
        m.findViewById(R.id.iv_red).performClick();
        View grid = m.findViewById(R.id.grid_puzzle_maker);
        // right and bottom are the edges of the content area, one pixel past the last column and
        // the last row. Each touch below is on one of these edges and one pixel inside the other.
        float right = grid.getWidth() - grid.getPaddingRight(), bottom = grid.getHeight() - grid.getPaddingBottom();
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, right, bottom - 1, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, right - 1, bottom, 0));
        // With red selected, neither edge touch paints a cell.
        assertEquals(board(), PuzzleJobsTest.join(m.getEditGridColors()));
    }

    @Test
    public void skippedStageShowsItsMarkAndWithoutAUserOnlyTheFirstStageIsOpen() {
        // Three identical visible stages, so the lock state of each row depends only on the clear
        // records.
        putStage(1, board(140, 0, 141, 0), 1, 2, 4, true);
        putStage(2, board(140, 0, 141, 0), 1, 2, 4, true);
        putStage(3, board(140, 0, 141, 0), 1, 2, 4, true);
        stages().child("version").setValue(1L);
        // A record with 0 touches, score 0 and star 10 is what the first row shows as skipped,
        // with its skip mark visible and its stars hidden.
        db().child("users/u1/puzzle_stage_clear_info/stage_1").setValue(clear("u1", "나", 0, 0, 10));
        PuzzleStageSelectActivity a = PuzzleJobsTest.openSelect().get();
        RecyclerView list = a.findViewById(R.id.rv_puzzle_stage_list);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_puzzle_stage_skip).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.layout_star).getVisibility());
        // The skipped first stage counts toward opening the next one: rows 0 and 1 take clicks and
        // row 2 does not.
        assertTrue(row(list, 0).hasOnClickListeners());
        assertTrue(row(list, 1).hasOnClickListeners());
        assertFalse(row(list, 2).hasOnClickListeners());
        // With userType 2 from setup, the maker button is gone.
        assertEquals(View.GONE, a.findViewById(R.id.btn_puzzle_stage_maker).getVisibility());

        // With an empty userId, no clear records count, so only the first row is open and the
        // second shows its lock.
        BaseActivity.userId = "";
        a = PuzzleJobsTest.openSelect().get();
        list = a.findViewById(R.id.rv_puzzle_stage_list);
        assertTrue(row(list, 0).hasOnClickListeners());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.iv_stage_lock).getVisibility());
    }
}
