/*
 * Runs after the Google sign-out task completes, whether or not it succeeded, detaching the login
 * listener, resetting BaseActivity's shared user fields to signed-out defaults and replacing
 * MainActivity with LoginActivity.
 */
package app.main;

import android.content.Intent;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.seldaro.brainblockbattle.LoginActivity;
import com.seldaro.brainblockbattle.MainActivity;

import app.puzzle.store.BaseActivity;

public final class SignOutListener<TResult> implements OnCompleteListener<Void> {
    public final MainActivity activity;

    @Override
    public final void onComplete(Task<Void> it) {
        activity.removeLoginListener();
        BaseActivity.currentUser = null;
        BaseActivity.userId = "";
        BaseActivity.nickname = "익명";
        BaseActivity.loginAppId = null;
        // Finishing after starting the login screen takes MainActivity off the back stack, so back
        // does not return to it.
        activity.startActivity(new Intent(activity, LoginActivity.class));
        activity.finish();
    }

    public SignOutListener(MainActivity activity) {
        this.activity = activity;
    }
}
