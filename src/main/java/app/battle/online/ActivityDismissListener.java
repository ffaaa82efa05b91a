/*
 * Clears the waiting room's isDialogShown flag when a dialog closes, so the flag that blocks
 * opening another dialog is released however the dialog was dismissed.
 */
package app.battle.online;

import android.content.DialogInterface;

import com.seldaro.brainblockbattle.battle.BattleOnlineWaitingRoomActivity;

public final class ActivityDismissListener implements DialogInterface.OnDismissListener {
   public final BattleOnlineWaitingRoomActivity activity;

   @Override
   public final void onDismiss(DialogInterface it) {
      this.activity.isDialogShown = false;
   }

   public ActivityDismissListener(BattleOnlineWaitingRoomActivity activity) {
      super();
      this.activity = activity;
   }
}
