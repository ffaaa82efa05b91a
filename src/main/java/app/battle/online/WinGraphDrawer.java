/*
 * Draws the battle's win-probability history as a bar chart inside a dialog, adding one colored
 * ImageView per logged value to the graph layout. Each bar spans from the previous value to the
 * current one, so the bars read as a stepped line across the scroll view. It reads the scroll
 * view's measured width and height, which are zero until the dialog has been laid out, and it
 * writes to the activity's log while drawing.
 */
package app.battle.online;

import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seldaro.brainblockbattle.R;
import com.seldaro.brainblockbattle.battle.BattlePlayActivity;

import kotlin.jvm.internal.Intrinsics;

public final class WinGraphDrawer implements Runnable {
    public final Dialog dialog;
    public final BattlePlayActivity activity;

    public WinGraphDrawer(BattlePlayActivity battlePlayActivity, Dialog dialog) {
        this.activity = battlePlayActivity;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        // Red bars mark a rise, blue bars a fall; an unchanged value keeps the previous color.
        boolean rising = true;
        // One bar is drawn per log entry, in log order; an empty log adds nothing.
        int size = this.activity.winProbabilityLog.size();
        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(this.activity);
            HorizontalScrollView graphView = this.dialog.findViewById(R.id.sv_win_graph);
            float scale = 0.01f;
            // Each bar is 1% of the scroll view's width, e.g. 10 px for a 1000 px wide view.
            int width = (int) (((float) graphView.getWidth()) * 0.01f);
            // The first entry is forced to 50 before every bar, so the first bar always sits at
            // half the height whatever was logged.
            this.activity.winProbabilityLog.set(0, 50);
            float abs;
            // For the first bar the scale stays 0.01, so its raw length is 1% of the view height.
            // Later bars use the change between neighbouring values as a fraction of the height.
            if (i == 0) {
                HorizontalScrollView scrollView = this.dialog.findViewById(R.id.sv_win_graph);
                abs = (float) scrollView.getHeight();
            } else {
                HorizontalScrollView scrollView = this.dialog.findViewById(R.id.sv_win_graph);
                scale = (float) scrollView.getHeight();
                int current = this.activity.winProbabilityLog.get(i).intValue();
                Integer previous = this.activity.winProbabilityLog.get(i - 1);
                abs = ((float) Math.abs(current - previous.intValue())) / 100.0f;
            }
            float halfWidth = ((float) width) * 0.5f;
            // Length is the change plus half a bar width, and never less than a full width. With a
            // height of 400 and a width of 10, 50 to 60 gives 0.1 × 400 + 5 = 45, while the first
            // bar gives max(4 + 5, 10) = 10.
            int max = Math.max(((int) (abs * scale)) + ((int) halfWidth), width);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, max);
            // Bars sit at the bottom, so the bottom margin sets where the bar starts from the floor.
            layoutParams.gravity = Gravity.BOTTOM;
            if (i == 0) {
                HorizontalScrollView scrollView = this.dialog.findViewById(R.id.sv_win_graph);
                float viewHeight = (float) scrollView.getHeight();
                Integer value = this.activity.winProbabilityLog.get(i);
                layoutParams.setMargins(0, 0, 0, (int) ((viewHeight * ((float) value.intValue())) / ((float) 100.0f)));
            } else {
                Integer currentValue = this.activity.winProbabilityLog.get(i);
                int intValue = currentValue.intValue();
                Integer previousValue = this.activity.winProbabilityLog.get(i - 1);
                // A rise starts at the previous value, lowered by half a width so the bar overlaps
                // the step below. In a 400 px view, 50 to 60 gives a margin of 200 - 5 = 195.
                if (Intrinsics.compare(intValue, previousValue.intValue()) > 0) {
                    HorizontalScrollView scrollView = this.dialog.findViewById(R.id.sv_win_graph);
                    float viewHeight = (float) scrollView.getHeight();
                    Integer startValue = this.activity.winProbabilityLog.get(i - 1);
                    layoutParams.setMargins(0, 0, 0, (int) (((viewHeight * ((float) startValue.intValue())) / ((float) 100.0f)) - halfWidth));
                    rising = true;
                } else {
                    Integer newValue = this.activity.winProbabilityLog.get(i);
                    int intValue2 = newValue.intValue();
                    Integer oldValue = this.activity.winProbabilityLog.get(i - 1);
                    // A fall starts at the new, lower value and reaches up to the old one, so 50
                    // to 40 gives a margin of 160 under a 45 px bar.
                    if (Intrinsics.compare(intValue2, oldValue.intValue()) < 0) {
                        HorizontalScrollView scrollView = this.dialog.findViewById(R.id.sv_win_graph);
                        float viewHeight = (float) scrollView.getHeight();
                        Integer startValue = this.activity.winProbabilityLog.get(i);
                        layoutParams.setMargins(0, 0, 0, (int) ((viewHeight * ((float) startValue.intValue())) / ((float) 100.0f)));
                        rising = false;
                    } else {
                        // An unchanged value draws a minimum-size bar at the previous level and
                        // leaves rising as it was.
                        HorizontalScrollView scrollView = this.dialog.findViewById(R.id.sv_win_graph);
                        float viewHeight = (float) scrollView.getHeight();
                        Integer startValue = this.activity.winProbabilityLog.get(i - 1);
                        layoutParams.setMargins(0, 0, 0, (int) (((viewHeight * ((float) startValue.intValue())) / ((float) 100.0f)) - halfWidth));
                    }
                }
            }
            imageView.setLayoutParams(layoutParams);
            // The first bar is always red because rising starts true.
            imageView.setBackgroundColor(rising ? Color.RED : Color.BLUE);
            ((LinearLayout) this.dialog.findViewById(R.id.layout_win_graph)).addView(imageView);
        }
    }
}
