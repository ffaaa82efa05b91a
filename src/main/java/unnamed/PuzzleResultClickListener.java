/*
 * Handles the three buttons of the puzzle result dialog, each of which first dismisses that
 * dialog. Action 0 finishes PuzzlePlayActivity, 1 plays the current stage again and 2 moves to the
 * next stage. Both 1 and 2 clear touchRecord, reset the grid and the current score board, refresh
 * the best-score board, write a log entry with the one-based stage number, and unlock touch input
 * last. Moving on also reloads gameStage from the stage list and recomputes bestScore and
 * stageCleared from the clear-info list.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import app.puzzle.save.model.StageClearInfo;
import app.puzzle.save.model.StageInfo;
import app.puzzle.save.StageInfoHolder;

import com.seldaro.brainblockbattle.R;
import com.seldaro.brainblockbattle.common.BlockGridLayout;
import com.seldaro.brainblockbattle.common.ScoreBoardLayout;
import com.seldaro.brainblockbattle.puzzle.PuzzlePlayActivity;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class PuzzleResultClickListener implements View.OnClickListener {
    public final int action;
    public final Object activity;
    /**
     * The result dialog, held as Object and cast to Dialog on click.
     */
    public final Object dialog;

    public PuzzleResultClickListener(int action, Object activity, Object dialog) {
        this.action = action;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                ((Dialog) this.dialog).dismiss();
                ((PuzzlePlayActivity) this.activity).finish();
                return;
            case 1:
                ((Dialog) this.dialog).dismiss();
                PuzzlePlayActivity puzzlePlayActivity = (PuzzlePlayActivity) this.activity;
                // touchRecord is emptied before the grid is reset, so the new attempt starts with
                // an empty record.
                puzzlePlayActivity.touchRecord = "";
                ((BlockGridLayout) puzzlePlayActivity.findViewCached(R.id.grid_puzzle)).resetGrid();
                ((ScoreBoardLayout) ((PuzzlePlayActivity) this.activity).findViewCached(R.id.scoreBoardCurrent)).reset();
                ((PuzzlePlayActivity) this.activity).updateBestScoreBoard();
                PuzzlePlayActivity puzzlePlayActivity2 = (PuzzlePlayActivity) this.activity;
                // writeLog takes a numeric code and the one-based stage number as text; for
                // example, stageIdx 4 logs "5".
                puzzlePlayActivity2.writeLog(203L, String.valueOf(puzzlePlayActivity2.stageIdx + 1));
                ((PuzzlePlayActivity) this.activity).touchLocked = false;
                return;
            case 2:
                ((Dialog) this.dialog).dismiss();
                PuzzlePlayActivity puzzlePlayActivity3 = (PuzzlePlayActivity) this.activity;
                puzzlePlayActivity3.touchRecord = "";
                ArrayList<StageInfo> arrayList = puzzlePlayActivity3.puzzleStageInfoList;
                if (arrayList != null) {
                    // The index wraps around: with 10 stages, stageIdx 9 becomes (9 + 1) % 10 = 0,
                    // so the last stage leads back to the first. An empty list makes the modulo
                    // throw ArithmeticException.
                    puzzlePlayActivity3.stageIdx = (puzzlePlayActivity3.stageIdx + 1) % arrayList.size();
                    PuzzlePlayActivity puzzlePlayActivity4 = (PuzzlePlayActivity) this.activity;
                    StageInfoHolder stageInfoHolder = puzzlePlayActivity4.gameStage;
                    ArrayList<StageInfo> arrayList2 = puzzlePlayActivity4.puzzleStageInfoList;
                    if (arrayList2 != null) {
                        StageInfo stageInfo = arrayList2.get(puzzlePlayActivity4.stageIdx);
                        Intrinsics.checkNotNullExpressionValue(stageInfo, "puzzleStageInfoList[stageIdx]");
                        // The next stage is parsed into the gameStage holder, which setStageInfo
                        // then passes to the grid before resetGrid. Keeping that order means the
                        // grid is rebuilt from the new stage and not the old one.
                        stageInfoHolder.parseStageInfo(stageInfo);
                        TextView textView = (TextView) ((PuzzlePlayActivity) this.activity).findViewCached(R.id.tv_puzzle_stage_title);
                        Intrinsics.checkNotNullExpressionValue(textView, "tv_puzzle_stage_title");
                        textView.setText("스테이지 " + (((PuzzlePlayActivity) this.activity).stageIdx + 1));
                        ((BlockGridLayout) ((PuzzlePlayActivity) this.activity).findViewCached(R.id.grid_puzzle)).setStageInfo(((PuzzlePlayActivity) this.activity).gameStage);
                        ((BlockGridLayout) ((PuzzlePlayActivity) this.activity).findViewCached(R.id.grid_puzzle)).resetGrid();
                        ((ScoreBoardLayout) ((PuzzlePlayActivity) this.activity).findViewCached(R.id.scoreBoardCurrent)).reset();
                        PuzzlePlayActivity puzzlePlayActivity5 = (PuzzlePlayActivity) this.activity;
                        int stageIdx = puzzlePlayActivity5.stageIdx;
                        ArrayList<StageClearInfo> arrayList3 = puzzlePlayActivity5.puzzleStageClearInfoList;
                        // A null clear-info list raises Kotlin's uninitialized-property exception,
                        // which names the property.
                        if (arrayList3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("puzzleStageClearInfoList");
                            throw null;
                        } else if (stageIdx >= arrayList3.size()) {
                            ((PuzzlePlayActivity) this.activity).stageCleared = false;
                            ((PuzzlePlayActivity) this.activity).bestScore = 0;
                        } else {
                            PuzzlePlayActivity puzzlePlayActivity6 = (PuzzlePlayActivity) this.activity;
                            // The stored score is read through getStageClearInfoList and cast to
                            // int.
                            puzzlePlayActivity6.bestScore = (int) PuzzlePlayActivity.getStageClearInfoList(puzzlePlayActivity6).get(((PuzzlePlayActivity) this.activity).stageIdx).getScore();
                            ((PuzzlePlayActivity) this.activity).stageCleared = true;
                        }
                        ((PuzzlePlayActivity) this.activity).updateBestScoreBoard();
                        PuzzlePlayActivity puzzlePlayActivity8 = (PuzzlePlayActivity) this.activity;
                        puzzlePlayActivity8.writeLog(200L, String.valueOf(puzzlePlayActivity8.stageIdx + 1));
                        ((PuzzlePlayActivity) this.activity).touchLocked = false;
                        return;
                    }
                    // A null stage list here or below throws the uninitialized-property exception
                    // for puzzleStageInfoList.
                    Intrinsics.throwUninitializedPropertyAccessException("puzzleStageInfoList");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("puzzleStageInfoList");
                throw null;
            default:
                // Any other action code throws a NullPointerException.
                throw null;
        }
    }
}
