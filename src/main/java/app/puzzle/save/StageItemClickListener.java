/*
 * Handles a tap on a stage row. It grays the previously highlighted row, turns the tapped row blue
 * and stores it as the adapter's selection, then reports the position to the adapter's
 * StageSelectionListener if one is set.
 */
package app.puzzle.save;

import android.view.View;
import android.widget.LinearLayout;

import com.seldaro.brainblockbattle.R;

/**
 * 스테이지 선택 버튼 리스너
 */
public final class StageItemClickListener implements View.OnClickListener {
    public final StageListAdapter adapter;
    public final int position;

    public StageItemClickListener(StageListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // The old row is grayed before the tapped one turns blue, so tapping the row that is
        // already selected leaves it blue.
        LinearLayout selectedItem = this.adapter.selectedItemLayout;
        if (selectedItem != null) {
            selectedItem.setBackgroundResource(R.drawable.img_bg_gray_small);
        }

        view.setBackgroundResource(R.drawable.img_bg_blue_small);
        this.adapter.selectedItemLayout = (LinearLayout)view;
        this.adapter.selectedPosition = this.position;

        // With no listener set, only the highlight and selectedPosition change.
        StageSelectionListener listener = this.adapter.listener;
        if (listener != null) {
            listener.onStageSelected(this.position);
        }

    }
}
