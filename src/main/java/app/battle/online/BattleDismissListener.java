/*
 * Clears the battle screen's isDialogShown flag whenever the dialog this listener is attached to
 * closes, however it was dismissed.
 */
package app.battle.online;

import android.content.DialogInterface;

import com.seldaro.brainblockbattle.battle.BattlePlayActivity;

public final class BattleDismissListener implements DialogInterface.OnDismissListener {
    public final BattlePlayActivity activity;

    public BattleDismissListener(BattlePlayActivity battlePlayActivity) {
        this.activity = battlePlayActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.activity.isDialogShown = false;
    }
}
