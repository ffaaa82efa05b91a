/*
 * A view click handler that closes the one dialog given at construction, for buttons that are
 * plain views rather than dialog buttons.
 */
package app.main;

import android.app.Dialog;
import android.view.View;

public final class DialogCloseListener implements View.OnClickListener {
    public final Dialog dialog;

    public DialogCloseListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
