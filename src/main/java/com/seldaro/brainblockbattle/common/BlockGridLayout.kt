/*
 * Runs a same-color block puzzle on a GridLayout whose children are BlockImageView cells.
 * gridColorList holds one value per child in row-major order from the top-left: 0 to 4 are colors,
 * -1 is empty and -2 is black. resetGrid builds the board and paints every cell. Each tap goes
 * through tapBlock, which finds the connected group, clears it with its black neighbours, scores
 * it and starts delete animations. The last delete animation compacts every column downward,
 * refills from fillStack in infinite mode and starts drop animations, and gamePlayListener hears
 * onBlocksDeleted and then onBoardSettled once per tap.
 */
package com.seldaro.brainblockbattle.common

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.VibrationEffect
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.GridLayout
import app.puzzle.save.StageInfoHolder
import app.puzzle.store.BaseActivity
import app.puzzle.store.PuzzleDialogCallback
import com.seldaro.brainblockbattle.R
import java.util.Collections
import java.util.Random
import java.util.Stack
import kotlin.math.max
import kotlin.math.min

class BlockGridLayout : GridLayout {
    private var stageInfo: StageInfoHolder? = null
    var gamePlayListener: PuzzleDialogCallback? = null
    var touchLimit: Int? = null
    var requiredScore: Int? = null
    var initialGridColorList: ArrayList<Int>? = null
    /**
     * score sums every calcScoreGain result since the last resetGrid, while scoreIncreased holds
     * only the gain from the latest successful tap.
     */
    var score = 0
    var scoreIncreased: Int = 0
    /**
     * Rises on every tapBlock call, including taps on single cells that delete nothing.
     */
    var touchCount = 0
    var gridWidth = 10
    var gridHeight = 15
    val ANIM_DELETE_DURATION: Long = 200L
    val ANIM_DROP_DURATION: Long = 200L
    /**
     * Number of refill cells that infinite mode may drop before it switches itself off; resetGrid
     * puts extraCount back to this value.
     */
    val EXTRA_COUNT = 1000000
    /**
     * 100 fills the board at random and scores squares; 101 builds a start board with no scoring
     * group, scores by colorCount and may vibrate; any other value scores nothing.
     */
    var gameMode = 100

    var colorCount = 5
    var infinite = true
    var extraCount: Int = EXTRA_COUNT
    val gridColorList = ArrayList<Int>()
    /**
     * The position in this list maps a color index to its image, and a mode-100 resetGrid shuffles
     * it, so the same index can look different after each reset.
     */
    private val drawableIdList = arrayListOf(
        R.drawable.img_red_square,
        R.drawable.img_yellow_square,
        R.drawable.img_green_square,
        R.drawable.img_blue_square,
        R.drawable.img_purple_square,
        )
    /**
     * Size of each group removed by a successful tap, in order; cleared by resetGrid.
     */
    val deleteLog= ArrayList<Int>()
    /**
     * Colors queued for infinite-mode refill and popped top-first, one per emptied cell.
     */
    var fillStack = Stack<Int>()
    /**
     * Cell indices waiting to be turned black by drawBlackBlocks.
     */
    var blackStack = Stack<Int>()

    // コンストラクタ
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Clears the tapped group only when it has two or more cells, together with black cells
     * touching it; the board is compacted later by the delete animation of the group's last cell.
     */
    fun tapBlock(tapped: Int) {
        animationEnd = false
        val deletedConnectedList = getConnectedCells(this, tapped)
        val blackCells = findAdjacentBlackCells(gridColorList, deletedConnectedList)

        val squareCount = blackCells.size + deletedConnectedList.size

        // fillStackが空の時のみ新たに補充
        if (fillStack.isEmpty() && deletedConnectedList.size >= 2) {
            for (i in 0 until squareCount) {
                fillStack.push(Random().nextInt(colorCount))
            }
        }
        if (deletedConnectedList.size >= 2) {
            for (item in blackCells) {
                gridColorList[item] = -1
                // Black cells never carry the last flag, so compaction waits for the group's own
                // final cell.
                animateDelete(item, false)
            }
            for (i in deletedConnectedList.indices) {
                gridColorList[deletedConnectedList[i]] = -1
                // Only the final index passes true, so the column compaction in animateDelete runs
                // once per tap.
                animateDelete(deletedConnectedList[i], i == deletedConnectedList.size-1)
            }
            scoreIncreased = calcScoreGain(deletedConnectedList.size)
            score += scoreIncreased
            deleteLog.add(deletedConnectedList.size)

            // With 5 colors, a gain of 10 or more needs a group of at least 9 cells, since 2*9-7 =
            // 11.
            if (scoreIncreased >= 10 && gameMode==101) {
                if (BaseActivity.useVibration){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // API 26
                        (context as BaseActivity).vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
                    } else {
                        (context as BaseActivity).vibrator.vibrate(500)
                    }
                }
            }
        }
        touchCount++
    }

    /**
     * Sets score, touchCount, extraCount and deleteLog back to their start values and rebuilds
     * gridColorList, then repaints all gridWidth * gridHeight children from it.
     */
    fun resetGrid() {
        extraCount = EXTRA_COUNT
        score = 0
        touchCount = 0
        gridColorList.clear()
        deleteLog.clear()
        // A stage layout is copied unchanged and must hold at least gridWidth * gridHeight entries
        // for the repaint loop below.
        if (initialGridColorList != null) {
            for (color in initialGridColorList!!) {
                gridColorList.add(color)
            }
        } else if (gameMode == 100) {
            for (i in 0 until gridWidth * gridHeight) {
                val rand = Random().nextInt(colorCount)
                gridColorList.add(rand)
            }
            Collections.shuffle(drawableIdList)
        }else{
            // 消しゲーム用の初期状態作成
            var tmpScore :Int
            // Every cell starts empty so that the group search for cell i sees cells not yet drawn
            // as -1 and does not join them.
            for(i in 0 until gridWidth * gridHeight){
                gridColorList.add(-1)
            }
            for(i in 0 until gridWidth * gridHeight){
                // Keeps redrawing cell i until its group scores 0. In mode 101 with 5 colors, 2n-7
                // is positive from n = 4, so no group larger than three is left. For other non-100
                // modes the gain is always 0 and one draw is kept.
                do{
                    val rand = Random().nextInt(colorCount)
                    gridColorList[i] = rand
                    tmpScore = calcScoreGain(getConnectedCells(this,i).size)
                }while (tmpScore!=0)
            }
        }

        // Color indices 0 to 4 and -2 get an image; any other value, such as -1, clears the cell.
        for (i in 0 until gridWidth * gridHeight) {
            (getChildAt(i) as BlockImageView).apply {
                 setImageDrawable(getBlockDrawable(gridColorList[i]))
            }
        }
    }

    //ゲーム終了時の星の数を返す
    val starCount: Int get() {
        // Without stage info, or while any color or black cell remains, the result is 0.
        stageInfo?.let {
            val isCleared:Boolean = gridColorList.none { it>=0 || it==-2 }
            if(isCleared){
                // With boundaries 100, 200 and 300, a score of 150 gives 1 star and 300 gives 3.
                return if(score<it.scoreBoundary1) 0
                else if (score<it.scoreBoundary2) 1
                else if (score<it.scoreBoundary3) 2
                else 3
            }
        }
        return 0
    }

    //ステージ情報をセットする
    fun setStageInfo(puzzleStage: StageInfoHolder) {
        // Turns off endless refill and restores 5 colors; the stage's start positions are only
        // drawn by the next resetGrid.
        stageInfo = puzzleStage
        colorCount = 5
        infinite = false
        requiredScore = null
        touchLimit = null
        initialGridColorList = puzzleStage.initialPositions
    }

    /**
     * Empties blackStack, marking each index -2 and repainting it black; a popped index that held
     * a color is overwritten.
     */
    fun drawBlackBlocks() {
        while (!blackStack.isEmpty()) {
            val idx: Int = blackStack.pop()
            gridColorList[idx] = -2
            (getChildAt(idx) as BlockImageView).apply {
                setImageDrawable(getBlockDrawable(-2))
            }
        }
    }

    /**
     * Same result as findAdjacentBlackCells under another name.
     */
    fun findChainedBlocks(gridColorList: ArrayList<Int>, connectedList: ArrayList<Int>): ArrayList<Int> = findAdjacentBlackCells(gridColorList, connectedList)

    fun findAdjacentBlackCells(
        gridColorList: ArrayList<Int>,
        connectedList: ArrayList<Int>
    ): ArrayList<Int> {
        val blackNeighbors = ArrayList<Int>()

        // Each neighbour is added once even when several group cells touch it, because of the
        // contains check.
        for (i in connectedList) {
            // 左隣
            if (i % gridWidth >= 1) {
                if (gridColorList[i - 1] == -2) {
                    if (!blackNeighbors.contains(i - 1)) blackNeighbors.add(i - 1)
                }
            }

            // 右隣
            if (i % gridWidth < gridWidth - 1) {
                if (gridColorList[i + 1] == -2) {
                    if (!blackNeighbors.contains(i + 1)) blackNeighbors.add(i + 1)
                }
            }

            // 上隣
            if (i >= gridWidth) {
                if (gridColorList[i - gridWidth] == -2) {
                    if (!blackNeighbors.contains(i - gridWidth)) blackNeighbors.add(i - gridWidth)
                }
            }

            // 下隣
            if (i < gridWidth * (gridHeight - 1)) {
                if (gridColorList[i + gridWidth] == -2) {
                    if (!blackNeighbors.contains(i + gridWidth)) blackNeighbors.add(i + gridWidth)
                }
            }
        }
        return blackNeighbors
    }

    fun getBlockDrawable(colorIndex: Int): Drawable? {
        return when (colorIndex) {
            -2 -> resources.getDrawable(R.drawable.img_black_square,null)
            0,1,2,3,4 -> resources.getDrawable(drawableIdList[colorIndex],null)
            else -> null
        }
    }

    /**
     * Mode 100 returns the square of the count, so 3 cells give 9. Mode 101 uses a formula that
     * depends on colorCount, and the result is never below 0.
     */
    fun calcScoreGain(deletedCellCnt: Int): Int {
        return when (gameMode) {
            100 -> {
                deletedCellCnt * deletedCellCnt
            }

            101 -> {
                val tmpScoreIncreased = when (colorCount) {
                    3 -> {
                        deletedCellCnt - 9
                    }

                    4 -> {
                        (deletedCellCnt * 1.5).toInt() - 8
                    }

                    5 -> {
                        deletedCellCnt * 2 - 7
                    }

                    else -> {
                        0
                    }
                }
                max(tmpScoreIncreased, 0)
            }

            else -> {
                0
            }
        }
    }

    //色のあるブロックから最大maxCount個をランダムに選択する
    fun pickRandomNonEmptyCells(maxCount:Int):ArrayList<Int>{
        // Returns distinct indices of colored cells, at most maxCount of them and fewer when fewer
        // cells are colored.
        val nonEmptyIndexList = ArrayList<Int>()
        val selectedIndexList = ArrayList<Int>()
        for(i in 0 until gridWidth * gridHeight){
            if(gridColorList[i]>=0) nonEmptyIndexList.add(i)
        }
        if(nonEmptyIndexList.isEmpty()) return nonEmptyIndexList

        val limit = min(maxCount,nonEmptyIndexList.size)
        for(i in 0 until limit) {
            var rand: Int
            // Draws again until it finds an index not picked yet; this ends because limit never
            // exceeds the number of colored cells.
            do {
                rand = Random().nextInt(nonEmptyIndexList.size)
            } while (selectedIndexList.contains(nonEmptyIndexList[rand]))
            selectedIndexList.add(nonEmptyIndexList[rand])
        }
        return selectedIndexList
    }

    //タップ可能なブロック(消せるブロック)がない場合にtrueを返す
    fun hasNoMoves():Boolean{
        // Runs the full group search from every cell and stops at the first group of two or more.
        for (index in 0 until gridWidth * gridHeight) {
            if(getConnectedCells(this,index).size >= 2) return false
        }
        return true
    }

    fun getConnectedCells(tapped: Int): ArrayList<Int> = getConnectedCells(this, tapped)

    fun findConnectedBlocks(tapped: Int): ArrayList<Int> = getConnectedCells(tapped)

    /*
     tappedはグリッド座標(左上idx0)
     同じ色の連結ブロックの座標を返す */
    companion object {
        // Breadth-first search over four-way neighbours with the tapped cell's color. The result
        // starts with tapped and is never shorter than one for a colored cell. sourceGridColorList
        // lets callers search a list other than the live grid.
        fun getConnectedCells(
            grid: BlockGridLayout,
            tapped: Int,
            sourceArray: ArrayList<Int>? = null,
            sourceGridColorList: ArrayList<Int> = grid.gridColorList
        ): ArrayList<Int> {
            val connectedCells = ArrayList<Int>()

            // Empty and black cells never form a group, so the result is an empty list.
            if (sourceGridColorList[tapped] == -1 || sourceGridColorList[tapped] == -2) {
                return connectedCells
            }

            connectedCells.add(tapped)

            // Queue用リスト
            var stack: ArrayList<Int?> = arrayListOf(tapped)

            while (!stack.isEmpty()) {
                val tmp = ArrayList<Int>()
                for (i in stack) {
                    // 左隣
                    if (i!! % grid.gridWidth >= 1) {
                        if (sourceGridColorList[i - 1] == sourceGridColorList[tapped]) {
                            // connectedCells also serves as the visited set, so no cell is queued
                            // twice.
                            if (!connectedCells.contains(i - 1)) {
                                tmp.add(i - 1)
                                connectedCells.add(i - 1)
                            }
                        }
                    }

                    // 右隣
                    if (i % grid.gridWidth < grid.gridWidth - 1) {
                        if (sourceGridColorList[i + 1] == sourceGridColorList[tapped]) {
                            if (!connectedCells.contains(i + 1)) {
                                tmp.add(i + 1)
                                connectedCells.add(i + 1)
                            }
                        }
                    }

                    // 上隣
                    if (i >= grid.gridWidth) {
                        if (sourceGridColorList[i - grid.gridWidth] == sourceGridColorList[tapped]) {
                            if (!connectedCells.contains(i - grid.gridWidth)) {
                                tmp.add(i - grid.gridWidth)
                                connectedCells.add(i - grid.gridWidth)
                            }
                        }
                    }

                    // 下隣
                    if (i < grid.gridWidth * (grid.gridHeight - 1)) {
                        if (sourceGridColorList[i + grid.gridWidth] == sourceGridColorList[tapped]) {
                            if (!connectedCells.contains(i + grid.gridWidth)) {
                                tmp.add(i + grid.gridWidth)
                                connectedCells.add(i + grid.gridWidth)
                            }
                        }
                    }
                }
                // The cells found in this pass become the next frontier, and the loop ends when a
                // pass finds none.
                stack = ArrayList<Int?>()
                for (l in tmp) {
                    stack.add(l)
                }
            }
            return connectedCells
        }
    }

    /**
     * Cleared by tapBlock and set by the first last-flagged drop, so onBoardSettled is sent at
     * most once from a drop per tap.
     */
    var animationEnd = false

    /**
     * Shrinks a cell to nothing about its centre over ANIM_DELETE_DURATION. The end of the
     * animation for the cell flagged last compacts the whole board.
     */
    fun animateDelete(index: Int, isLast:Boolean) {
        val targetView = getChildAt(index) as BlockImageView

        val deleteAnim = ScaleAnimation(
            1f,
            0f,
            1f,
            0f,
            ScaleAnimation.RELATIVE_TO_SELF,
            0.5f,
            ScaleAnimation.RELATIVE_TO_SELF,
            0.5f
        )
        deleteAnim.duration = ANIM_DELETE_DURATION
        deleteAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {
            }

            override fun onAnimationRepeat(p0: Animation?) {
            }

            override fun onAnimationEnd(p0: Animation?) {
                if(isLast){
                    gamePlayListener?.onBlocksDeleted()
                    targetView.setImageDrawable(null)
                    var nothingDropped = true
                    for (col in 0 until gridWidth) {
                        val list = ArrayList<Int>()
                        val dropAmountList = ArrayList<Int>()
                        var currentEmptyCellCount = 0
                        for (row in 0 until gridHeight) {
                            // row counts from the bottom: with width 10 and height 15, column 2 at
                            // row 0 is index 2 + 14*10 = 142.
                            val reverIndex = col + (gridHeight - row - 1) * gridWidth
                            // Black cells are kept and fall as well. Reading a column bottom-up as
                            // [3, -1, 2, -1] gives list [3, 2] and drops [0, 1].
                            if (gridColorList[reverIndex] != -1) {
                                list.add(gridColorList[reverIndex])
                                dropAmountList.add(currentEmptyCellCount)
                                // nothingDropped stays true only when no column had any gap under a
                                // block and no refill happened. In that case onBoardSettled is sent here
                                // instead of from a drop animation.
                                if (currentEmptyCellCount>=1) nothingDropped = false
                            } else {
                                currentEmptyCellCount++
                            }
                        }
                        // The column is cleared entirely before the kept values are written back
                        // from the bottom.
                        for (row in 0 until gridHeight) {
                            val reverIndex = col + (gridHeight - row - 1) * gridWidth
                            gridColorList[reverIndex] = -1
                            (getChildAt(reverIndex) as BlockImageView).apply {
                                setImageDrawable(null)
                            }
                        }
                        for (row in list.indices) {
                            val reverIndex = col + (gridHeight - row - 1) * gridWidth
                            gridColorList[reverIndex] = list[row]
                            // Outside infinite mode, the topmost surviving block in each column is
                            // flagged as last. Every column can therefore fire onBoardSettled, and the
                            // animationEnd flag keeps it to one call per tap.
                            if (row==list.size-1 && !infinite){
                                animateDrop(reverIndex, dropAmountList[row], true)
                            }else{
                                animateDrop(reverIndex, dropAmountList[row], false)
                            }
                        }

                        // 足りないブロックの穴埋め
                        if (infinite) {
                            // Cells above the kept blocks get one color each from fillStack, which
                            // must hold at least as many colors as the tap emptied.
                            for (row in list.size until gridHeight) {
                                val ri = col + (gridHeight - row - 1) * gridWidth
                                gridColorList[ri] = fillStack.pop()
                                if (row == gridHeight - 1) {
                                    // Every refill cell drops by the column's total gap count, so
                                    // new blocks slide in from above the board; the top row
                                    // carries the last flag.
                                    animateDrop(ri, currentEmptyCellCount, true)
                                } else {
                                    animateDrop(ri, currentEmptyCellCount, false)
                                }
                                extraCount--
                            }
                            // Once the refill budget is used up, later taps leave the emptied
                            // cells at the top.
                            if (extraCount <= 0) infinite = false
                            nothingDropped = false
                        } // 最下段まで無限補充
                    }
                    if(nothingDropped) {
                        gamePlayListener?.onBoardSettled()
                    }
                }
            }
        })
        targetView.startAnimation(deleteAnim)
    }

    /**
     * Slides a cell down from sizeMultiplier cell heights above its slot to its slot.
     */
    fun animateDrop(idx: Int, sizeMultiplier: Int, isLast:Boolean) {
        val targetView = getChildAt(idx) as BlockImageView
        // Cell height uses integer division: a 1500-pixel layout with 15 rows gives 100, so a drop
        // of 2 starts 200 pixels up.
        val dropAnim = TranslateAnimation(
            0f,
            0f,
            -(height / gridHeight * sizeMultiplier).toFloat(),
            0f
        )
        dropAnim.duration = ANIM_DROP_DURATION
        dropAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {
            }

            override fun onAnimationRepeat(p0: Animation?) {
            }

            override fun onAnimationEnd(p0: Animation?) {
                if(isLast){
                    // tapBlock resets animationEnd, so onBoardSettled fires from the first finished
                    // last-flagged drop only, even when several columns flag one.
                    if(!animationEnd){
                        animationEnd = true
                        gamePlayListener?.onBoardSettled()
                    }
                }
            }
        })
        // The new image is set first, so a cell with a drop of 0 is only repainted, and its end
        // callback never fires.
        targetView.setImageDrawable(getBlockDrawable(gridColorList[idx]))
        if (sizeMultiplier >= 1) { targetView.startAnimation(dropAnim) }
    }
}
