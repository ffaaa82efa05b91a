/*
 * Saves a puzzle stage built in the stage maker to the Firebase Realtime Database when the
 * dialog's save button is clicked. The three star thresholds are read from the dialog, checked to
 * be numbers in descending order, and packed with the maker's grid colors into a StageInfo. Only
 * after that write succeeds is the shared version counter raised, the activity's stage list
 * updated and the maker screen reset. The dialog closes as soon as the write is started, without
 * waiting for its result.
 */
package app.puzzle.save

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.puzzle.save.model.StageInfo
import app.puzzle.store.BaseActivity
import com.google.firebase.database.ServerValue
import com.seldaro.brainblockbattle.R
import com.seldaro.brainblockbattle.common.BlockGridLayout
import com.seldaro.brainblockbattle.common.BlockImageView
import com.seldaro.brainblockbattle.common.ScoreBoardLayout
import com.seldaro.brainblockbattle.puzzle.PuzzleStageMakerActivity

class StageSaveClickListener(private val activity: PuzzleStageMakerActivity, private val dialog: Dialog) :
    View.OnClickListener {

    /**
     * Each failed check shows an error in the dialog and returns early, so the dialog stays open
     * for correction.
     */
    override fun onClick(view: View) {
        // Validate fields
        if (dialog.findViewById<EditText>(R.id.et_score_star_3).text.toString().toLongOrNull() == null
            || dialog.findViewById<EditText>(R.id.et_score_star_2).text.toString().toLongOrNull() == null
            || dialog.findViewById<EditText>(R.id.et_score_star_1).text.toString().toLongOrNull() == null) {
            dialog.findViewById<TextView>(R.id.tv_puzzle_star_score_error).text = "점수를 입력하세요."
            dialog.findViewById<TextView>(R.id.tv_puzzle_star_score_error).visibility = View.VISIBLE
            return
        }

        // toLong throws on text that is not a whole number or exceeds the Long range; only
        // whole numbers in that range pass the check above.
        val star3Score = dialog.findViewById<EditText>(R.id.et_score_star_3).text.toString().toLong()
        val star2Score = dialog.findViewById<EditText>(R.id.et_score_star_2).text.toString().toLong()
        val star1Score = dialog.findViewById<EditText>(R.id.et_score_star_1).text.toString().toLong()

        // Thresholds must not decrease from star 3 to star 1, and ties pass: 300/200/100 and
        // 200/200/100 are accepted, while 100/200/300 fails the first comparison.
        if (star3Score < star2Score || star2Score < star1Score) {
            dialog.findViewById<TextView>(R.id.tv_puzzle_star_score_error).text = "점수 크기와 별점이 일치하지 않습니다."
            dialog.findViewById<TextView>(R.id.tv_puzzle_star_score_error).visibility = View.VISIBLE
            return
        }

        BaseActivity.database.child("data")
            .child("puzzle_stages")
            .child("original")
            .child("stages")
            .apply {
                // Grid colors are stored as a comma-separated list
                val newStageInfo = StageInfo(
                    activity.editGridColorList.indices.fold("") { acc, i ->
                        var str = "$acc${activity.editGridColorList[i]}"
                        // No separator follows the last element, so the values 1, 2, 3 fold into
                        // "1,2,3", and an empty list yields an empty string.
                        if (i != activity.editGridColorList.size - 1) {
                            str = "$str,"
                        }
                        str
                    },
                    star1Score,
                    star2Score,
                    star3Score,
                    true
                )

                // The key uses the 1-based stage number, which matches the stageNumber - 1 index
                // used below.
                child("stage_${activity.stageNumber}").setValue(newStageInfo).addOnSuccessListener {

                    // The server increments the value atomically, so concurrent saves each raise
                    // the version; this write is not awaited.
                    BaseActivity.database.child("data")
                        .child("puzzle_stages")
                        .child("original")
                        .child("version")
                        .setValue(ServerValue.increment(1))

                    // Sync with local stages array
                    if (activity.stageNumber > activity.stages.size) {
                        // A number past the end appends, so saving stage 4 while three stages are
                        // stored adds it as the fourth.
                        activity.stages.add(newStageInfo)
                    } else {
                        activity.stages[activity.stageNumber - 1] = newStageInfo
                    }
                    activity.isEditMode = true
                    activity.findViewById<TextView>(R.id.tv_title).text = "퍼즐 스테이지 ${activity.stageNumber} 제작"
                    activity.findViewById<ImageView>(R.id.btn_play).setBackgroundResource(R.drawable.img_play)
                    activity.findViewById<ScoreBoardLayout>(R.id.scoreBoard).reset()

                    // Redraws every cell from the saved colors, so editGridColorList needs at
                    // least gridWidth * gridHeight entries.
                    for (i in 0 until activity.gridWidth * activity.gridHeight) {
                        (activity.findViewById<BlockGridLayout>(R.id.grid_puzzle_maker)
                            .getChildAt(i) as BlockImageView)
                            .setImageDrawable(
                                activity.findViewById<BlockGridLayout>(R.id.grid_puzzle_maker)
                                    .getBlockDrawable(activity.editGridColorList[i])
                            )
                    }
                }
            }
        // Runs while the save is still pending, before the success callback.
        dialog.dismiss()
    }
}
