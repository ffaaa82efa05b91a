/*
 * Handles the option buttons of BattleStageTestActivity: each action writes one setting into the
 * activity's fields and then updates the look of the buttons. Color count, first turn and turn
 * limit are groups, where highlight colors the pressed button blue and the group's other buttons
 * gray. Auto play toggles and shows its new state. The two level buttons cycle and show the chosen
 * level as their text.
 */
package unnamed;

import android.view.View;
import android.widget.Button;

import com.seldaro.brainblockbattle.R;
import com.seldaro.brainblockbattle.battle.BattleStageTestActivity;

/**
 * Option buttons of the stage test screen; action picks the option, and the chosen button of each
 * group is highlighted blue while the others turn gray.
 */
public final class OptionClickListener implements View.OnClickListener {
    public final int action;
    public final BattleStageTestActivity activity;

    public OptionClickListener(int action, BattleStageTestActivity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 1:
                this.activity.colorCount = 3;
                highlight(view, R.id.btn_color_4, R.id.btn_color_5);
                return;
            case 2:
                this.activity.colorCount = 4;
                highlight(view, R.id.btn_color_3, R.id.btn_color_5);
                return;
            case 3:
                this.activity.colorCount = 5;
                highlight(view, R.id.btn_color_3, R.id.btn_color_4);
                return;
            case 4:
                this.activity.startTurn = 1;
                highlight(view, R.id.btn_turn_last);
                return;
            case 5:
                this.activity.startTurn = 0;
                highlight(view, R.id.btn_turn_first);
                return;
            case 6:
                // The background follows the new value, blue when auto play is on and gray when it
                // is off.
                this.activity.autoPlay = !this.activity.autoPlay;
                view.setBackgroundResource(this.activity.autoPlay ? R.drawable.img_bg_blue_small : R.drawable.img_bg_gray_small);
                return;
            case 7:
                this.activity.turnLimit = 100;
                highlight(view, R.id.btn_limit_none);
                return;
            case 8:
                // 999999 turns stands for no limit, as in the stage list.
                this.activity.turnLimit = 999999;
                highlight(view, R.id.btn_limit_100);
                return;
            // The levels go round from 10 back to 1, and the button shows the level chosen.
            case 9:
                // Level 10 becomes 10 % 10 + 1 = 1 and level 7 becomes 8; a starting value of 0
                // becomes 1.
                this.activity.comLevel = this.activity.comLevel % 10 + 1;
                ((Button) view).setText("COM 레벨 : " + this.activity.comLevel);
                return;
            case 0:
                this.activity.playerLevel = this.activity.playerLevel % 10 + 1;
                ((Button) view).setText("플레이어 레벨 : " + this.activity.playerLevel);
                return;
            default:
                throw null;
        }
    }

    /**
     * Only the listed ids are turned gray, so each case has to name every other button of its
     * group, or a previous choice would stay blue.
     */
    private void highlight(View chosen, int... otherIds) {
        chosen.setBackgroundResource(R.drawable.img_bg_blue_small);
        for (int id : otherIds) {
            this.activity.findCachedView(id).setBackgroundResource(R.drawable.img_bg_gray_small);
        }
    }
}
