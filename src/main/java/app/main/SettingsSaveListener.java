/*
 * Applies the vibration and sound choices held in two mutable Kotlin boolean references to
 * BaseActivity's static settings, persists them to the BRAIN_BLOCK_BATTLE preferences and closes
 * the dialog.
 */
package app.main;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.seldaro.brainblockbattle.MainActivity;

import app.puzzle.store.BaseActivity;

import kotlin.jvm.internal.Ref;

public final class SettingsSaveListener implements View.OnClickListener {
    public final MainActivity activity;
    public final Ref.BooleanRef vibrationFlag;
    public final Ref.BooleanRef soundFlag;
    public final Dialog dialog;

    @Override
    public final void onClick(View v) {
        // The refs are read at click time, so toggles made after this listener was built are the
        // ones saved.
        BaseActivity.useVibration = vibrationFlag.element;
        BaseActivity.useSound = soundFlag.element;
        SharedPreferences.Editor editor = activity.getSharedPreferences("BRAIN_BLOCK_BATTLE", Context.MODE_PRIVATE).edit();
        editor.putBoolean("IS_USING_VIBRATION_KEY", BaseActivity.useVibration);
        editor.putBoolean("IS_USING_SOUND_KEY", BaseActivity.useSound);
        // apply writes to disk asynchronously; the static fields already hold the new values, so
        // nothing waits on it.
        editor.apply();
        dialog.dismiss();
    }

    public SettingsSaveListener(MainActivity activity, Ref.BooleanRef vibrationFlag, Ref.BooleanRef soundFlag, Dialog dialog) {
        this.activity = activity;
        this.vibrationFlag = vibrationFlag;
        this.soundFlag = soundFlag;
        this.dialog = dialog;
    }
}
