/*
 * Runs a puzzle stage editor and test board on a 10 by 15 grid of block cells. Saved stages are
 * read from shared preferences to number the new stage, then the screen is sized, the grid is
 * filled with cell views, and each button gets a PuzzleMakerClickListener with its own integer
 * code. GridTouchListener turns each touch into a row-major cell index. In edit mode it paints
 * selectedColor into editGridColors, and when isLocked is set it first shifts the blocks above the
 * cell up by one row. In play mode it highlights a connected group on press and taps it on
 * release, and isBusy blocks further touches until the grid calls onBoardSettled.
 */
package com.seldaro.brainblockbattle.puzzle

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.TextView
import app.puzzle.save.model.StageInfo
import app.puzzle.store.BaseActivity
import app.puzzle.store.PuzzleDialogCallback
import app.puzzle.store.PuzzleStageRefs
import com.google.gson.Gson
import com.seldaro.brainblockbattle.R
import com.seldaro.brainblockbattle.common.BlockGridLayout
import com.seldaro.brainblockbattle.common.BlockImageView
import com.seldaro.brainblockbattle.common.ScoreBoardLayout
import java.util.Random
import kotlin.math.roundToInt
import unnamed.PuzzleMakerClickListener

class PuzzleStageMakerActivity : BaseActivity(), PuzzleDialogCallback {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    val gridWidth = 10
    val gridHeight = 15
    var stageNumber = DEFAULT_VALUE
    val scoreDigits = 6
    /**
     * Holds the stored stages decoded in onCreate; only its size is used here.
     */
    val stages = ArrayList<StageInfo>()
    var isEditMode: Boolean = true
    var isLocked: Boolean = false
    /**
     * One colour value per cell, indexed row * gridWidth + col; -1 marks an empty cell, as the
     * push-up logic in ACTION_UP assumes.
     */
    val editGridColors = ArrayList<Int>()
    /**
     * Returns the same list object, not a copy, so changes made through it reach the painted
     * state.
     */
    val editGridColorList get() = editGridColors
    /**
     * Starts at -1, the empty-cell value, so painting before any colour is chosen writes empty
     * cells.
     */
    var selectedColor = -1
    val touchListener = GridTouchListener()
    var isBusy = false
    @JvmField var isDialogOpen = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_puzzle_stage_maker)

        val prefs = getSharedPreferences("BRAIN_BLOCK_BATTLE", Context.MODE_PRIVATE)
        val stageInfoJson = prefs.getString(PuzzleStageRefs.instance.stageInfoKey, "")
        stages.addAll(
            Gson().fromJson(stageInfoJson, Array<StageInfo>::class.java) as Array<StageInfo>
        )

        // The new stage takes the next number after the stored ones, e.g. 3 saved stages give
        // stage 4.
        stageNumber = stages.size + 1

        findViewById<TextView>(R.id.tv_title).text = "퍼즐 스테이지 $stageNumber 제작"

        // Fills 150 entries (10 * 15) with -1 so every cell starts empty and each index read by
        // the touch listener exists.
        repeat(gridWidth * gridHeight) { editGridColors.add(-1) }
        findViewById<BlockGridLayout>(R.id.grid_puzzle_maker).infinite = false
        // Registering the activity lets the grid call back onBlocksDeleted and onBoardSettled.
        findViewById<BlockGridLayout>(R.id.grid_puzzle_maker).gamePlayListener = this
        val windowManager = getWindowManager()
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        // Sizes scale with screen width; for 1080 px wide: bigPadding 16 (16.2 rounded), width
        // 918, height 1377 (1.5 times width, matching the 10:15 grid), smallPadding 2.
        val bigPadding = (size.x * 0.015f).roundToInt()
        val width = (size.x * 0.85f).roundToInt()
        val params = findViewById<BlockGridLayout>(R.id.grid_puzzle_maker).layoutParams
        params.width = width
        params.height = (width * 1.5f).roundToInt()
        val smallPadding = (size.x * 0.002f).roundToInt()

        findViewById<BlockGridLayout>(R.id.grid_puzzle_maker).layoutParams = params
        findViewById<BlockGridLayout>(R.id.grid_puzzle_maker).setPadding(bigPadding, bigPadding, bigPadding, bigPadding)
        // Adds one cell view per grid cell in order, so child n is the cell the touch listener
        // addresses with index n.
        repeat(findViewById<BlockGridLayout>(R.id.grid_puzzle_maker).gridWidth * findViewById<BlockGridLayout>(R.id.grid_puzzle_maker).gridHeight) {
            val iv = BlockImageView(this@PuzzleStageMakerActivity)
            val layoutParams = GridLayout.LayoutParams(
                GridLayout.spec(
                    GridLayout.UNDEFINED,
                    GridLayout.FILL,
                    1f
                ),
                GridLayout.spec(
                    GridLayout.UNDEFINED,
                    GridLayout.FILL,
                    1f
                )
            )
            // Zero size with weight 1 in both specs makes GridLayout share the space evenly among
            // cells.
            layoutParams.width = 0
            layoutParams.height = 0
            layoutParams.setMargins(smallPadding, smallPadding, smallPadding, smallPadding)
            iv.layoutParams = layoutParams
            iv.setBackgroundResource(R.drawable.block_background)
            iv.isSoundEffectsEnabled = false
            findViewById<BlockGridLayout>(R.id.grid_puzzle_maker).addView(iv)
        }
        findViewById<BlockGridLayout>(R.id.grid_puzzle_maker).setOnTouchListener(touchListener)

        findViewById<ScoreBoardLayout>(R.id.scoreBoard).setDigits(scoreDigits)

        findViewById<ImageView>(R.id.btn_back).setOnClickListener(
            PuzzleMakerClickListener(
                5,
                this
            )
        )
        findViewById<BlockImageView>(R.id.iv_red).setOnClickListener(
            PuzzleMakerClickListener(
                6,
                this
            )
        )
        findViewById<BlockImageView>(R.id.iv_yellow).setOnClickListener(
            PuzzleMakerClickListener(
                7,
                this
            )
        )
        findViewById<BlockImageView>(R.id.iv_green).setOnClickListener(
            PuzzleMakerClickListener(
                8,
                this
            )
        )
        findViewById<BlockImageView>(R.id.iv_blue).setOnClickListener(
            PuzzleMakerClickListener(
                9,
                this
            )
        )
        findViewById<BlockImageView>(R.id.iv_purple).setOnClickListener(
            PuzzleMakerClickListener(
                10,
                this
            )
        )
        findViewById<BlockImageView>(R.id.iv_black).setOnClickListener(
            PuzzleMakerClickListener(
                11,
                this
            )
        )
        findViewById<BlockImageView>(R.id.iv_delete).setOnClickListener(
            PuzzleMakerClickListener(
                12,
                this
            )
        )
        findViewById<BlockImageView>(R.id.iv_add).setOnClickListener(
            PuzzleMakerClickListener(
                13,
                this
            )
        )
        findViewById<ImageView>(R.id.btn_reset).setOnClickListener(
            PuzzleMakerClickListener(
                0,
                this
            )
        )
        findViewById<ImageView>(R.id.btn_play).setOnClickListener(
            PuzzleMakerClickListener(
                1,
                this
            )
        )
        findViewById<ImageView>(R.id.btn_restart).setOnClickListener(
            PuzzleMakerClickListener(
                2,
                this
            )
        )
        findViewById<TextView>(R.id.btn_stage_load).setOnClickListener(
            PuzzleMakerClickListener(
                3,
                this
            )
        )
        findViewById<TextView>(R.id.btn_stage_save).setOnClickListener(
            PuzzleMakerClickListener(
                4,
                this
            )
        )
    }

    /**
     * Adds the grid's scoreIncreased value to the score board each time blocks are removed.
     */
    override fun onBlocksDeleted() {
        findViewById<ScoreBoardLayout>(R.id.scoreBoard).addScore(findViewById<BlockGridLayout>(R.id.grid_puzzle_maker).scoreIncreased)
    }

    /**
     * Clears the flag set on ACTION_UP in play mode, so touches are accepted again once the board
     * has settled.
     */
    override fun onBoardSettled() {
        isBusy = false
    }

    override fun onResume() {
        super.onResume()
        // Drops any play-mode highlight left from before the activity was paused.
        touchListener.clearSelection()
    }

    inner class GridTouchListener : View.OnTouchListener {

        /**
         * Indices of the highlighted group in play mode; replaced on each ACTION_DOWN by
         * getConnectedCells.
         */
        var selectedIndices = ArrayList<Int>()

        override fun onTouch(view: View, event: MotionEvent): Boolean {
            // While the board is still resolving a tap, all events are consumed and ignored.
            if (isBusy) {
                return true
            }

            val innerWidth =
                view.width - view.paddingLeft - view.paddingRight
            val innerHeight =
                view.height - view.paddingTop - view.paddingBottom

            val touchX = event.x - view.paddingLeft
            val touchY = event.y - view.paddingTop

            // A touch in the padding or outside the view clears the highlight and changes nothing.
            if (touchX < 0f || touchX >= innerWidth || touchY < 0f || touchY >= innerHeight) {
                clearSelection()
                return true
            }

            // Maps position to a cell, e.g. touchX 450 of 900 gives col 5, touchY 700 of 1350
            // gives row 7 (7.78 truncated), so index 75.
            val col = (touchX / innerWidth * gridWidth).toInt()
            val row = (touchY / innerHeight * gridHeight).toInt()
            val index = row * gridWidth + col

            // Runs for every action, so dragging off the highlighted group drops it, and a release
            // elsewhere taps nothing.
            if (!isEditMode && index !in selectedIndices) {
                clearSelection()
            }

            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (!isEditMode) {
                        selectedIndices = findViewById<BlockGridLayout>(R.id.grid_puzzle_maker).getConnectedCells(index)

                        // Groups of fewer than 2 connected cells cannot be selected.
                        if (selectedIndices.size < 2) {
                            selectedIndices.clear()
                            return true
                        }

                        // Insets each highlighted image by a fifteenth of its width, e.g. 4 px on
                        // a 60 px cell; padding is reset to 0 on release or clearSelection.
                        selectedIndices.forEach {
                            val padding =
                                (findViewById<BlockGridLayout>(R.id.grid_puzzle_maker).getChildAt(it) as BlockImageView).width / 15
                            (findViewById<BlockGridLayout>(R.id.grid_puzzle_maker).getChildAt(it) as BlockImageView).setPadding(
                                padding,
                                padding,
                                padding,
                                padding
                            )
                        }
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    // Dragging paints cells as the finger passes, except while locked, where only
                    // a release acts.
                    if (isEditMode && !isLocked) {
                        // Skips cells already holding the colour, so repeated move events inside
                        // one cell do no redraw.
                        if (editGridColors[index] == selectedColor) {
                            return true
                        }

                        (findViewById<BlockGridLayout>(R.id.grid_puzzle_maker).getChildAt(index) as BlockImageView).setImageDrawable(
                            findViewById<BlockGridLayout>(R.id.grid_puzzle_maker).getBlockDrawable(
                                selectedColor
                            )
                        )
                        editGridColors[index] = selectedColor
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if (isEditMode) {
                        // Unlocked, a release on a cell already holding the colour does nothing;
                        // locked, a release on an empty cell paints it directly.
                        if (isLocked || editGridColors[index] == selectedColor) {
                            if (isLocked) {
                                if (editGridColors[index] != -1) {
                                    // Find the nearest empty cell above and push the blocks up to make room
                                    var rowIndex = index - gridWidth
                                    // Walks up the column one row at a time, e.g. from index 75
                                    // through 65, 55 until a -1 cell such as 45.
                                    while (rowIndex >= 0 && editGridColors[rowIndex] != -1) {
                                        rowIndex -= gridWidth
                                    }

                                    // If the column above is full to the top, there is no room and
                                    // the cell is left unchanged.
                                    if (rowIndex < 0) {
                                        return true
                                    } else {
                                        // Copies each cell from the one below it, e.g. 55 to 45,
                                        // 65 to 55, 75 to 65, leaving index 75 free for the new
                                        // colour.
                                        while (rowIndex < index) {
                                            (findViewById<BlockGridLayout>(R.id.grid_puzzle_maker).getChildAt(rowIndex) as BlockImageView).setImageDrawable(
                                                findViewById<BlockGridLayout>(
                                                    R.id.grid_puzzle_maker
                                                ).getBlockDrawable(editGridColors[rowIndex + gridWidth])
                                            )
                                            editGridColors[rowIndex] =
                                                editGridColors[rowIndex + gridWidth]

                                            rowIndex += gridWidth
                                        }
                                    }
                                }
                            } else {
                                return true
                            }
                        }
                        (findViewById<BlockGridLayout>(R.id.grid_puzzle_maker).getChildAt(index) as BlockImageView).setImageDrawable(
                            findViewById<BlockGridLayout>(R.id.grid_puzzle_maker).getBlockDrawable(
                                selectedColor
                            )
                        )
                        editGridColors[index] = selectedColor
                    } else {
                        if (index in selectedIndices) {
                            // Further touches are ignored from here until onBoardSettled clears isBusy.
                            isBusy = true
                            // Queue one random color for every block that will be removed
                            val addCount =
                                findViewById<BlockGridLayout>(R.id.grid_puzzle_maker).findAdjacentBlackCells(
                                    findViewById<BlockGridLayout>(R.id.grid_puzzle_maker).gridColorList,
                                    selectedIndices
                                ).size + selectedIndices.size

                            // Colours are pushed before tapBlock so they are queued when the grid
                            // refills the cleared cells.
                            repeat(addCount) {
                                findViewById<BlockGridLayout>(R.id.grid_puzzle_maker).fillStack.push(
                                    Random().nextInt(
                                        findViewById<BlockGridLayout>(
                                            R.id.grid_puzzle_maker
                                        ).colorCount
                                    )
                                )
                            }
                            findViewById<BlockGridLayout>(R.id.grid_puzzle_maker).tapBlock(index)
                        }
                        // Removes the highlight inset whether or not the release landed on the
                        // group.
                        selectedIndices.forEach {
                            (findViewById<BlockGridLayout>(R.id.grid_puzzle_maker).getChildAt(it) as BlockImageView).setPadding(
                                0,
                                0,
                                0,
                                0
                            )
                        }
                        selectedIndices.clear()
                    }
                }
            }
            // Consuming every event, ACTION_DOWN included, keeps the following MOVE and UP events
            // coming to this listener.
            return true
        }

        /**
         * Restores zero padding on every highlighted cell and empties the selection; used for
         * touches off the grid, touches off the group, and on resume.
         */
        fun clearSelection() {
            selectedIndices.forEach {
                (findViewById<BlockGridLayout>(R.id.grid_puzzle_maker).getChildAt(it) as BlockImageView).setPadding(
                    0,
                    0,
                    0,
                    0
                )
            }
            selectedIndices.clear()
        }
    }

}
