/*
 * Fires when the dialog closes by any means, button or otherwise, and marks MainActivity as having
 * no dialog open by clearing its shared flag.
 */
package app.main;

import android.content.DialogInterface;

import com.seldaro.brainblockbattle.MainActivity;

/**
 * Same behaviour as DialogDismissListener: dismissing clears isDialogShown.
 */
public final class DialogDismissResetListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;

    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.isDialogShown = false;
    }

    public DialogDismissResetListener(MainActivity activity) {
        this.activity = activity;
    }
}
