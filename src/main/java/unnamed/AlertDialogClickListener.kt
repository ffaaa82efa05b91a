/*
 * Click handler for the buttons of the stage failure dialog in PuzzlePlayActivity, with the button
 * chosen by action. A retry closes the dialog, clears the touch record, resets the grid and the
 * current score board, logs code 203 with the stage number, and then unlocks touches. A back click
 * closes the dialog and finishes the activity.
 */
package unnamed

import android.content.DialogInterface
import com.seldaro.brainblockbattle.R
import com.seldaro.brainblockbattle.common.BlockGridLayout
import com.seldaro.brainblockbattle.common.ScoreBoardLayout
import com.seldaro.brainblockbattle.puzzle.PuzzlePlayActivity

// 스테이지 실패 다이얼로그 버튼 리스너: 0 = 다시 하기, 1 = 뒤로 가기
class AlertDialogClickListener(val action: Int, val activity: Any) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (action) {
            0 -> {
                dialog.dismiss()
                with(activity as PuzzlePlayActivity) {
                    // The new attempt starts with an empty touch record, so the failed attempt's
                    // touches are not carried over.
                    touchRecord = ""
                    findViewById<BlockGridLayout>(R.id.grid_puzzle).resetGrid()
                    findViewById<ScoreBoardLayout>(R.id.scoreBoardCurrent).reset()
                    // The log takes the one-based stage number, so stageIdx 0 is logged as "1".
                    writeLog(203, "${stageIdx + 1}")
                    // The failure left the board locked; the new attempt unlocks it.
                    touchLocked = false
                }
            }
            1 -> {
                dialog.dismiss()
                (activity as PuzzlePlayActivity).finish()
            }
            else -> {
                throw NullPointerException()
            }
        }
    }
}
