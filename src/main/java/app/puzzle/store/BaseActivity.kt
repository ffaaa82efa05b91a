/*
 * Gives every activity in the app shared behaviour: portrait orientation, enter and exit
 * transitions, a vibrator, a SoundPool and detection of a login from another device. The companion
 * fields are process-wide state that every instance reads and writes. onCreate records the start
 * time; onResume assigns mContext first, shows the duplicate-login dialog if flagged, attaches the
 * login listener when watching, and builds a new SoundPool. onPause detaches the listener and
 * releases that pool, so the two are always paired.
 */
package app.puzzle.store

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.AudioAttributes
import android.media.SoundPool
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.os.Vibrator
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.model.LogInfo
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.seldaro.brainblockbattle.R
import com.google.firebase.auth.FirebaseUser

open class BaseActivity : AppCompatActivity() {

    lateinit var vibrator: Vibrator

    /**
     * Assigned in onResume; the dialog and the login listener both depend on it being set.
     */
    lateinit var mContext: Context

    companion object {
        @JvmField
        var database: DatabaseReference = PuzzleStageRefs.realRef

        @JvmField
        var currentUser: FirebaseUser? = null

        @JvmField
        var nickname: String = "익명"

        @JvmField
        var loginAppId: String? = null

        /**
         * onResume attaches the login listener only while this is true.
         */
        @JvmField
        var watchingLogin: Boolean = false

        /**
         * Once true, every later onResume of any subclass shows the dialog again.
         */
        @JvmField
        var otherDeviceLogin: Boolean = false

        @JvmField
        var soundVolume = 0

        @JvmField
        var useVibration = true

        @JvmField
        var useSound = true

        @JvmField
        var isDevServer = false

        @JvmField
        var userType: Int = 1

        @JvmField
        var userId: String = ""

        @JvmField
        var profileImageUri: Uri? = null

        @JvmField
        var playCount = 0
    }

    private var startTime: Long = 0
    /**
     * For example, if finish is called 120 ms after onCreate, then 120 < 300 and the call does
     * nothing.
     */
    private val MIN_VISIBLE_MS = 300L

    @JvmField
    var isDialogShown = false

    /**
     * Rebuilt on each onResume and released on each onPause, so sounds must be loaded after
     * super.onResume.
     */
    lateinit var soundPool: SoundPool

    fun showDuplicateLoginDialog() {
        AlertDialog.Builder(mContext, R.style.DefaultAlertDialogTheme)
            .setMessage("다른 기기에서 로그인 되었습니다. 게임을 종료합니다.")
            .setPositiveButton("확인") { dialog, _ ->
                dialog.dismiss()
                // Closes this activity and all activities below it in the same task.
                finishAffinity() // 모든 액티비티 종료
            }
            .setCancelable(false) // 취소 불가능하게 설정
            .show()
    }

    /**
     * push() creates a unique child key per entry, and the server replaces TIMESTAMP with its own
     * time on write.
     */
    fun writeLog(code: Long, param1: String) {
        val logData = LogInfo(ServerValue.TIMESTAMP, BaseActivity.userId, nickname, code, param1)

        database.child("log").push().setValue(logData)
    }

    override fun onResume() {
        super.onResume()

        // Must come before showDuplicateLoginDialog, which builds the dialog from mContext.
        mContext = this

        if (otherDeviceLogin) {
            showDuplicateLoginDialog()
        }

        if (watchingLogin) {
            addLoginListener()
        }

        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            .build()

        soundPool = SoundPool.Builder()
            .setAudioAttributes(audioAttributes)
            .setMaxStreams(3)
            .build()
    }

    /**
     * Skips both the minimum-visible check and the exit animation.
     */
    fun finishImmediately() {
        super.finish()
    }

    override fun finish() {
        val elapsed = SystemClock.elapsedRealtime() - startTime
        // Finishing is ignored until at least MIN_VISIBLE_MS has passed since onCreate.
        if (elapsed >= MIN_VISIBLE_MS) {
            super.finish()
            // 종료 애니메이션(exit 애니메이션은 자연스럽게 재생됨)
            overridePendingTransition(R.anim.anim_none, R.anim.anim_exit)
        }
    }

    fun addLoginListener() {
        // Without a signed-in user and a non-blank id there is no path to listen on.
        if (currentUser != null && !BaseActivity.userId.isBlank()) {
            database.child("users").child(BaseActivity.userId).child("recent_login_app_id").addValueEventListener(loginListener)
        }
    }

    fun removeLoginListener() {
        if (currentUser != null && !BaseActivity.userId.isBlank()) {
            database.child("users").child(BaseActivity.userId).child("recent_login_app_id").removeEventListener(loginListener)
        }
    }

    /**
     * Compares the server's recent_login_app_id with this process's loginAppId.
     */
    private val loginListener = object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {

            // 바로 직전 앱..
            if (BaseActivity.loginAppId == snapshot.value) {
                watchingLogin = true
            }

            // Stops a finishing activity from opening the dialog.
            if((mContext as BaseActivity).isFinishing) return

            if (snapshot.value != BaseActivity.loginAppId && watchingLogin) {
                // Setting the flag lets activities resumed later show the dialog, too.
                otherDeviceLogin = true
                showDuplicateLoginDialog()
                // Detaches after the first detection, so the dialog appears once per listener.
                removeLoginListener()
            }
        }

        // Cancellation leaves all flags unchanged.
        override fun onCancelled(error: DatabaseError) {}

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        startTime = SystemClock.elapsedRealtime()

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
    }

    override fun onPause() {
        super.onPause()

        // Prevents a paused activity from reacting; the next onResume reattaches the listener.
        removeLoginListener()

        // ✅ SoundPool 자원 해제
        if (::soundPool.isInitialized) {
            soundPool.release()
        }
    }

    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
        // Each launch plays the enter animation while the current screen stays still.
        overridePendingTransition(R.anim.anim_enter, R.anim.anim_none)
    }
}
