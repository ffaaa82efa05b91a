/*
 * Runnable that starts a new board setup on the battle activity: mode 0 first counts the play and
 * may show the interstitial, mode 1 calls setupBoards directly, and any other mode throws.
 */
package com.seldaro.brainblockbattle.battle

import app.puzzle.store.BaseActivity

class AdTurnRunnable(private val mode: Int, private val activity: BattlePlayActivity) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                // An interstitial is shown on every third play
                if (BaseActivity.playCount > 0 && BaseActivity.playCount % 3 == 0) {
                    activity.interstitialAd?.show(activity)
                }
                // The count rises after the check, so at playCount 3 the ad shows and the next run
                // sees 4.
                BaseActivity.playCount += 1
                BattlePlayActivity.setupBoards(activity)
            }
            1 -> BattlePlayActivity.setupBoards(activity)
            else -> throw NullPointerException()
        }
    }
}
