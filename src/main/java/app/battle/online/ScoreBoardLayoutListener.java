/*
 * Sets the digit count of both scoreboards to the activity's scoreDigits once, on the first layout
 * change of the view this listener is attached to.
 */
package app.battle.online;

import android.view.View;

import com.seldaro.brainblockbattle.R;
import com.seldaro.brainblockbattle.battle.BattlePlayActivity;
import com.seldaro.brainblockbattle.common.ScoreBoardLayout;

public final class ScoreBoardLayoutListener implements View.OnLayoutChangeListener {
   public final BattlePlayActivity activity;

   @Override
   public void onLayoutChange(View view, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
      // Removing itself first means later layout passes do not set the digits again.
      view.removeOnLayoutChangeListener(this);
      ((ScoreBoardLayout)this.activity.findCachedViewById(R.id.score_player)).setDigits(this.activity.scoreDigits);
      ((ScoreBoardLayout)this.activity.findCachedViewById(R.id.score_com)).setDigits(this.activity.scoreDigits);
   }

   public ScoreBoardLayoutListener(BattlePlayActivity activity) {
      super();
      this.activity = activity;
   }
}
