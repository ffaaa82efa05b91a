/*
 * Puzzle stage selection screen. Each onResume reads the stage version and passes it to
 * StageSelectLoadListener; loadStageList reads the stages through StageSyncListener, and
 * loadClearInfo collects this user's clears before showStageList. showStageList sets how far
 * stages are open and calls onStageSelected, which loads and sorts the ranking of the selected
 * stage. The start button passes the selected index and both lists to PuzzlePlayActivity.
 */
package com.seldaro.brainblockbattle.puzzle

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.puzzle.save.RankingListAdapter
import app.puzzle.save.StageListAdapter
import app.puzzle.save.StageSelectLoadListener
import app.puzzle.save.StageSelectionListener
import app.puzzle.save.StageSyncListener
import app.puzzle.save.model.StageClearInfo
import app.puzzle.save.model.StageInfo
import app.puzzle.store.BaseActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.seldaro.brainblockbattle.R
import java.util.Collections
import kotlin.jvm.internal.Ref

class PuzzleStageSelectActivity : BaseActivity(), StageSelectionListener {

    // Visible stages, from the server or from the preference cache (StageSyncListener, StageSelectLoadListener)
    @JvmField val stageList = ArrayList<StageInfo>()
    // Clear info of stage 1, 2, ... in order, as PuzzlePlayActivity expects it
    val stageClearInfoList = ArrayList<StageClearInfo>()
    /**
     * Receives both lists and this activity as its selection listener in onCreate.
     */
    val stageListAdapter = StageListAdapter()
    val rankingListAdapter = RankingListAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_puzzle_stage_select)

        // Ads are initialised and loaded only for user type 1; every other type skips the ad
        // request.
        if (userType == 1) {
            MobileAds.initialize(this, PuzzlePlayActivity.NoOpListener)
            findViewById<AdView>(R.id.adView).loadAd(AdRequest.Builder().build())
        }

        stageListAdapter.stageInfos = stageList
        stageListAdapter.stageResults = stageClearInfoList
        stageListAdapter.listener = this
        findViewById<RecyclerView>(R.id.rv_puzzle_stage_list).adapter = stageListAdapter
        findViewById<RecyclerView>(R.id.rv_puzzle_ranking_list).adapter = rankingListAdapter

        findViewById<ImageView>(R.id.btn_back).setOnClickListener { onBackPressedDispatcher.onBackPressed() }

        // Only open stages can be selected, so the selected stage is always playable.
        findViewById<TextView>(R.id.btn_puzzle_stage_start).setOnClickListener {
            // Before any stage has loaded, the list is empty, so position 0 fails 0 < 0 and the
            // button does nothing.
            if (stageListAdapter.selectedPosition < stageList.size) {
                val intent = Intent(this, PuzzlePlayActivity::class.java)
                // The index is zero-based, so the first stage is sent as 0.
                intent.putExtra("STAGE_IDX_KEY", stageListAdapter.selectedPosition)
                intent.putExtra("STAGE_INFO_LIST_KEY", stageList)
                intent.putExtra("STAGE_CLEAR_INFO_LIST_KEY", stageClearInfoList)
                startActivity(intent)
            }
        }

        // 관리자 전용: 스테이지 제작
        findViewById<TextView>(R.id.btn_puzzle_stage_maker).visibility = if (userType == 4) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.btn_puzzle_stage_maker).setOnClickListener {
            startActivity(Intent(this, PuzzleStageMakerActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // Read again on every resume, so new clears, unlocks and saved stages show after a stage
        // or the maker returns.
        database.child("data").child("puzzle_stages").child("original").child("version")
            .addListenerForSingleValueEvent(StageSelectLoadListener(this, Ref.LongRef()))
    }

    /**
     * Loads this user's clears into stageClearInfoList and always ends in showStageList, whether
     * or not there is a user.
     */
    fun loadClearInfo() {
        // Without a user nothing is cleared, so only the first stage is open.
        if (BaseActivity.userId.isBlank()) {
            showStageList()
            return
        }
        database.child("users").child(BaseActivity.userId).child("puzzle_stage_clear_info")
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    stageClearInfoList.clear()
                    // Reads stage_1, stage_2 and so on up to the first missing key; with stage_1,
                    // stage_2 and stage_4 stored, the list holds two entries and stage_4 is
                    // ignored.
                    var i = 1
                    while (snapshot.child("stage_$i").exists()) {
                        stageClearInfoList.add(readClearInfo(snapshot.child("stage_$i")))
                        i++
                    }
                    showStageList()
                }

                override fun onCancelled(error: DatabaseError) {}
            })
    }

    fun showStageList() {
        // The last cleared index is one less than the count of clears: no clears gives -1, and two
        // clears gives 1.
        stageListAdapter.lastClearedPosition = stageClearInfoList.size - 1
        stageListAdapter.notifyDataSetChanged()
        // Reloads the ranking for the current selection, so it matches the refreshed list.
        onStageSelected(stageListAdapter.selectedPosition)
    }

    // 선택한 스테이지의 랭킹
    override fun onStageSelected(position: Int) {
        // Positions are zero-based and the keys are one-based, so position 0 reads stage_1.
        database.child("puzzle_stage_ranking_info").child("stage_${position + 1}")
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    val rankings = ArrayList<StageClearInfo>()
                    for (dataSnapshot in snapshot.children) {
                        rankings.add(readClearInfo(dataSnapshot))
                    }
                    // Fewer touches first, then the higher score first (both sorts are stable).
                    Collections.sort(rankings, PuzzlePlayActivity.RankingQueryCallback.RankingComparator(0))
                    // Collections.sort is stable, so this second sort decides the order and the
                    // first sort only breaks its ties; swapping the two lines swaps which key
                    // leads.
                    Collections.sort(rankings, PuzzlePlayActivity.RankingQueryCallback.RankingComparator(1))
                    rankingListAdapter.rankings = rankings
                    rankingListAdapter.notifyDataSetChanged()
                }

                override fun onCancelled(error: DatabaseError) {}
            })
    }

    companion object {
        @JvmStatic
        fun loadStageList(activity: PuzzleStageSelectActivity, version: Long) {
            // Passes the version on to StageSyncListener with the stage data.
            database.child("data").child("puzzle_stages").child("original").child("stages")
                .addListenerForSingleValueEvent(StageSyncListener(activity, version))
        }

        /**
         * A missing field becomes an empty string or 0, so a partial record still yields a
         * complete StageClearInfo.
         */
        fun readClearInfo(snapshot: DataSnapshot) = StageClearInfo(
            snapshot.child("uid").getValue(String::class.java) ?: "",
            snapshot.child("nickname").getValue(String::class.java) ?: "",
            snapshot.child("touchCount").getValue(Long::class.java) ?: 0,
            snapshot.child("score").getValue(Long::class.java) ?: 0,
            snapshot.child("star").getValue(Long::class.java) ?: 0
        )
    }
}
