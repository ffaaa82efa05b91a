package com.seldaro.brainblockbattle.battle;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.seldaro.brainblockbattle.R;

import app.battle.online.BlockAi;
import app.puzzle.store.BaseActivity;
import d.g.a.a.a.d_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import r.a.b0;
import r.a.t_2;

import unnamed.OptionClickListener;

import v.f;
import v.h.j.a.h;
import v.j.a.c;

/**
 * This screen sets up one battle configuration, then either plays it or runs AI-versus-AI
 * simulations with it.
 */
public final class BattleStageTestActivity extends BaseActivity {
    public int colorCount = 5;
    public int startTurn = 1;
    public int turnLimit = 100;
    public int comLevel = 10;
    public int playerLevel = 10;
    public boolean autoPlay;
    public HashMap viewCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
                Intent intent = new Intent(BattleStageTestActivity.this, BattlePlayActivity.class);
                intent.putExtra("COLOR_COUNT_KEY", colorCount);
                intent.putExtra("START_TURN_KEY", startTurn);
                intent.putExtra("TURN_LIMIT_KEY", turnLimit);
                int firstPenalty = 0;
                EditText penaltyText = (EditText) BattleStageTestActivity.this.findCachedView(R.id.et_penalty);
                Editable penaltyInput = penaltyText.getText();
                // The penalty stays 0 unless the field passes this check. parseInt throws
                // NumberFormatException on text that isn't an int.
                if (penaltyInput != null && !v.o.e.f(penaltyInput)) {
                    penaltyText = (EditText) BattleStageTestActivity.this.findCachedView(R.id.et_penalty);
                    firstPenalty = Integer.parseInt(penaltyText.getText().toString());
                }

                intent.putExtra("FIRST_PENALTY_KEY", firstPenalty);
                intent.putExtra("AUTO_PLAY_KEY", autoPlay);
                intent.putExtra("COM_LEVEL_KEY", comLevel);
                intent.putExtra("PLAYER_LEVEL_KEY", playerLevel);
                // The stage suffix comes from turn order and limit: first with 100 turns is -1,
                // second with 100 is -2, first unlimited is -3, second unlimited is -4. For
                // example, comLevel 10, first, unlimited gives "10-3".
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
                int firstPenalty = 0;
                EditText penaltyText = (EditText) BattleStageTestActivity.this.findCachedView(R.id.et_penalty);
                Editable penaltyInput = penaltyText.getText();
                if (penaltyInput != null && !v.o.e.f(penaltyInput)) {
                    penaltyText = (EditText) BattleStageTestActivity.this.findCachedView(R.id.et_penalty);
                    firstPenalty = Integer.parseInt(penaltyText.getText().toString());
                }

                // The penalty is copied to a local that never changes so the inner runner can
                // capture it.
                int penalty = firstPenalty;
                AtomicInteger opponentWinTotal;
                AtomicInteger playerWinTotal;
                AtomicInteger firstSideWinTotal;
                AtomicInteger secondSideWinTotal;
                AtomicInteger runCount;
                // These totals are shared by both runners, so updates go through atomics.
                opponentWinTotal = new AtomicInteger(0);
                playerWinTotal = new AtomicInteger(0);
                firstSideWinTotal = new AtomicInteger(0);
                secondSideWinTotal = new AtomicInteger(0);
                runCount = new AtomicInteger(0);

                // Each runner plays 500 games on its own BlockAi. Only the final counts are merged
                // into the shared totals.
                final class SimulationRunner extends h implements c<t_2, v.h.d_2<? super f>, Object> {

                    SimulationRunner(v.h.d_2 completion) {
                        super(2, completion);
                    }

                    @Override
                    public final v.h.d_2<f> d(Object value, v.h.d_2<?> completion) {
                        // Every invocation gets a fresh runner, and b runs that runner's body.
                        return (v.h.d_2<f>) (v.h.d_2) new SimulationRunner(completion);
                    }

                    @Override
                    public final Object b(Object scope, Object completion) {
                        return ((SimulationRunner) this.d(scope, (v.h.d_2) completion)).f(f.a);
                    }

                    @Override
                    public final Object f(Object result) {
                        d_2.Q(result);
                        BlockAi blockAi = new BlockAi(10, 10);
                        int stageColorCount = colorCount;
                        int stageTurnLimit = turnLimit;
                        int firstPenalty = penalty;
                        // startTurn is stored as unusedCount. It picks which grid takes the
                        // garbage and is passed to simulateBattle.
                        int unusedCount = startTurn;
                        blockAi.colorCount = stageColorCount;
                        blockAi.maxTurns = stageTurnLimit;
                        blockAi.lostCount = firstPenalty;
                        blockAi.unusedCount = unusedCount;
                        // These counters are reset once per runner and then accumulate over all
                        // 500 games.
                        blockAi.opponentWins = 0;
                        blockAi.firstSideWins = 0;
                        blockAi.playerWins = 0;
                        blockAi.secondSideWins = 0;

                        for (int i = 0; i < 500; ++i) {
                            int comLevelCopy = comLevel;
                            int playerLevelCopy = playerLevel;

                            // Generate first grid
                            ArrayList grid = new ArrayList();
                            // Cells are pre-filled with -1 so set() has a slot and unfilled cells
                            // never match a colour in 0..colorCount-1.
                            for (int i2 = 0; i2 < 100; ++i2)
                                grid.add(-1);

                            // Each cell is rerolled until its connected group yields no attack
                            // power, so no game starts with a scoring group.
                            for (int i2 = 0; i2 < 100; ++i2) {
                                do
                                    grid.set(i2, new Random().nextInt(blockAi.colorCount));
                                while (blockAi.calcAttackPower(blockAi.findConnectedGroup(i2, grid).size()) != 0);
                            }

                            // Duplicate initial grid
                            ArrayList grid2 = blockAi.copyGrid(grid);

                            // & add garbage blocks
                            if (blockAi.unusedCount == 0) {
                                blockAi.addGarbageBlocks(grid, blockAi.lostCount);
                            } else {
                                blockAi.addGarbageBlocks(grid2, blockAi.lostCount);
                            }

                            // Start AI simulation
                            blockAi.simulateBattle(0, 0, 0, blockAi.unusedCount, grid, grid2, comLevelCopy, playerLevelCopy);
                        }

                        // Wins are read from the runner's BlockAi only after all its games finish.
                        opponentWinTotal.getAndAdd(blockAi.opponentWins);
                        playerWinTotal.getAndAdd(blockAi.playerWins);
                        firstSideWinTotal.getAndAdd(blockAi.firstSideWins);
                        secondSideWinTotal.getAndAdd(blockAi.secondSideWins);
                        runCount.getAndIncrement();
                        runCount.get();

                        return f.a;
                    }
                }

                // Two runners are launched, for 1000 simulated games in total.
                for (int i = 0; i < 2; ++i) {
                    d_2.w(d_2.a(b0.a), null, null, new SimulationRunner(null), 3, null);
                }

            }
        });
    }

    /**
     * The map is created on first use. A null lookup result is stored but looked up again on every
     * call.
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
