/*
 * Plays one automatic move on the battle boards. Mode 0 moves for the computer grid at comLevel,
 * and mode 1 moves for the player grid at playerLevel, using the same steps with the roles
 * swapped. The shared BlockAi picks a cell from both colour lists, the turn number and the turn
 * limit. For the group at that cell and its neighbouring black cells, random colours go on the
 * mover's fillStack, and cells of the other grid go on that grid's blackStack. Only then is the
 * move tapped and the pop sound played.
 */
package com.seldaro.brainblockbattle.battle

import app.battle.online.BlockAi
import com.seldaro.brainblockbattle.R
import com.seldaro.brainblockbattle.common.BlockGridLayout
import java.util.Random

class RoundSettleRunnable(private val mode: Int, private val activity: BattlePlayActivity) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
            val ai: BlockAi = activity.blockAi
            val playerGrid = activity.findCachedViewById(R.id.grid_player) as BlockGridLayout
            val comGrid = activity.findCachedViewById(R.id.grid_com) as BlockGridLayout
            val comColors = comGrid.gridColorList
            val playerColors = playerGrid.gridColorList
            val move: Int = ai.chooseMove(
                comColors,
                playerColors,
                activity.turnNumber,
                activity.turnLimit,
                activity.comLevel
            )
            val connected = comGrid.getConnectedCells(move)
            val adjacentBlack = comGrid.findAdjacentBlackCells(comGrid.gridColorList, connected)
            val size: Int = connected.size
            // For example, a group of 4 cells touching 2 black cells gives fillCount 6, so 6
            // colours are pushed.
            val fillCount: Int = adjacentBlack.size + size
            var i = 0
            while (i < fillCount) {
                // Each colour is in 0 until colorCount, and a new Random is made for every draw.
                comGrid.fillStack.push(Random().nextInt(activity.colorCount))
                i += 1
            }
            // calcScoreGain of the group size sets how many non-empty player cells are picked, and
            // each picked cell is pushed onto the player's blackStack.
            for (cell in playerGrid.pickRandomNonEmptyCells(comGrid.calcScoreGain(connected.size))) {
                playerGrid.blackStack.push(cell)
            }
            // Both stacks are filled before tapBlock runs on the moving grid.
            comGrid.tapBlock(move)
            BattlePlayActivity.Companion.playPopSound(activity)
            return
            }
            1 -> {
            val ai: BlockAi = activity.blockAi
            val playerGrid = activity.findCachedViewById(R.id.grid_player) as BlockGridLayout
            val comGrid = activity.findCachedViewById(R.id.grid_com) as BlockGridLayout
            val playerColors = playerGrid.gridColorList
            val comColors = comGrid.gridColorList
            // The arguments are swapped compared with mode 0: the player grid goes first as the
            // mover, and playerLevel sets the strength.
            val move: Int = ai.chooseMove(
                playerColors,
                comColors,
                activity.turnNumber,
                activity.turnLimit,
                activity.playerLevel
            )
            val connected = playerGrid.getConnectedCells(move)
            val adjacentBlack = playerGrid.findAdjacentBlackCells(playerGrid.gridColorList, connected)
            val size: Int = connected.size
            val fillCount: Int = adjacentBlack.size + size
            var i = 0
            while (i < fillCount) {
                playerGrid.fillStack.push(Random().nextInt(activity.colorCount))
                i += 1
            }
            for (cell in comGrid.pickRandomNonEmptyCells(playerGrid.calcScoreGain(connected.size))) {
                comGrid.blackStack.push(cell)
            }
            playerGrid.tapBlock(move)
            BattlePlayActivity.Companion.playPopSound(activity)
            return
            }
            else -> throw NullPointerException()
        }
    }
}
