/*
 * After the app-id task finishes, records this login under users/<userId>: the build's version
 * code, the server timestamp and the app id. MainActivity's login listener is attached only once
 * the app-id write reports back, succeeded or failed, so it runs after that field is set.
 */
package app.main;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.seldaro.brainblockbattle.MainActivity;

import app.puzzle.store.BaseActivity;

public final class UserRecordListener<TResult> implements OnCompleteListener<String> {
    public final MainActivity activity;

    @Override
    public final void onComplete(Task<String> idTask) {
        // A failed task has no id: the records are still written, with no app id under it.
        BaseActivity.loginAppId = idTask.isSuccessful() ? idTask.getResult() : null;
        // version code of this build
        BaseActivity.database.child("users")
                .child(BaseActivity.userId)
                .child("app_version_code")
                .setValue(14);
        // ServerValue.TIMESTAMP is filled in by the database server, not by the device clock.
        BaseActivity.database.child("users")
                .child(BaseActivity.userId)
                .child("recent_login_time")
                .setValue(ServerValue.TIMESTAMP);
        BaseActivity.database.child("users")
                .child(BaseActivity.userId)
                .child("recent_login_app_id")
                .setValue(BaseActivity.loginAppId, new DatabaseReference.CompletionListener() {
                    @Override
                    public final void onComplete(DatabaseError error, DatabaseReference ref) {
                        // Called even when error is non-null, so a failed write still lets login
                        // continue.
                        activity.addLoginListener();
                    }
                });
    }

    public UserRecordListener(MainActivity activity) {
        this.activity = activity;
    }
}
