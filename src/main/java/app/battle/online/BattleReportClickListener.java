/*
 * Builds and shows the battle report dialog on click, filling it from the play activity's result
 * code, grid scores and defence and big-shot counters. The activity's isDialogShown flag keeps
 * dialogs from stacking: it is set here before the dialog is built, and the dismiss listener
 * registered last is attached to the dialog's closing. The win graph is drawn later by a runnable
 * posted to its layout, and the dialog window is sized from the activity's screen width.
 */
package app.battle.online;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.brainblockbattle.R;
import com.seldaro.brainblockbattle.battle.BattlePlayActivity;
import com.seldaro.brainblockbattle.common.BlockGridLayout;

import app.puzzle.store.BaseActivity;

public final class BattleReportClickListener implements View.OnClickListener {
   public final BattlePlayActivity activity;

   @Override
   public final void onClick(View it) {
      BattlePlayActivity playActivity = this.activity;
      // A click while the flag is still true does nothing, so repeated taps open at most one
      // report.
      if (!playActivity.isDialogShown) {
         playActivity.isDialogShown = true;
         Dialog dialog = new Dialog(this.activity);
         dialog.setContentView(R.layout.dialog_battle_report);
         TextView titleView;
         // Result codes 100 and 101 each get their own title, and every other code falls to the
         // generic one.
         switch(this.activity.getResultCode()) {
         case 100:
            titleView = (TextView)dialog.findViewById(R.id.tv_title);
            titleView.setText("패배!");
            break;
         case 101:
            titleView = (TextView)dialog.findViewById(R.id.tv_title);
            titleView.setText("승리!");
            break;
         default:
            titleView = (TextView)dialog.findViewById(R.id.tv_title);
            titleView.setText("기록");
         }

         ((TextView)dialog.findViewById(R.id.tv_opponent_nickname)).setText(this.activity.getOpponentName());
         ((TextView)dialog.findViewById(R.id.tv_user_nickname)).setText(BaseActivity.nickname);
         // Scores are read from the two grid views at click time, so the dialog shows the values
         // current when it opens.
         TextView valueView = (TextView)dialog.findViewById(R.id.tv_com_score);
         valueView.setText(String.valueOf(((BlockGridLayout)this.activity.findCachedViewById(R.id.grid_com)).getScore()));
         valueView = (TextView)dialog.findViewById(R.id.tv_user_score);
         valueView.setText(String.valueOf(((BlockGridLayout)this.activity.findCachedViewById(R.id.grid_player)).getScore()));
         valueView = (TextView)dialog.findViewById(R.id.tv_com_defence_score);
         valueView.setText(String.valueOf(this.activity.comDefenceScore));
         valueView = (TextView)dialog.findViewById(R.id.tv_user_defence_score);
         valueView.setText(String.valueOf(this.activity.userDefenceScore));
         valueView = (TextView)dialog.findViewById(R.id.tv_com_big_shot);
         valueView.setText(String.valueOf(this.activity.comBigShot));
         valueView = (TextView)dialog.findViewById(R.id.tv_user_big_shot);
         valueView.setText(String.valueOf(this.activity.userBigShot));

         // The better value of each pair is shown in bold
         TextView boldView;
         // A tie leaves both values in normal weight, and the two pairs below follow the same
         // rule.
         if (((BlockGridLayout)this.activity.findCachedViewById(R.id.grid_com)).getScore() > ((BlockGridLayout)this.activity.findCachedViewById(R.id.grid_player)).getScore()) {
            boldView = (TextView)dialog.findViewById(R.id.tv_com_score);
            boldView.setTypeface(null, Typeface.BOLD);
         } else if (((BlockGridLayout)this.activity.findCachedViewById(R.id.grid_com)).getScore() < ((BlockGridLayout)this.activity.findCachedViewById(R.id.grid_player)).getScore()) {
            boldView = (TextView)dialog.findViewById(R.id.tv_user_score);
            boldView.setTypeface(null, Typeface.BOLD);
         }

         if (this.activity.comDefenceScore > this.activity.userDefenceScore) {
            boldView = (TextView)dialog.findViewById(R.id.tv_com_defence_score);
            boldView.setTypeface(null, Typeface.BOLD);
         } else if (this.activity.comDefenceScore < this.activity.userDefenceScore) {
            boldView = (TextView)dialog.findViewById(R.id.tv_user_defence_score);
            boldView.setTypeface(null, Typeface.BOLD);
         }

         if (this.activity.comBigShot > this.activity.userBigShot) {
            boldView = (TextView)dialog.findViewById(R.id.tv_com_big_shot);
            boldView.setTypeface(null, Typeface.BOLD);
         } else if (this.activity.comBigShot < this.activity.userBigShot) {
            boldView = (TextView)dialog.findViewById(R.id.tv_user_big_shot);
            boldView.setTypeface(null, Typeface.BOLD);
         }

         ((LinearLayout)dialog.findViewById(R.id.layout_win_graph)).post(new WinGraphDrawer(this.activity, dialog));
         ((TextView)dialog.findViewById(R.id.btn_ok)).setOnClickListener(new DismissDialogListener(dialog));
         // Not cancelable: back presses and outside taps do not close it, which leaves the OK
         // button as the way out.
         dialog.setCancelable(false);
         Window window = dialog.getWindow();
         WindowManager.LayoutParams params = null;
         if (window != null) {
            params = window.getAttributes();
         }
         if (params != null) {
            // Width is 80% of the activity's screenWidth, truncated to an int; for example 1080
            // gives 864.
            params.width = (int)(this.activity.screenWidth * 0.8F);
         }

         if (window != null) {
            window.setAttributes(params);
            // A transparent window background means only the layout's own background is drawn.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
         }
         // The dismiss listener is expected to clear isDialogShown so the report can open again.
         dialog.setOnDismissListener(new BattleDismissListener(this.activity));
         dialog.show();
      }

   }

   public BattleReportClickListener(BattlePlayActivity activity) {
      super();
      this.activity = activity;
   }
}
