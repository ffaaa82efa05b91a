/*
 * Handles the clicks of the puzzle stage editor, each listener doing the one job picked by its
 * fixed action code and working on the activity it was given. That activity holds the shared
 * state: isBusy, isEditMode, stageNumber, stages, selectedColor, isLocked, and the editGridColors
 * list with one colour per grid cell. Clearing (0), run/stop (1), reset (2) and stage loading (3)
 * keep the grid view, the title and editGridColors in step. Action 4 opens the save dialog,
 * actions 6 to 12 pick the paint colour, and action 13 flips the lock.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.puzzle.save.DialogCancelClickListener
import app.puzzle.save.StageMakerDismissListener
import app.puzzle.save.StageSaveClickListener
import app.puzzle.store.BaseActivity
import com.seldaro.brainblockbattle.R
import com.seldaro.brainblockbattle.common.BlockGridLayout
import com.seldaro.brainblockbattle.common.BlockImageView
import com.seldaro.brainblockbattle.common.ScoreBoardLayout
import com.seldaro.brainblockbattle.puzzle.PuzzleStageMakerActivity
import kotlin.math.min

// 여러가지 버튼을 클릭해서 사용할 클릭 리스너
class PuzzleMakerClickListener(val action: Int, val activity: Any): View.OnClickListener {
    /**
     * Each branch casts activity to PuzzleStageMakerActivity, so a listener built with any other
     * object throws ClassCastException on click.
     */
    override fun onClick(v: View?) {
        when (action) {
            // Runs only when not busy; it always enters edit mode, even from test mode.
            0 -> {      // 편집 모드로 전환하고 그리드를 비우는 리스너
                with(activity as PuzzleStageMakerActivity) {
                    if (!isBusy) {
                        isEditMode = true

                        // 타이틀 설정
                        findViewById<TextView>(R.id.tv_title).text = "퍼즐 스테이지 $stageNumber 제작"
                        findViewById<ImageView>(R.id.btn_play).setBackgroundResource(R.drawable.img_play)
                        findViewById<ScoreBoardLayout>(R.id.scoreBoard).reset()

                        // Walks every cell index, for example 0..47 on a 6 by 8 grid, so the grid
                        // must have that many children and editGridColors at least that many
                        // entries. Each cell becomes -1, the value case 12 selects with the X
                        // image.
                        for(i in 0 until gridWidth * gridHeight) {
                            (findViewById<BlockGridLayout>(R.id.grid_puzzle_maker).getChildAt(i) as BlockImageView).setImageDrawable(null)
                            editGridColors[i] = -1
                        }
                    }
                }
            }
            // Toggles between editing and a test run of the edited layout, ignored while busy.
            1 -> {      // Run 버튼 클릭 리스너
                with(activity as PuzzleStageMakerActivity) {
                    if (!isBusy) {
                        if (isEditMode) {
                            // The edited list is handed to the grid before resetGrid, so the test
                            // run starts from the colours just painted.
                            findViewById<BlockGridLayout>(R.id.grid_puzzle_maker).initialGridColorList = editGridColors
                            findViewById<BlockGridLayout>(R.id.grid_puzzle_maker).resetGrid()
                            isEditMode = false

                            // 타이틀 설정
                            findViewById<TextView>(R.id.tv_title).text = "퍼즐 스테이지 $stageNumber 제작 (테스트 중)"
                            findViewById<ImageView>(R.id.btn_play).setBackgroundResource(R.drawable.img_stop)

                            // 디버깅용 좌표 확인
                            if (BaseActivity.userType == 4) Log.d("PUZZLE_GRID", "\n\n" + editGridColors)   // 보드의 색상 리스트
                        } else {
                            // Leaving the test run redraws each cell from editGridColors, so moves
                            // made while testing are dropped and the painted layout comes back.
                            isEditMode = true

                            // 타이틀 설정
                            findViewById<TextView>(R.id.tv_title).text = "퍼즐 스테이지 $stageNumber 제작"
                            findViewById<ImageView>(R.id.btn_play).setBackgroundResource(R.drawable.img_play)
                            findViewById<ScoreBoardLayout>(R.id.scoreBoard).reset()

                            for(i in 0 until gridWidth * gridHeight) {
                                (findViewById<BlockGridLayout>(R.id.grid_puzzle_maker).getChildAt(i) as BlockImageView).setImageDrawable(findViewById<BlockGridLayout>(R.id.grid_puzzle_maker).getBlockDrawable(editGridColors[i]))       // 블록 이미지 불러오기
                            }
                        }
                    }
                }
            }
            // Resetting only works during a test run and when not busy; in edit mode the click
            // does nothing.
            2 -> {      // Reset
                with(activity as PuzzleStageMakerActivity) {
                    if (!isBusy && !isEditMode) {
                        findViewById<BlockGridLayout>(R.id.grid_puzzle_maker).resetGrid()
                        findViewById<ScoreBoardLayout>(R.id.scoreBoard).reset()
                        isBusy = false
                    }
                }
            }
            3 -> {      // 입력한 스테이지 번호 적용
                // A non-numeric entry, or a number below 1 or past the int range, is ignored too.
                if (((activity as PuzzleStageMakerActivity).findViewById<EditText>(R.id.et_stage_number).text.toString().toIntOrNull() ?: 0) > 0) {
                    (activity as PuzzleStageMakerActivity).stageNumber = min((activity as PuzzleStageMakerActivity).findViewById<EditText>(R.id.et_stage_number).text.toString().toInt(), (activity as PuzzleStageMakerActivity).stages.size + 1)

                    (activity as PuzzleStageMakerActivity).findViewById<TextView>(R.id.tv_title).text = "퍼즐 스테이지 ${(activity as PuzzleStageMakerActivity).stageNumber} 제작"

                    // The stage number was clamped to stages.size + 1: with 10 stages, an entry of
                    // 25 becomes 11, a new stage, while 3 loads the third stored stage.
                    if ((activity as PuzzleStageMakerActivity).stageNumber <= (activity as PuzzleStageMakerActivity).stages.size) {
                        val listTemp = mutableListOf<Int>()
                        // initialPosition is a comma-separated list of ints, for example "0,1,-1"
                        // gives [0, 1, -1]; any piece that is not an int throws
                        // NumberFormatException.
                        for (color in (activity as PuzzleStageMakerActivity).stages[(activity as PuzzleStageMakerActivity).stageNumber - 1].initialPosition.split(","))
                            listTemp.add(color.toInt())

                        (activity as PuzzleStageMakerActivity).editGridColors.clear()
                        (activity as PuzzleStageMakerActivity).editGridColors.addAll(listTemp)
                    } else {
                        (activity as PuzzleStageMakerActivity).editGridColors.clear()
                        // A new stage starts with every cell set to -1.
                        for (cellIndex in 0 until (activity as PuzzleStageMakerActivity).gridWidth * (activity as PuzzleStageMakerActivity).gridHeight)
                            (activity as PuzzleStageMakerActivity).editGridColors.add(-1)
                    }

                    // 그리드 다시 초기화
                    val grid = (activity as PuzzleStageMakerActivity).findViewById<BlockGridLayout>(R.id.grid_puzzle_maker)
                    // editGridColors was cleared and refilled, not replaced, so the list object
                    // given to the grid here stays the same one the other cases edit.
                    grid.initialGridColorList = (activity as PuzzleStageMakerActivity).editGridColors
                    grid.resetGrid()
                    // Hides the keyboard opened by the stage number field once the stage is
                    // applied.
                    val imm = (activity as PuzzleStageMakerActivity).getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow((activity as PuzzleStageMakerActivity).findViewById<EditText>(R.id.et_stage_number).windowToken, 0)
                }
            }
            // Opens the save dialog for the current stage, pre-filled when that stage already
            // exists.
            4 -> {      // save 정보 클릭 리스너
                with(activity as PuzzleStageMakerActivity) {
                    // isDialogOpen stops a second dialog opening on repeated taps; nothing in this
                    // method sets it back to false.
                    if (!isDialogOpen) {        // 다이얼로그가 열려있지 않을 경우에만
                        isDialogOpen = true

                        // 다이얼로그 오픈
                        val dialog = Dialog(this)

                        // 다이얼로그 레이아웃 설정
                        dialog.setContentView(R.layout.dialog_puzzle_stage_save_info)
                        dialog.findViewById<TextView>(R.id.tv_puzzle_stage_save).text = "스테이지 $stageNumber 저장"

                        // Star score limits are filled in only for an existing stage; a new stage
                        // number past stages.size leaves the fields as the layout defines them.
                        if (stageNumber <= stages.size) {
                            dialog.findViewById<EditText>(R.id.et_score_star_3).setText(stages[stageNumber - 1].scoreBoundary3.toString())
                            dialog.findViewById<EditText>(R.id.et_score_star_2).setText(stages[stageNumber - 1].scoreBoundary2.toString())
                            dialog.findViewById<EditText>(R.id.et_score_star_1).setText(stages[stageNumber - 1].scoreBoundary1.toString())
                        }

                        // 버튼 클릭 리스너 설정
                        dialog.findViewById<TextView>(R.id.btn_puzzle_stage_save_ok).setOnClickListener(StageSaveClickListener(activity as PuzzleStageMakerActivity, dialog))

                        // The save button's listener gets both the activity and the dialog, while
                        // cancel gets only the dialog.
                        dialog.findViewById<TextView>(R.id.btn_puzzle_stage_save_cancel).setOnClickListener(DialogCancelClickListener(dialog))

                        // If the dialog has no window, lp is null and the width change is skipped.
                        val lp = dialog.window?.attributes
                        lp?.width = WindowManager.LayoutParams.WRAP_CONTENT
                        dialog.window?.attributes = lp
                        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        // Not cancelable, so back or an outside touch does not close it and only
                        // its two buttons do.
                        dialog.setCancelable(false)
                        dialog.setOnDismissListener(StageMakerDismissListener(activity as PuzzleStageMakerActivity))
                        // The dismiss listener is given the activity, so it runs however the
                        // dialog is closed.
                        dialog.show()
                    }
                }
            }
            // Sends the press through the activity's back dispatcher, so its registered back
            // callbacks handle it.
            5 -> {
                (activity as PuzzleStageMakerActivity).onBackPressedDispatcher.onBackPressed()
            }
            // Cases 6 to 12 set the paint colour and its preview: 0 to 4 for red, yellow, green,
            // blue and purple, -2 for black and -1 for the X.
            6 -> {
                (activity as PuzzleStageMakerActivity).selectedColor = 0
                (activity as PuzzleStageMakerActivity).findViewById<ImageView>(R.id.iv_selected).setImageResource(R.drawable.img_red_square)
            }
            7 -> {
                (activity as PuzzleStageMakerActivity).selectedColor = 1
                (activity as PuzzleStageMakerActivity).findViewById<ImageView>(R.id.iv_selected).setImageResource(R.drawable.img_yellow_square)
            }
            8 -> {
                (activity as PuzzleStageMakerActivity).selectedColor = 2
                (activity as PuzzleStageMakerActivity).findViewById<ImageView>(R.id.iv_selected).setImageResource(R.drawable.img_green_square)
            }
            9 -> {
                (activity as PuzzleStageMakerActivity).selectedColor = 3
                (activity as PuzzleStageMakerActivity).findViewById<ImageView>(R.id.iv_selected).setImageResource(R.drawable.img_blue_square)
            }
            10 -> {
                (activity as PuzzleStageMakerActivity).selectedColor = 4
                (activity as PuzzleStageMakerActivity).findViewById<ImageView>(R.id.iv_selected).setImageResource(R.drawable.img_purple_square)
            }
            11 -> {
                (activity as PuzzleStageMakerActivity).selectedColor = -2
                (activity as PuzzleStageMakerActivity).findViewById<ImageView>(R.id.iv_selected).setImageResource(R.drawable.img_black_square)
            }
            12 -> {
                (activity as PuzzleStageMakerActivity).selectedColor = -1
                (activity as PuzzleStageMakerActivity).findViewById<ImageView>(R.id.iv_selected).setImageResource(R.drawable.img_x)
            }
            // Flips isLocked and shows img_add when locked and img_edit when not, on the clicked
            // view itself.
            13 -> {
                (activity as PuzzleStageMakerActivity).isLocked = !(activity as PuzzleStageMakerActivity).isLocked
                v!!.setBackgroundResource(if ((activity as PuzzleStageMakerActivity).isLocked) R.drawable.img_add else R.drawable.img_edit)
            }
            else -> {
                // Any action code outside 0..13 throws NullPointerException.
                throw NullPointerException()
            }
        }
    }
}
