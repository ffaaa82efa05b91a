/*
 * Main menu screen that, on creation, loads the signed-in user's identity and saved sound and
 * vibration choices, builds the Google sign-in client, starts the login record, and attaches
 * database listeners for the welcome text, admin buttons, connection state and notices. Lasting
 * listeners go through listen, which records each query and listener pair so that onDestroy can
 * detach them; one-shot reads are not recorded. Each menu button gets a MenuClickListener whose
 * action is the button's position in an id array. The nickname dialog runs a blank check, then one
 * read of nickname_list, then a reservation write, then a profile update whose result goes to
 * NicknameChangeListener.
 */
package com.seldaro.brainblockbattle

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.main.AdminVisibilityListener
import app.main.AlertDialogListener
import app.main.BooleanSyncListener
import app.main.DialogCloseListener
import app.main.DialogDismissResetListener
import app.main.NicknameChangeListener
import app.main.UserRecordListener
import app.main.WelcomeListener
import app.puzzle.store.BaseActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.google.firebase.installations.FirebaseInstallations
import unnamed.MenuClickListener

/* 메인 메뉴 화면 */
class MainActivity : BaseActivity() {

    /**
     * Assigned in onCreate; reading it before then throws, because it is lateinit.
     */
    lateinit var googleSignInClient: GoogleSignInClient

    /**
     * Created on first lookup, so an activity that never looks up a view never allocates the map.
     */
    private var viewCache: HashMap<Int, View?>? = null

    // 다시 만들어질 때(서버 전환) 이전 트리의 리스너가 남지 않도록 onDestroy 에서 해제
    private val valueListeners = ArrayList<Pair<Query, ValueEventListener>>()

    /**
     * A stored null falls through the elvis operator, so an id that resolved to no view is looked
     * up again on every call instead of being cached as missing.
     */
    fun findCachedViewById(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        return cache[id] ?: findViewById<View>(id).also { cache[id] = it }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // 로그인한 사용자 정보
        currentUser = FirebaseAuth.getInstance().currentUser
        // Needs a signed-in user, because each !! on currentUser throws when there is none.
        BaseActivity.userId = currentUser!!.uid
        nickname = currentUser!!.displayName ?: "익명"
        profileImageUri = currentUser!!.photoUrl
        // A missing photo is written as an empty string, not as an absent field.
        database.child("users").child(BaseActivity.userId).child("profile_image_uri").setValue("${profileImageUri ?: ""}")

        // 설정 불러오기: useVibration 가 진동, useSound 가 소리 (SettingsSaveListener 와 같은 짝)
        val prefs = getSharedPreferences("BRAIN_BLOCK_BATTLE", Context.MODE_PRIVATE)
        // A key that was never saved reads as true, so both sound and vibration start enabled on a
        // fresh install.
        useVibration = prefs.getBoolean("IS_USING_VIBRATION_KEY", true)
        useSound = prefs.getBoolean("IS_USING_SOUND_KEY", true)

        val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        googleSignInClient = GoogleSignIn.getClient(this, signInOptions)

        // 로그인 기록 (앱 버전, 시간, 앱 id) 후 다른 기기 로그인 감시
        // The guard is armed again only by UserRecordListener, after this device's own id is written.
        watchingLogin = false
        // The installation id arrives asynchronously, so the login record is written later, in
        // UserRecordListener, and not during onCreate.
        FirebaseInstallations.getInstance().id.addOnCompleteListener(UserRecordListener<String>(this))

        val userRef = database.child("users").child(BaseActivity.userId)
        // This is a one-time read, so it is not recorded in valueListeners and needs no removal.
        userRef.child("nickname").addListenerForSingleValueEvent(WelcomeListener(this))
        // Goes through listen so that the listener is detached in onDestroy, together with the
        // others.
        listen(userRef.child("user_type"), AdminVisibilityListener(this))
        // .info/connected 는 루트에만 있음
        listen(FirebaseDatabase.getInstance().getReference(".info/connected"), BooleanSyncListener(userRef.child("connection_status")))
        listen(database.child("notice"), AlertDialogListener(this))

        val menuIds = intArrayOf(
            R.id.btn_admin_mode, R.id.btn_change_nickname, R.id.btn_setting, R.id.btn_logout,
            R.id.btn_game_start, R.id.btn_ranking, R.id.btn_guide, R.id.btn_exit,
            R.id.tv_open_source_license, R.id.btn_convert_server
        )
        // The index becomes the action, so btn_admin_mode is action 0 and btn_convert_server is
        // action 9; reordering the array changes what each button does.
        menuIds.forEachIndexed { action, id -> findCachedViewById(id)!!.setOnClickListener(MenuClickListener(action, this)) }
    }

    /**
     * Every lasting listener must be added here rather than directly, or onDestroy cannot remove
     * it.
     */
    private fun listen(query: Query, listener: ValueEventListener) {
        query.addValueEventListener(listener)
        valueListeners.add(query to listener)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removal uses the same query objects that registered the listeners, so each pair is
        // detached from the tree it was attached to.
        for ((query, listener) in valueListeners) query.removeEventListener(listener)
    }

    /* 닉네임 등록(true) / 변경(false) 다이얼로그 */
    fun showChangeNicknameDialog(isRegistration: Boolean) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_change_nickname)
        dialog.findViewById<TextView>(R.id.tv_change_nickname_title).text = if (isRegistration) "닉네임 등록" else "닉네임 변경"
        dialog.findViewById<TextView>(R.id.btn_change_nickname_ok).setOnClickListener(NicknameClickListener(this, isRegistration, dialog))
        if (isRegistration) {
            // 등록은 닉네임 없이 닫을 수 없음
            dialog.findViewById<TextView>(R.id.btn_change_nickname_cancel).visibility = View.GONE
        } else {
            dialog.findViewById<TextView>(R.id.btn_change_nickname_cancel).setOnClickListener(DialogCloseListener(dialog))
        }
        // With cancel disabled, the back key and outside taps cannot dismiss the dialog, so in
        // registration the OK button is the only way out.
        dialog.setCancelable(false)
        // Any dismissal, whether from OK or from cancel, runs DialogDismissResetListener.
        dialog.setOnDismissListener(DialogDismissResetListener(this))
        dialog.show()
    }

    /* 확인 버튼: 새 닉네임이 nickname_list 에 없으면 예약 */
    class NicknameClickListener(
        @JvmField val activity: MainActivity,
        @JvmField val isRegistration: Boolean,
        @JvmField val nicknameChangeDialog: Dialog
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            // Surrounding spaces are trimmed first, so "  Blocky " is checked and stored as
            // "Blocky".
            val newNickname = nicknameChangeDialog.findViewById<EditText>(R.id.et_nickname).text.toString().trim()
            // An empty or spaces-only entry shows the error and returns before any database read.
            if (newNickname.isBlank()) {
                nicknameChangeDialog.findViewById<TextView>(R.id.tv_change_nickname_error).text = "닉네임을 입력하세요."
                return
            }
            BaseActivity.database.child("nickname_list").child(newNickname)
                .addListenerForSingleValueEvent(NicknameDialogHandler(this, newNickname))
        }

        /* 사용 중인 닉네임이면 오류, 아니면 예약하고 프로필 이름 변경 (결과는 NicknameChangeListener) */
        class NicknameDialogHandler(
            @JvmField val outer: NicknameClickListener,
            @JvmField val nickname: String
        ) : ValueEventListener {

            override fun onDataChange(snapshot: DataSnapshot) {
                // A taken name leaves the dialog open with the error, so the user can try another
                // name.
                if (snapshot.exists()) {
                    outer.nicknameChangeDialog.findViewById<TextView>(R.id.tv_change_nickname_error).text = "이미 사용 중인 닉네임입니다."
                    return
                }
                // The name is reserved under this user's id before the profile update runs.
                BaseActivity.database.child("nickname_list").child(nickname).setValue(BaseActivity.userId)
                val user = BaseActivity.currentUser!!
                val request = UserProfileChangeRequest.Builder().setDisplayName(nickname).build()
                // The old nickname is passed along with the request, because BaseActivity.nickname
                // still holds it at this point.
                user.updateProfile(request).addOnCompleteListener(NicknameChangeListener<Void>(user, BaseActivity.nickname, this, request))
            }

            /**
             * A cancelled read leaves the dialog as it was, with no message.
             */
            override fun onCancelled(error: DatabaseError) {}
        }
    }
}
