// Hand-written stand-in for the removed Kotlin Android Extensions plugin
// (kotlinx.android.synthetic): one extension property per view id of
// activity_battle_online_wating_room.xml that BattleOnlineWaitingRoomActivity uses.
package kotlinx.android.synthetic.main.activity_battle_online_wating_room

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import com.seldaro.brainblockbattle.R

/**
 * Unlike the plugin, no view cache: every read searches.
 */
val Activity.adView: AdView get() = findViewById(R.id.adView)
val Activity.rv_battle_room_list: RecyclerView get() = findViewById(R.id.rv_battle_room_list)
val Activity.btn_back: TextView get() = findViewById(R.id.btn_back)
val Activity.btn_create_room: TextView get() = findViewById(R.id.btn_create_room)
