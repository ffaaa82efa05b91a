/*
 * Checks the battle rules under Robolectric: how the AI picks a move, its battle simulation and
 * attack-power table, black-block handling, and how BattlePlayActivity scores a move, ends a
 * round, shows a win chance and joins or splits id lists. Boards are lists of 100 integers over 10
 * rows of 10, built by grid, checker and rows, where -1 is empty, -2 a black block and 0 and up a
 * colour. The activity tests use the static helpers of BattleAiJobsTest. Each one starts a battle,
 * taps start and lets the looper run, then overwrites a grid's colour list and drives turns
 * through setTurnOwner and onBoardSettled. The result codes these tests expect are 102 while a
 * game runs, 101 for a win and 100 for a loss.
 */
package com.seldaro.brainblockbattle.battle;

import static com.seldaro.brainblockbattle.battle.BattleAiJobsTest.idle;
import static com.seldaro.brainblockbattle.battle.BattleAiJobsTest.idleFor;
import static com.seldaro.brainblockbattle.battle.BattleAiJobsTest.logCodes;
import static com.seldaro.brainblockbattle.battle.BattleAiJobsTest.read;
import static com.seldaro.brainblockbattle.battle.BattleAiJobsTest.stageIntent;
import static com.seldaro.brainblockbattle.battle.BattleAiJobsTest.startBattle;
import static com.seldaro.brainblockbattle.battle.BattleAiJobsTest.stop;
import static com.seldaro.brainblockbattle.battle.BattleAiJobsTest.tap;
import static com.seldaro.brainblockbattle.battle.BattleAiJobsTest.tapCell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.seldaro.brainblockbattle.R;
import com.seldaro.brainblockbattle.common.BlockGridLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicInteger;

import app.battle.online.BlockAi;
import app.puzzle.store.BaseActivity;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** The rules the battle rests on: the AI's move choice and simulation, penalties, end conditions. */
@RunWith(RobolectricTestRunner.class)
public class BlockAiRulesTest {
    /** The bottom rows of a 10 x 10 grid: a digit is a colour, '.' an empty cell, '#' a black block. */
    static ArrayList<Integer> grid(String... rows) {
        // Starts from 100 empty cells, so every row above the given strings stays -1.
        return rows(filled(-1), rows);
    }

    /** A full grid without any group (a checkerboard of colours 3 and 4), its bottom rows as given. */
    static ArrayList<Integer> checker(String... rows) {
        ArrayList<Integer> g = new ArrayList<>();
        // The colour is 3 + (row + column) % 2: cell 0 is 3 and cells 1 and 10 are 4, so no two
        // orthogonal neighbours match and no group exists.
        for (int i = 0; i < 100; i++) g.add(3 + (i / 10 + i % 10) % 2);
        return rows(g, rows);
    }

    /**
     * Writes the strings in place over the last rows.length rows and returns the same list. Each
     * string needs at least ten characters, and the grid is taken as 10 wide and 10 high.
     */
    static ArrayList<Integer> rows(ArrayList<Integer> g, String... rows) {
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < 10; c++) {
                char ch = rows[r].charAt(c);
                // String r of n lands on grid row 10 - n + r. With two strings, the first fills
                // cells 80-89 and the second fills 90-99.
                g.set((10 - rows.length + r) * 10 + c, ch == '.' ? -1 : ch == '#' ? -2 : ch - '0');
            }
        }
        return g;
    }

    /**
     * A mutable list of 100 equal cells, so callers can set single cells afterwards.
     */
    static ArrayList<Integer> filled(int value) {
        return new ArrayList<>(java.util.Collections.nCopies(100, value));
    }

    @Before
    public void setUp() {
        // Runs BattleAiJobsTest's setup, so the helpers imported from it start from the same state
        // here.
        new BattleAiJobsTest().setUp();
    }

    @Test
    public void chooseMoveFollowsTheLastTurnsTheSearchAndTheBlackBlockFallback() {
        // As the cases below use them, the arguments are the own board, the opponent's board, the
        // turn number, the turn limit and the level. The result is the index of the cell to tap.
        BlockAi ai = new BlockAi(10, 10);
        // "1100000000" becomes "11........", so the opponent's board holds only the pair at 90-91.
        ArrayList<Integer> other = grid("1100000000".replace('0', '.'));
        // Either side without a group: cell 0.
        assertEquals(0, ai.chooseMove(grid("0000......"), filled(-2), 1, 100, 10));
        // Removing the pair at 90 drops two 0s onto the three 0s: a group of 5 (power 3) beats the largest group.
        ArrayList<Integer> setUp = grid("00........", "11000.....");
        // Row 8 holds 0s at 80-81, and row 9 holds 1s at 90-91 and 0s at 92-94. The largest group
        // is the three 0s starting at 92, but clearing 90-91 drops 80-81 beside them. Turn 97 of
        // 100 falls in the last four turns, so even level 1 returns 92. In the last case, the 2s
        // at 95-96 lie under the black at 85, while the 1s touch no black.
        assertEquals(90, ai.chooseMove(setUp, other, 1, 100, 10));
        // In the last four turns every level takes the first largest group.
        assertEquals(92, ai.chooseMove(setUp, other, 97, 100, 1));
        // No move scores: the last group touching the most black blocks.
        assertEquals(95, ai.chooseMove(grid(".....#....", "11...22..."), other, 1, 100, 10));
    }

    @Test
    public void simulationCountsKnockoutsScoreWinsAndDraws() {
        // Wins, knockout wins and draws are counters on the BlockAi. They add up across the calls
        // below and are not reset between them.
        BlockAi ai = new BlockAi(10, 10);
        ai.colorCount = 1;
        // With one colour, the player's all-0 board is a single group and the opponent's all-black
        // board has none, so this run counts as a knockout win.
        ai.simulateBattle(0, 0, 1, 0, filled(0), filled(-2), 10, 10);
        assertEquals(1, ai.playerWins);
        assertEquals(1, ai.playerKnockoutWins);
        // On one-colour boards the first two values decide the result. 5 to 3 goes to the player,
        // 3 to 5 to the opponent and 4 to 4 is a draw, none by knockout, so playerWins reaches 2
        // together with the earlier knockout.
        ai.simulateBattle(5, 3, 100, 0, filled(0), filled(0), 10, 10);
        ai.simulateBattle(3, 5, 100, 0, filled(0), filled(0), 10, 10);
        ai.simulateBattle(4, 4, 100, 0, filled(0), filled(0), 10, 10);
        assertEquals(2, ai.playerWins);
        assertEquals(1, ai.opponentWins);
        assertEquals(0, ai.opponentKnockoutWins);
        assertEquals(1, ai.drawCount);

        ai.colorCount = 5;
        // The power a group sends depends on its size and the colour count. With 5 colours, 3
        // cells give 0, 4 give 1, 6 give 5 and 9 give 11. With fewer colours, larger groups are
        // needed: 6 cells give 1 with 4 colours, and 10 cells with 3.
        assertEquals(Arrays.asList(0, 1, 5, 11), Arrays.asList(ai.calcAttackPower(3), ai.calcAttackPower(4), ai.calcAttackPower(6), ai.calcAttackPower(9)));
        ai.colorCount = 4;
        assertEquals(1, ai.calcAttackPower(6));
        ai.colorCount = 3;
        assertEquals(Arrays.asList(0, 1), Arrays.asList(ai.calcAttackPower(9), ai.calcAttackPower(10)));
        // Clearing a group clears the black block beside it, and the column falls.
        ArrayList<Integer> g = grid("2.........", "#.........", "11........");
        // Column 0 holds 2 at 70, a black at 80 and a 1 at 90. Clearing 90-91 also clears the
        // black above 90, and the 2 falls two rows to 90.
        ai.clearAndDropBlocks(g, new ArrayList<>(Arrays.asList(90, 91)));
        assertEquals(Arrays.asList(-1, -1, 2), Arrays.asList(g.get(70), g.get(80), g.get(90)));
        // Only cells 0 and 5 are not black, so ten garbage blocks more than cover them. The list
        // ends all black, and the surplus raises no error.
        ArrayList<Integer> few = filled(-2);
        few.set(0, 1);
        few.set(5, 2);
        ai.addGarbageBlocks(few, 10);
        assertEquals(filled(-2), few);
    }

    @Test
    public void aScoringMoveClearsBlackNeighboursAndSendsItsPowerAsBlackBlocks() {
        BattlePlayActivity a = startBattle(stageIntent());
        tap(a, R.id.btn_player_start);
        // The looper runs after start so the grids are dealt before the player's list is
        // overwritten.
        idleFor(600);
        BlockGridLayout player = a.findViewById(R.id.grid_player);
        BlockGridLayout com = a.findViewById(R.id.grid_com);
        player.getGridColorList().clear();
        // Row 8 puts blacks at 80-81 above the six 0s at 90-95. The rest is a checkerboard, so
        // that run of 0s is the only group.
        player.getGridColorList().addAll(checker("##34343434", "0000004343"));
        tapCell(player, 90);
        idleFor(600);
        // A group of six scores 5, as calcAttackPower(6) does with 5 colours, and the same 5
        // arrive as black blocks on the computer's grid.
        assertEquals(5, player.getScore());
        assertEquals(5, com.getGridColorList().stream().filter(c -> c == -2).count());
        // Both blacks above the group were cleared with it, and every emptied cell was refilled.
        assertFalse(player.getGridColorList().contains(-2));
        assertFalse(player.getGridColorList().contains(-1));
        // Owner 1 is the player and 0 the computer, so after the move the turn has passed to the
        // computer.
        assertEquals(0, a.getTurnOwner());
        stop(a);
    }

    @Test
    public void roundEndsOnAStuckSideOnTheLimitAndOnSurrender() {
        BattlePlayActivity a = startBattle(stageIntent());
        tap(a, R.id.btn_player_start);
        idleFor(600);
        BlockGridLayout player = a.findViewById(R.id.grid_player);
        BlockGridLayout com = a.findViewById(R.id.grid_com);

        // Equal scores at the limit: ten more turns, and the AI gets the same limit.
        a.setTurnNumber(100);
        // Turn 100 of 100, the player having just moved, with equal scores. The limit grows by ten
        // to 110, on the AI as well, and play goes on at turn 101 with result 102.
        a.setTurnOwner(1);
        a.onBoardSettled();
        assertEquals(Arrays.asList(102, 110, 110, 101), Arrays.asList(a.getResultCode(), a.getTurnLimit(), a.getBlockAi().maxTurns, a.getTurnNumber()));

        // Both sides stuck with equal scores: the side that just moved wins.
        player.getGridColorList().clear();
        // Checkerboards hold no group, so neither side can move.
        player.getGridColorList().addAll(checker());
        com.getGridColorList().clear();
        com.getGridColorList().addAll(checker());
        a.setTurnOwner(1);
        // Owner 1 marks the player as the side that just moved, so the player wins (101) and the
        // stage's win count becomes 1.
        a.onBoardSettled();
        assertEquals(101, a.getResultCode());
        assertEquals(1L, read("battle_stage_info/stage_1-1/wins"));
        assertTrue(logCodes().contains(301L));

        // The player stuck while the computer can move: a loss by knockout.
        BattlePlayActivity b = startBattle(stageIntent());
        tap(b, R.id.btn_player_start);
        idleFor(600);
        ((BlockGridLayout) b.findViewById(R.id.grid_player)).getGridColorList().clear();
        ((BlockGridLayout) b.findViewById(R.id.grid_player)).getGridColorList().addAll(checker());
        // The player is stuck while the computer's dealt board is untouched, so the result is a
        // knockout loss (100) and the restart button shows.
        b.setTurnOwner(0);
        b.onBoardSettled();
        assertEquals(100, b.getResultCode());
        assertTrue(logCodes().contains(304L));
        assertEquals(View.VISIBLE, b.findViewById(R.id.btn_battle_restart).getVisibility());

        // Back during a game asks first, then counts a loss.
        BattlePlayActivity c = startBattle(stageIntent());
        tap(c, R.id.btn_player_start);
        idleFor(600);
        // Back only opens a confirm dialog. The result stays 102 until its positive button is
        // clicked.
        c.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(102, c.getResultCode());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(100, c.getResultCode());
        // Two losses: the knockout in battle b and this surrender.
        assertEquals(2L, read("users/" + BattleAiJobsTest.UID + "/battle_stage_info/stage_1-1/loses"));
        assertTrue(logCodes().contains(305L));
        stop(c);
    }

    @Test
    public void winProbabilityIsThePlayersChance() throws Exception {
        BattlePlayActivity a = startBattle(stageIntent());
        // a predictor run while no battle is played stops at once and counts nothing
        a.setPlayerInitialColors(filled(0));
        a.setComInitialColors(filled(-2));
        // The loop can end by cancellation here. The empty catch lets the test go on to the count
        // check.
        try {
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, next) -> WinPredictorLoopKt.winPredictorLoop(scope, a, new AtomicInteger(), next));
        } catch (CancellationException stopped) {
        }
        assertEquals(0, a.getBlockAi().opponentWins);
        tap(a, R.id.btn_player_start);
        idleFor(600);
        // The player, to move, clears its one-colour board and buries the computer's last pair.
        ArrayList<Integer> buried = filled(-2);
        buried.set(90, 1);
        buried.set(91, 1);
        a.setComInitialColors(buried);
        a.setPlayerInitialColors(filled(0));
        a.setTurnNumber(2);
        TextView label = a.findViewById(R.id.tv_win_probability);
        // Polls up to 200 times, 50 ms apart (about 10 s of real time), draining the main looper
        // each round so the label's update gets applied.
        for (int i = 0; i < 200 && !label.getText().toString().equals("100%"); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("100%", label.getText().toString());
        stop(a);
    }

    @Test
    public void joinIdsAndSplitIdsAreInverse() {
        ArrayList<Integer> ids = new ArrayList<>(Arrays.asList(3, 0, 7));
        // Ids are joined with the separator and split back into the same list. An empty list gives
        // an empty string, and the empty string splits back to an empty list.
        assertEquals("3/0/7", BattlePlayActivity.Companion.joinIds(ids, "/"));
        assertEquals(ids, BattlePlayActivity.Companion.splitIds("3/0/7", "/"));
        assertEquals("", BattlePlayActivity.Companion.joinIds(new ArrayList<>(), "/"));
        assertTrue(BattlePlayActivity.Companion.splitIds("", "/").isEmpty());
        // One part that is not a number makes splitIds return an empty list, not the numbers
        // around it.
        assertTrue(BattlePlayActivity.Companion.splitIds("3/x/7", "/").isEmpty());
    }

    @Test
    public void noInterstitialForOtherUserTypes() {
        // User type 3 with three plays counted. Starting a battle raises the count to 4, yet no
        // interstitial is loaded and no dialog is left showing.
        BaseActivity.userType = 3;
        BaseActivity.playCount = 3;
        BattlePlayActivity a = startBattle(stageIntent());
        tap(a, R.id.btn_player_start);
        idleFor(600);
        assertNull(a.interstitialAd);
        assertEquals(4, BaseActivity.playCount);
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest == null || !latest.isShowing());
        stop(a);
    }
}
