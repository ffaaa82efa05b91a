/*
 * Handles the retry choice of a puzzle dialog. It closes the dialog, then returns the play screen
 * to a fresh attempt by clearing the recorded touches, resetting the grid and score board, logging
 * the retry, and unlocking touch input.
 */
package app.puzzle.save;

import android.content.DialogInterface;

import com.seldaro.brainblockbattle.R;
import com.seldaro.brainblockbattle.common.BlockGridLayout;
import com.seldaro.brainblockbattle.common.ScoreBoardLayout;
import com.seldaro.brainblockbattle.puzzle.PuzzlePlayActivity;

/**
 * 퍼즐 재시도 여부
 */
public final class PuzzleRetryClickListener implements DialogInterface.OnClickListener {
    public final PuzzlePlayActivity activity;

    public PuzzleRetryClickListener(PuzzlePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.touchRecord = "";
        ((BlockGridLayout) this.activity.findViewCached(R.id.grid_puzzle)).resetGrid();
        ((ScoreBoardLayout) this.activity.findViewCached(R.id.scoreBoardCurrent)).reset();
        // Logs event 203 with the 1-based stage number, so stageIdx 0 is sent as "1".
        this.activity.writeLog(203L, String.valueOf(this.activity.stageIdx + 1));
        // Touch is unlocked only after the reset, so the next touch acts on the fresh grid.
        this.activity.touchLocked = false;
    }
}
