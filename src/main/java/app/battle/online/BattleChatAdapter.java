/*
 * Shows chat messages in a RecyclerView, drawing each BattleChatInfo row as either a player bubble
 * or an opponent bubble depending on isPlayer(). Every row inflates one item layout that contains
 * both bubbles. ChatViewHolder looks up their views once, and onBindViewHolder switches which
 * bubble is visible and fills its text from chatMessages.
 */
package app.battle.online;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.battle.online.model.BattleChatInfo;

import com.seldaro.brainblockbattle.R;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class BattleChatAdapter extends RecyclerView.Adapter {
    /**
     * Backing list read by getItemCount and onBindViewHolder. The adapter has no method of its own
     * to change it, so code that edits the list must call one of RecyclerView's notify methods
     * before the change is drawn.
     */
    public ArrayList<BattleChatInfo> chatMessages = new ArrayList<>();

    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        // viewType is ignored because one layout holds both sides; attachToRoot is false because
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_battle_chat_list, parent, false);
        return new ChatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        ChatViewHolder chatHolder = (ChatViewHolder) holder;
        // Both layouts get their visibility set on every bind because holders are recycled. A
        // holder last bound to a player message would otherwise keep that bubble showing beside an
        // opponent's.
        if (this.chatMessages.get(position).isPlayer()) {
            LinearLayout battleChatLayoutOpponent = chatHolder.battleChatLayoutOpponent;
            battleChatLayoutOpponent.setVisibility(View.GONE);
            LinearLayout battleChatLayoutPlayer = chatHolder.battleChatLayoutPlayer;
            battleChatLayoutPlayer.setVisibility(View.VISIBLE);
            TextView battleChatTextViewPlayer = chatHolder.battleChatTextViewPlayer;
            battleChatTextViewPlayer.setText(this.chatMessages.get(position).getChat());
        } else {
            LinearLayout battleChatLayoutOpponent = chatHolder.battleChatLayoutOpponent;
            battleChatLayoutOpponent.setVisibility(View.VISIBLE);
            LinearLayout battleChatLayoutPlayer = chatHolder.battleChatLayoutPlayer;
            battleChatLayoutPlayer.setVisibility(View.GONE);
            TextView battleChatTextViewOpponent = chatHolder.battleChatTextViewOpponent;
            battleChatTextViewOpponent.setText(this.chatMessages.get(position).getChat());
        }
    }

    @Override
    public int getItemCount() {
        return this.chatMessages.size();
    }

    public final class ChatViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout battleChatLayoutOpponent;
        public final TextView battleChatTextViewOpponent;
        public final LinearLayout battleChatLayoutPlayer;
        public final TextView battleChatTextViewPlayer;

        public ChatViewHolder(@NotNull View view) {
            super(view);
            this.battleChatLayoutOpponent = view.findViewById(R.id.layout_opponent_chat);
            this.battleChatTextViewOpponent = view.findViewById(R.id.tv_opponent_chat);
            this.battleChatLayoutPlayer = view.findViewById(R.id.layout_player_chat);
            this.battleChatTextViewPlayer = view.findViewById(R.id.tv_player_chat);
        }
    }
}
