/*
 * Runs the online battle lobby screen, which shows a room list fed by a Firebase listener on
 * battle_online_info/room_list, plus a back button and a create-room button. On resume it marks
 * the adapter open, writes this user's entry under online_user_list and attaches the room
 * listener. On pause it detaches listeners, and on destroy it deletes the user's entry. The
 * create-room dialog is guarded by the activity's isDialogShown flag so only one opens at a time.
 */
package com.seldaro.brainblockbattle.battle

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.seldaro.brainblockbattle.R
import app.battle.online.ActivityDismissListener
import app.battle.online.BattleRoomAdapter
import app.battle.online.BattleRoomListListener
import app.battle.online.DialogDismissClickListener
import app.battle.online.OnlineUserCountListener
import app.battle.online.OnlineWaitingListener
import app.puzzle.store.BaseActivity
import unnamed.RoomDialogClickListener
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.firebase.database.Query
import kotlinx.android.synthetic.main.activity_battle_online_wating_room.*
import kotlinx.android.synthetic.main.dialog_create_battle_online_room.*

class BattleOnlineWaitingRoomActivity : BaseActivity() {
    // Reset to 300 each time the create-room dialog opens; the dialog's click listeners receive
    // this activity and can read or change it.
    var roomRule: Int = 300
    // Attached while the screen is in front: onResume adds them and onPause takes them off.
    val roomListListener = BattleRoomListListener(this)
    // @JvmField exposes this as a plain field to Java callers instead of through a getter.
    @JvmField val onlineUserCountListener = OnlineUserCountListener(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_battle_online_wating_room)

        // Ads are initialized and a request is loaded into adView only when userType equals 1;
        // otherwise adView never gets a request.
        if (BaseActivity.userType == 1) {
            // loadAd is called right after initialize, without waiting for the empty completion
            // callback.
            MobileAds.initialize(this@BattleOnlineWaitingRoomActivity, EmptyListener)
            val request = AdRequest.Builder().build()
            adView.loadAd(request)
        }

        rv_battle_room_list.adapter = BattleRoomAdapter()
        rv_battle_room_list.layoutManager = LinearLayoutManager(this)

        // Both buttons share one listener class, and the index passed here picks the branch in
        // onClick.
        btn_back.setOnClickListener(ButtonClickListener(0, this))

        btn_create_room.setOnClickListener(
            ButtonClickListener(
                1,
                this
            )
        )

    }

    override fun onDestroy() {
        // Pairs with the setValue in onResume: the user's entry is removed only when the activity
        // is destroyed, not when it is paused.
        BaseActivity.database.child("battle_online_info").child("online_user_list").child(
            BaseActivity.userId
        ).removeValue()

        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        (rv_battle_room_list.adapter as BattleRoomAdapter).open = true
        // Rewritten on every resume; OnlineWaitingListener receives the write's completion result.
        BaseActivity.database.child("battle_online_info").child("online_user_list").child(
            BaseActivity.userId
        ).setValue(100, OnlineWaitingListener(this))
        val roomList: Query = BaseActivity.database.child("battle_online_info").child("room_list")
        roomList.addValueEventListener(
            roomListListener
        )
    }

    override fun onPause() {
        super.onPause()
        BaseActivity.database.child("battle_online_info").child("room_list").removeEventListener(roomListListener)
        BaseActivity.database.child("battle_online_info").child("online_user_list").removeEventListener(onlineUserCountListener)
    }

    companion object {
        @JvmField
        val DEFAULT_INDEX: Int = 0
    }

    object EmptyListener : OnInitializationCompleteListener {
        override fun onInitializationComplete(status: InitializationStatus) {}
    }

    // index 0 goes back, index 1 opens the create-room dialog
    class ButtonClickListener(private val index: Int, private val activity: Any) : View.OnClickListener {
        /**
         * The activity is typed Any, so each branch casts it, and a non-matching object would
         * throw ClassCastException.
         */
        override fun onClick(v: View) {
            when (index) {
                0 -> (activity as BattleOnlineWaitingRoomActivity).onBackPressedDispatcher.onBackPressed()
                1 -> {
                    val activity = activity as BattleOnlineWaitingRoomActivity
                    // The flag is set before the dialog is built, so repeated taps return here
                    // instead of stacking dialogs.
                    if (activity.isDialogShown) return

                    activity.isDialogShown = true

                    val alert = Dialog(activity)
                    alert.setContentView(R.layout.dialog_create_battle_online_room)
                    alert.et_create_room.setText("안녕하세요")

                    // Each new dialog starts at 300, whatever an earlier dialog chose.
                    activity.roomRule = 300

                    // The three rule images and OK share RoomDialogClickListener, told apart by
                    // indexes 0 to 3, and each gets both the activity and the dialog.
                    alert.iv_rule_100.setOnClickListener(
                        RoomDialogClickListener(0, activity, alert)
                    )
                    alert.iv_rule_200.setOnClickListener(
                        RoomDialogClickListener(1, activity, alert)
                    )
                    alert.iv_rule_unlimited.setOnClickListener(
                        RoomDialogClickListener(2, activity, alert)
                    )

                    alert.btn_ok.setOnClickListener(
                        RoomDialogClickListener(3, activity, alert)
                    )
                    alert.btn_cancel.setOnClickListener(DialogDismissClickListener(alert))

                    // The attributes are assigned back so the window applies the new width; if
                    // there is no window, these steps do nothing.
                    val params = alert.window?.attributes
                    params?.width = WindowManager.LayoutParams.WRAP_CONTENT
                    alert.window?.attributes = params

                    alert.window?.setBackgroundDrawable(
                        ColorDrawable(
                            Color.TRANSPARENT
                        )
                    )
                    // Back key and outside taps cannot close it, so it closes only through its own
                    // buttons.
                    alert.setCancelable(false)

                    // The dismiss listener gets the activity, so every way the dialog closes is
                    // reported to it.
                    alert.setOnDismissListener(ActivityDismissListener(activity))

                    alert.show()
                }
                else -> throw NullPointerException()
            }

        }
    }
}
