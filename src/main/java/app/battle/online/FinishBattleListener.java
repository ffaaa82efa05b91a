/*
 * Dialog button handler that first dismisses the dialog and then finishes the battle screen, so
 * choosing that button leaves the battle.
 */
package app.battle.online;

import android.content.DialogInterface;

import com.seldaro.brainblockbattle.battle.BattlePlayActivity;

public final class FinishBattleListener implements DialogInterface.OnClickListener {
    public final BattlePlayActivity activity;

    public FinishBattleListener(BattlePlayActivity battlePlayActivity) {
        this.activity = battlePlayActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        this.activity.finish();
    }
}
