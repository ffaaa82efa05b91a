/*
 * Finishes a nickname registration or change once the profile update task completes. On success it
 * refreshes the cached nickname and welcome text, saves the display name under the user's record,
 * logs the event and closes the dialog. On failure it removes the handler's nickname from
 * nickname_list and shows an error in the dialog. Whether this is a registration comes from the
 * outer handler, which also owns the dialog.
 */
package app.main;

import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DatabaseReference;
import com.seldaro.brainblockbattle.MainActivity.NicknameClickListener.NicknameDialogHandler;
import com.seldaro.brainblockbattle.R;

import app.puzzle.store.BaseActivity;

public final class NicknameChangeListener<TResult> implements OnCompleteListener<Void> {
    public final FirebaseUser user;
    public final String nickname;
    public final NicknameDialogHandler owner;

    @Override
    public final void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            String displayName = user.getDisplayName();
            // A null display name falls back to a fixed default string.
            BaseActivity.nickname = displayName == null ? "익명" : displayName;
            TextView view = (TextView) owner.outer.activity.findCachedViewById(R.id.tv_welcome);
            view.setText(BaseActivity.nickname + "님 환영합니다.");
            // Writes user.getDisplayName again rather than the cached value, so a null name is
            // stored as null, not as the default.
            BaseActivity.database.child("users")
                    .child(BaseActivity.userId)
                    .child("nickname")
                    .setValue(user.getDisplayName());
            boolean isRegistration = owner.outer.isRegistration;
            // Only a change, not a first registration, removes the constructor's nickname entry
            // from nickname_list.
            if (!isRegistration) {
                DatabaseReference nicknameList = BaseActivity.database.child("nickname_list");
                nicknameList.child(nickname == null ? "" : nickname).removeValue();
            }
            owner.outer.activity.writeLog(110L, nickname != null ? nickname : "");
            owner.outer.nicknameChangeDialog.dismiss();
        } else {
            BaseActivity.database.child("nickname_list").child(owner.nickname).removeValue();
            boolean isRegistration = owner.outer.isRegistration;
            TextView view = (TextView) owner.outer.nicknameChangeDialog.findViewById(R.id.tv_change_nickname_error);
            view.setText(isRegistration
                    ? "닉네임 등록에 실패하였습니다. 다시 시도하세요."
                    : "닉네임 변경에 실패하였습니다. 다시 시도하세요.");
        }
    }

    public NicknameChangeListener(FirebaseUser user, String nickname, NicknameDialogHandler owner, UserProfileChangeRequest request) {
        this.user = user;
        this.nickname = nickname;
        this.owner = owner;
    }
}
