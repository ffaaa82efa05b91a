/*
 * Lists ranking rows in a RecyclerView from one of two public lists, picked by rankingType: 0
 * shows puzzleRankings and 1 shows battleRankings. getItemCount and onBindViewHolder branch on the
 * same value, so the type and its matching list must be set before rows are requested. Any other
 * type gives an empty list. Each row shows its position plus one as the rank, so the lists must
 * already be in rank order.
 */
package app.ranking;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seldaro.brainblockbattle.R;

import app.battle.ranking.BattleAiRankingInfo;
import app.battle.ranking.PuzzleRankingInfo;

import java.util.ArrayList;

public final class RankingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList<PuzzleRankingInfo> puzzleRankings = new ArrayList<>();
    public ArrayList<BattleAiRankingInfo> battleRankings = new ArrayList<>();
    public int rankingType;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        RankingViewHolder holder = (RankingViewHolder) viewHolder;
        // Position 0 shows rank 1, and position 4 shows rank 5.
        holder.rankingNumberTextView.setText(String.valueOf(position + 1));

        switch (rankingType) {
            case 0:
                holder.rankingNicknameTextView.setText(puzzleRankings.get(position).getNickname());
                holder.rankingBestStageTextView.setText(String.valueOf(puzzleRankings.get(position).getPuzzleBestStage()));
                holder.rankingTotalScoreTextView.setText(String.valueOf(puzzleRankings.get(position).getTotalScore()));
                break;
            case 1:
                holder.rankingNicknameTextView.setText(battleRankings.get(position).getNickname());
                // The battle best stage is already text such as "3-2", so it is set directly. The
                // puzzle stage and the scores are numbers, so they go through String.valueOf and
                // setText does not treat them as resource ids.
                holder.rankingBestStageTextView.setText(battleRankings.get(position).getBattleBestStage());
                holder.rankingTotalScoreTextView.setText(String.valueOf(battleRankings.get(position).getTotalScore()));
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ranking_list, parent, false);
        return new RankingViewHolder(view);
    }

    @Override
    public int getItemCount() {
        switch (rankingType) {
            case 0:
                return puzzleRankings.size();
            case 1:
                return battleRankings.size();
            default:
                // Any other type reports zero rows, so onBindViewHolder is never called for a type
                // its switch does not handle.
                return 0;
        }
    }

    public final class RankingViewHolder extends RecyclerView.ViewHolder {
        public final TextView rankingNumberTextView;
        public final TextView rankingNicknameTextView;
        public final TextView rankingBestStageTextView;
        public final TextView rankingTotalScoreTextView;

        public RankingViewHolder(View view) {
            super(view);
            rankingNumberTextView = (TextView) view.findViewById(R.id.tv_ranking_number);
            rankingNicknameTextView = (TextView) view.findViewById(R.id.tv_ranking_nickname);
            rankingBestStageTextView = (TextView) view.findViewById(R.id.tv_ranking_best_stage);
            rankingTotalScoreTextView = (TextView) view.findViewById(R.id.tv_ranking_total_score);
        }
    }
}
