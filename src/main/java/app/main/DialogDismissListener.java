package app.main;

import android.content.DialogInterface;

import com.seldaro.brainblockbattle.MainActivity;

/**
 * Clears exitRequested whenever the dialog closes, so a later exit request starts over.
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;

    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.exitRequested = false;
    }

    public DialogDismissListener(MainActivity activity) {
        this.activity = activity;
    }
}
