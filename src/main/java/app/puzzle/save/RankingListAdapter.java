/*
 * Shows a fixed list of 20 ranking rows filled from rankings. Row i shows entry i's nickname and
 * score. Rows past the end of the list show a placeholder nickname and empty value fields. For
 * example, with 5 entries, rows 0 to 4 are filled and rows 5 to 19 are placeholders.
 */
package app.puzzle.save;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seldaro.brainblockbattle.R;

import java.util.ArrayList;

import app.puzzle.save.model.StageClearInfo;
import kotlin.jvm.internal.Intrinsics;

/**
 * 퍼즐 랭킹 리스트 어댑터
 */
public final class RankingListAdapter extends RecyclerView.Adapter {
    /**
     * Entries past index 19 are never shown, because the row count is fixed at 20.
     */
    public ArrayList<StageClearInfo> rankings = new ArrayList();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_puzzle_ranking_list, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        return new RankingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        RankingViewHolder rankingHolder = (RankingViewHolder) holder;
        // A position at or past rankings.size() takes the placeholder branch instead of indexing
        // the list, which would otherwise throw.
        if (position < this.rankings.size()) {
            TextView nickname = rankingHolder.nicknameView;
            Intrinsics.checkNotNullExpressionValue(nickname, "holder.nickname");
            nickname.setText(this.rankings.get(position).getNickname());
            TextView score = rankingHolder.scoreView;
            Intrinsics.checkNotNullExpressionValue(score, "holder.value2");
            score.setText(String.valueOf(this.rankings.get(position).getScore()));
        } else {
            // Placeholder rows clear both value fields, so a recycled holder does not keep text
            // from an entry it showed earlier.
            TextView nickname = rankingHolder.nicknameView;
            Intrinsics.checkNotNullExpressionValue(nickname, "holder.nickname");
            nickname.setText("없음");
            TextView value1 = rankingHolder.value1View;
            Intrinsics.checkNotNullExpressionValue(value1, "holder.value1");
            value1.setText("");
            TextView score = rankingHolder.scoreView;
            Intrinsics.checkNotNullExpressionValue(score, "holder.value2");
            score.setText("");
        }
    }

    @Override
    public int getItemCount() {
        // The count ignores rankings.size(), so the list always shows 20 rows even when it has
        // fewer entries.
        return 20;
    }

    /**
     * 랭킹 항목 생성 뷰홀더
     */
    public final class RankingViewHolder extends RecyclerView.ViewHolder {
        public final TextView nicknameView;
        public final TextView value1View;
        public final TextView scoreView;

        /**
         * The three text views are looked up once per holder, so binding does not search the view
         * tree each time.
         */
        public RankingViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            this.nicknameView = (TextView) view.findViewById(R.id.tv_puzzle_ranking_nickname);
            this.value1View = (TextView) view.findViewById(R.id.tv_ranking_value1);
            this.scoreView = (TextView) view.findViewById(R.id.tv_puzzle_ranking_score);
        }
    }
}
