/*
 * A shared stateless button handler that dismisses whichever dialog was clicked, ignoring which
 * button it was.
 */
package app.main;

import android.content.DialogInterface;

public final class CloseDialogListener implements DialogInterface.OnClickListener {
    public static final CloseDialogListener INSTANCE = new CloseDialogListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
