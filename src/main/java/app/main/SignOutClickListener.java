/*
 * Handles the sign-out confirmation button: closes the dialog, signs out of Firebase Auth at once,
 * then signs out of the Google client and hands its completion to SignOutListener, which clears
 * state and returns to login.
 */
package app.main;

import android.content.DialogInterface;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.firebase.auth.FirebaseAuth;
import com.seldaro.brainblockbattle.MainActivity;

public final class SignOutClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        FirebaseAuth.getInstance().signOut();
        GoogleSignInClient client = activity.googleSignInClient;
        client.signOut().addOnCompleteListener(new SignOutListener<>(activity));
    }

    public SignOutClickListener(MainActivity activity) {
        this.activity = activity;
    }
}
