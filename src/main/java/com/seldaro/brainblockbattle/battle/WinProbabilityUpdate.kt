/*
 * Runs on the main thread after the predictor. It shows the probability as a percentage from turn
 * 2 onward, then restarts the AI jobs, or clears aiStarted once the round is over or stopped.
 */
package com.seldaro.brainblockbattle.battle

import android.widget.TextView
import com.seldaro.brainblockbattle.R

class WinProbabilityUpdate(private val activity: BattlePlayActivity, private val probability: Int) {
    operator fun invoke() {
        // On turn 1 the label is left unchanged, for example still blank after a restart.
        if (activity.turnNumber >= 2) {
            val probabilityLabel = activity.findCachedViewById(R.id.tv_win_probability) as TextView
            probabilityLabel.text = "$probability%"
        }
        if (!activity.roundOver && !activity.stopped) {
            activity.startAiJobs()
        } else {
            activity.aiStarted = false
        }
    }
}
