/*
 * A test screen for setting up one battle. From the chosen options it either opens
 * BattlePlayActivity with those settings as intent extras, or runs 1000 AI-versus-AI games in the
 * background and shows the tallies in a dialog. Ten option buttons each get an OptionClickListener
 * holding an index from 0 to 9 and the activity. The start and simulation handlers read
 * colorCount, startTurn, turnLimit, comLevel, playerLevel and autoPlay at click time. The
 * simulation launches two coroutines on the default dispatcher; each plays 500 games with its own
 * BlockAi and adds its counts to shared AtomicIntegers, and whichever finishes second posts the
 * dialog on the UI thread.
 */
package com.seldaro.brainblockbattle.battle;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.seldaro.brainblockbattle.R;

import app.battle.online.BlockAi;
import app.puzzle.store.BaseActivity;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import unnamed.OptionClickListener;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;

public final class BattleStageTestActivity extends BaseActivity {
    /**
     * Default 5. It is sent as an extra and also used as BlockAi's colour range, the exclusive
     * bound of each random cell colour.
     */
    public int colorCount = 5;
    /**
     * Default 1. Together with turnLimit, it picks the stage-name suffix and which grid gets the
     * garbage blocks.
     */
    public int startTurn = 1;
    /**
     * Default 100. The stage name only checks whether the value equals 100.
     */
    public int turnLimit = 100;
    public int comLevel = 10;
    public int playerLevel = 10;
    /**
     * Defaults to false and is sent to the play screen as AUTO_PLAY_KEY.
     */
    public boolean autoPlay;
    public HashMap viewCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findCachedView lookups that follow.
        this.setContentView(R.layout.activity_battle_stage_test);
        ((Button) this.findCachedView(R.id.btn_color_3)).setOnClickListener(new OptionClickListener(1, this));
        ((Button) this.findCachedView(R.id.btn_color_4)).setOnClickListener(new OptionClickListener(2, this));
        ((Button) this.findCachedView(R.id.btn_color_5)).setOnClickListener(new OptionClickListener(3, this));
        ((Button) this.findCachedView(R.id.btn_turn_first)).setOnClickListener(new OptionClickListener(4, this));
        ((Button) this.findCachedView(R.id.btn_turn_last)).setOnClickListener(new OptionClickListener(5, this));
        ((Button) this.findCachedView(R.id.btn_auto_play)).setOnClickListener(new OptionClickListener(6, this));
        ((Button) this.findCachedView(R.id.btn_limit_100)).setOnClickListener(new OptionClickListener(7, this));
        ((Button) this.findCachedView(R.id.btn_limit_none)).setOnClickListener(new OptionClickListener(8, this));
        ((Button) this.findCachedView(R.id.btn_com_level)).setOnClickListener(new OptionClickListener(9, this));
        ((Button) this.findCachedView(R.id.btn_player_level)).setOnClickListener(new OptionClickListener(0, this));
        ((Button) this.findCachedView(R.id.btn_start)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Each click builds a fresh intent from the fields' current values.
                Intent intent = new Intent(BattleStageTestActivity.this, BattlePlayActivity.class);
                intent.putExtra("COLOR_COUNT_KEY", colorCount);
                intent.putExtra("START_TURN_KEY", startTurn);
                intent.putExtra("TURN_LIMIT_KEY", turnLimit);
                int firstPenalty = 0;
                EditText penaltyText = (EditText) BattleStageTestActivity.this.findCachedView(R.id.et_penalty);
                Editable penaltyInput = penaltyText.getText();
                // The penalty stays 0 unless the field passes this check. parseInt throws
                // NumberFormatException on text that isn't an int, which the check keeps out.
                if (penaltyInput != null && StringsKt.toIntOrNull(penaltyInput.toString()) != null) {
                    // toIntOrNull accepts a leading minus sign, so a negative penalty passes the
                    // check and is sent as is.
                    penaltyText = (EditText) BattleStageTestActivity.this.findCachedView(R.id.et_penalty);
                    firstPenalty = Integer.parseInt(penaltyText.getText().toString());
                }

                intent.putExtra("FIRST_PENALTY_KEY", firstPenalty);
                intent.putExtra("AUTO_PLAY_KEY", autoPlay);
                intent.putExtra("COM_LEVEL_KEY", comLevel);
                intent.putExtra("PLAYER_LEVEL_KEY", playerLevel);
                // The suffix encodes turn order and turn limit: startTurn 1 with limit 100 gives
                // "-1", startTurn 1 with another limit gives "-3", and any other startTurn gives
                // "-2" or "-4" the same way. For example, comLevel 10, startTurn 0 and an
                // unlimited setting give "10-4".
                String stageName;
                if (startTurn == 1) {
                    if (turnLimit == 100) {
                        stageName = comLevel + "-1";
                    } else {
                        stageName = comLevel + "-3";
                    }
                } else if (turnLimit == 100) {
                    stageName = comLevel + "-2";
                } else {
                    stageName = comLevel + "-4";
                }

                intent.putExtra("STAGE_NAME_KEY", stageName);
                startActivity(intent);
            }
        });
        ((Button) this.findCachedView(R.id.btn_simulation_start)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The penalty field gets the same check-then-parse as the start button, again
                // defaulting to 0.
                int firstPenalty = 0;
                EditText penaltyText = (EditText) BattleStageTestActivity.this.findCachedView(R.id.et_penalty);
                Editable penaltyInput = penaltyText.getText();
                if (penaltyInput != null && StringsKt.toIntOrNull(penaltyInput.toString()) != null) {
                    penaltyText = (EditText) BattleStageTestActivity.this.findCachedView(R.id.et_penalty);
                    firstPenalty = Integer.parseInt(penaltyText.getText().toString());
                }

                // firstPenalty is reassigned above, so it is not effectively final; this copy is
                // what lets the local class capture it.
                int penalty = firstPenalty;
                AtomicInteger opponentWinTotal;
                AtomicInteger playerWinTotal;
                AtomicInteger firstSideWinTotal;
                AtomicInteger secondSideWinTotal;
                AtomicInteger runCount;
                // Shared by both runners, which may finish on different background threads, so the
                // adds and the count use atomic operations.
                opponentWinTotal = new AtomicInteger(0);
                playerWinTotal = new AtomicInteger(0);
                firstSideWinTotal = new AtomicInteger(0);
                secondSideWinTotal = new AtomicInteger(0);
                runCount = new AtomicInteger(0);

                // The coroutine body. invoke plays its whole 500-game batch without suspending.
                final class SimulationRunner implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {

                    @Override
                    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> completion) {
                        // Each runner creates its own BlockAi, so the per-instance win counters
                        // never mix between the two batches.
                        BlockAi blockAi = new BlockAi(10, 10);
                        int stageColorCount = colorCount;
                        int stageTurnLimit = turnLimit;
                        int firstPenalty = penalty;
                        blockAi.colorCount = stageColorCount;
                        blockAi.maxTurns = stageTurnLimit;
                        blockAi.firstPenalty = firstPenalty;
                        // startTurn picks which grid takes the garbage and is passed to simulateBattle.
                        blockAi.startTurn = startTurn;
                        // The counters are zeroed here and read after the loop, so they hold only
                        // this batch's results.
                        blockAi.opponentWins = 0;
                        blockAi.opponentKnockoutWins = 0;
                        blockAi.playerWins = 0;
                        blockAi.playerKnockoutWins = 0;

                        // 500 games per runner; with two runners launched below, that makes the
                        // 1000 games shown in the dialog.
                        for (int i = 0; i < 500; ++i) {
                            // The levels are read from the fields at the start of each game.
                            int comLevelCopy = comLevel;
                            int playerLevelCopy = playerLevel;

                            // Generate first grid
                            ArrayList grid = new ArrayList();
                            // Fills all 100 slots with -1 first, so the set calls below have
                            // existing indices to overwrite.
                            for (int cell = 0; cell < 100; ++cell)
                                grid.add(-1);

                            // Cells are filled in order. Each cell's colour is re-rolled until
                            // calcAttackPower of the connected group's size through that cell is
                            // 0, so no cell is left in a group that scores at the start.
                            for (int cell = 0; cell < 100; ++cell) {
                                do
                                    grid.set(cell, new Random().nextInt(blockAi.colorCount));
                                while (blockAi.calcAttackPower(blockAi.findConnectedGroup(cell, grid).size()) != 0);
                            }

                            // Duplicate initial grid
                            ArrayList grid2 = blockAi.copyGrid(grid);

                            // & add garbage blocks
                            if (blockAi.startTurn == 0) {
                                blockAi.addGarbageBlocks(grid, blockAi.firstPenalty);
                            } else {
                                blockAi.addGarbageBlocks(grid2, blockAi.firstPenalty);
                            }

                            // Start AI simulation
                            blockAi.simulateBattle(0, 0, 0, blockAi.startTurn, grid, grid2, comLevelCopy, playerLevelCopy);
                        }

                        // Each runner adds its batch totals to the shared counters once, after all
                        // of its 500 games.
                        opponentWinTotal.getAndAdd(blockAi.opponentWins);
                        playerWinTotal.getAndAdd(blockAi.playerWins);
                        firstSideWinTotal.getAndAdd(blockAi.opponentKnockoutWins);
                        secondSideWinTotal.getAndAdd(blockAi.playerKnockoutWins);
                        // The runner that finishes second shows the totals of all 1000 games.
                        if (runCount.incrementAndGet() == 2) {
                            // The dialog must be built on the UI thread, so it is posted there. It
                            // shows the four summed totals.
                            runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    new AlertDialog.Builder(BattleStageTestActivity.this, R.style.DefaultAlertDialogTheme)
                                            .setMessage("시뮬레이션 결과 (1000판)\n컴퓨터 승리 : " + opponentWinTotal.get()
                                                    + "\n플레이어 승리 : " + playerWinTotal.get()
                                                    + "\n선공 승리 : " + firstSideWinTotal.get()
                                                    + "\n후공 승리 : " + secondSideWinTotal.get())
                                            .setPositiveButton("확인", null)
                                            .show();
                                }
                            });
                        }

                        return Unit.INSTANCE;
                    }
                }

                // Each launch gets a new CoroutineScope on Dispatchers.Default, so the two batches
                // can run in parallel off the UI thread while the click handler returns at once.
                for (int i = 0; i < 2; ++i) {
                    BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SimulationRunner());
                }

            }
        });
    }

    /**
     * Same lookup cache as the stage select screen: null results are stored but looked up again on
     * the next call.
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
}
