/*
 * Lists online battle rooms in a RecyclerView, one row per entry in rooms, showing each room's
 * name, its turn rule and whether it can be entered. Rows for rooms that are not full get a
 * BattleRoomClickListener that joins the room. That handler clears the shared open flag once it
 * starts a battle, which stops any further joins.
 */
package app.battle.online;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seldaro.brainblockbattle.R;

import java.util.ArrayList;

import app.battle.online.model.BattleOnlineRoomInfo;

public final class BattleRoomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Cleared by the click handler after it starts a battle. From then on, row clicks do nothing.
     */
    public boolean open = true;
    /**
     * Filled or replaced from outside. The adapter only reads it, by position.
     */
    public ArrayList<BattleOnlineRoomInfo> rooms = new ArrayList<>();

    public final class BattleRoomViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout layout;
        public final TextView nameView;
        public final TextView ruleView;
        public final TextView statusView;

        public BattleRoomViewHolder(View view) {
            super(view);
            this.layout = (LinearLayout) view.findViewById(R.id.layout_battle_room_item);
            this.nameView = (TextView) view.findViewById(R.id.tv_battle_room_name);
            this.ruleView = (TextView) view.findViewById(R.id.tv_battle_room_rule);
            this.statusView = (TextView) view.findViewById(R.id.tv_battle_room_status);
        }
    }

    @Override
    public int getItemCount() {
        return this.rooms.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_battle_room_list, viewGroup, false);
        return new BattleRoomViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast holds because onCreateViewHolder only builds BattleRoomViewHolder.
        BattleRoomViewHolder battleRoomViewHolder = (BattleRoomViewHolder) holder;
        TextView textView = battleRoomViewHolder.nameView;
        textView.setText(this.rooms.get(i).getRoomName());
        // Rule 301 shows the 200-turn label, 302 the unlimited label and any other value the
        // 100-turn label, matching the turn limits the click handler passes to the battle.
        int rule = this.rooms.get(i).getRule();
        if (rule != 301) {
            if (rule != 302) {
                TextView textView2 = battleRoomViewHolder.ruleView;
                textView2.setText("100턴");
            } else {
                TextView textView3 = battleRoomViewHolder.ruleView;
                textView3.setText("무제한");
            }
        } else {
            TextView textView4 = battleRoomViewHolder.ruleView;
            textView4.setText("200턴");
        }
        if (!this.rooms.get(i).isFull) {
            TextView textView5 = battleRoomViewHolder.statusView;
            textView5.setText("입장 가능");
            // The handler keeps the bound position and looks up the room in rooms only when
            // clicked.
            battleRoomViewHolder.layout.setOnClickListener(new BattleRoomClickListener(this, i));
            return;
        }
        TextView textView6 = battleRoomViewHolder.statusView;
        textView6.setText("입장 불가");
        // Recycled rows may still carry a previous room's handler, so a full room clears it
        // explicitly.
        battleRoomViewHolder.layout.setOnClickListener(null);
    }
}
