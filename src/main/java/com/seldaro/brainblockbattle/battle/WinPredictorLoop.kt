package com.seldaro.brainblockbattle.battle

import app.battle.online.BlockAi
import com.seldaro.brainblockbattle.R
import com.seldaro.brainblockbattle.common.BlockGridLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicInteger

/**
 * Samples battle outcomes on the shared BlockAi for the current round, adding to its win counters
 * either directly or through simulateBattle. Two runs share readyCount, and only the run that
 * finishes second publishes the result on the main thread.
 */
suspend fun CoroutineScope.winPredictorLoop(activity: BattlePlayActivity, readyCount: AtomicInteger) {
    var ai: BlockAi
    var turn: Int
    var comScore: Int
    var activePlayer: Int
    var playerGrid: ArrayList<Int>
    var comGrid: ArrayList<Int>
    var aiLevel: Int
    var playerScore: Int
    // Each run takes 50 samples, and resultCode is checked before every one, so a restart that
    // sets 103 ends the run early.
    for (i in 0 until 50) {
        if (activity.resultCode != 102) {
            // cancel() cancels the whole receiver scope, and the return skips the readyCount step,
            // so no label update comes from this run.
            cancel()
            return
        }
        ai = activity.blockAi
        comScore = (activity.findCachedViewById(R.id.grid_com) as BlockGridLayout).score
        playerScore = (activity.findCachedViewById(R.id.grid_player) as BlockGridLayout).score
        turn = activity.turnNumber
        activePlayer = activity.turnOwner
        playerGrid = activity.playerInitialColors
        comGrid = activity.comInitialColors
        aiLevel = activity.comLevel
        // Past maxTurns no sample is taken, but the iteration still counts toward the 50.
        if (turn <= ai.maxTurns) {
            // A side with no groups left cannot move, so the result is counted directly without
            // simulating.
            // The counts are taken under the AI's lock, which simulateBattle uses too, since both
            // runs share the AI.
            if (!ai.hasNoGroups(playerGrid) && ai.hasNoGroups(comGrid)) {
                // Reached when the player grid has groups and the computer grid has none.
                synchronized(ai) {
                    ai.opponentWins++
                    ai.opponentKnockoutWins++
                }
            } else if (!ai.hasNoGroups(playerGrid) || ai.hasNoGroups(comGrid)) {
                // This runs on copies of the grids, with computer values first and aiLevel used
                // for both sides.
                ai.simulateBattle(
                    comScore,
                    playerScore,
                    turn,
                    activePlayer,
                    ai.copyGrid(comGrid),
                    ai.copyGrid(playerGrid),
                    aiLevel,
                    aiLevel
                )
            } else {
                // Reached only when the player grid has no groups and the computer grid still has
                // some.
                synchronized(ai) {
                    ai.playerWins++
                    ai.playerKnockoutWins++
                }
            }
        }
    }
    // The label is updated once both predictor runs have finished
    if (readyCount.incrementAndGet() == 2) {
        // opponentWins of 37 gives 37, and any count above 100 is capped at 100.
        val probability: Int = Math.min(activity.blockAi.opponentWins, 100)
        activity.winProbability = probability
        withContext(Dispatchers.Main) {
            WinProbabilityUpdate(activity, probability).invoke()
        }
    }
}
