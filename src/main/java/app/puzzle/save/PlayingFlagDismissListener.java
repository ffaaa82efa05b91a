/*
 * Clears the puzzle play screen's isDialogShown flag whenever the attached dialog is dismissed,
 * whether by a button, back press or code.
 */
package app.puzzle.save;

import android.content.DialogInterface;

import com.seldaro.brainblockbattle.puzzle.PuzzlePlayActivity;

/**
 * 다이얼로그 비활성 리스너
 */
public final class PlayingFlagDismissListener implements DialogInterface.OnDismissListener {
    public final PuzzlePlayActivity activity;

    public PlayingFlagDismissListener(PuzzlePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal path, so the flag cannot stay set after the dialog closes.
        this.activity.isDialogShown = false;
    }
}
