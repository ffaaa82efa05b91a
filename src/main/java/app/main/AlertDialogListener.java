/*
 * Shows a server-driven notice dialog on MainActivity whenever the watched snapshot has is_show
 * set to true, taking the title and message from its children.
 */
package app.main;

import android.app.AlertDialog;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.seldaro.brainblockbattle.MainActivity;
import com.seldaro.brainblockbattle.R;

public final class AlertDialogListener implements ValueEventListener {
    public final MainActivity activity;

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // Boolean.TRUE.equals treats a missing or null is_show as false, so no dialog appears and
        // no unboxing error occurs.
        if (Boolean.TRUE.equals(snapshot.child("is_show").getValue(boolean.class))) {
            String title = snapshot.child("title").getValue(String.class);
            String message = snapshot.child("message").getValue(String.class);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DefaultAlertDialogTheme);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(activity.getResources().getString(R.string.dialog_ok), OkClickListener.INSTANCE);
            // Not cancelable, so back or an outside tap cannot close it; only the OK button, which
            // just dismisses, does.
            builder.setCancelable(false);
            builder.show();
        }
    }

    public AlertDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancelled(DatabaseError error) {
    }
}
