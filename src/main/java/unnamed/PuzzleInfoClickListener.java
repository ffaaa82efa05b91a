/*
 * Handles two buttons of PuzzlePlayActivity by action code. Code 0 shows a stage information
 * dialog with the stage number and the three score thresholds, and code 1 asks for confirmation
 * before playing the stage again from the start. Both set the activity's isDialogShown flag before
 * showing and attach a dismiss listener, so a tap while either dialog is open does nothing. The
 * activity is held as Object and cast on each use.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.puzzle.save.DialogDismissClickListener;
import app.puzzle.save.DismissClickListener;
import app.puzzle.save.PlayingFlagDismissListener;
import app.puzzle.save.PuzzleRetryClickListener;
import app.puzzle.save.ResetFlagDismissListener;

import com.seldaro.brainblockbattle.R;
import com.seldaro.brainblockbattle.puzzle.PuzzlePlayActivity;

import kotlin.jvm.internal.Intrinsics;

public final class PuzzleInfoClickListener implements View.OnClickListener {
    /**
     * Only 0 and 1 are handled; other values throw on click.
     */
    public final int action;
    public final Object activity;

    public PuzzleInfoClickListener(int action, Object activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                // isDialogShown is shared with the restart confirmation, so only one of these
                // dialogs can be open at a time.
                if (!((PuzzlePlayActivity) this.activity).isDialogShown) {
                    PuzzlePlayActivity puzzlePlayActivity = (PuzzlePlayActivity) this.activity;
                    puzzlePlayActivity.isDialogShown = true;
                    Dialog dialog = new Dialog(puzzlePlayActivity);
                    dialog.setContentView(R.layout.dialog_puzzle_stage_info);
                    TextView titleView = (TextView) dialog.findViewById(R.id.tv_puzzle_stage_info);
                    // Kotlin's checkNotNullExpressionValue throws at once if findViewById returned
                    // null, naming the expression in its message, so a layout without this id
                    // fails here instead of at setText.
                    Intrinsics.checkNotNullExpressionValue(titleView, "dialog.tv_puzzle_stage_info");
                    // stageIdx is zero-based, so index 0 is shown as stage 1 in the title.
                    titleView.setText("스테이지 " + (puzzlePlayActivity.stageIdx + 1) + " 정보");
                    TextView goalView = (TextView) dialog.findViewById(R.id.tv_goal_detail);
                    Intrinsics.checkNotNullExpressionValue(goalView, "dialog.tv_goal_detail");
                    goalView.setText("모든 블록을 제거하세요.");
                    TextView star3View = (TextView) dialog.findViewById(R.id.tv_score_star_3);
                    Intrinsics.checkNotNullExpressionValue(star3View, "dialog.tv_score_star_3");
                    // The star labels show gameStage.scoreBoundary3, scoreBoundary2 and
                    // scoreBoundary1 in that order, each followed by the same suffix; a boundary
                    // of 500 becomes 500 followed by that suffix.
                    star3View.setText(puzzlePlayActivity.gameStage.scoreBoundary3 + " 점 이상");
                    TextView star2View = (TextView) dialog.findViewById(R.id.tv_score_star_2);
                    Intrinsics.checkNotNullExpressionValue(star2View, "dialog.tv_score_star_2");
                    star2View.setText(puzzlePlayActivity.gameStage.scoreBoundary2 + " 점 이상");
                    TextView star1View = (TextView) dialog.findViewById(R.id.tv_score_star_1);
                    Intrinsics.checkNotNullExpressionValue(star1View, "dialog.tv_score_star_1");
                    star1View.setText(puzzlePlayActivity.gameStage.scoreBoundary1 + " 점 이상");
                    ((TextView) dialog.findViewById(R.id.btn_ok)).setOnClickListener(new DialogDismissClickListener(dialog));
                    Window window = dialog.getWindow();
                    if (window != null) {
                        // A null window is skipped; otherwise the transparent background hides the
                        // default dialog frame.
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                    // The dialog cannot be cancelled, so it closes only through OK, and the
                    // dismiss listener then releases isDialogShown.
                    dialog.setCancelable(false);
                    dialog.setOnDismissListener(new ResetFlagDismissListener(puzzlePlayActivity));
                    dialog.show();
                    return;
                }
                return;
            case 1:
                if (!((PuzzlePlayActivity) this.activity).isDialogShown) {
                    PuzzlePlayActivity puzzlePlayActivity2 = (PuzzlePlayActivity) this.activity;
                    puzzlePlayActivity2.isDialogShown = true;
                    // The restart confirmation uses the app's DefaultAlertDialogTheme.
                    AlertDialog.Builder builder = new AlertDialog.Builder(puzzlePlayActivity2, R.style.DefaultAlertDialogTheme);
                    builder.setTitle("처음부터 다시 하시겠습니까?");
                    // The positive button passes the activity to PuzzleRetryClickListener; the
                    // negative button uses the shared DismissClickListener instance.
                    builder.setPositiveButton("다시 하기", new PuzzleRetryClickListener(puzzlePlayActivity2));
                    builder.setNegativeButton("취소", DismissClickListener.INSTANCE);
                    // Like the info dialog, this one cannot be cancelled, so it closes only
                    // through a button. The dismiss listener is set on the builder and therefore
                    // attached to the dialog that show() creates.
                    builder.setCancelable(false);
                    builder.setOnDismissListener(new PlayingFlagDismissListener(puzzlePlayActivity2));
                    builder.show();
                    return;
                }
                return;
            default:
                // throw null throws a NullPointerException for any other code.
                throw null;
        }
    }
}
