/*
 * Checks the board rules of BlockGridLayout on a real view tree. It covers which cells form a
 * group and which black blocks go with it, how a tap scores and makes columns fall, and when stars
 * are given. It also covers the battle score table and refilling from the fill stack. setUp builds
 * a 10-column grid of 150 image cells, so indices run row by row over 15 rows, and it counts the
 * deletion and settle callbacks. Each test sets a start list, calls resetGrid, taps cells, then
 * lets the main looper run so drops and refills finish.
 */
package com.seldaro.brainblockbattle.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.widget.GridLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import app.puzzle.save.StageInfoHolder;
import app.puzzle.store.PuzzleDialogCallback;

/** The board rules of BlockGridLayout: groups, black blocks, score, drops, stars, refill. */
@RunWith(RobolectricTestRunner.class)
public class BoardRulesTest {
    private BlockGridLayout grid;
    private int deletions;
    private int settles;

    @Before
    public void setUp() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        grid = new BlockGridLayout(a, null);
        grid.setColumnCount(10);
        // 150 cells at 10 per row make rows 0-14, and cell 140 is the bottom-left.
        for (int i = 0; i < 150; i++) {
            GridLayout.LayoutParams p = new GridLayout.LayoutParams();
            p.width = 10;
            p.height = 10;
            grid.addView(new BlockImageView(a), p);
        }
        a.setContentView(grid);
        // The counters record each onBlocksDeleted and onBoardSettled call, so a test can check
        // that a pop is reported once.
        grid.setGamePlayListener(new PuzzleDialogCallback() {
            @Override public void onBlocksDeleted() { deletions++; }
            @Override public void onBoardSettled() { settles++; }
        });
        // Refill is off unless a test turns it on, so emptied cells stay -1.
        grid.setInfinite(false);
    }

    /** Starts from an empty board but for the given (index, colour) pairs. */
    private void start(int... cells) {
        Integer[] b = new Integer[150];
        Arrays.fill(b, -1);
        // Cells come as index-colour pairs, so start(140, 0) puts colour 0 at cell 140; every
        // other cell is -1.
        for (int i = 0; i < cells.length; i += 2) b[cells[i]] = cells[i + 1];
        // The start list must be set before resetGrid, which loads it onto the board.
        grid.setInitialGridColorList(new ArrayList<>(Arrays.asList(b)));
        grid.resetGrid();
    }

    private int at(int index) {
        return grid.getGridColorList().get(index);
    }

    private static void idle() {
        // Advances the main looper clock by a second, so posted drop and refill steps run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void groupsAreSameColourOrthogonalNeighboursWithoutWrapOrEmptyOrBlack() {
        start(140, 0, 141, 0, 130, 0, 132, 0, 139, 0, 143, -2);
        ArrayList<Integer> group = grid.getConnectedCells(140);
        Collections.sort(group);
        assertEquals(Arrays.asList(130, 140, 141), group); // 132 is diagonal, 139 is the row above's end
        assertEquals(group.size(), grid.findConnectedBlocks(141).size());
        // A single cell is its own group of one. Empty and black cells belong to no group.
        assertEquals(1, grid.getConnectedCells(139).size());
        assertTrue(grid.getConnectedCells(145).isEmpty());
        assertTrue(grid.getConnectedCells(143).isEmpty());
    }

    @Test
    public void popTakesAdjacentBlacksOneLayerDeepScoresSquareAndColumnsFall() {
        // row 14: red red black black; row 13: yellow black; row 12: green
        start(140, 0, 141, 0, 142, -2, 143, -2, 130, 1, 131, -2, 120, 2);
        // Only blacks touching the group are chained: 142 beside 141 and 131 above it. 143 touches
        // only another black.
        ArrayList<Integer> blacks = grid.findChainedBlocks(grid.getGridColorList(), grid.getConnectedCells(140));
        Collections.sort(blacks);
        assertEquals(Arrays.asList(131, 142), blacks);

        grid.tapBlock(140);
        // The pair scores 2 × 2 = 4; the two blacks it takes add nothing.
        assertEquals(4, grid.getScore());
        assertEquals(4, grid.getScoreIncreased());
        assertEquals(1, grid.getTouchCount());
        idle();
        // One pop reports one deletion and, after the drop, one settle.
        assertEquals(1, deletions);
        assertEquals(1, settles);
        assertEquals(1, at(140)); // yellow and green fell one row, keeping their order
        assertEquals(2, at(130));
        assertEquals(-1, at(120));
        assertEquals(-1, at(141));
        assertEquals(-1, at(142));
        assertEquals(-2, at(143)); // a black beside a black stays

        grid.tapBlock(130); // a single cell: nothing pops, the touch still counts
        assertEquals(4, grid.getScore());
        assertEquals(2, grid.getTouchCount());
        assertEquals(2, at(130));
    }

    @Test
    public void starsNeedAClearedBoardAndCountTheBoundariesAndStuckMeansNoMoves() {
        StageInfoHolder stage = new StageInfoHolder();
        // The stage's start list is read again on resetGrid, as the later change at cell 100
        // shows.
        stage.initialPositions = new ArrayList<>(Collections.nCopies(150, -1));
        stage.initialPositions.set(140, 3);
        stage.initialPositions.set(141, 3);
        stage.scoreBoundary1 = 4;
        stage.scoreBoundary2 = 9;
        stage.scoreBoundary3 = 16;
        grid.setStageInfo(stage);
        grid.resetGrid();
        // There are no stars before the board is cleared.
        assertEquals(0, grid.getStarCount());
        assertFalse(grid.hasNoMoves());
        grid.tapBlock(140);
        idle();
        assertTrue(grid.hasNoMoves());
        // A score of 4 reaches the first boundary but not the second (9), so one star.
        assertEquals(1, grid.getStarCount());
        // The boundaries are read each time stars are counted, so changing them after play changes
        // the result.
        stage.scoreBoundary1 = 5;
        assertEquals(0, grid.getStarCount()); // cleared under the first boundary
        stage.scoreBoundary1 = 1;
        stage.scoreBoundary2 = 2;
        stage.scoreBoundary3 = 4;
        // 4 meets all three boundaries, 1, 2 and 4, so three stars.
        assertEquals(3, grid.getStarCount());

        stage.initialPositions.set(100, -2); // a black block left over is no clear
        grid.resetGrid();
        grid.tapBlock(140);
        idle();
        assertEquals(0, grid.getStarCount());
    }

    @Test
    public void battleScoreByColourCountAndEndlessRefillFromTheStack() {
        grid.setGameMode(101);
        grid.setColorCount(5);
        // This is the same table as the AI's calcAttackPower. With 5 colours, 5 cells give 3 and 3
        // cells none; fewer colours need larger groups.
        assertEquals(3, grid.calcScoreGain(5));
        assertEquals(0, grid.calcScoreGain(3));
        grid.setColorCount(4);
        assertEquals(1, grid.calcScoreGain(6));
        grid.setColorCount(3);
        assertEquals(1, grid.calcScoreGain(10));
        assertEquals(0, grid.calcScoreGain(9));

        // a full board without groups but for the pair 140-141; the emptied tops refill from the stack
        grid.setColorCount(5);
        grid.setInfinite(true);
        ArrayList<Integer> full = new ArrayList<>();
        // (row + 2 × column) % 5 differs by 1 downward and by 2 across, so no neighbours match.
        // Cell 140 is set to 1 to pair with 141, which is (14 + 2) % 5 = 1.
        for (int i = 0; i < 150; i++) full.add((i / 10 + 2 * (i % 10)) % 5);
        full.set(140, 1);
        grid.setInitialGridColorList(full);
        grid.resetGrid();
        // 2 is pushed, then 4; the last one pushed fills the lowest index, so cell 0 gets 4 and
        // cell 1 gets 2.
        grid.getFillStack().push(2);
        grid.getFillStack().push(4);
        grid.tapBlock(140);
        idle();
        // Cells 130 and 131, colours 3 and 0, fell into 140 and 141.
        assertEquals(3, at(140)); // the columns fell by one
        assertEquals(0, at(141));
        assertEquals(4, at(0));
        assertEquals(2, at(1));
        assertTrue(grid.getFillStack().isEmpty());
        assertEquals(1, settles);

        // a single cell takes no refill, so the group tapped next still gets one for each cell
        full.set(142, 1);
        grid.resetGrid();
        // Cell 0 (colour 0) sits beside colours 2 and 1, so it pops nothing, and the second tap
        // needs no idle first.
        grid.tapBlock(0);
        grid.tapBlock(140);
        idle();
        assertTrue(grid.getFillStack().isEmpty());
        // Only the group of three caused a settle, the second in this test.
        assertEquals(2, settles);
    }

    @Test
    public void scoreBoardResetDropsTheDigitRollsStillPending() {
        ScoreBoardLayout board = new ScoreBoardLayout(grid.getContext(), null);
        ((Activity) grid.getContext()).setContentView(board);
        board.setDigits(6);
        // 135 has three digits, so three digit views start rolling, and reset comes before the
        // looper runs them.
        board.addScore(135); // three digits roll, one after another
        board.reset();
        idle();
        for (int i = 0; i < 3; i++) {
            AnimationDrawable roll = (AnimationDrawable) board.digitViews.get(i).getDrawable();
            // Each of those views must end on the first of digitDrawables, not on its digit of
            // 135.
            assertSame(board.digitDrawables.get(0), roll.getFrame(roll.getNumberOfFrames() - 1));
        }
    }
}
