/*
 * Closes the dialog given to the constructor when the view it listens on is clicked, whichever
 * view that is.
 */
package app.battle.online;

import android.app.Dialog;
import android.view.View;

public final class DialogDismissClickListener implements View.OnClickListener {
   public final Dialog dialog;

   @Override
   public final void onClick(View it) {
      this.dialog.dismiss();
   }

   public DialogDismissClickListener(Dialog dialog) {
      super();
      this.dialog = dialog;
   }
}
