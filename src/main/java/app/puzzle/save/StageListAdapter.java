/*
 * Binds each StageInfo to a stage row. Each bind sets the row's visibility, a blue background for
 * selectedPosition and gray for the rest, the stage name with its 1-based number, and the star,
 * lock and skip icons. The icons come from the clear result at the same index. Clickable rows get
 * a StageItemClickListener for their position. That listener shares selectedItemLayout and
 * selectedPosition with this adapter to move the highlight, so these fields are read and written
 * from both classes.
 */
package app.puzzle.save;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seldaro.brainblockbattle.R;

import java.util.ArrayList;

import app.puzzle.save.model.StageClearInfo;
import app.puzzle.save.model.StageInfo;
import app.util.Helpers;
import kotlin.jvm.internal.Intrinsics;

/**
 * 퍼즐 스테이지 선택 어댑터
 */
public final class StageListAdapter extends RecyclerView.Adapter {
    /**
     * The row currently drawn blue. It is set when the selected position is bound or a row is
     * tapped, and grayed on the next tap.
     */
    public LinearLayout selectedItemLayout;
    /**
     * Starts at 0, so the first stage is highlighted until another one is chosen.
     */
    public int selectedPosition;
    /**
     * May stay null; taps then only move the highlight.
     */
    public StageSelectionListener listener;
    /**
     * Index of the last cleared stage. The default of -1 means none is cleared, which leaves only
     * position 0 unlocked among rows without a star result.
     */
    public int lastClearedPosition = -1;

    /**
     * stageInfos sets the row count. stageResults is matched by index and may be shorter than
     * stageInfos.
     */
    public ArrayList<StageInfo> stageInfos = new ArrayList();
    public ArrayList<StageClearInfo> stageResults = new ArrayList();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_puzzle_stage_list, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        return new StageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        StageViewHolder stageViewHolder = (StageViewHolder) holder;

        // Hidden stages get GONE, so they take up no space in the list.
        if (this.stageInfos.get(position).getVisible()) {
            LinearLayout itemLayout = stageViewHolder.itemLayout;
            Intrinsics.checkNotNullExpressionValue(itemLayout, "holder.stageListItemLayout");
            itemLayout.setVisibility(View.VISIBLE);
        } else {
            LinearLayout itemLayout = stageViewHolder.itemLayout;
            Intrinsics.checkNotNullExpressionValue(itemLayout, "holder.stageListItemLayout");
            itemLayout.setVisibility(View.GONE);
        }

        int stageNumber = position + 1;

        // Binding the selected position again makes its current holder the selected layout, so the
        // reference follows the row when holders are recycled.
        if (position == this.selectedPosition) {
            stageViewHolder.itemLayout.setBackgroundResource(R.drawable.img_bg_blue_small);
            this.selectedItemLayout = stageViewHolder.itemLayout;
        } else {
            stageViewHolder.itemLayout.setBackgroundResource(R.drawable.img_bg_gray_small);
        }

        TextView nameView = stageViewHolder.nameView;
        // The text is the stage label followed by stageNumber, so position 0 is shown as stage 1.
        StringBuilder nameBuilder = Helpers.setTextAndStartBuilder(nameView, "holder.stageNameTextView", "스테이지 ");
        String stageName = nameBuilder.append(stageNumber).toString();
        nameView.setText(stageName);

        LinearLayout starLayout;
        ImageView star1View;
        ImageView star2View;
        ImageView star3View;
        ImageView lockView;
        ImageView skipView;

        // A new listener is made on every bind because a recycled holder can move to another
        // position.
        View.OnClickListener itemListener = new StageItemClickListener(this, position);

        // The star value is cast to int. Rows with no matching result count as 0 stars.
        int stars = position < stageResults.size() ? (int) stageResults.get(position).getStar() : 0;

        // A value of 1 to 3 fills that many of the three star icons and leaves the rest empty. Any
        // value other than 1, 2, 3 or 10, including 0, takes the default branch and is treated as
        // not cleared.
        switch (stars) {
            case 1:
                starLayout = stageViewHolder.starLayout;
                Intrinsics.checkNotNullExpressionValue(starLayout, "holder.stageStarLayout");
                starLayout.setVisibility(View.VISIBLE);
                star1View = stageViewHolder.star1View;
                star1View.setImageResource(R.drawable.img_star_full);
                star2View = stageViewHolder.star2View;
                star2View.setImageResource(R.drawable.img_star_empty);
                star3View = stageViewHolder.star3View;
                star3View.setImageResource(R.drawable.img_star_empty);
                lockView = stageViewHolder.lockView;
                Intrinsics.checkNotNullExpressionValue(lockView, "holder.stageLockImageView");
                lockView.setVisibility(View.INVISIBLE);
                skipView = stageViewHolder.skipView;
                Intrinsics.checkNotNullExpressionValue(skipView, "holder.stageSkipImageView");
                skipView.setVisibility(View.INVISIBLE);
                // Each branch sets the click listener explicitly, because a recycled holder could
                // otherwise keep the listener from its previous row.
                stageViewHolder.itemLayout.setOnClickListener(itemListener);
                break;

            case 2:
                starLayout = stageViewHolder.starLayout;
                Intrinsics.checkNotNullExpressionValue(starLayout, "holder.stageStarLayout");
                starLayout.setVisibility(View.VISIBLE);
                star1View = stageViewHolder.star1View;
                star1View.setImageResource(R.drawable.img_star_full);
                star2View = stageViewHolder.star2View;
                star2View.setImageResource(R.drawable.img_star_full);
                star3View = stageViewHolder.star3View;
                star3View.setImageResource(R.drawable.img_star_empty);
                lockView = stageViewHolder.lockView;
                Intrinsics.checkNotNullExpressionValue(lockView, "holder.stageLockImageView");
                lockView.setVisibility(View.INVISIBLE);
                skipView = stageViewHolder.skipView;
                Intrinsics.checkNotNullExpressionValue(skipView, "holder.stageSkipImageView");
                skipView.setVisibility(View.INVISIBLE);
                stageViewHolder.itemLayout.setOnClickListener(itemListener);
                break;

            case 3:
                starLayout = stageViewHolder.starLayout;
                Intrinsics.checkNotNullExpressionValue(starLayout, "holder.stageStarLayout");
                starLayout.setVisibility(View.VISIBLE);
                star1View = stageViewHolder.star1View;
                star1View.setImageResource(R.drawable.img_star_full);
                star2View = stageViewHolder.star2View;
                star2View.setImageResource(R.drawable.img_star_full);
                star3View = stageViewHolder.star3View;
                star3View.setImageResource(R.drawable.img_star_full);
                lockView = stageViewHolder.lockView;
                Intrinsics.checkNotNullExpressionValue(lockView, "holder.stageLockImageView");
                lockView.setVisibility(View.INVISIBLE);
                skipView = stageViewHolder.skipView;
                Intrinsics.checkNotNullExpressionValue(skipView, "holder.stageSkipImageView");
                skipView.setVisibility(View.INVISIBLE);
                stageViewHolder.itemLayout.setOnClickListener(itemListener);
                break;

            // Value 10 hides the stars and shows the skip icon, and the row stays clickable.
            case 10 :
                starLayout = stageViewHolder.starLayout;
                Intrinsics.checkNotNullExpressionValue(starLayout, "holder.stageStarLayout");
                starLayout.setVisibility(View.INVISIBLE);
                lockView = stageViewHolder.lockView;
                Intrinsics.checkNotNullExpressionValue(lockView, "holder.stageLockImageView");
                lockView.setVisibility(View.INVISIBLE);
                skipView = stageViewHolder.skipView;
                Intrinsics.checkNotNullExpressionValue(skipView, "holder.stageSkipImageView");
                skipView.setVisibility(View.VISIBLE);
                stageViewHolder.itemLayout.setOnClickListener(itemListener);
                break;

            // Rows that are not cleared unlock only up to one past lastClearedPosition. With
            // lastClearedPosition 2, position 3 is open and positions 4 and later show the lock.
            // With the default of -1, only position 0 is open.
            default:
                starLayout = stageViewHolder.starLayout;
                Intrinsics.checkNotNullExpressionValue(starLayout, "holder.stageStarLayout");
                starLayout.setVisibility(View.INVISIBLE);
                skipView = stageViewHolder.skipView;
                Intrinsics.checkNotNullExpressionValue(skipView, "holder.stageSkipImageView");
                skipView.setVisibility(View.INVISIBLE);
                if (position <= this.lastClearedPosition + 1) {
                    lockView = stageViewHolder.lockView;
                    Intrinsics.checkNotNullExpressionValue(lockView, "holder.stageLockImageView");
                    lockView.setVisibility(View.INVISIBLE);
                    stageViewHolder.itemLayout.setOnClickListener(itemListener);
                } else {
                    lockView = stageViewHolder.lockView;
                    Intrinsics.checkNotNullExpressionValue(lockView, "holder.stageLockImageView");
                    lockView.setVisibility(View.VISIBLE);
                    // Locked rows drop their listener, so a recycled holder cannot stay clickable.
                    stageViewHolder.itemLayout.setOnClickListener(null);
                }
                break;
        }

    }

    @Override
    public int getItemCount() {
        return this.stageInfos.size();
    }

    /**
     * 퍼즐 스테이지 항목 생성 뷰 홀더
     */
    public final class StageViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout itemLayout;
        public final TextView nameView;
        public final ImageView lockView;
        public final LinearLayout starLayout;
        public final ImageView star1View;
        public final ImageView star2View;
        public final ImageView star3View;
        public final ImageView skipView;

        /**
         * All row views are looked up once per holder, so binding reuses them.
         */
        public StageViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            this.itemLayout = (LinearLayout) view.findViewById(R.id.layout_stage_list_item);
            this.nameView = (TextView) view.findViewById(R.id.tv_stage_name);
            this.lockView = (ImageView) view.findViewById(R.id.iv_stage_lock);
            this.starLayout = (LinearLayout) view.findViewById(R.id.layout_star);
            this.star1View = (ImageView) view.findViewById(R.id.iv_star1);
            this.star2View = (ImageView) view.findViewById(R.id.iv_star2);
            this.star3View = (ImageView) view.findViewById(R.id.iv_star3);
            this.skipView = (ImageView) view.findViewById(R.id.iv_puzzle_stage_skip);
        }
    }
}
