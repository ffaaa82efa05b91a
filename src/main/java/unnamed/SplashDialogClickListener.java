/*
 * Handles the buttons of a dialog shown by SplashActivity, dismissing the dialog first in both
 * cases. Action 0 opens the market details page for the app's own package through an ACTION_VIEW
 * intent, and action 1 starts LoginActivity and then calls closeSplash.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.seldaro.brainblockbattle.LoginActivity;
import com.seldaro.brainblockbattle.SplashActivity;

public final class SplashDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object activity;

    public SplashDialogClickListener(int action, Object activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.action) {
            case 0:
                dialogInterface.dismiss();
                Intent intent = new Intent("android.intent.action.VIEW");
                // The market URI is built from getPackageName, so it always targets the running
                // package; startActivity throws ActivityNotFoundException if nothing handles that
                // scheme.
                intent.setData(Uri.parse("market://details?id=" + ((SplashActivity) this.activity).getPackageName()));
                ((SplashActivity) this.activity).startActivity(intent);
                return;
            case 1:
                dialogInterface.dismiss();
                ((SplashActivity) this.activity).startActivity(new Intent((SplashActivity) this.activity, LoginActivity.class));
                ((SplashActivity) this.activity).closeSplash();
                return;
            default:
                // Other codes throw a NullPointerException.
                throw null;
        }
    }
}
