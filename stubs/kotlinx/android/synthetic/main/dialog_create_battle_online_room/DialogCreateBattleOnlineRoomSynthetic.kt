// Hand-written stand-in for the removed Kotlin Android Extensions plugin
// (kotlinx.android.synthetic): one extension property per view id of
// dialog_create_battle_online_room.xml that BattleOnlineWaitingRoomActivity uses on its Dialog.
package kotlinx.android.synthetic.main.dialog_create_battle_online_room

import android.app.Dialog
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.seldaro.brainblockbattle.R

val Dialog.et_create_room: EditText get() = findViewById(R.id.et_create_room)
val Dialog.iv_rule_100: ImageView get() = findViewById(R.id.iv_rule_100)
val Dialog.iv_rule_200: ImageView get() = findViewById(R.id.iv_rule_200)
val Dialog.iv_rule_unlimited: ImageView get() = findViewById(R.id.iv_rule_unlimited)
val Dialog.btn_ok: TextView get() = findViewById(R.id.btn_ok)
val Dialog.btn_cancel: TextView get() = findViewById(R.id.btn_cancel)
