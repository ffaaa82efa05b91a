/*
 * Handles taps on the four radio images of the settings dialog. Actions 0 and 1 set the vibration
 * choice to true or false, and 2 and 3 do the same for sound. Each branch redraws its on/off pair
 * so that exactly one image shows checked. Only the BooleanRef holder and the dialog's images
 * change; no global setting is written here.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.seldaro.brainblockbattle.R;

import kotlin.jvm.internal.Ref;

public final class SettingRadioClickListener implements View.OnClickListener {
    public final int action;
    /**
     * A Ref.BooleanRef shared by the two listeners of the same pair, so whichever image was tapped
     * last decides the value.
     */
    public final Object flag;
    /**
     * Used to look up the pair's images, cast to Dialog on each click.
     */
    public final Object dialog;

    public SettingRadioClickListener(int action, Object flag, Object dialog) {
        this.action = action;
        this.flag = flag;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                ((Ref.BooleanRef) this.flag).element = true;
                ((ImageView) ((Dialog) this.dialog).findViewById(R.id.iv_vibration_on)).setImageResource(R.drawable.img_radio_checked);
                ((ImageView) ((Dialog) this.dialog).findViewById(R.id.iv_vibration_off)).setImageResource(R.drawable.img_radio_unchecked);
                return;
            case 1:
                ((Ref.BooleanRef) this.flag).element = false;
                ((ImageView) ((Dialog) this.dialog).findViewById(R.id.iv_vibration_on)).setImageResource(R.drawable.img_radio_unchecked);
                ((ImageView) ((Dialog) this.dialog).findViewById(R.id.iv_vibration_off)).setImageResource(R.drawable.img_radio_checked);
                return;
            case 2:
                ((Ref.BooleanRef) this.flag).element = true;
                ((ImageView) ((Dialog) this.dialog).findViewById(R.id.iv_sound_on)).setImageResource(R.drawable.img_radio_checked);
                ((ImageView) ((Dialog) this.dialog).findViewById(R.id.iv_sound_off)).setImageResource(R.drawable.img_radio_unchecked);
                return;
            case 3:
                ((Ref.BooleanRef) this.flag).element = false;
                ((ImageView) ((Dialog) this.dialog).findViewById(R.id.iv_sound_on)).setImageResource(R.drawable.img_radio_unchecked);
                ((ImageView) ((Dialog) this.dialog).findViewById(R.id.iv_sound_off)).setImageResource(R.drawable.img_radio_checked);
                return;
            default:
                // Action codes outside 0 to 3 throw a NullPointerException.
                throw null;
        }
    }
}
