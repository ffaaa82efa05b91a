/*
 * Decides on the splash screen whether to offer an update or go on to login, using two children of
 * a database snapshot. A newer latest_version_code shows a dialog whose buttons use
 * SplashDialogClickListener, with a skip button only when the update is not essential. Otherwise
 * LoginActivity starts and the splash finishes.
 */
package app.main;

import android.app.AlertDialog;
import android.content.Intent;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.seldaro.brainblockbattle.LoginActivity;
import com.seldaro.brainblockbattle.R;
import com.seldaro.brainblockbattle.SplashActivity;

import unnamed.SplashDialogClickListener;

public final class UpdateCheckListener implements ValueEventListener {
    public final SplashActivity activity;

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        Long latestVersionCode = snapshot.child("latest_version_code").getValue(long.class);
        if (latestVersionCode == null) {
            // A missing version reads as 1, which is not above 14, so the splash goes straight to
            // login.
            latestVersionCode = 1L;
        }
        long latestUpdate = latestVersionCode;
        Boolean essential = snapshot.child("is_update_essential").getValue(boolean.class);
        if (essential == null) {
            essential = Boolean.FALSE;
        }
        boolean isUpdateEssential = essential;
        // 14 is the version code of this build
        if (14 < latestUpdate) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DefaultAlertDialogTheme);
            builder.setTitle(activity.getResources()
                    .getString(isUpdateEssential ? R.string.update_notice_essential : R.string.update_notice));
            builder.setPositiveButton(activity.getResources().getString(R.string.update), new SplashDialogClickListener(0, activity));
            if (!isUpdateEssential) {
                builder.setNegativeButton(activity.getResources().getString(R.string.update_skip), new SplashDialogClickListener(1, activity));
            }
            // Cannot be cancelled, so with an essential update the update button is the only way
            // to leave the dialog.
            builder.setCancelable(false);
            builder.show();
        } else {
            activity.startActivity(new Intent(activity, LoginActivity.class));
            activity.finishImmediately();
        }
    }

    public UpdateCheckListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancelled(DatabaseError error) {
        // A read that fails goes on to login, as a missing version does.
        activity.startActivity(new Intent(activity, LoginActivity.class));
        activity.finishImmediately();
    }
}
