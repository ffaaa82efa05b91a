package app.main;

import android.content.DialogInterface;

import com.seldaro.brainblockbattle.MainActivity;

/**
 * Clears isDialogShown whenever the dialog closes, so the next menu dialog can open.
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;

    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.isDialogShown = false;
    }

    public DialogDismissListener(MainActivity activity) {
        this.activity = activity;
    }
}
