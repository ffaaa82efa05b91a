package app.battle.online;

import android.view.View;
import android.widget.LinearLayout;

import com.seldaro.brainblockbattle.R;
import com.seldaro.brainblockbattle.battle.BattleStageSelectActivity;

/**
 * Handles taps on the four sub stage tiles of a StageSelectFragment with a two-tap flow. The first
 * tap on a tile selects it, paints it blue and the other three gray, and reports its index to
 * BattleStageSelectActivity. A second tap on the already selected tile launches the battle through
 * StageSelectFragment.startBattle. State is shared through the fragment's public selectedSubStage
 * and level fields, which this listener both reads and writes; the fragment creates one listener
 * per tile, passing the tile number 0 to 3 and the root view.
 */
public final class StageClickListener implements View.OnClickListener {
    /**
     * Zero-based tile number, while selectedSubStage counts the same tiles from one, so index 0
     * matches selectedSubStage 1.
     */
    public final int stageIndex;
    /**
     * Held as Object and cast to StageSelectFragment on each click, so any other object fails with
     * ClassCastException when a tile is tapped.
     */
    public final Object fragment;
    public final Object rootView;

    @Override
    public final void onClick(View view) {
        switch(stageIndex) {
            case 0: {
                StageSelectFragment stageFragment = (StageSelectFragment) this.fragment;
                if (stageFragment.selectedSubStage == 1) {
                    // The tile is already selected, so this tap starts the game with start turn 1,
                    // turn limit 100, the level as the computer level, and a name such as "3-1"
                    // for level 3.
                    StageSelectFragment.startBattle(stageFragment, 1, 100, stageFragment.level, stageFragment.level + "-1");
                } else {
                    // Recording the selection is what lets the next tap on this tile reach the
                    // branch above; the fragment's onResume also reads it to report the same index
                    // again.
                    stageFragment.selectedSubStage = 1;
                    // Only the chosen tile is repainted blue, then the activity receives the flat
                    // index (level - 1) * 4 + tile, which is 4 for this tile on level 2.
                    View root = (View) this.rootView;
                    ((LinearLayout)root.findViewById(R.id.layout_sub_stage_1)).setBackgroundResource(R.drawable.img_bg_blue_small);
                    ((LinearLayout)root.findViewById(R.id.layout_sub_stage_2)).setBackgroundResource(R.drawable.img_bg_gray_small);
                    ((LinearLayout)root.findViewById(R.id.layout_sub_stage_3)).setBackgroundResource(R.drawable.img_bg_gray_small);
                    ((LinearLayout)root.findViewById(R.id.layout_sub_stage_4)).setBackgroundResource(R.drawable.img_bg_gray_small);
                    ((BattleStageSelectActivity)stageFragment.requireActivity()).updateStageInfo((stageFragment.level - 1) * 4);
                }

                return;
            }
            case 1: {
                StageSelectFragment stageFragment = (StageSelectFragment) this.fragment;
                if (stageFragment.selectedSubStage == 2) {
                    // Same as the first tile except for start turn 0 and the suffix "-2".
                    StageSelectFragment.startBattle(stageFragment, 0, 100, stageFragment.level, stageFragment.level + "-2");
                } else {
                    stageFragment.selectedSubStage = 2;
                    View root = (View) this.rootView;
                    ((LinearLayout)root.findViewById(R.id.layout_sub_stage_1)).setBackgroundResource(R.drawable.img_bg_gray_small);
                    ((LinearLayout)root.findViewById(R.id.layout_sub_stage_2)).setBackgroundResource(R.drawable.img_bg_blue_small);
                    ((LinearLayout)root.findViewById(R.id.layout_sub_stage_3)).setBackgroundResource(R.drawable.img_bg_gray_small);
                    ((LinearLayout)root.findViewById(R.id.layout_sub_stage_4)).setBackgroundResource(R.drawable.img_bg_gray_small);
                    ((BattleStageSelectActivity)stageFragment.requireActivity()).updateStageInfo((stageFragment.level - 1) * 4 + 1);
                }

                return;
            }
            case 2: {
                StageSelectFragment stageFragment = (StageSelectFragment) this.fragment;
                if (stageFragment.selectedSubStage == 3) {
                    // Tiles 3 and 4 pass turn limit 999999 instead of 100, with start turns 1 and
                    // 0 respectively.
                    StageSelectFragment.startBattle(stageFragment, 1, 999999, stageFragment.level, stageFragment.level + "-3");
                } else {
                    // On level 2 this tile reports (2 - 1) * 4 + 2 = 6 to the activity.
                    stageFragment.selectedSubStage = 3;
                    View root = (View) this.rootView;
                    ((LinearLayout)root.findViewById(R.id.layout_sub_stage_1)).setBackgroundResource(R.drawable.img_bg_gray_small);
                    ((LinearLayout)root.findViewById(R.id.layout_sub_stage_2)).setBackgroundResource(R.drawable.img_bg_gray_small);
                    ((LinearLayout)root.findViewById(R.id.layout_sub_stage_3)).setBackgroundResource(R.drawable.img_bg_blue_small);
                    ((LinearLayout)root.findViewById(R.id.layout_sub_stage_4)).setBackgroundResource(R.drawable.img_bg_gray_small);
                    ((BattleStageSelectActivity)stageFragment.requireActivity()).updateStageInfo((stageFragment.level - 1) * 4 + 2);
                }

                return;
            }
            case 3: {
                StageSelectFragment stageFragment = (StageSelectFragment) this.fragment;
                if (stageFragment.selectedSubStage == 4) {
                    StageSelectFragment.startBattle(stageFragment, 0, 999999, stageFragment.level, stageFragment.level + "-4");
                } else {
                    stageFragment.selectedSubStage = 4;
                    View root = (View) this.rootView;
                    ((LinearLayout)root.findViewById(R.id.layout_sub_stage_1)).setBackgroundResource(R.drawable.img_bg_gray_small);
                    ((LinearLayout)root.findViewById(R.id.layout_sub_stage_2)).setBackgroundResource(R.drawable.img_bg_gray_small);
                    ((LinearLayout)root.findViewById(R.id.layout_sub_stage_3)).setBackgroundResource(R.drawable.img_bg_gray_small);
                    ((LinearLayout)root.findViewById(R.id.layout_sub_stage_4)).setBackgroundResource(R.drawable.img_bg_blue_small);
                    ((BattleStageSelectActivity)stageFragment.requireActivity()).updateStageInfo((stageFragment.level - 1) * 4 + 3);
                }

                return;
            }
            default:
                // The fragment only creates indices 0 to 3; any other value throws a
                // NullPointerException, since throw null raises one.
                throw null;
        }
    }

    public StageClickListener(int stageIndex, Object fragment, Object rootView) {
        this.stageIndex = stageIndex;
        this.fragment = fragment;
        this.rootView = rootView;
    }
}
