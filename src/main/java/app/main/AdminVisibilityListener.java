/*
 * Reacts to each change of a numeric database value by storing it as the shared user type in
 * BaseActivity and showing or hiding two admin buttons on MainActivity to match. It runs on every
 * value event, so the buttons follow later changes too, not only the first read.
 */
package app.main;

import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.seldaro.brainblockbattle.MainActivity;
import com.seldaro.brainblockbattle.R;

import app.puzzle.store.BaseActivity;

/**
 * Mirrors the user's state value into BaseActivity.userType and shows the two admin buttons
 * only for state 4.
 */
public final class AdminVisibilityListener implements ValueEventListener {
    public final MainActivity activity;

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // A missing or null value falls back to state 1, which is not 4, so an absent record hides
        // both buttons.
        Long value = snapshot.getValue(long.class);
        int state;
        if (value != null) {
            state = (int) value.longValue();
        } else {
            state = 1;
        }
        BaseActivity.userType = state;
        // state 4 unlocks the admin buttons
        if (state == 4) {
            TextView convertServer = (TextView) activity.findCachedViewById(R.id.btn_convert_server);
            convertServer.setVisibility(View.VISIBLE);
            TextView adminMode = (TextView) activity.findCachedViewById(R.id.btn_admin_mode);
            adminMode.setVisibility(View.VISIBLE);
        } else {
            TextView convertServer = (TextView) activity.findCachedViewById(R.id.btn_convert_server);
            // INVISIBLE rather than GONE keeps the hidden buttons' layout space, so the screen
            // does not shift when the state changes.
            convertServer.setVisibility(View.INVISIBLE);
            TextView adminMode = (TextView) activity.findCachedViewById(R.id.btn_admin_mode);
            adminMode.setVisibility(View.INVISIBLE);
        }
    }

    public AdminVisibilityListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancelled(DatabaseError error) {
    }
}
