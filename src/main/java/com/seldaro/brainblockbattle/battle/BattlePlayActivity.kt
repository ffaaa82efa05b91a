/*
 * Runs a two-board block-clearing battle, either offline against a computer side or online against
 * another user kept in step through Firebase Realtime Database nodes under battle_online_info.
 * onCreate reads the intent into fields and blockAi, registers the online listeners and sizes both
 * boards through layoutBoards. The start button, or the host's published board reaching a guest,
 * leads to setupBoards, which fills both grids with the same colours. A move travels from
 * GridTouchListener (or from the game info listener for a remote move) into the grids' fill and
 * black stacks and tapBlock. The grids then call back onBlocksDeleted and onBoardSettled, which
 * score the move, test for an end and pass the turn, while resultCode and roundOver gate touch,
 * back press, lifecycle cleanup and the saved result.
 */
package com.seldaro.brainblockbattle.battle

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.battle.online.BattleChatAdapter
import app.battle.online.BlockAi
import app.battle.online.BattleReportClickListener
import app.battle.online.BattleAdListener
import app.battle.online.FinishBattleListener
import app.battle.online.ScoreBoardLayoutListener
import app.battle.online.model.BattleChatInfo
import app.battle.online.model.BattleOnlineGameTurnFinishInfo
import app.battle.online.model.BattleOnlineRoomChatInfo
import app.battle.online.model.BattleOnlineUserInfo
import app.puzzle.store.BaseActivity
import app.puzzle.store.PuzzleDialogCallback
import com.seldaro.brainblockbattle.common.BlockGridLayout
import com.seldaro.brainblockbattle.common.BlockImageView
import com.seldaro.brainblockbattle.common.ScoreBoardLayout
import com.seldaro.brainblockbattle.R
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import java.util.ArrayList
import java.util.Random
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

class BattlePlayActivity : BaseActivity(), PuzzleDialogCallback {

    /**
     * Display width in pixels, set in onCreate; layoutBoards and setupBoards derive board size,
     * padding and block margins from it, so it must be read before either runs.
     */
    @JvmField var screenWidth: Int = 0
    var screenHeight: Int = 0
    /**
     * Number of digits given to both score boards once the score layout has been measured.
     */
    @JvmField val scoreDigits = 3
    /**
     * Percentage that onBoardSettled appends to winProbabilityLog after each settled turn; it
     * starts at 50.
     */
    var winProbability = 50
    /**
     * The boards are 10 by 10, so a cell index is row * boardWidth + column and runs from 0 to 99;
     * row 3, column 4 is index 34.
     */
    val boardWidth: Int = 10
    val boardHeight: Int = 10
    val restartDelay: Long = 2000
    val autoPlayDelay: Long = 1000
    /**
     * Delay before a queued comMoveRunnable or autoRunnable fires; onCreate lowers it to
     * autoPlayDelay (1000 ms) under autoPlay, and setupBoards doubles it for the first move.
     */
    var turnDelay: Long = 2000

    // 100 = player lost, 101 = player won, 102 = playing, 103 = waiting for the start
    var resultCode: Int = 103
    /**
     * Key of this room under each of the room_list, room_user, room_chat and room_game nodes; it
     * stays empty offline.
     */
    var battleRoomId: String = ""
    /**
     * 201 while an opponent is known (offline, for a guest from the start, and for a host once
     * guestInfo holds a uid) and 200 while a host waits alone; onDestroy deletes the whole room
     * when it is 200.
     */
    var roomState: Int = 200
    /**
     * Backing list shared with the chat adapter; the chat listener appends incoming opponent
     * messages here and then notifies the adapter.
     */
    val battleChatList: ArrayList<BattleChatInfo> = ArrayList()

    /**
     * Number of block colours; random fill colours come from 0 until colorCount, and received fill
     * colours outside that range end an online game.
     */
    var colorCount = 5

    // 1 = host / player side, 0 = guest / opponent side
    var localRole = 1
    /**
     * Side to move: 1 for this device's player board, 0 for the other side. onBoardSettled flips
     * it after every turn that does not end the round, and touch is ignored while it is 0.
     */
    var turnOwner = 1
    /**
     * Starts at 1 and is raised by onBoardSettled after each settled turn; the round is judged on
     * score when it equals turnLimit.
     */
    var turnNumber = 1
    var turnLimit = 100
    /**
     * Number of black cells dropped on the first mover's board in setupBoards; onCreate caps it at
     * two below the cell count.
     */
    var firstPenalty = 1
    var stageName = "1-1"
    var comLevel = 10
    var playerLevel = 10

    var opponentName: String = ""

    /**
     * Copies of both grids' colours, refreshed by setupBoards and by every onBoardSettled call
     * that runs.
     */
    var comInitialColors = ArrayList<Int>()
    var playerInitialColors = ArrayList<Int>()
    /**
     * Gets one entry per settled turn while the round is still open.
     */
    @JvmField var winProbabilityLog = ArrayList<Int>()

    /**
     * Counts turns in which one move raised that side's score by 10 or more; onBlocksDeleted
     * updates whichever side moved.
     */
    @JvmField var userBigShot = 0
    @JvmField var comBigShot = 0
    /**
     * Running sums of how far a side's total attack power fell across the other side's turn,
     * updated in onBoardSettled.
     */
    @JvmField var userDefenceScore = 0
    @JvmField var comDefenceScore = 0
    /**
     * Attack power totals from the previous settle, used as the baseline for the next defence
     * change.
     */
    var prevComPower = 0
    var prevPlayerPower = 0

    /**
     * Sound ids returned by soundPool.load in onResume; they are null until then, and the pop and
     * clap sounds are skipped while null.
     */
    var soundPop: Int? = null
    var soundClap: Int? = null

    /**
     * Set when a tap commits a move and cleared by onBoardSettled when the turn comes back to a
     * manually played player board; while true onTouch swallows every event.
     */
    var inputLocked = false
    /**
     * True once the round has a result. It makes onBoardSettled and onTouch return early, and in
     * onDestroy it leads to room deletion when resultCode is neither 103 nor 102.
     */
    var roundOver = false
    /**
     * Set to true offline in onCreate. Online it mirrors the game node's opponentReady child, and
     * the host's start button only proceeds while it is true.
     */
    var opponentReady = false

    /**
     * Under autoPlay no touch listener is attached to the player grid, and the player's turns are
     * queued as autoRunnable when offline.
     */
    var autoPlay = false
    var online = false
    /**
     * True between onStop and the next onResume.
     */
    var stopped = false
    /**
     * Set by startAiJobs so onResume does not launch the jobs a second time.
     */
    var aiStarted = false

    /**
     * Holds the loaded interstitial, or null when no ad is loaded or loading failed.
     */
    @JvmField var interstitialAd: InterstitialAd? = null

    /**
     * These references are assigned only in the online branch of onCreate; reading one before
     * assignment throws UninitializedPropertyAccessException, so code that touches them must run
     * only when online.
     */
    lateinit var battleOnlineDatabase: DatabaseReference
    lateinit var battleOnlineRoomDatabase: DatabaseReference
    lateinit var battleOnlineRoomUserInfoDatabase: DatabaseReference
    lateinit var battleOnlineRoomChatDatabase: DatabaseReference
    lateinit var battleOnlineGameInfoDatabase: DatabaseReference

    /**
     * Points at users/<opponentId>/connection_status and is reassigned whenever the room's user
     * info names an opponent, so removal is guarded by isInitialized checks.
     */
    lateinit var battleOnlineOpponentConnectivityDatabase: DatabaseReference

    /**
     * The listener objects are kept so detachListeners can remove exactly the instances that were
     * added.
     */
    lateinit var battleOnlineRoomUserInfoDatabaseListener: ValueEventListener
    lateinit var battleOnlineRoomChatDatabaseListener: ChildEventListener
    lateinit var battleOnlineGameInfoDatabaseListener: ValueEventListener
    lateinit var battleOnlineOpponentConnectivityDatabaseListener: ValueEventListener

    /**
     * Configured in onCreate with colours, turn limit, penalty and first mover; this class also
     * uses it to copy grids, total attack power and hold the win tallies reset in startAiJobs.
     */
    val blockAi = BlockAi(boardWidth, boardHeight)
    /**
     * Attached to the player grid by setupBoards unless autoPlay is on, and detached by
     * showResult.
     */
    val touchListener = GridTouchListener()
    /**
     * Main-thread handler for delayed turn runnables; onDestroy and a confirmed surrender remove
     * all of its callbacks so no queued move runs afterwards.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * Variant 0 is posted when the turn passes to the other side offline; variant 1 is posted for
     * the player's side under offline autoPlay.
     */
    val comMoveRunnable: Runnable = RoundSettleRunnable(0, this)
    val autoRunnable: Runnable = RoundSettleRunnable(1, this)

    /**
     * Outside active play (resultCode other than 102) back leaves as usual. During play a
     * non-cancelable confirmation dialog appears, and confirming ends the round as a loss for this
     * device.
     */
    override fun onBackPressed() {

        if (resultCode != 102) {
            super.onBackPressed()
        } else {
            val alert = AlertDialog.Builder(this, R.style.DefaultAlertDialogTheme)
            alert.setTitle("기권하시겠습니까?")
            alert.setPositiveButton("기권") { dialog: DialogInterface, which: Int ->
                dialog.dismiss()
                // Online, the listeners are removed first and then this side's own surrender flag
                // is written; the opponent's game info listener reads that flag and declares its
                // own win.
                if (online) {
                    detachListeners()
                    when (localRole) {
                        1 ->                             battleOnlineGameInfoDatabase.child("hostSurrender")
                            .setValue(true)
                        else ->                             battleOnlineGameInfoDatabase.child("guestSurrender")
                            .setValue(true)
                    }
                }
                // With roundOver and resultCode 100, moves still in flight are ignored, and
                // onDestroy later deletes the room instead of writing a surrender.
                roundOver = true
                resultCode = 100
                if (!online) {
                    writeLog(305L, stageName)
                }
                showResult()
                saveResult()
                // Drops any queued comMoveRunnable or autoRunnable so no move runs after
                // surrender.
                handler.removeCallbacksAndMessages(null)
            }
            // The cancel button only dismisses, leaving the game running.
            alert.setNegativeButton("취소", DismissClickListener.INSTANCE)
            alert.setCancelable(false)
            alert.show()
        }
    }

    /**
     * Builds the screen, loads settings, wires the online listeners and the buttons; the boards
     * themselves are filled later by setupBoards.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_battle_play)

        // The interstitial is preloaded only when userType is 1.
        run {
            if (userType == 1) {
                loadInterstitialAd()
            }
        }

        // The adapter holds battleChatList itself, so appending to the list and notifying the
        // adapter is enough to show a message.
        val battleChatAdapter = BattleChatAdapter()
        battleChatAdapter.chatMessages = battleChatList
        findViewById<RecyclerView>(R.id.rv_chat).adapter = battleChatAdapter

        run {
            // Screen size in pixels from the default display, later used to size the boards.
            val wm = windowManager
            val display = wm.defaultDisplay
            val size = Point()
            display.getSize(size)
            screenWidth = size.x
            screenHeight = size.y
        }

        run {
            colorCount = intent.getIntExtra("COLOR_COUNT_KEY", 5)
            turnLimit = intent.getIntExtra("TURN_LIMIT_KEY", 100)
            // The penalty defaults to 0 when the extra is absent and is capped at 98 on a 10 by 10
            // board; an extra of 150 becomes 98, leaving two cells free of penalty.
            firstPenalty =
                intent.getIntExtra("FIRST_PENALTY_KEY", 0)
                    .coerceAtMost(boardWidth * boardHeight - 2)
            autoPlay = intent.getBooleanExtra("AUTO_PLAY_KEY", false)
            // The same value sets both this device's role and the first mover, so the side marked
            // 1 makes the first move.
            localRole = intent.getIntExtra("START_TURN_KEY", 1)
            turnOwner = localRole

            stageName = intent.getStringExtra("STAGE_NAME_KEY") ?: "1-1"
            comLevel = intent.getIntExtra("COM_LEVEL_KEY", 10)
            playerLevel = intent.getIntExtra("PLAYER_LEVEL_KEY", 10)

            online = intent.getBooleanExtra("IS_ONLINE_KEY", false)
            battleRoomId = intent.getStringExtra("BATTLE_ROOM_ID_KEY") ?: ""


            // Offline the opponent is the computer, ready and present from the start. Online a
            // guest joins a room that already has a host and starts at 201, while a host stays at
            // 200 until a guest appears.
            if (!online) {
                opponentName = "COM $stageName"
                opponentReady = true
                roomState = 201
            } else {
                if (localRole == 0) {
                    roomState = 201
                }
            }
            // blockAi is given the same rules that the grids and the turn logic use.
            blockAi.colorCount = colorCount
            blockAi.maxTurns = turnLimit
            blockAi.firstPenalty = firstPenalty
            blockAi.startTurn = turnOwner

            // autoPlay halves the turn delay from 2000 to 1000 ms.
            if (autoPlay) {
                turnDelay = autoPlayDelay
            }
        }

        // All four room references are children of battle_online_info keyed by the same
        // battleRoomId.
        if (online) {
            battleOnlineDatabase = database.child("battle_online_info")
            battleOnlineRoomDatabase = battleOnlineDatabase.child("room_list").child(battleRoomId)
            battleOnlineRoomUserInfoDatabase = battleOnlineDatabase.child("room_user").child(battleRoomId)
            battleOnlineRoomChatDatabase = battleOnlineDatabase.child("room_chat").child(battleRoomId)
            battleOnlineGameInfoDatabase = battleOnlineDatabase.child("room_game").child(battleRoomId)

            // Fires when the watched opponent's connection_status becomes false or disappears,
            // since a missing value is read as false.
            battleOnlineOpponentConnectivityDatabaseListener =
                object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        val isOnline =
                            snapshot.getValue(Boolean::class.java) ?: false

                        if (!isOnline) {
                            // The listener removes itself first so a later false value does not
                            // repeat the cleanup.
                            battleOnlineOpponentConnectivityDatabase.removeEventListener(
                                battleOnlineOpponentConnectivityDatabaseListener
                            )

                            // While waiting (103) the opponent's slot is blanked and the room's
                            // isFull flag is cleared. During play (102) the opponent's surrender
                            // flag is written, which this device's own game info listener then
                            // turns into a win.
                            when (resultCode) {
                                103 -> {
                                    val opponentInfoRef = when (localRole) {
                                        1 ->
                                            battleOnlineRoomUserInfoDatabase.child("guestInfo")
                                        else ->
                                            battleOnlineRoomUserInfoDatabase.child("hostInfo")
                                    }
                                    opponentInfoRef.setValue(
                                        BattleOnlineUserInfo("", "", ""),
                                    )

                                    battleOnlineRoomDatabase.child("isFull")
                                        .setValue(false)
                                }
                                102 -> {
                                    when (localRole) {
                                        1 -> {
                                            battleOnlineGameInfoDatabase.child("guestSurrender")
                                                .setValue(true)
                                        }
                                        else -> {
                                            battleOnlineGameInfoDatabase.child("hostSurrender")
                                                .setValue(true)
                                        }
                                    }
                                }
                            }
                        }
                    }

                    override fun onCancelled(error: DatabaseError) {

                    }
                }
            // Runs on every change to the room's user info: shows the opponent's name and picture,
            // resets their ready state and moves the connection watch to the current opponent.
            battleOnlineRoomUserInfoDatabaseListener =
                object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        for (child in snapshot.children) {
                        }

                        // The host reads the guestInfo slot and the guest reads hostInfo; a
                        // missing field reads as an empty string.
                        val opponentField = when (localRole) {
                            1 -> "guestInfo"
                            else -> "hostInfo"
                        }

                        var opponentId: String =
                            snapshot.child(opponentField).child("uid")
                                .getValue(
                                String::class.java
                            )
                                ?: ""

                        var opponentProfileImageUrl: String =
                            snapshot.child(opponentField)
                                    .child("profileImageUrl").getValue(
                                String::class.java
                            )
                                ?: ""

                        opponentName =
                            snapshot.child(opponentField)
                                    .child("nickname").getValue(
                                String::class.java
                            )
                                ?: ""

                        findViewById<TextView>(R.id.tv_com_nickname).text = opponentName
                        findViewById<TextView>(R.id.tv_opponent_profile_nickname).text = opponentName

                        // A blank picture URL clears the waiting-screen image instead of loading
                        // it.
                        if (opponentProfileImageUrl.isNotBlank()) {
                            loadOpponentProfileImage(opponentProfileImageUrl)
                        } else {
                            findViewById<ImageView>(R.id.iv_opponent_profile_image).setImageDrawable(
                                null
                            )
                        }

                        // Any change to the user info clears the ready indicator and flag, so an
                        // opponent must press ready again after it.
                        findViewById<ImageView>(R.id.iv_opponent_ready).visibility = View.INVISIBLE
                        opponentReady = false

                        // The previous opponent's connection status is no longer watched.
                        if (::battleOnlineOpponentConnectivityDatabase.isInitialized) {
                            battleOnlineOpponentConnectivityDatabase.removeEventListener(battleOnlineOpponentConnectivityDatabaseListener)
                        }

                        // A non-blank uid means an opponent is present: roomState becomes 201 and
                        // that user's connection_status is watched.
                        if (opponentId.isNotBlank()) {
                            roomState = 201

                            battleOnlineOpponentConnectivityDatabase =
                                database.child("users").child(opponentId)
                                    .child("connection_status")

                            battleOnlineOpponentConnectivityDatabase.addValueEventListener(
                                    battleOnlineOpponentConnectivityDatabaseListener,
                            )
                        } else {
                            // An empty opponent slot after one was present (201) means the
                            // opponent left: the room is marked not full, the chat and the ready
                            // flag are reset, and roomState returns to 200.
                            if (roomState == 201) {
                                battleOnlineRoomDatabase.child("isFull")
                                    .setValue(false)

                                battleOnlineRoomChatDatabase.setValue(
                                    BattleOnlineRoomChatInfo(),
                                )

                                gameInfoRef(this@BattlePlayActivity).child("opponentReady").setValue(
                                    false
                                )

                                roomState = 200

                                // A guest whose host left takes over as host: role and first mover
                                // become 1, the host badges move, guestInfo is cleared, and only
                                // in that write's completion is this user's info written into
                                // hostInfo, so the two slots never list this user at once.
                                if (localRole == 0) {
                                    localRole = 1
                                    turnOwner = 1

                                    updateHostImages()

                                    val guestInfoRef = roomUserRef(this@BattlePlayActivity).child("guestInfo")
                                    guestInfoRef
                                        .setValue(
                                            BattleOnlineUserInfo("", "", ""),
                                            object : DatabaseReference.CompletionListener {
                                                override fun onComplete(
                                                    error: DatabaseError?,
                                                    ref: DatabaseReference
                                                ) {
                                                    val hostInfoRef = roomUserRef(this@BattlePlayActivity).child("hostInfo")
                                                    hostInfoRef.setValue(
                                                        BattleOnlineUserInfo(
                                                            BaseActivity.userId,
                                                            nickname,
                                                            profileImageUri.toString()
                                                        ),
                                                    )
                                                }
                                            })
                                }
                            }
                        }
                    }

                    override fun onCancelled(error: DatabaseError) {

                    }
                }

            battleOnlineRoomUserInfoDatabase.addValueEventListener(
                    battleOnlineRoomUserInfoDatabaseListener,
            )

            // Reads only the opponent's chat key (guestChat for the host, hostChat for the guest),
            // so this side's own messages are not added here.
            battleOnlineRoomChatDatabaseListener =
                object : ChildEventListener {
                    override fun onChildAdded(
                        snapshot: DataSnapshot,
                        previousChildName: String?
                    ) {
                        if (localRole == 1 && snapshot.key == "guestChat" ||
                            localRole == 0 && snapshot.key == "hostChat"
                        ) {
                            // A non-empty message is added as the opponent's, the list is redrawn
                            // and scrolled to its last item.
                            val newChat = snapshot.getValue(
                                String::class.java
                            ) ?: ""
                            if (newChat.isNotEmpty()) {
                                val isPlayer =
                                    false

                                battleChatList.add(BattleChatInfo(newChat, isPlayer))

                                findViewById<RecyclerView>(R.id.rv_chat).adapter?.notifyDataSetChanged()
                                findViewById<RecyclerView>(R.id.rv_chat).scrollToPosition(battleChatList.size - 1)
                            }
                        }
                    }

                    override fun onChildRemoved(snapshot: DataSnapshot) {

                    }

                    override fun onCancelled(error: DatabaseError) {

                    }

                    // A later message under the same key arrives as a change and is handled
                    // exactly like a new child.
                    override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                        onChildAdded(snapshot, previousChildName)
                    }

                    override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {

                    }
                }

            battleOnlineRoomChatDatabase.addChildEventListener(
                    battleOnlineRoomChatDatabaseListener,
            )


            // On every change to the game node this checks, in order, the ready flag, the
            // surrender flags, the host's initial board for a guest, and the opponent's last move;
            // the first two checks that apply return early.
            battleOnlineGameInfoDatabaseListener =
                object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        for (child in snapshot.children) {
                        }

                        // The ready flag is reread on each change, but only the host shows the
                        // ready image.
                        opponentReady =
                            snapshot.child("opponentReady").getValue(
                                Boolean::class.java
                            ) ?: false
                        if (opponentReady && localRole == 1) {
                            findViewById<ImageView>(R.id.iv_opponent_ready).visibility =
                                View.VISIBLE
                        }

                        val isGuestSurrender =
                            snapshot.child("guestSurrender")
                                .getValue(Boolean::class.java) ?: false
                        val isHostSurrender =
                            snapshot.child("hostSurrender")
                                .getValue(Boolean::class.java) ?: false

                        // An opponent's surrender makes this device the winner: listeners are
                        // removed, the room is deleted, the result is shown and saved, and a
                        // dialog whose button runs FinishBattleListener is shown.
                        if ((localRole == 1 && isGuestSurrender) ||
                            (localRole == 0 && isHostSurrender)
                        ) {
                            resultCode = 101
                            detachListeners()
                            deleteRoomData()
                            showResult()
                            saveResult()

                            val alert = AlertDialog.Builder(
                                this@BattlePlayActivity,
                                R.style.DefaultAlertDialogTheme
                            )
                            alert.setTitle("상대방이 기권하였습니다.")
                            alert.setPositiveButton("확인", FinishBattleListener(this@BattlePlayActivity))
                            alert.show()
                            return
                        }

                        var initialPositionStr =
                                snapshot.child("initialPosition")
                                    .getValue(
                                String::class.java
                            ) ?: ""

                        // With no published board and no board yet on this device there is nothing
                        // to apply.
                        if (initialPositionStr.isBlank() && findViewById<BlockGridLayout>(R.id.grid_player).initialGridColorList == null) {
                            return
                        }

                        // A guest without a board takes the host's published colours once; they
                        // must parse to exactly 100 integers, and "3/x/1" parses to an empty list
                        // (size 0), which ends the game through showHostLeftDialog.
                        if (localRole == 0 &&
                            findViewById<BlockGridLayout>(R.id.grid_player).initialGridColorList == null &&
                            initialPositionStr.isNotBlank()
                        ) {
                            val initialColors = splitIds(initialPositionStr)
                            if (initialColors.size != boardWidth * boardHeight) {
                                detachListeners()
                                showHostLeftDialog()
                                return
                            }

                            // Play starts for the guest here: resultCode becomes 102, the host's
                            // colours become the player grid's initial list, the keyboard is
                            // hidden and setupBoards runs 500 ms later.
                            resultCode = 102

                            findViewById<BlockGridLayout>(R.id.grid_player).apply {
                                initialGridColorList = initialColors
                            }

                            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                                findViewById<EditText>(R.id.et_player_chat).windowToken,
                                0
                            )

                            Handler(Looper.getMainLooper()).postDelayed({
                                setupBoards(this@BattlePlayActivity)
                            }, 500)
                            return
                        }

                        // While the other side is to move, its published move is read from the
                        // opposite role's turn info: the tapped index, its fill colours and the
                        // black cells aimed at this board.
                        if (turnOwner == 0) {
                            val deletedIdx: Int
                            val fillsField: ArrayList<Int>
                            val blacksField: ArrayList<Int>

                            when (localRole) {
                                1 -> {
                                    // Database numbers come back as Long, hence the Long read; a
                                    // missing value becomes -1 and fails the range check below.
                                    deletedIdx = snapshot.child("guestTurnInfo")
                                        .child("delete").getValue(
                                        Long::class.java
                                    )?.toInt() ?: -1
                                    fillsField = splitIds(
                                            snapshot.child("guestTurnInfo")
                                                .child("fill")
                                                .getValue(
                                            String::class.java
                                        ) ?: ""
                                    )
                                    blacksField = splitIds(
                                            snapshot.child("guestTurnInfo")
                                                .child("black")
                                                .getValue(
                                            String::class.java
                                        ) ?: ""
                                    )
                                }
                                else -> {
                                    deletedIdx = snapshot.child("hostTurnInfo")
                                        .child("delete").getValue(
                                        Long::class.java
                                    )?.toInt() ?: -1
                                    fillsField = splitIds(
                                            snapshot.child("hostTurnInfo")
                                                .child("fill")
                                                .getValue(
                                            String::class.java
                                        ) ?: ""
                                    )
                                    blacksField = splitIds(
                                            snapshot.child("hostTurnInfo")
                                                .child("black")
                                                .getValue(
                                            String::class.java
                                        ) ?: ""
                                    )
                                }
                            }

                            val cellCount = boardWidth * boardHeight
                            // The move is applied only if the index lies in 0..99, at least one
                            // fill colour is present, every colour is within 0 until colorCount
                            // and every black cell within 0..99; anything else ends the game
                            // through showHostLeftDialog.
                            if (deletedIdx !in 0 until cellCount || fillsField.isEmpty() ||
                                fillsField.any { it !in 0 until colorCount } ||
                                blacksField.any { it !in 0 until cellCount }
                            ) {
                                detachListeners()
                                showHostLeftDialog()
                            } else {
                                // Fill colours go to the other side's grid and black cells to the
                                // player grid, both before tapBlock, in the same order as a local
                                // move.
                                for (idx in fillsField) {
                                    findViewById<BlockGridLayout>(R.id.grid_com).fillStack.push(idx)
                                }

                                for (idx in blacksField) {
                                    findViewById<BlockGridLayout>(R.id.grid_player).blackStack.push(idx)
                                }

                                // The opponent's tap is replayed on the other side's board at the
                                // received index.
                                findViewById<BlockGridLayout>(R.id.grid_com).tapBlock(deletedIdx)

                                playPopSound(this@BattlePlayActivity)
                            }
                        }
                    }

                    override fun onCancelled(error: DatabaseError) {

                    }
                }


            battleOnlineGameInfoDatabase.addValueEventListener(
                    battleOnlineGameInfoDatabaseListener,
            )
        }

        // Boards are sized once the dashboard has a real layout: at once if it is laid out with no
        // pending request, otherwise on the next layout change, whose listener removes itself so
        // layoutBoards runs once.
        run {
            val dashboard = findViewById<LinearLayout>(R.id.layout_battle_dashboard)
            if (!dashboard.isLaidOut || dashboard.isLayoutRequested) {
                dashboard.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        v.removeOnLayoutChangeListener(this)
                        layoutBoards(this@BattlePlayActivity)
                    }
                })
            } else {
                layoutBoards(this@BattlePlayActivity)
            }
        }


        // Send-chat button, handled by BattleClickListener variant 0.
        findViewById<ImageView>(R.id.iv_send_chat).setOnClickListener(BattleClickListener(0, this))

        // Offline, or for an online host whose guest is ready, the button starts play from the
        // waiting state; an online guest instead writes opponentReady true to the game node.
        findViewById<ImageView>(R.id.btn_player_start).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!online && opponentReady) {
                    // Only the waiting state (103) can start a game, so a second tap after start
                    // does nothing.
                    if (resultCode != 103) {
                        return
                    }

                    resultCode = 102

                    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                        findViewById<EditText>(R.id.et_player_chat).windowToken,
                        0
                    )

                    // After 500 ms AdTurnRunnable runs, with variant 0 for an offline game and
                    // variant 1 for an online host below.
                    Handler(Looper.getMainLooper()).postDelayed(AdTurnRunnable(0, this@BattlePlayActivity), 500)
                } else {
                    when (localRole) {
                        1 -> {
                            if (opponentReady) {
                                if (resultCode != 103) {
                                    return
                                }

                                resultCode = 102

                                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                                    findViewById<EditText>(R.id.et_player_chat).windowToken,
                                    0
                                )

                                Handler(Looper.getMainLooper()).postDelayed(AdTurnRunnable(1, this@BattlePlayActivity), 500)
                            }
                        }

                        // The guest's ready write passes the pressed view to HighlightCallback for
                        // the write's completion.
                        0 ->
                            battleOnlineGameInfoDatabase.child("opponentReady")
                                .setValue(true, HighlightCallback(v))
                    }
                }
            }
        })

        // Restart button, handled by BattleClickListener variant 1; showResult makes it visible
        // only offline.
        findViewById<TextView>(R.id.btn_battle_restart).setOnClickListener(
            BattleClickListener(1, this)
        )
    }

    /**
     * Drops queued turns and then, online, cleans up by state: with an opponent present it leaves
     * the slot while waiting, surrenders during play, or deletes a finished room; a host still
     * alone (200) deletes the room.
     */
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)

        if (online) {
            detachListeners()

            // While waiting, this user's own slot is blanked and the room reopened; during play,
            // the own surrender flag hands the opponent a win.
            if (roomState != 200) {
                if (resultCode == 103) {

                    val ownInfoRef = when (localRole) {
                        1 -> battleOnlineRoomUserInfoDatabase.child("hostInfo")
                        else -> battleOnlineRoomUserInfoDatabase.child("guestInfo")
                    }
                    ownInfoRef.setValue(
                        BattleOnlineUserInfo("", "", ""),
                    )

                    battleOnlineRoomDatabase.child("isFull").setValue(false)
                } else if (resultCode == 102) {
                    when (localRole) {
                        1 -> battleOnlineGameInfoDatabase.child("hostSurrender")
                            .setValue(true)
                        else -> battleOnlineGameInfoDatabase.child("guestSurrender")
                            .setValue(true)
                    }

                } else if (roundOver) {
                    deleteRoomData()
                }
            } else {
                deleteRoomData()
            }
        }

        super.onDestroy()
    }

    /**
     * Clears any stale touch highlight, starts the prediction jobs if play is running and they
     * were never launched, and loads both sounds again.
     */
    override fun onResume() {
        super.onResume()

        stopped = false
        touchListener.clearSelection()

        // Covers play that started while the activity was not resumed, as long as the round is
        // still open.
        if (resultCode == 102 && !aiStarted && !roundOver) {
            startAiJobs()
        }

        // Sound ids are loaded on every resume and replace the earlier ones in the fields.
        soundPop = soundPool.load(this, R.raw.pop, 1)
        soundClap = soundPool.load(this, R.raw.clap, 1)
    }

    override fun onStop() {
        stopped = true

        super.onStop()
    }

    /**
     * Looks the view up with findViewById on each call.
     */
    fun findCachedViewById(id: Int): View = findViewById(id)

    /**
     * On success the ad is kept and given BattleAdListener as its full-screen callback; on failure
     * the field is cleared to null.
     */
    fun loadInterstitialAd() {
        InterstitialAd.load(
            this,
            resources.getString(R.string.admob_interstitial_id),
            AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    interstitialAd = null
                }

                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
                    ad.setFullScreenContentCallback(BattleAdListener(this@BattlePlayActivity))
                }
            })
    }

    /**
     * Offline this does nothing; online it removes the three room listeners and, if an opponent
     * was ever watched, the connection listener.
     */
    fun detachListeners() {
        if (online) {
            battleOnlineRoomUserInfoDatabase.removeEventListener(battleOnlineRoomUserInfoDatabaseListener)
            battleOnlineRoomChatDatabase.removeEventListener(
                    battleOnlineRoomChatDatabaseListener,
            )
            battleOnlineGameInfoDatabase.removeEventListener(battleOnlineGameInfoDatabaseListener)
            if (::battleOnlineOpponentConnectivityDatabase.isInitialized) {
                battleOnlineOpponentConnectivityDatabase.removeEventListener(battleOnlineOpponentConnectivityDatabaseListener)
            }
        }
    }

    /**
     * Win (101) shows lose and win images and plays the clap when sound is on and loaded; loss
     * (100) shows the reverse. Every call then dims both boards, shows restart offline and
     * detaches the touch listener.
     */
    fun showResult() {
        when (resultCode) {
            101 -> {
                findViewById<ImageView>(R.id.iv_com_battle_result)
                    .setImageResource(R.drawable.img_lose)

                findViewById<ImageView>(R.id.iv_player_battle_result)
                    .setImageResource(R.drawable.img_win)

                // The win sound is gated on useSound, like the pop sound.
                if (useSound) {
                    val clap = soundClap
                    if (clap != null) {
                        soundPool.play(clap, 1F, 1F, 1, 0, 1F)
                    }
                }
            }

            100 -> {
                findViewById<ImageView>(R.id.iv_com_battle_result)
                    .setImageResource(R.drawable.img_win)

                findViewById<ImageView>(R.id.iv_player_battle_result)
                    .setImageResource(R.drawable.img_lose)
            }
        }

        findViewById<ImageView>(R.id.iv_com_dimmer).visibility =
            View.VISIBLE
        findViewById<ImageView>(R.id.iv_player_dimmer).visibility =
            View.VISIBLE

        // Restart appears only offline.
        if (!online) {
            findViewById<TextView>(R.id.btn_battle_restart).visibility =
                View.VISIBLE
        }

        // Removing the touch listener stops further moves on the player board.
        findViewById<BlockGridLayout>(R.id.grid_player).setOnTouchListener(null)
    }

    /**
     * Resets blockAi's win tallies, marks the jobs started and launches two coroutines on
     * Dispatchers.Default, both running winPredictorLoop against one shared AtomicInteger.
     */
    fun startAiJobs() {
        val bestWinnerIndex = AtomicInteger(0)
        aiStarted = true

        blockAi.opponentWins = 0
        blockAi.opponentKnockoutWins = 0
        blockAi.playerWins = 0
        blockAi.playerKnockoutWins = 0

        // Exactly two worker coroutines are started, and they share bestWinnerIndex.
        for (worker in 0 until 2) {
            CoroutineScope(Dispatchers.Default).launch {
                winPredictorLoop(this@BattlePlayActivity, bestWinnerIndex)
            }
        }
    }

    /**
     * Adds one win or loss with a server-side increment. Online it counts under the user's
     * battle_online_info; offline it counts under battle_stage_info/stage_<stageName> both
     * globally and for the user. Result codes other than 100 and 101 write nothing.
     */
    fun saveResult() {
        if (online) {
            val ref = database.child("users").child(currentUser?.uid ?: return)
                .child("battle_online_info").let {
                    when (resultCode) {
                        100 -> it.child("loses")
                        101 -> it.child("wins")
                        else -> return
                    }
                }
            ref.setValue(ServerValue.increment(1L))
        } else {
            when (resultCode) {
                100 -> {
                    database.child("battle_stage_info")
                        .child("stage_$stageName")
                        .child("loses")
                        .setValue(ServerValue.increment(1L))
                }

                101 -> {
                    database.child("battle_stage_info")
                        .child("stage_$stageName")
                        .child("wins")
                        .setValue(ServerValue.increment(1L))
                }
            }

            // With no signed-in user this returns here, after the global stage counter was already
            // written; a lost stage "2-3" raises both battle_stage_info/stage_2-3/loses and the
            // user's matching counter.
            val ref = database.child("users").child(currentUser?.uid ?: return)
                .child("battle_stage_info").let {
                    when (resultCode) {
                        100 -> it.child("stage_$stageName")
                            .child("loses")
                        101 -> it.child("stage_$stageName")
                            .child("wins")
                        else -> return
                    }
                }
            ref.setValue(ServerValue.increment(1L))
        }

    }

    /**
     * Role 1 puts the host badge on the player side and shows the start image on a gray
     * background; any other role puts the badge on the opponent side and shows the ready image.
     */
    fun updateHostImages() {
        when (localRole) {
            1 -> {
                findViewById<ImageView>(R.id.iv_host_player).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_host_opponent).visibility = View.GONE

                findViewById<ImageView>(R.id.btn_player_start).setImageResource(R.drawable.img_start)
                findViewById<ImageView>(R.id.btn_player_start).setBackgroundResource(R.drawable.img_bg_gray_small)
            }

            else -> {
                findViewById<ImageView>(R.id.iv_host_player).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_host_opponent).visibility = View.VISIBLE

                findViewById<ImageView>(R.id.btn_player_start).setImageResource(R.drawable.img_ready)
            }
        }
    }

    /**
     * Shows a dialog whose button finishes the activity, and right away writes this side's
     * surrender flag so the opponent's listener ends its game as well.
     */
    fun showHostLeftDialog() {
        val alert = AlertDialog.Builder(this, R.style.DefaultAlertDialogTheme)
        alert.setTitle("네트워크 상태가 원활하지 않아 게임이 종료되었습니다.")
        alert.setPositiveButton("확인") { dialog: DialogInterface, which: Int ->
            dialog.dismiss()

            finish()
        }
        alert.show()


        // Called only from the online listeners, so the game info reference is set by then.
        when (localRole) {
            1 ->
                battleOnlineGameInfoDatabase.child("hostSurrender")
                    .setValue(true)
            else -> battleOnlineGameInfoDatabase.child("guestSurrender")
                .setValue(true)
        }
    }

    /**
     * Online, removes the room's list entry, user info, chat and game node; offline it does
     * nothing.
     */
    fun deleteRoomData() {
        if (online) {
            battleOnlineRoomDatabase.removeValue()
            battleOnlineRoomUserInfoDatabase.removeValue()
            battleOnlineRoomChatDatabase.removeValue()
            battleOnlineGameInfoDatabase.removeValue()
        }
    }

    /**
     * The same URL is loaded into both the waiting-screen and the in-game opponent pictures.
     */
    private fun loadOpponentProfileImage(url: String) {
        Glide
            .with(this)
            .load(
                url
            )
            .into(findViewById<ImageView>(R.id.iv_opponent_profile_image))
        Glide
            .with(this)
            .load(
                url
            )
            .into(findViewById<ImageView>(R.id.iv_opponent_profile_image_play))
    }

    /**
     * Called by a grid after a move's blocks are removed: the mover's scoreIncreased is added to
     * its score board and the black cells queued for the other board are drawn.
     */
    override fun onBlocksDeleted() {
        when (turnOwner) {
            1 -> {
                findViewById<ScoreBoardLayout>(R.id.score_player)
                    .addScore(findViewById<BlockGridLayout>(R.id.grid_player).scoreIncreased)

                findViewById<BlockGridLayout>(R.id.grid_com).drawBlackBlocks()

                // A single move gaining 10 or more counts as one big shot for that side.
                if (findViewById<BlockGridLayout>(R.id.grid_player).scoreIncreased >= 10) {
                    userBigShot++
                }
            }


            else -> {
                findViewById<ScoreBoardLayout>(R.id.score_com)
                    .addScore(findViewById<BlockGridLayout>(R.id.grid_com).scoreIncreased)

                findViewById<BlockGridLayout>(R.id.grid_player).drawBlackBlocks()

                if (findViewById<BlockGridLayout>(R.id.grid_com).scoreIncreased >= 10) {
                    comBigShot++
                }
            }
        }
    }

    /**
     * Called when a board finishes settling after a move: logs the state, updates defence totals,
     * decides whether the round is over and otherwise hands the turn over.
     */
    override fun onBoardSettled() {
        // After the round has ended, a late settle changes nothing.
        if (roundOver) {
            return
        }

        // The log entry and both grid copies are taken before any end check.
        winProbabilityLog.add(winProbability)
        comInitialColors = blockAi.copyGrid(findViewById<BlockGridLayout>(R.id.grid_com).gridColorList)
        playerInitialColors =
            blockAi.copyGrid(findViewById<BlockGridLayout>(R.id.grid_player).gridColorList)

        // Each side's defence grows by how far its attack power fell across the other side's turn;
        // player power 40 before and 34 after the other side's move adds 6 to userDefenceScore.
        val comPower = blockAi.totalAttackPower(findViewById<BlockGridLayout>(R.id.grid_com).gridColorList)
        val playerPower = blockAi.totalAttackPower(findViewById<BlockGridLayout>(R.id.grid_player).gridColorList)

        when (turnOwner) {
            0 -> {
                userDefenceScore += prevPlayerPower - playerPower
            }
            else -> {
                comDefenceScore += prevComPower - comPower
            }
        }

        prevComPower = comPower
        prevPlayerPower = playerPower


        // A side with no moves loses while the other still has one; when both have moves, the
        // round is judged on score only once turnNumber reaches turnLimit or both boards are
        // stuck.
        if (findViewById<BlockGridLayout>(R.id.grid_player).hasNoMoves() &&
            !findViewById<BlockGridLayout>(R.id.grid_com).hasNoMoves()
        ) {
            roundOver = true
            resultCode = 100
            if (!online) {
                writeLog(304L, stageName)
            }
        } else if (!findViewById<BlockGridLayout>(R.id.grid_player).hasNoMoves() &&
            findViewById<BlockGridLayout>(R.id.grid_com).hasNoMoves()
        ) {
            roundOver = true
            resultCode = 101
            if (!online) {
                writeLog(302L, stageName)
            }
        } else if (turnNumber == turnLimit ||
            (findViewById<BlockGridLayout>(R.id.grid_player).hasNoMoves() && findViewById<BlockGridLayout>(R.id.grid_com).hasNoMoves())
        ) {
            // Higher grid score wins; writeLog below records the scored outcome offline.
            roundOver = true

            if (findViewById<BlockGridLayout>(R.id.grid_player).score > findViewById<BlockGridLayout>(R.id.grid_com).score) {
                resultCode = 101
            } else if (findViewById<BlockGridLayout>(R.id.grid_player).score < findViewById<BlockGridLayout>(R.id.grid_com).score) {
                resultCode = 100
            } else {
                // On a tie with both boards stuck, the side that just moved wins: turnOwner 1
                // gives the player 101.
                if (findViewById<BlockGridLayout>(R.id.grid_player).hasNoMoves() &&
                    findViewById<BlockGridLayout>(R.id.grid_com).hasNoMoves()
                ) {
                    if (turnOwner == 1) {
                        resultCode = 101
                    } else {
                        resultCode = 100
                    }
                } else {
                    // On a tie with moves left the round is extended by 10 turns: at turn 100 with
                    // 45 points each, turnLimit and blockAi.maxTurns become 110 and play
                    // continues.
                    turnLimit += 10
                    blockAi.maxTurns = turnLimit
                    roundOver = false
                }
            }

            if (!online) {
                when (resultCode) {
                    101 -> {
                        writeLog(301L, stageName)
                    }
                    100 -> {
                        writeLog(303L, stageName)
                    }
                }
            }
        }

        // When the round goes on, the counter is raised and shown, and the turn passes.
        if (!roundOver) {
            turnNumber++
            findViewById<TextView>(R.id.tv_turn).text = turnNumber.toString()

            // Offline, the other side's move is queued after turnDelay; online nothing is queued
            // and the game info listener waits for the remote move. On the way back, offline
            // autoPlay queues the player's move and every other case unlocks touch.
            when (turnOwner) {
                1 -> {
                    turnOwner = 0
                    if (!online) {
                        handler.postDelayed(comMoveRunnable, turnDelay)
                    }
                }
                else -> {
                    turnOwner = 1
                    if (autoPlay && !online) {
                        handler.postDelayed(autoRunnable, turnDelay)
                    } else {
                        inputLocked = false
                    }
                }
            }
        } else {
            // A finished round removes online listeners before showing and saving the result.
            if (online) {
                detachListeners()
            }

            showResult()
            saveResult()
        }
    }

    /**
     * Two-step selection: pressing a cell highlights its connected group of two or more, and
     * lifting inside that group commits the move.
     */
    inner class GridTouchListener : View.OnTouchListener {
        /**
         * Indexes of the highlighted cells; empty when nothing is highlighted.
         */
        var selectedBlocks = ArrayList<Int>()

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            // Events are consumed but ignored while a move is settling, while the other side is to
            // move, or after the round is over.
            if (inputLocked || turnOwner == 0 || roundOver) {
                return true
            }

            // Coordinates are taken relative to the content area inside the grid's padding.
            val xStart = v.paddingLeft
            val yStart = v.paddingTop
            val width = v.width - v.paddingLeft - v.paddingRight
            val height = v.height - v.paddingTop - v.paddingBottom

            val localX = event.x - xStart
            val localY = event.y - yStart

            // A touch outside the content area drops any highlight.
            if (localX < 0F || localX >= width || localY < 0F || localY > height) {
                clearSelection()
                return true
            }

            // With a 900 by 900 content area, a touch at x 455, y 120 gives row 1 and column 5, so
            // index 15.
            val tilePosition =
                (localY / height * boardHeight).toInt() * boardWidth + (localX / width * boardWidth).toInt()
            // This guards against a touch exactly on the far edge, where the mapping can reach the
            // row just past the last one; the check above keeps the column inside.
            if (tilePosition >= findViewById<BlockGridLayout>(R.id.grid_player).gridWidth *
                findViewById<BlockGridLayout>(R.id.grid_player).gridHeight
            ) {
                clearSelection()
                return true
            }

            // Moving onto a cell outside the highlighted group cancels the highlight.
            if (!selectedBlocks.contains(tilePosition)) {
                clearSelection()
            }

            when (event.action) {
                // Groups smaller than two cannot be selected; each cell of a larger group gets
                // padding of width / 15, so a 75 px cell shrinks by 5 px per side.
                MotionEvent.ACTION_DOWN -> {
                    selectedBlocks =
                        findViewById<BlockGridLayout>(R.id.grid_player).findConnectedBlocks(tilePosition)
                    if (selectedBlocks.size < 2) {
                        selectedBlocks.clear()
                    } else {
                        for (block in selectedBlocks) {
                            val padding =
                                (findViewById<BlockGridLayout>(R.id.grid_player).getChildAt(
                                    block
                                ) as BlockImageView).width / 15
                            (findViewById<BlockGridLayout>(
                                R.id.grid_player
                            ).getChildAt(block) as BlockImageView).setPadding(padding, padding, padding, padding)
                        }
                    }
                }

                // Lifting inside the highlighted group commits the move; lifting elsewhere finds
                // the selection already cleared.
                MotionEvent.ACTION_UP -> {
                    if (selectedBlocks.contains(tilePosition)) {
                        // Input is locked until onBoardSettled hands control back.
                        inputLocked = true

                        // The refill count is the group size plus the black cells chained to it; a
                        // group of 4 with 2 chained black cells draws 6 random colours.
                        val adjacentBlackCount =
                            findViewById<BlockGridLayout>(R.id.grid_player).findChainedBlocks(
                                findViewById<BlockGridLayout>(R.id.grid_player).gridColorList,
                                selectedBlocks
                            ).size
                        // Each colour is pushed onto the player grid's fill stack and also kept in
                        // fillStack for publishing.
                        val fillCount = adjacentBlackCount + selectedBlocks.size
                        val fillStack = ArrayList<Int>()

                        for (idx in 0 until fillCount) {
                            val randomColor = Random().nextInt(colorCount)
                            fillStack.add(randomColor)
                            findViewById<BlockGridLayout>(R.id.grid_player).fillStack.push(
                                randomColor
                            )
                        }

                        // calcScoreGain for the group size sets how many black cells the other
                        // board receives, picked from its non-empty cells and drawn later by
                        // onBlocksDeleted.
                        val blackBlockIndices =
                            findViewById<BlockGridLayout>(R.id.grid_com).pickRandomNonEmptyCells(
                                findViewById<BlockGridLayout>(R.id.grid_player).calcScoreGain(selectedBlocks.size)
                            )
                        for (idx in blackBlockIndices) {
                            findViewById<BlockGridLayout>(R.id.grid_com).blackStack.push(idx)
                        }

                        // Both stacks are filled before tapBlock runs, in the same order as the
                        // received-move path in the game info listener.
                        findViewById<BlockGridLayout>(R.id.grid_player).tapBlock(tilePosition)

                        // Online, the move is published under this role's turn info as the index
                        // plus "/"-joined colours and black cells, which the other device
                        // validates and replays.
                        if (online) {
                            val turnInfoRef =
                                battleOnlineGameInfoDatabase.child(
                                    when (localRole) {
                                        1 -> "hostTurnInfo"
                                        else -> "guestTurnInfo"
                                    }
                                )
                            turnInfoRef.setValue(
                                BattleOnlineGameTurnFinishInfo(
                                    tilePosition,
                                    joinIds(fillStack),
                                    joinIds(blackBlockIndices)
                                ),
                            )
                        }

                        playPopSound(this@BattlePlayActivity)
                    }

                    // Highlight padding is removed whether or not a move was made.
                    for (block in selectedBlocks) {
                        (findViewById<BlockGridLayout>(R.id.grid_player).getChildAt(
                            block
                        ) as BlockImageView).setPadding(0, 0, 0, 0)
                    }

                    selectedBlocks.clear()
                }
            }

            return true
        }

        /**
         * Restores every highlighted cell to zero padding and empties the selection.
         */
        fun clearSelection() {
            for (block in selectedBlocks) {
                (findViewById<BlockGridLayout>(R.id.grid_player).getChildAt(block) as BlockImageView)
                    .setPadding(0, 0, 0, 0)
            }
            selectedBlocks.clear()
        }
    }

    /**
     * Helpers that take the activity explicitly and work on its fields and views.
     */
    companion object {
        const val DEFAULT_STATE = 0

        /**
         * Shows the game layout, builds 100 cells on each grid, rolls the player grid's colours
         * and copies them to the other grid, publishes them as online host, drops the first-move
         * penalty, checks for an immediate end and otherwise starts the prediction jobs and the
         * first offline move.
         */
        fun setupBoards(activity: BattlePlayActivity) {
            activity.findViewById<LinearLayout>(R.id.layout_waiting).visibility = View.INVISIBLE
            activity.findViewById<ConstraintLayout>(R.id.layout_game).visibility = View.VISIBLE
            activity.findViewById<ImageView>(R.id.iv_com_dimmer).visibility = View.INVISIBLE
            activity.findViewById<ImageView>(R.id.iv_player_dimmer).visibility = View.INVISIBLE
            activity.findViewById<ImageView>(R.id.iv_com_battle_result).setImageDrawable(null)
            activity.findViewById<ImageView>(R.id.iv_player_battle_result).setImageDrawable(null)
            activity.findViewById<TextView>(R.id.btn_battle_restart).visibility = View.INVISIBLE


            // Block margin is 0.2 percent of screen width; 1080 px gives 2.16, rounded to 2 px.
            val blockMargin = (activity.screenWidth * 0.002F).roundToInt()
            val blockCount = activity.boardWidth * activity.boardHeight

            for (index in 0 until blockCount) {
                // Zero size with weight 1 and FILL in both directions makes every cell an equal
                // share of the grid.
                val blockLayoutParams = GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1F),
                    GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1F)
                )
                blockLayoutParams.width = 0
                blockLayoutParams.height = 0
                blockLayoutParams.setMargins(
                    blockMargin,
                    blockMargin,
                    blockMargin,
                    blockMargin
                )
                val block = BlockImageView(
                    activity
                )

                block.layoutParams = blockLayoutParams
                block.setBackgroundResource(R.drawable.block_background)
                activity.findViewById<BlockGridLayout>(R.id.grid_player).addView(block)
            }

            // Under autoPlay the player board never receives touches.
            if (!activity.autoPlay) {
                activity.findViewById<BlockGridLayout>(R.id.grid_player)
                    .setOnTouchListener(activity.touchListener)
            }

            for (index in 0 until blockCount) {
                val blockLayoutParams = GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1F),
                    GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1F)
                )
                blockLayoutParams.width = 0
                blockLayoutParams.height = 0
                blockLayoutParams.setMargins(
                    blockMargin,
                    blockMargin,
                    blockMargin,
                    blockMargin
                )
                val block = BlockImageView(
                    activity
                )

                block.layoutParams = blockLayoutParams
                block.setBackgroundResource(R.drawable.block_background)
                activity.findViewById<BlockGridLayout>(R.id.grid_com).addView(block)
            }

            activity.findViewById<BlockGridLayout>(R.id.grid_player).colorCount = activity.colorCount
            activity.findViewById<BlockGridLayout>(R.id.grid_com).colorCount = activity.colorCount

            // The player grid is reset again until at least one move exists.
            do {
                activity.findViewById<BlockGridLayout>(R.id.grid_player).resetGrid()
            } while (activity.findViewById<BlockGridLayout>(R.id.grid_player).hasNoMoves())
            // The other grid starts from a copy of the player's colours, so both boards begin
            // identical.
            activity.findViewById<BlockGridLayout>(R.id.grid_com).initialGridColorList =
                activity.blockAi.copyGrid(activity.findViewById<BlockGridLayout>(R.id.grid_player).gridColorList)
            activity.findViewById<BlockGridLayout>(R.id.grid_com).resetGrid()


            // Only an online host publishes the board; a guest's game info listener requires
            // exactly 100 entries in this string.
            if (activity.online && activity.localRole == 1) {
                val ref = gameInfoRef(activity).child("initialPosition")
                ref.setValue(
                    joinIds(activity.findViewById<BlockGridLayout>(R.id.grid_player).gridColorList),
                )
            }

            // The penalty black cells land on the board of the side that moves first.
            if (activity.turnOwner == 1) {
                for (v in activity.findViewById<BlockGridLayout>(R.id.grid_player)
                    .pickRandomNonEmptyCells(activity.firstPenalty)) {
                    activity.findViewById<BlockGridLayout>(R.id.grid_player).blackStack.push(v)
                }

                activity.findViewById<BlockGridLayout>(R.id.grid_player).drawBlackBlocks()
            } else {
                for (v in activity.findViewById<BlockGridLayout>(R.id.grid_com).pickRandomNonEmptyCells(
                    activity.firstPenalty)) {
                    activity.findViewById<BlockGridLayout>(R.id.grid_com).blackStack.push(v)
                }

                activity.findViewById<BlockGridLayout>(R.id.grid_com).drawBlackBlocks()
            }


            // Snapshots are taken after the penalty, so they match the boards as play begins.
            activity.comInitialColors = activity.blockAi.copyGrid(activity.findViewById<BlockGridLayout>(R.id.grid_com).gridColorList)
            activity.playerInitialColors =
                activity.blockAi.copyGrid(activity.findViewById<BlockGridLayout>(R.id.grid_player).gridColorList)

            // The same end checks as onBoardSettled run here, because the penalty can leave a side with
            // no moves.
            if (activity.findViewById<BlockGridLayout>(R.id.grid_player).hasNoMoves() &&
                !activity.findViewById<BlockGridLayout>(R.id.grid_com).hasNoMoves()
            ) {
                activity.roundOver = true
                activity.resultCode = 100
            } else if (!activity.findViewById<BlockGridLayout>(R.id.grid_player).hasNoMoves() &&
                activity.findViewById<BlockGridLayout>(R.id.grid_com).hasNoMoves()
            ) {
                activity.roundOver = true
                activity.resultCode = 101
            } else if (activity.findViewById<BlockGridLayout>(R.id.grid_player).hasNoMoves() &&
                activity.findViewById<BlockGridLayout>(R.id.grid_com).hasNoMoves()
            ) {
                activity.roundOver = true

                // With both boards stuck at setup, the first mover wins when that is the player.
                if (activity.turnOwner == 1) {
                    activity.resultCode = 101
                } else {
                    activity.resultCode = 100
                }
            }else {
                // The first offline move waits twice turnDelay: 4000 ms normally or 2000 ms under
                // autoPlay.
                activity.startAiJobs()

                if (activity.turnOwner == 0 && !activity.online) {
                    activity.handler.postDelayed(activity.comMoveRunnable, activity.turnDelay * 2)
                } else if (activity.autoPlay && !activity.online) {
                    activity.handler.postDelayed(activity.autoRunnable, activity.turnDelay * 2)
                }
            }

            // A round decided at setup shows its result at once and removes online listeners.
            if (activity.roundOver) {
                if (activity.online) {
                    activity.detachListeners()
                }

                activity.showResult()
            }

            // Offline, writeLog records code 300 with the stage name.
            if (!activity.online) {
                activity.writeLog(300L, activity.stageName)
            }
        }

        /**
         * Makes the activity the listener of both grids, sizes them as equal squares, sets the
         * grid dimensions and fills in profile names, pictures, turn and score digits.
         */
        fun layoutBoards(activity: BattlePlayActivity) {
            activity.findViewById<BlockGridLayout>(R.id.grid_player).gameMode =
                101
            activity.findViewById<BlockGridLayout>(R.id.grid_com).gameMode =
                101

            activity.findViewById<BlockGridLayout>(R.id.grid_player).gamePlayListener = activity
            activity.findViewById<BlockGridLayout>(R.id.grid_com).gamePlayListener = activity

            // Board padding is 1.5 percent and the width cap 90 percent of screen width.
            val boardPadding = (activity.screenWidth * 0.015F).roundToInt()
            val boardWidthLimited = (activity.screenWidth * 0.9F).roundToInt()

            val comMarginParams =
                activity.findViewById<BlockGridLayout>(R.id.grid_com).layoutParams as? ViewGroup.MarginLayoutParams
            val playerMarginParams =
                activity.findViewById<BlockGridLayout>(R.id.grid_player).layoutParams as? ViewGroup.MarginLayoutParams

            // Height budget is the screen minus the top board's top margin, the bottom board's
            // bottom margin and 10 percent; on 1080 by 2340 with zero margins the budget is 2106
            // and 49 percent of it is 1032, so the 972 px width cap sets the size.
            val boardHeightLimited = activity.screenHeight - (comMarginParams?.topMargin ?: 0) -
                (playerMarginParams?.bottomMargin ?: 0) - activity.screenHeight * 0.1F

            // Each board gets 49 percent of the height budget so both fit stacked, and is never
            // wider than the width cap.
            val boardSize = boardWidthLimited.coerceAtMost((boardHeightLimited * 0.49F).roundToInt())

            val playerParams = activity.findViewById<BlockGridLayout>(R.id.grid_player).layoutParams
            playerParams.width = boardSize
            playerParams.height = boardSize
            activity.findViewById<BlockGridLayout>(R.id.grid_player).layoutParams = playerParams
            activity.findViewById<BlockGridLayout>(R.id.grid_player)
                .setPadding(boardPadding, boardPadding, boardPadding, boardPadding)

            val comParams = activity.findViewById<BlockGridLayout>(R.id.grid_com).layoutParams
            comParams.width = boardSize
            comParams.height = boardSize
            activity.findViewById<BlockGridLayout>(R.id.grid_com).layoutParams = comParams
            activity.findViewById<BlockGridLayout>(R.id.grid_com)
                .setPadding(boardPadding, boardPadding, boardPadding, boardPadding)

            activity.findViewById<BlockGridLayout>(R.id.grid_player).gridWidth = activity.boardWidth
            activity.findViewById<BlockGridLayout>(R.id.grid_player).gridHeight = activity.boardHeight
            activity.findViewById<BlockGridLayout>(R.id.grid_com).gridWidth = activity.boardWidth
            activity.findViewById<BlockGridLayout>(R.id.grid_com).gridHeight = activity.boardHeight

            val profileRequests = Glide.with(activity)
            profileRequests.asDrawable()
                .load(
                    profileImageUri
                )
                .into(activity.findViewById<ImageView>(R.id.iv_player_profile_image))

            activity.findViewById<TextView>(R.id.tv_player_profile_nickname).text = nickname

            if (!activity.online) {
                activity.findViewById<ImageView>(R.id.iv_opponent_profile_image)
                    .setImageResource(R.drawable.img_android_red)
                activity.findViewById<TextView>(R.id.tv_opponent_profile_nickname).text =
                    activity.opponentName

                if (activity.localRole == 1) {
                    activity.findViewById<ImageView>(R.id.iv_opponent_ready).visibility =
                        View.VISIBLE
                }
            }
            // Score digits are set now if the score layout is measured, otherwise
            // ScoreBoardLayoutListener handles it after layout.
            if (activity.findViewById<LinearLayout>(R.id.layout_score).isLaidOut &&
                !activity.findViewById<LinearLayout>(R.id.layout_score).isLayoutRequested
            ) {
                activity.findViewById<ScoreBoardLayout>(R.id.score_player)
                    .setDigits(activity.scoreDigits)
                activity.findViewById<ScoreBoardLayout>(R.id.score_com).setDigits(
                    activity.scoreDigits
                )
            } else {
                activity.findViewById<LinearLayout>(R.id.layout_score)
                    .addOnLayoutChangeListener(
                        ScoreBoardLayoutListener(activity)
                    )
            }


            activity.findViewById<TextView>(R.id.tv_turn).text = activity.turnNumber.toString()
            activity.findViewById<TextView>(R.id.tv_player_nickname).text = nickname

            val playRequests = Glide.with(activity)
            playRequests.asDrawable()
                .load(
                    profileImageUri
                )
                .into(activity.findViewById<ImageView>(R.id.iv_player_profile_image_play))

            if (!activity.online) {
                activity.findViewById<TextView>(R.id.tv_com_nickname).text = activity.opponentName

                activity.findViewById<ImageView>(R.id.iv_opponent_profile_image_play)
                    .setImageResource(R.drawable.img_android_red)
            }

            // Host badges and the start or ready image follow the current localRole.
            activity.updateHostImages()

            activity.findViewById<ImageView>(R.id.btn_battle_report)
                .setOnClickListener(BattleReportClickListener(activity))
        }

        /**
         * Plays the pop only when sound is on and its id has been loaded in onResume.
         */
        fun playPopSound(activity: BattlePlayActivity) {
            if (useSound) {
                if (activity.soundPop == null) {
                    return
                }

                activity.soundPool.play(activity.soundPop!!, 1F, 1F, 1, 0, 1F)
            }
        }

        /**
         * Joins integers with the separator; [3, 0, 12] gives "3/0/12" and an empty list gives "".
         */
        fun joinIds(IDs: ArrayList<Int>, separator: String = "/"): String {
            if (IDs.size == 0) {
                return ""
            }

            val stringBuilder = StringBuilder()
            for (idx in 0 until IDs.size) {
                stringBuilder.append(IDs[idx].toString())

                if (idx != IDs.size - 1) {
                    stringBuilder.append(separator)
                }
            }

            return stringBuilder.toString()
        }

        /**
         * Reverse of joinIds: blank input gives an empty list, and any piece that is not an
         * integer makes the whole result empty, so "3//12" and "3/x/12" both give an empty list
         * that the callers' size and range checks reject.
         */
        fun splitIds(IDs: String, separator: String = "/"): ArrayList<Int> {
            val IDsList = ArrayList<Int>()

            if (IDs.isBlank()) {
                return IDsList
            }

            for (idx in IDs.split(separator)) {
                // The early return discards the entries parsed so far.
                IDsList.add(idx.toIntOrNull() ?: return ArrayList())
            }

            return IDsList
        }

        /**
         * Returns the lateinit game node reference, which throws if the activity is offline.
         */
        fun gameInfoRef(activity: BattlePlayActivity): DatabaseReference {
            return activity.battleOnlineGameInfoDatabase
        }

        /**
         * Returns the lateinit room user reference, which throws if the activity is offline.
         */
        fun roomUserRef(activity: BattlePlayActivity): DatabaseReference {
            return activity.battleOnlineRoomUserInfoDatabase
        }
    }

}
