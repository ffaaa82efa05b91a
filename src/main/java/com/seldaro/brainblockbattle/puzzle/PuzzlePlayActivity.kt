/*
 * Runs one puzzle stage. It reads the stage index, stage list and clear records from the launching
 * intent, builds the block grid once its container has a size, and turns touches on the grid into
 * block taps. The grid reports back through onBlocksDeleted and onBoardSettled. These update the
 * current score and, on a clear, save the record to Firebase and show a result dialog, or show a
 * failure dialog when no moves remain. touchLocked is shared by the touch handler and
 * onBoardSettled: each committed tap sets it. New or improved clears go through
 * RankingQueryCallback, which reads up to twenty ranking entries and decides whether the clear
 * enters the stage ranking.
 */
package com.seldaro.brainblockbattle.puzzle

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.ViewCompat

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.seldaro.brainblockbattle.R
import com.seldaro.brainblockbattle.common.BlockGridLayout
import com.seldaro.brainblockbattle.common.BlockImageView
import com.seldaro.brainblockbattle.common.ScoreBoardLayout

import app.puzzle.store.BaseActivity
import app.puzzle.store.PuzzleDialogCallback
import app.puzzle.save.StageInfoHolder
import app.puzzle.save.model.StageClearInfo
import app.puzzle.save.model.StageInfo

import com.google.android.gms.ads.MobileAds
import unnamed.AlertDialogClickListener
import unnamed.PuzzleInfoClickListener
import unnamed.PuzzleResultClickListener

import java.util.Collections
import java.util.Random

import kotlin.math.roundToInt

/**
 * Its onBlocksDeleted and onBoardSettled overrides are where score and stage outcome are handled;
 * setupGrid registers the activity as the grid's gamePlayListener.
 */
class PuzzlePlayActivity : BaseActivity(), PuzzleDialogCallback {

    //===== stage state =====
    @JvmField var stageIdx: Int = 0
    /**
     * Both lists come from intent extras in onCreate. The clear list is indexed by stageIdx, so a
     * stage counts as cleared only when stageIdx is below its size.
     */
    lateinit var puzzleStageInfoList: ArrayList<StageInfo>
    /**
     * Updated in place by onBoardSettled on a first clear or a better score; getStageClearInfoList
     * hands out this same list.
     */
    lateinit var puzzleStageClearInfoList: ArrayList<StageClearInfo>
    /**
     * While true, onTouch consumes every event without acting. It also stays true while either
     * result dialog is up, because only the else branch of onBoardSettled resets it.
     */
    @JvmField var touchLocked: Boolean = false
    /**
     * Comma-separated cell indices of every committed tap, in order; taps on 12 then 37 give
     * "12,37". It is saved as the clear's solution.
     */
    @JvmField var touchRecord: String = ""
    /**
     * True when a record for this stage existed at launch, or after a clear in this run. It
     * decides whether onBoardSettled writes a first record or only an improved one, and whether
     * the best board shows bestScore.
     */
    @JvmField var stageCleared: Boolean = false
    /**
     * Stays DEFAULT_VALUE unless a stored record supplies a score in onCreate.
     */
    @JvmField var bestScore: Int = DEFAULT_VALUE

    //===== Sound attributes =====
    private var popSoundId: Int? = null
    /**
     * Both IDs stay null until onResume loads them; the play calls are skipped while they are
     * null.
     */
    private var clapSoundId: Int? = null

    //===== permanent variables =====
    private val scoreDigits = 6
    /**
     * Filled by parseStageInfo in onCreate before setupGrid can run, then handed to the grid by
     * setGrid's setStageInfo call.
     */
    @JvmField val gameStage = StageInfoHolder()
    /**
     * A single instance for the activity, so the selection persists across touch events; onResume
     * clears it.
     */
    private val touchListener = TouchHandler()

    /**
     * Ignores the Mobile Ads initialisation result; onCreate requests the ad right after
     * initialize without waiting.
     */
    object NoOpListener : OnInitializationCompleteListener {
        override fun onInitializationComplete(initializationStatus: InitializationStatus) {}
    }

    /**
     * Negative button of the exit dialog: it only closes the dialog.
     */
    object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Two-step tap. ACTION_DOWN selects the connected group under the finger and highlights it
     * with padding. ACTION_UP on a cell of that same group commits the tap. Moving onto a cell
     * outside the group drops the selection, so lifting there commits nothing.
     */
    inner class TouchHandler : View.OnTouchListener {
        /**
         * Grid indices of the highlighted group; empty means nothing is selected. ACTION_DOWN
         * replaces it with the list from getConnectedCells.
         */
        lateinit var selectedCells: ArrayList<Int>

        init {
            selectedCells = ArrayList()
        }

        override fun onTouch(v: View, motionEvent: MotionEvent): Boolean {
            if (touchLocked) {
                return true
            }
            // Coordinates are taken relative to the padded content area, so the padding set in
            // setupGrid does not shift the cell mapping.
            val touchX = motionEvent.x - v.paddingLeft
            val touchY = motionEvent.y - v.paddingTop
            val viewWidth = (v.width - v.paddingLeft - v.paddingRight).toFloat()
            val viewHeight = (v.height - v.paddingTop - v.paddingBottom).toFloat()

            // A touch outside the content area, including a drag off the grid, clears the
            // highlight and is consumed.
            if (touchX < 0 || touchX >= viewWidth || touchY < 0 || touchY > viewHeight) {
                clearSelection()
                return true
            }

            // the touch area is divided into 10 columns and 15 rows
            val col = (touchX / viewWidth * 10).toInt()
            val row = (touchY / viewHeight * 15).toInt()
            val idx = row * 10 + col

            // An index at or beyond gridWidth * gridHeight has no cell, so the selection is
            // dropped.
            if (idx >= findViewById<BlockGridLayout>(R.id.grid_puzzle).gridWidth * findViewById<BlockGridLayout>(
                    R.id.grid_puzzle
                ).gridHeight) {
                clearSelection()
                return true
            }

            // Any event on a cell outside the current group drops the selection, ACTION_MOVE
            // included. Events inside the group keep it.
            if (idx !in selectedCells) {
                clearSelection()
            }

            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Groups of fewer than two cells are discarded, so an isolated block can't be
                    // tapped. Larger groups get padding of one fifteenth of the cell width, e.g. 4
                    // px on a 60 px cell.
                    selectedCells = findViewById<BlockGridLayout>(R.id.grid_puzzle).getConnectedCells(idx)
                    if (selectedCells.size < 2) {
                        selectedCells.clear()
                    } else {
                        for (index in selectedCells) {
                            val paddingSize = (findViewById<BlockGridLayout>(R.id.grid_puzzle).getChildAt(index)
                                .width / 15)
                            findViewById<BlockGridLayout>(R.id.grid_puzzle).getChildAt(index).setPadding(paddingSize,paddingSize,paddingSize,paddingSize)
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // Lifting on a cell of the highlighted group commits the tap. Lifting anywhere
                    // else only clears the highlight below.
                    if (idx in selectedCells) {
                        // Touch stays locked until onBoardSettled reaches a state that is neither
                        // cleared nor stuck.
                        touchLocked = true
                        val blackCells =
                            findViewById<BlockGridLayout>(R.id.grid_puzzle).findAdjacentBlackCells(findViewById<BlockGridLayout>(R.id.grid_puzzle).gridColorList, selectedCells)
                        // Pushes one random colour index in 0 until colorCount for each selected
                        // cell and each adjacent black cell; a 3-cell group touching 2 black cells
                        // pushes 5. The pushes happen before tapBlock, so the values are on
                        // fillStack when the grid handles the tap.
                        for (i in 0 until selectedCells.size + blackCells.size) {
                            findViewById<BlockGridLayout>(R.id.grid_puzzle).fillStack.push(
                                Random().nextInt(findViewById<BlockGridLayout>(R.id.grid_puzzle).colorCount)
                            )
                        }
                        findViewById<BlockGridLayout>(R.id.grid_puzzle).tapBlock(idx)
                        // The comma goes in only after the first entry, so the record never starts
                        // with a separator.
                        touchRecord = if (touchRecord.isEmpty()) {
                            "$touchRecord$idx"
                        } else {
                            "$touchRecord,$idx"
                        }
                        if (useSound) {
                            popSoundId?.let { soundPool.play(it, 1f, 1f, 1, 0, 1.0f) }
                        }
                    }

                    // Padding is restored on every ACTION_UP, whether or not the tap was
                    // committed.
                    for (selectedIdx in selectedCells) {
                        findViewById<BlockGridLayout>(R.id.grid_puzzle).getChildAt(selectedIdx).setPadding(0, 0, 0, 0)
                    }
                    selectedCells.clear()
                }
            }
            return true
        }

        /**
         * Resets padding on the highlighted cells to zero and empties the selection; onTouch and
         * onResume call it.
         */
        fun clearSelection() {
            for (i in selectedCells) {
                findViewById<BlockGridLayout>(R.id.grid_puzzle).getChildAt(i).setPadding(0, 0, 0, 0)
            }
            selectedCells.clear()
        }
    }


    /**
     * Order matters: the extras must be read and gameStage parsed before setupGrid, which may run
     * right here if the container is already laid out.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_puzzle_play)

        // Ads are initialised and a banner is requested only when userType is 1; otherwise the
        // AdView gets no request.
        if (userType == 1) {
            MobileAds.initialize(this, NoOpListener)
            val adRequest: AdRequest = AdRequest.Builder().build()
            findViewById<AdView>(R.id.adView).loadAd(adRequest)
        }

        //initialize extras
        stageIdx = intent.getIntExtra("STAGE_IDX_KEY", 0)
        // The list extras are cast unchecked, and stageIdx falls back to 0 when its extra is
        // missing.
        puzzleStageInfoList = intent.getSerializableExtra("STAGE_INFO_LIST_KEY") as ArrayList<StageInfo>
        puzzleStageClearInfoList = intent.getSerializableExtra("STAGE_CLEAR_INFO_LIST_KEY") as ArrayList<StageClearInfo>

        //load stage info and clear info
        gameStage.parseStageInfo(puzzleStageInfoList[stageIdx])
        // The clear list is treated as one entry per stage from index 0, so with 3 records, stage
        // index 3 counts as uncleared.
        if (stageIdx >= puzzleStageClearInfoList.size) {
            stageCleared = false
        } else {
            bestScore = puzzleStageClearInfoList[stageIdx].score.toInt()

            stageCleared = true
        }

        //build puzzle grid once the container is laid out
        val container = findViewById<LinearLayout>(R.id.layout_puzzle_grid_container)
        // setupGrid sizes the grid from the container's measured width and height, so it waits for
        // a layout pass if none has happened. The listener removes itself, so the grid is built
        // only once.
        if (ViewCompat.isLaidOut(container) && !container.isLayoutRequested) {
            setupGrid(this)
        } else {
            container.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View?, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    v!!.removeOnLayoutChangeListener(this)
                    setupGrid(this@PuzzlePlayActivity)
                }
            })
        }

        //set score boards
        findViewById<ScoreBoardLayout>(R.id.scoreBoardCurrent).digits = scoreDigits
        findViewById<ScoreBoardLayout>(R.id.scoreBoardBest).digits = scoreDigits
        updateBestScoreBoard()

        //back button handler
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // isDialogShown is cleared by the exit dialog's dismiss listener, so repeated taps
                // while that dialog is open do nothing.
                if (isDialogShown) {
                    return
                }
                isDialogShown = true
                this@PuzzlePlayActivity.onBackPressed()
            }
        })
    }

    /**
     * Shows bestScore on the best board for a cleared stage and resets the board otherwise. If the
     * board has not been laid out yet, it waits for the first layout change.
     */
    fun updateBestScoreBoard() {
        val layout = findViewById<ScoreBoardLayout>(R.id.scoreBoardBest)

        if (ViewCompat.isLaidOut(layout) && !layout.isLayoutRequested) {
            if (stageCleared) {
                layout.value = bestScore
            } else {
                layout.reset()
            }
        } else {
            layout.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View?, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    v!!.removeOnLayoutChangeListener(this)
                    if (stageCleared) {
                        findViewById<ScoreBoardLayout>(R.id.scoreBoardBest).value = bestScore
                    } else {
                        findViewById<ScoreBoardLayout>(R.id.scoreBoardBest).reset()
                    }
                }
            })
        }
    }

    companion object {
        const val DEFAULT_VALUE: Int = 0
        /**
         * Static and given the activity, so the layout listener can call it. It registers the grid
         * listener, sizes the grid, and adds one BlockImageView per cell. Handing over the stage
         * data and calling resetGrid come after the cells are added.
         */
        fun setupGrid(activity: PuzzlePlayActivity) {
            activity.findViewById<BlockGridLayout>(R.id.grid_puzzle).gamePlayListener = activity
            val windowSize = Point()
            activity.windowManager.defaultDisplay.getSize(windowSize)
            // gridPadding is 1.5% of the window width and blockMargin is 0.2%; a 1080 px wide
            // window gives 16 and 2.
            val gridPadding = (0.015f * windowSize.x).roundToInt()
            val container = activity.findViewById<LinearLayout>(R.id.layout_puzzle_grid_container)
            // Keeps the grid at 2:3 width to height. A 1000 by 1200 container gives min(1000, 800)
            // = 800 wide and 1200 tall.
            val smallSide = container.width.coerceAtMost((container.height / 3f * 2).roundToInt())
            val blockMargin = (windowSize.x * 0.002f).roundToInt()

            val grid = activity.findViewById<BlockGridLayout>(R.id.grid_puzzle)
            val gridParams = grid.layoutParams
            gridParams.width = smallSide
            gridParams.height = (smallSide * 1.5f).roundToInt()
            grid.layoutParams = gridParams
            grid.setPadding(gridPadding, gridPadding, gridPadding, gridPadding)

	        // Each cell has zero size and weight 1 in both directions, so GridLayout shares the
	        // space evenly among the columns and rows.
	        for (i in 0 until grid.gridWidth * grid.gridHeight) {
		        val rowBlock = BlockImageView(activity)
		        val blockParams = GridLayout.LayoutParams(
			        GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f),
			        GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f)
		        )

		        blockParams.width = 0
		        blockParams.height = 0
		        blockParams.setMargins(
			        blockMargin,
			        blockMargin,
			        blockMargin,
			        blockMargin
		        )

		        rowBlock.layoutParams = blockParams
		        rowBlock.setBackgroundResource(R.drawable.block_background)
		        // Turns off the system click sound for these views.
		        rowBlock.isSoundEffectsEnabled = false
		        grid.addView(rowBlock)
	        }

	        grid.setOnTouchListener(activity.touchListener)

            activity.findViewById<TextView>(R.id.tv_puzzle_stage_title).setText("스테이지 ${activity.stageIdx + 1}")

            grid.setStageInfo(activity.gameStage)

            grid.resetGrid()

            activity.writeLog(200, "${activity.stageIdx + 1}")

            activity.findViewById<ImageView>(R.id.btn_puzzle_stage_info).setOnClickListener(
                PuzzleInfoClickListener(0,activity)
            )
            activity.findViewById<ImageView>(R.id.btn_restart).setOnClickListener(
                PuzzleInfoClickListener(1,activity)
            )
        }

	    @JvmStatic
	    fun getStageClearInfoList(activity: PuzzlePlayActivity): ArrayList<StageClearInfo> {
		    return activity.puzzleStageClearInfoList
		}
    }

    /**
     * Calls findViewById on every call; nothing is stored.
     */
    fun findViewCached(id: Int): View? = findViewById(id)

    /**
     * Reads the ranking node puzzle_stage_ranking_info/stage_N once, with N one-based.
     * RankingQueryCallback then decides whether to write clearInfo there.
     */
    private fun saveRankingEntry(clearInfo: StageClearInfo) {
        val rankingRef = database.child("puzzle_stage_ranking_info")
            .child("stage_${stageIdx + 1}")
        rankingRef.addListenerForSingleValueEvent(RankingQueryCallback(rankingRef, clearInfo))
    }

    /**
     * Adds the grid's scoreIncreased value to the current score board each time the grid reports
     * deleted blocks.
     */
    override fun onBlocksDeleted() {
        findViewById<ScoreBoardLayout>(R.id.scoreBoardCurrent).addScore(findViewById<BlockGridLayout>(R.id.grid_puzzle).scoreIncreased)
    }

    /**
     * Outcomes are checked in order: a nonzero starCount means cleared, then hasNoMoves means
     * failed, otherwise play goes on and touch is unlocked. The first two branches leave
     * touchLocked true.
     */
    override fun onBoardSettled() {
        when {
            findViewById<BlockGridLayout>(R.id.grid_puzzle).starCount != 0 -> {
                // Records are written only when userId is not blank; the success dialog is shown
                // either way.
                if (!BaseActivity.userId.isBlank()) {
                    val clearInfo = StageClearInfo(BaseActivity.userId, nickname, touchCount = findViewById<BlockGridLayout>(R.id.grid_puzzle).touchCount.toLong(), score = findViewById<BlockGridLayout>(R.id.grid_puzzle).score.toLong(), star = findViewById<BlockGridLayout>(R.id.grid_puzzle).starCount.toLong(), solution = touchRecord)
                    database.child("users").child(BaseActivity.userId).child("puzzle_stage_clear_info").let {
                        // On a first clear it writes stage_max and the record, appends to the
                        // local list and submits to the ranking. On a repeat clear, only a score
                        // strictly above bestScore overwrites the record and ranking entry; an
                        // equal score changes nothing.
                        if (!stageCleared) {
                            it.child("stage_max").setValue(stageIdx + 1)

                            val stageRef = it.child("stage_${stageIdx + 1}")
                            stageRef.setValue(clearInfo)

                            puzzleStageClearInfoList.add(clearInfo)

                            saveRankingEntry(clearInfo)
                        } else {
                            if (clearInfo.score > bestScore) {
                                val stageRef = it.child("stage_${stageIdx + 1}")
                                stageRef.setValue(clearInfo)

                                // The fields are copied onto the existing entry rather than
                                // replacing it, so holders of that list entry see the new values.
                                puzzleStageClearInfoList[stageIdx].nickname = clearInfo.nickname
                                puzzleStageClearInfoList[stageIdx].touchCount = clearInfo.touchCount
                                puzzleStageClearInfoList[stageIdx].score = clearInfo.score
                                puzzleStageClearInfoList[stageIdx].star = clearInfo.star
                                puzzleStageClearInfoList[stageIdx].solution = clearInfo.solution

                                saveRankingEntry(clearInfo)
                            }
                        }
                    }
                }
                val stars = findViewById<BlockGridLayout>(R.id.grid_puzzle).starCount
                if (useSound) {
                    clapSoundId?.let { soundPool.play(it, 1f, 1f, 1, 0, 1.0f) }
                }
                // Inside with(Dialog), findViewById resolves against the dialog's content, so
                // activity views need the this@PuzzlePlayActivity qualifier.
                with(Dialog(this)) {
                    setContentView(R.layout.dialog_puzzle_stage_success)
                    findViewById<TextView>(R.id.tv_title_success).setText("스테이지 ${stageIdx + 1} 성공!")
                    // bestScore keeps the higher of itself and the current score while the dialog
                    // is built. The label always shows the best-record suffix.
                    findViewById<TextView>(R.id.tv_score).setText(("점수 : ${this@PuzzlePlayActivity.findViewById<BlockGridLayout>(R.id.grid_puzzle).score}점" + " (최고기록)").also { bestScore = maxOf(bestScore, this@PuzzlePlayActivity.findViewById<BlockGridLayout>(R.id.grid_puzzle).score) })
                    writeLog(201, "${stageIdx + 1}")
                    // A star count outside 1 to 3 leaves the layout's default star images.
                    when (stars) {
                        3 -> {
                            findViewById<ImageView>(R.id.iv_star1).setImageResource(R.drawable.img_star_full)
                            findViewById<ImageView>(R.id.iv_star2).setImageResource(R.drawable.img_star_full)
                            findViewById<ImageView>(R.id.iv_star3).setImageResource(R.drawable.img_star_full)
                        }
                        2 -> {
                            findViewById<ImageView>(R.id.iv_star1).setImageResource(R.drawable.img_star_full)
                            findViewById<ImageView>(R.id.iv_star2).setImageResource(R.drawable.img_star_full)
                            findViewById<ImageView>(R.id.iv_star3).setImageResource(R.drawable.img_star_empty)
                        }
                        1 -> {
                            findViewById<ImageView>(R.id.iv_star1).setImageResource(R.drawable.img_star_full)
                            findViewById<ImageView>(R.id.iv_star2).setImageResource(R.drawable.img_star_empty)
                            findViewById<ImageView>(R.id.iv_star3).setImageResource(R.drawable.img_star_empty)
                        }
                    }
                    // Modes 0, 1 and 2 of PuzzleResultClickListener go to the back, retry and next
                    // buttons, each given the activity and this dialog.
                    findViewById<TextView>(R.id.btn_back_success).setOnClickListener(
                        PuzzleResultClickListener(0, this@PuzzlePlayActivity, this)
                    )
                    findViewById<TextView>(R.id.btn_retry_success).setOnClickListener(
                        PuzzleResultClickListener(1, this@PuzzlePlayActivity, this)
                    )
                    findViewById<TextView>(R.id.btn_next_success).setOnClickListener(
                        PuzzleResultClickListener(2, this@PuzzlePlayActivity, this)
                    )
                    // The dialog can't be cancelled, so the player must press one of the three
                    // buttons.
                    setCancelable(false)
                    val windowManagerParams: WindowManager.LayoutParams? =
                        getWindow()?.getAttributes()
                    // The width wraps the content and the background is transparent, so only the
                    // layout's own drawing shows.
                    windowManagerParams?.width = WindowManager.LayoutParams.WRAP_CONTENT

                    window?.attributes = windowManagerParams
                    window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                    show()
                }
                // Set after the save above, so a later clear in this activity takes the best-score
                // branch.
                stageCleared = true
            }

            // The failure dialog offers only its two buttons, handled by AlertDialogClickListener
            // modes 0 and 1, and touch stays locked.
            findViewById<BlockGridLayout>(R.id.grid_puzzle).hasNoMoves() -> {

                with(AlertDialog.Builder(this, R.style.DefaultAlertDialogTheme)) {
                    setTitle("스테이지 ${stageIdx + 1} 실패!")
                    writeLog(204,"${stageIdx + 1}")
                    setPositiveButton("다시 하기", AlertDialogClickListener(0, activity = this@PuzzlePlayActivity))
                    setNegativeButton("뒤로 가기", AlertDialogClickListener(1, activity = this@PuzzlePlayActivity))
                    setCancelable(false)
                    show()
                }
            }

            else -> {
                // This is the only place that releases the lock set by a committed tap.
                touchLocked = false
            }
        }
    }

    /**
     * Sound IDs are reloaded and replaced on every resume. Clearing the selection removes any
     * highlight left from before the pause.
     */
    override fun onResume() {
        super.onResume()
        touchListener.clearSelection()
        popSoundId = soundPool.load(this, R.raw.pop, 1)
        clapSoundId = soundPool.load(this, R.raw.clap, 1)
    }

    /**
     * Always asks for confirmation first; only the positive button calls the superclass
     * onBackPressed. The dismiss listener clears isDialogShown, which the back button sets.
     */
    override fun onBackPressed() {
        with(AlertDialog.Builder(this, R.style.DefaultAlertDialogTheme)) {
            setTitle("현재 스테이지에서 나가시겠습니까?")
            setPositiveButton("나가기", object : DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface, which: Int) {
                    writeLog(205, "${stageIdx + 1}")
                    dialogInterface.dismiss()
                    super@PuzzlePlayActivity.onBackPressed()
                }
            })
            setNegativeButton("취소", DismissClickListener)
            setCancelable(false)
            setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(dialogInterface: DialogInterface) {
                    isDialogShown = false
                }
            })
            show()
        }
    }

    /**
     * Reads up to twenty children of the stage's ranking node. With fewer than twenty it writes
     * clearInfo unconditionally; otherwise it sorts them and compares clearInfo with the lowest
     * entry.
     */
    class RankingQueryCallback(private val rankingRef: DatabaseReference, private val clearInfo: StageClearInfo) : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            val entries = mutableListOf<StageClearInfo>()
            for (dataSnapshot in snapshot.children) {
                // Missing fields become an empty string or 0; solution is not read.
                val uid = dataSnapshot.child("uid").getValue(String::class.java) ?: ""
                val nickname = dataSnapshot.child("nickname").getValue(String::class.java) ?: ""
                val touchCount = dataSnapshot.child("touchCount").getValue(Long::class.java) ?: 0
                val score = dataSnapshot.child("score").getValue(Long::class.java) ?: 0
                val star = dataSnapshot.child("star").getValue(Long::class.java) ?: 0
                entries.add(StageClearInfo(uid, nickname, touchCount, score, star))
                if (entries.size == 20) {
                    break
                }
            }

            // Writing under the player's uid replaces any earlier entry of theirs, so each player
            // has at most one entry.
            if (entries.size < 20) {
                rankingRef.child(BaseActivity.userId).setValue(clearInfo)
            } else {
                if (entries.size > 1) {
                    Collections.sort(
                        entries, RankingComparator(0)
                    )
                }

                if (entries.size > 1) {
                    Collections.sort(
                        entries, RankingComparator(1)
                    )
                }

                // Both sorts are stable, so after sorting by touch count and then by score
                // descending, entries[19] is the lowest score among the twenty read, with ties
                // broken by the higher touch count. This entry is replaced only when the new score
                // is strictly higher; when the player's own entry is among the twenty, the new clear
                // replaces that entry instead, so no other entry is removed.
                if (clearInfo.score > entries[19].score) {
                    rankingRef.child(BaseActivity.userId).setValue(clearInfo)
                    if (entries.none { it.uid == BaseActivity.userId }) rankingRef.child(entries[19].uid).removeValue()
                }
            }
        }

        /**
         * A cancelled read writes nothing to the ranking.
         */
        override fun onCancelled(error: DatabaseError) {
        }

	    /**
	     * Mode 0 orders by touchCount ascending; mode 1 orders by score descending, since its
	     * arguments are swapped. Any other mode throws.
	     */
	    class RankingComparator<T>(private val mode: Int) : Comparator<T> {
		    override fun compare(p0: T, p1: T): Int {
			    return when(mode) {
				    0 -> compareValues((p0 as StageClearInfo).touchCount, (p1 as StageClearInfo).touchCount)
				    1 -> compareValues((p1 as StageClearInfo).score, (p0 as StageClearInfo).score)
				    else -> throw NullPointerException()
			    }
		    }
	    }
    }
}
