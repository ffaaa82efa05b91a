/*
 * Checks the user's stored nickname each time it changes: if it is blank or missing, the
 * registration dialog opens; otherwise the welcome text is shown.
 */
package app.main;

import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.seldaro.brainblockbattle.MainActivity;
import com.seldaro.brainblockbattle.R;

import app.puzzle.store.BaseActivity;

import kotlin.text.StringsKt;

public final class WelcomeListener implements ValueEventListener {
    public final MainActivity activity;

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        String nickname = snapshot.getValue(String.class);
        if (nickname == null || StringsKt.isBlank(nickname)) {
            // no nickname stored yet: ask the user to register one
            activity.showChangeNicknameDialog(true);
        } else {
            TextView view = (TextView) activity.findCachedViewById(R.id.tv_welcome);
            // The text uses the cached BaseActivity.nickname, not the snapshot value, so it shows
            // whatever was cached before this event.
            view.setText(BaseActivity.nickname + "님 환영합니다.");
        }
    }

    public WelcomeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancelled(DatabaseError error) {
    }
}
