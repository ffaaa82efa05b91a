/*
 * A shared stateless handler for a dialog's OK button that only dismisses the dialog;
 * AlertDialogListener uses it.
 */
package app.main;

import android.content.DialogInterface;

public final class OkClickListener implements DialogInterface.OnClickListener {
    public static final OkClickListener INSTANCE = new OkClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
