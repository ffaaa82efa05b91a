/*
 * Ranking screen with a puzzle tab and a battle tab that share one adapter. onCreate selects the
 * puzzle tab and starts a read of all users through RankingUpdater, which is given this activity;
 * loadRankings then reads the ranking node and fills both of the adapter's lists at once.
 * Switching tabs only changes rankingType and the tab colors, with no new read.
 */
package com.seldaro.brainblockbattle.ranking

import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.battle.ranking.BattleAiRankingInfo
import app.battle.ranking.PuzzleRankingInfo
import app.puzzle.store.BaseActivity
import app.ranking.RankingAdapter
import app.ranking.RankingUpdater
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.seldaro.brainblockbattle.R

/* 랭킹 화면: 모든 사용자 기록으로 퍼즐 / 대전 랭킹을 다시 만든 뒤 (RankingUpdater) 상위 50명을 보여줌 */
class RankingActivity : BaseActivity() {

    private val rankingAdapter = RankingAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ranking)

        findViewById<RecyclerView>(R.id.rv_ranking).adapter = rankingAdapter
        findViewById<ImageView>(R.id.btn_back).setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        findViewById<TextView>(R.id.tv_puzzle_ranking).setOnClickListener { showRanking(0) }
        findViewById<TextView>(R.id.tv_battle_ranking).setOnClickListener { showRanking(1) }
        // The puzzle tab is selected before any data arrives, so the list starts out empty.
        showRanking(0)

        // 랭킹 갱신, 끝나면 loadRankings
        database.child("users").addListenerForSingleValueEvent(RankingUpdater(this))
    }

    /* ranking/puzzle, ranking/battle_ai 읽기 (0..49 순서) */
    fun loadRankings() {
        database.child("ranking").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val puzzle = snapshot.child("puzzle")
                rankingAdapter.puzzleRankings.clear()
                // Children are read by the keys "0" up to the child count minus one; with children
                // 0, 1 and 3, the count of 3 reads "0", "1" and "2", so "2" yields a blank entry
                // and "3" is never read.
                for (i in 0 until puzzle.childrenCount) {
                    val item = puzzle.child("$i")
                    rankingAdapter.puzzleRankings.add(PuzzleRankingInfo(
                        item.child("uid").getValue(String::class.java) ?: "",
                        item.child("nickname").getValue(String::class.java) ?: "",
                        item.child("puzzleBestStage").getValue(Long::class.java) ?: 0L,
                        item.child("totalScore").getValue(Long::class.java) ?: 0L))
                }
                val battle = snapshot.child("battle_ai")
                rankingAdapter.battleRankings.clear()
                for (i in 0 until battle.childrenCount) {
                    val item = battle.child("$i")
                    rankingAdapter.battleRankings.add(BattleAiRankingInfo(
                        item.child("uid").getValue(String::class.java) ?: "",
                        item.child("nickname").getValue(String::class.java) ?: "",
                        item.child("battleBestStage").getValue(String::class.java) ?: "",
                        item.child("totalScore").getValue(Long::class.java) ?: 0L))
                }
                // One notification covers both lists, so whichever tab is showing updates.
                rankingAdapter.notifyDataSetChanged()
            }

            override fun onCancelled(error: DatabaseError) {}
        })
    }

    /* 0 = 퍼즐, 1 = 대전 */
    private fun showRanking(rankingType: Int) {
        // Both lists stay loaded, and this value picks which one the adapter shows.
        rankingAdapter.rankingType = rankingType
        val selected = getColor(R.color.color_blue)
        findViewById<TextView>(R.id.tv_puzzle_ranking).setBackgroundColor(if (rankingType == 0) selected else Color.TRANSPARENT)
        findViewById<TextView>(R.id.tv_battle_ranking).setBackgroundColor(if (rankingType == 1) selected else Color.TRANSPARENT)
        rankingAdapter.notifyDataSetChanged()
    }
}
