/*
 * Dispatches taps on MainActivity's menu by an action code fixed at construction. Some codes start
 * another activity or close the app's activities, three check the activity's isDialogShown flag
 * before acting, and one switches the shared database between two references and recreates the
 * activity. The activity is held as Object and cast to MainActivity in each branch, so a listener
 * built with another type fails with ClassCastException only when clicked. The guarded branches
 * set isDialogShown before showing anything and leave its reset to the dialog's dismiss listener.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.main.CloseDialogListener;
import app.main.DialogCloseListener;
import app.main.DialogDismissListener;
import app.main.DialogDismissResetListener;
import app.main.SettingsSaveListener;
import app.main.SignOutClickListener;
import app.puzzle.store.BaseActivity;
import app.puzzle.store.PuzzleStageRefs;

import com.google.firebase.database.DatabaseReference;
import com.seldaro.brainblockbattle.GameSelectActivity;
import com.seldaro.brainblockbattle.MainActivity;
import com.seldaro.brainblockbattle.OpenSourceLicenseActivity;
import com.seldaro.brainblockbattle.R;
import com.seldaro.brainblockbattle.admin.AdminActivity;
import com.seldaro.brainblockbattle.guide.GuideActivity;
import com.seldaro.brainblockbattle.ranking.RankingActivity;

import kotlin.jvm.internal.Ref;

public final class MenuClickListener implements View.OnClickListener {
    /**
     * Valid codes are 0 to 9; any other value reaches the default branch on click.
     */
    public final int action;
    public final Object activity;

    public MenuClickListener(int action, Object activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Actions 1, 2 and 3 open dialogs and share the isDialogShown guard, so only one of them
        // can be open at a time.
        switch (this.action) {
            case 0:
                // Starts AdminActivity straight away, with no isDialogShown check.
                Intent intent = new Intent((MainActivity) this.activity, AdminActivity.class);
                ((MainActivity) this.activity).startActivity(intent);
                return;
            case 1:
                // A tap while a guarded dialog is open is ignored; the flag is set before
                // showChangeNicknameDialog runs, so a second quick tap cannot start another one.
                if (!((MainActivity) this.activity).isDialogShown) {
                    MainActivity mainActivity = (MainActivity) this.activity;
                    mainActivity.isDialogShown = true;
                    mainActivity.showChangeNicknameDialog(false);
                    return;
                }
                return;
            case 2:
                if (!((MainActivity) this.activity).isDialogShown) {
                    MainActivity mainActivity2 = (MainActivity) this.activity;
                    mainActivity2.isDialogShown = true;
                    // Actions 0 and 4 to 9 skip the isDialogShown guard and act at once.
                    Dialog dialog = new Dialog(mainActivity2);
                    dialog.setContentView(R.layout.dialog_setting);
                    // The radio images start from the global BaseActivity.useVibration: true marks
                    // the on image checked and the off image unchecked, false the reverse.
                    if (BaseActivity.useVibration) {
                        ((ImageView) dialog.findViewById(R.id.iv_vibration_on)).setImageResource(R.drawable.img_radio_checked);
                        ((ImageView) dialog.findViewById(R.id.iv_vibration_off)).setImageResource(R.drawable.img_radio_unchecked);
                    } else {
                        ((ImageView) dialog.findViewById(R.id.iv_vibration_on)).setImageResource(R.drawable.img_radio_unchecked);
                        ((ImageView) dialog.findViewById(R.id.iv_vibration_off)).setImageResource(R.drawable.img_radio_checked);
                    }
                    // The sound pair follows the same rule from BaseActivity.useSound.
                    if (BaseActivity.useSound) {
                        ((ImageView) dialog.findViewById(R.id.iv_sound_on)).setImageResource(R.drawable.img_radio_checked);
                        ((ImageView) dialog.findViewById(R.id.iv_sound_off)).setImageResource(R.drawable.img_radio_unchecked);
                    } else {
                        ((ImageView) dialog.findViewById(R.id.iv_sound_on)).setImageResource(R.drawable.img_radio_unchecked);
                        ((ImageView) dialog.findViewById(R.id.iv_sound_off)).setImageResource(R.drawable.img_radio_checked);
                    }
                    // The choices live in BooleanRef holders seeded from the globals, so the radio
                    // listeners only change these holders and the images while the dialog is open.
                    // Each pair of listeners shares one holder, and the same two holders go to
                    // SettingsSaveListener for the OK button.
                    Ref.BooleanRef vibrationChoice = new Ref.BooleanRef();
                    vibrationChoice.element = BaseActivity.useVibration;
                    Ref.BooleanRef soundChoice = new Ref.BooleanRef();
                    soundChoice.element = BaseActivity.useSound;
                    ((ImageView) dialog.findViewById(R.id.iv_vibration_on)).setOnClickListener(new SettingRadioClickListener(0, vibrationChoice, dialog));
                    ((ImageView) dialog.findViewById(R.id.iv_vibration_off)).setOnClickListener(new SettingRadioClickListener(1, vibrationChoice, dialog));
                    ((ImageView) dialog.findViewById(R.id.iv_sound_on)).setOnClickListener(new SettingRadioClickListener(2, soundChoice, dialog));
                    ((ImageView) dialog.findViewById(R.id.iv_sound_off)).setOnClickListener(new SettingRadioClickListener(3, soundChoice, dialog));
                    ((TextView) dialog.findViewById(R.id.btn_setting_ok)).setOnClickListener(new SettingsSaveListener(mainActivity2, vibrationChoice, soundChoice, dialog));
                    ((TextView) dialog.findViewById(R.id.btn_setting_cancel)).setOnClickListener(new DialogCloseListener(dialog));
                    // The width is WRAP_CONTENT, so the dialog is sized to its content instead
                    // of the theme width.
                    Window window = dialog.getWindow();
                    // getWindow may return null, so every window access is checked; the params are
                    // read here and changed in place.
                    WindowManager.LayoutParams attributes = window != null ? window.getAttributes() : null;
                    if (attributes != null) {
                        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    }
                    // Writing the params back through setAttributes applies the width change to
                    // the window.
                    Window window2 = dialog.getWindow();
                    if (window2 != null) {
                        window2.setAttributes(attributes);
                    }
                    Window window3 = dialog.getWindow();
                    if (window3 != null) {
                        // A transparent window background leaves only the layout's own drawing
                        // visible, without the default dialog backdrop.
                        window3.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                    // Back presses and outside touches do not dismiss the dialog.
                    dialog.setCancelable(false);
                    // The dismiss listener must reset isDialogShown, otherwise the menu dialogs
                    // stay blocked after this one closes.
                    dialog.setOnDismissListener(new DialogDismissResetListener(mainActivity2));
                    dialog.show();
                    return;
                }
                return;
            case 3:
                if (!((MainActivity) this.activity).isDialogShown) {
                    ((MainActivity) this.activity).isDialogShown = true;
                    // The sign-out confirmation is also non-cancellable, and its dismiss listener
                    // has to release isDialogShown.
                    AlertDialog.Builder builder = new AlertDialog.Builder(((MainActivity) this.activity), R.style.DefaultAlertDialogTheme);
                    builder.setTitle("로그아웃 하시겠습니까?");
                    // The positive button runs SignOutClickListener with the activity; the
                    // negative button uses the shared CloseDialogListener instance.
                    builder.setPositiveButton("로그아웃", new SignOutClickListener((MainActivity) this.activity));
                    builder.setNegativeButton("취소", CloseDialogListener.INSTANCE);
                    // Because the dialog cannot be cancelled, only its two buttons close it.
                    builder.setCancelable(false);
                    builder.setOnDismissListener(new DialogDismissListener((MainActivity) this.activity));
                    builder.show();
                    return;
                }
                return;
            case 4:
                ((MainActivity) this.activity).startActivity(new Intent((MainActivity) this.activity, GameSelectActivity.class));
                return;
            case 5:
                ((MainActivity) this.activity).startActivity(new Intent((MainActivity) this.activity, RankingActivity.class));
                return;
            case 6:
                ((MainActivity) this.activity).startActivity(new Intent((MainActivity) this.activity, GuideActivity.class));
                return;
            case 7:
                ((MainActivity) this.activity).finishAffinity();
                return;
            case 8:
                ((MainActivity) this.activity).startActivity(new Intent((MainActivity) this.activity, OpenSourceLicenseActivity.class));
                return;
            case 9:
                // The listener is removed from the tapped view first, so further taps do nothing
                // while the switch and recreate are under way.
                view.setOnClickListener(null);
                DatabaseReference databaseRef;
                // Each tap flips isDevServer and chooses realRef when it was true and devRef
                // when it was false, so the flag and the active database change together.
                if (BaseActivity.isDevServer) {
                    BaseActivity.isDevServer = false;
                    databaseRef = PuzzleStageRefs.realRef;
                } else {
                    BaseActivity.isDevServer = true;
                    databaseRef = PuzzleStageRefs.devRef;
                }
                // The login listener comes off the current tree before the database changes.
                ((MainActivity) this.activity).removeLoginListener();
                // BaseActivity.database is static and shared by every activity, so later readers
                // see the new reference. Setting both it and the flag before recreate means the
                // rebuilt MainActivity starts with the switched values.
                BaseActivity.database = databaseRef;
                ((MainActivity) this.activity).recreate();
                return;
            default:
                // Unknown action codes throw a NullPointerException through throw null.
                throw null;
        }
    }
}
