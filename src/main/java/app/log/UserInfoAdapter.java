/*
 * Shows one row per user in a RecyclerView, taken from the public users list that callers fill
 * before rows are requested. onCreateViewHolder inflates the row layout and wraps it in a
 * UserInfoViewHolder, which looks up each view once. onBindViewHolder then copies one UserInfo
 * into those views: it loads the profile image with Glide and turns the numeric user type and the
 * online flag into single letters.
 */
package app.log;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.seldaro.brainblockbattle.R;

import app.model.UserInfo;

import java.util.ArrayList;

public final class UserInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row count and row contents both come from this list, so every position handed to
     * onBindViewHolder must still exist in it.
     */
    public ArrayList<UserInfo> users = new ArrayList<>();

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself; the parent is still
        // passed so the layout's sizing parameters apply.
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_user_info_list, parent, false);
        return new UserInfoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a UserInfoViewHolder.
        UserInfoViewHolder holder = (UserInfoViewHolder) viewHolder;
        Glide.with(holder.profileImageView.getContext()).load(this.users.get(position).
                getProfileImageUri()).into(holder.profileImageView);
        holder.nicknameTextView.setText(this.users.get(position).getNickname());
        // Numbers go through String.valueOf because TextView.setText(int) would read an int as a
        // string resource id.
        holder.puzzleStageTextView.setText(String.valueOf(this.users.get(position).getPuzzleStage()));
        holder.battleStageTextView.setText(String.valueOf(this.users.get(position).getBattleStage()));
        holder.appVersionCodeTextView.setText(String.valueOf(this.users.get(position).
                getAppVersionCode()));
        String userType;
        // User types 1 to 4 show as N, P, T or A; any other value, such as 0, shows as U.
        switch (this.users.get(position).getUserType()) {
            case 1:
                userType = "N";
                break;
            case 2:
                userType = "P";
                break;
            case 3:
                userType = "T";
                break;
            case 4:
                userType = "A";
                break;
            default:
                userType = "U";
                break;
        }
        holder.userTypeTextView.setText(userType);
        holder.isOnlineTextView.setText(this.users.get(position).isOnline() ? "Y" : "N");
    }

    public final class UserInfoViewHolder extends RecyclerView.ViewHolder {
        public final ImageView profileImageView;
        public final TextView nicknameTextView;
        public final TextView puzzleStageTextView;
        public final TextView battleStageTextView;
        public final TextView appVersionCodeTextView;
        public final TextView userTypeTextView;
        public final TextView isOnlineTextView;

        /**
         * Each view is found once here, so binding a recycled row needs no further lookups.
         */
        public UserInfoViewHolder(View view) {
            super(view);
            this.profileImageView = (ImageView) view.findViewById(R.id.iv_user_profile_image);
            this.nicknameTextView = (TextView) view.findViewById(R.id.tv_user_nickname);
            this.puzzleStageTextView = (TextView) view.findViewById(R.id.tv_user_puzzle_stage);
            this.battleStageTextView = (TextView) view.findViewById(R.id.tv_user_battle_stage);
            this.appVersionCodeTextView = (TextView) view.findViewById(R.id.tv_app_version_code);
            this.userTypeTextView = (TextView) view.findViewById(R.id.tv_user_type);
            this.isOnlineTextView = (TextView) view.findViewById(R.id.tv_user_online);
        }
    }
}
