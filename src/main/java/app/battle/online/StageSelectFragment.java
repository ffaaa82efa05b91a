/*
 * Shows the four sub stages of one level, marks those already won and attaches a
 * StageClickListener to each tile. onCreate reads the level and a flat list of win records from
 * the arguments, and onViewCreated labels and decorates the tiles from them. The listeners then
 * update selectedSubStage and call the static startBattle to open BattlePlayActivity. onResume
 * keeps BattleStageSelectActivity's stage info in step with the current selection.
 */
package app.battle.online;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.puzzle.store.BaseActivity;
import app.util.Helpers;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import com.seldaro.brainblockbattle.R;
import com.seldaro.brainblockbattle.battle.BattlePlayActivity;
import com.seldaro.brainblockbattle.battle.BattleStageSelectActivity;

import java.util.ArrayList;

public final class StageSelectFragment extends Fragment {
    public final String levelKey = "ARG_LEVEL";
    public final String stageInfoKey = "BATTLE_STAGE_INFO_KEY";

    /**
     * One-based level that drives the tile labels, the win record offsets and the index sent to
     * the activity.
     */
    public int level = 1;
    /**
     * Selected tile from 1 to 4, or 0 before any tap; StageClickListener writes it.
     */
    public int selectedSubStage;
    /**
     * Flat records read in onViewCreated. The list must hold at least level * 8 - 1 entries, or
     * get throws IndexOutOfBoundsException.
     */
    public ArrayList<Integer> winRecords = new ArrayList<>();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle args = getArguments();
        // Without arguments, level stays 1 and winRecords stays the empty list from its
        // initializer.
        if (args != null) {
            int levelValue = args.getInt(levelKey, 1);
            level = levelValue;

            ArrayList<Integer> stageInfo = args.getIntegerArrayList(stageInfoKey);
            // A missing list becomes an empty one so the field is never null; onViewCreated still
            // needs the entries described on winRecords.
            if (stageInfo == null) {
                stageInfo = new ArrayList<>();
            }

            winRecords = stageInfo;
        }
    }

    @NotNull
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_battle_stage_select, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Levels 1 through 5 offer only the first two sub stages. INVISIBLE rather than GONE keeps
        // the space of the hidden tiles in the layout.
        if (level <= 5) {
            LinearLayout layoutSubStage3 = view.findViewById(R.id.layout_sub_stage_3);
            layoutSubStage3.setVisibility(View.INVISIBLE);
            LinearLayout layoutSubStage4 = view.findViewById(R.id.layout_sub_stage_4);
            layoutSubStage4.setVisibility(View.INVISIBLE);
        }
        TextView tvSubStage1 = view.findViewById(R.id.tv_sub_stage_1);
        // Each label is the builder's text followed by the level and sub stage, so tile 2 on level
        // 3 ends in "3-2".
        tvSubStage1.setText(Helpers.setTextAndStartBuilder(tvSubStage1, "view.tv_sub_stage_1", "스테이지 ").append(level).append("-1").toString());
        TextView tvSubStage2 = view.findViewById(R.id.tv_sub_stage_2);
        tvSubStage2.setText(Helpers.setTextAndStartBuilder(tvSubStage2, "view.tv_sub_stage_2", "스테이지 ").append(level).append("-2").toString());
        TextView tvSubStage3 = view.findViewById(R.id.tv_sub_stage_3);
        tvSubStage3.setText(Helpers.setTextAndStartBuilder(tvSubStage3, "view.tv_sub_stage_3", "스테이지 ").append(level).append("-3").toString());
        TextView tvSubStage4 = view.findViewById(R.id.tv_sub_stage_4);
        tvSubStage4.setText(Helpers.setTextAndStartBuilder(tvSubStage4, "view.tv_sub_stage_4", "스테이지 ").append(level).append("-4").toString());
        // Each level holds 8 entries, two per sub stage; the first of each pair marks a win
        if (Intrinsics.compare(winRecords.get((level - 1) * 8).intValue(), 0) > 0) {
            ImageView ivWin1 = view.findViewById(R.id.iv_win_1);
            ivWin1.setVisibility(View.VISIBLE);
        }
        if (Intrinsics.compare(winRecords.get((level - 1) * 8 + 2).intValue(), 0) > 0) {
            ImageView ivWin2 = view.findViewById(R.id.iv_win_2);
            ivWin2.setVisibility(View.VISIBLE);
        }
        if (Intrinsics.compare(winRecords.get((level - 1) * 8 + 4).intValue(), 0) > 0) {
            ImageView ivWin3 = view.findViewById(R.id.iv_win_3);
            ivWin3.setVisibility(View.VISIBLE);
        }
        if (Intrinsics.compare(winRecords.get((level - 1) * 8 + 6).intValue(), 0) > 0) {
            ImageView ivWin4 = view.findViewById(R.id.iv_win_4);
            ivWin4.setVisibility(View.VISIBLE);
        }
        ((LinearLayout) view.findViewById(R.id.layout_sub_stage_1)).setOnClickListener(new StageClickListener(0, this, view));
        ((LinearLayout) view.findViewById(R.id.layout_sub_stage_2)).setOnClickListener(new StageClickListener(1, this, view));
        ((LinearLayout) view.findViewById(R.id.layout_sub_stage_3)).setOnClickListener(new StageClickListener(2, this, view));
        ((LinearLayout) view.findViewById(R.id.layout_sub_stage_4)).setOnClickListener(new StageClickListener(3, this, view));

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Runs again when the fragment comes back into view, for example after BattlePlayActivity
        // closes, so the activity once more shows info for the tile still held in
        // selectedSubStage. On level 2 with tile 3 selected this sends 6, the same index
        // StageClickListener sends when the tile is selected.
        super.onResume();
        // -1 when no sub stage is selected yet
        if (this.selectedSubStage == 0) {
            ((BattleStageSelectActivity) requireActivity()).updateStageInfo(-1);
        } else {
            ((BattleStageSelectActivity) requireActivity()).updateStageInfo(((this.level - 1) * 4) + this.selectedSubStage - 1);
        }
    }

    /**
     * Starts BattlePlayActivity with a fixed color count of 5 and the online flag false, plus the
     * start turn, turn limit, computer level and stage name chosen by the tapped tile. The host
     * activity must be a BaseActivity, or the cast throws.
     */
    public static final void startBattle(StageSelectFragment fragment, int startTurn, int turnLimit, int comLevel, String stageName) {
        Intent intent = new Intent(fragment.requireContext(), BattlePlayActivity.class);
        intent.putExtra("COLOR_COUNT_KEY", 5);
        intent.putExtra("START_TURN_KEY", startTurn);
        intent.putExtra("TURN_LIMIT_KEY", turnLimit);
        intent.putExtra("COM_LEVEL_KEY", comLevel);
        intent.putExtra("STAGE_NAME_KEY", stageName);

        intent.putExtra("IS_ONLINE_KEY", false);
        ((BaseActivity) fragment.requireActivity()).startActivity(intent);
    }

}
