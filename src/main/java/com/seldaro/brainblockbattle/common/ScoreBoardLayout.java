/*
 * Shows a score as a row of digit images, where each changed digit rolls through random digits
 * before landing on its new value. setDigits must run first, because it builds the digit views
 * that addScore, reset and animateDigit index into. addScore caps the score, then posts staggered
 * per-digit rolls on the view's Handler, so the view must be attached to a window. reset and
 * setValue return the display to zero, and the shared rollGeneration counter lets reset cancel
 * rolls still waiting in the Handler queue.
 */
package com.seldaro.brainblockbattle.common;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seldaro.brainblockbattle.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Random;

public final class ScoreBoardLayout extends LinearLayout {
    public static final int initialValue = 0;
    public int digitCount;
    public final int frameCount;
    /**
     * Frame length in milliseconds; with frameCount random frames plus the final one, one digit
     * roll lasts 6 × 20 = 120 ms.
     */
    public final int frameDuration;
    /**
     * Indexed by digit value, so get(7) is the image for 7.
     */
    public final ArrayList<Drawable> digitDrawables = new ArrayList<>();
    public final ArrayList<ImageView> digitViews = new ArrayList<>();
    public int score;
    // reset moves this on, so digit rolls that an earlier addScore left pending are dropped.
    private int rollGeneration;

    public ScoreBoardLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        this.frameDuration = 20;
        this.frameCount = 5;
        // Only the default count; no digit views exist until setDigits is called.
        this.digitCount = 6;
        this.digitDrawables.add(getResources().getDrawable(R.drawable.img_num0, null));
        this.digitDrawables.add(getResources().getDrawable(R.drawable.img_num1, null));
        this.digitDrawables.add(getResources().getDrawable(R.drawable.img_num2, null));
        this.digitDrawables.add(getResources().getDrawable(R.drawable.img_num3, null));
        this.digitDrawables.add(getResources().getDrawable(R.drawable.img_num4, null));
        this.digitDrawables.add(getResources().getDrawable(R.drawable.img_num5, null));
        this.digitDrawables.add(getResources().getDrawable(R.drawable.img_num6, null));
        this.digitDrawables.add(getResources().getDrawable(R.drawable.img_num7, null));
        this.digitDrawables.add(getResources().getDrawable(R.drawable.img_num8, null));
        this.digitDrawables.add(getResources().getDrawable(R.drawable.img_num9, null));
    }

    public final int getDigits() {
        return this.digitCount;
    }

    public final void setDigits(int digitCount) {
        this.digitCount = digitCount;
        removeAllViews();
        this.digitViews.clear();
        for (int i = 0; i < digitCount; i++) {
            ImageView imageView = new ImageView(getContext());
            // Zero width with weight 1 gives every digit an equal share of the row's width.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1.0f;
            imageView.setLayoutParams(layoutParams);
            imageView.setImageDrawable(this.digitDrawables.get(0));
            this.digitViews.add(imageView);
            addView(imageView);
        }
        // Index 0 holds the lowest digit, which is the rightmost view.
        Collections.reverse(this.digitViews);
    }

    public final void addScore(int score) {
        int oldScore = this.score;
        // The cap is the largest number that fits, e.g. 999999 for six digits, so 999990 + 50
        // shows 999999.
        this.score = Math.min(oldScore + score, ((int) Math.pow(10.0d, this.digitCount)) - 1);
        // Ends as one past the highest digit position that differs: 128 → 133 changes positions 0
        // and 1, giving 2; 100 → 200 gives 3 because position 2 changed, so unchanged lower digits
        // roll too.
        int newDigitCount = 0;
        int digitCount = this.digitCount;
        for (int position = 0; position < digitCount; position++) {
            if ((oldScore / ((int) Math.pow(10.0d, position))) % 10 != (this.score / ((int) Math.pow(10.0d, position))) % 10) {
                newDigitCount = position + 1;
            }
        }
        // Roll every digit up to the highest changed one, each starting after the previous one finished.
        for (int digitIndex = 0; digitIndex < newDigitCount; digitIndex++) {
            final int digitValue = (this.score / ((int) Math.pow(10.0d, digitIndex))) % 10;
            Handler handler = getHandler();
            final int rollIndex = digitIndex;
            final int generation = this.rollGeneration;
            // Digit i waits i × 120 ms, exactly the length of one roll, so digit 1 starts as digit
            // 0 settles.
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (generation != ScoreBoardLayout.this.rollGeneration) {
                        return;
                    }
                    ScoreBoardLayout.this.animateDigit(rollIndex, digitValue);
                }
            }, ((long) this.frameDuration) * ((long) (this.frameCount + 1)) * ((long) digitIndex));
        }
    }

    public final void reset() {
        // Advanced before the zero check, so pending rolls are dropped even when the score is
        // already 0.
        this.rollGeneration++;
        if (this.score == 0) {
            return;
        }
        // Counts the digits the score uses, e.g. log10(2005) ≈ 3.3 gives 4; only those positions
        // are animated, all at once with no stagger.
        int digitCount = ((int) Math.log10((double) this.score)) + 1;
        for (int i = 0; i < digitCount; i++) {
            animateDigit(i, 0);
        }
        this.score = 0;
    }

    public final void animateDigit(int animateIndex, int finalValue) {
        // One-shot, so the drawable stops on its last frame, the final value, instead of looping.
        AnimationDrawable animationDrawable = new AnimationDrawable();
        animationDrawable.setOneShot(true);
        int i = 0;
        // With frameCount 0 the loop is skipped and only the final frame is shown.
        int frames = this.frameCount;
        if (frames > 0) {
            while (true) {
                i++;
                animationDrawable.addFrame(this.digitDrawables.get(new Random().nextInt(10)), this.frameDuration);
                if (i >= frames) {
                    break;
                }
            }
        }
        animationDrawable.addFrame(this.digitDrawables.get(finalValue), this.frameDuration);
        // animateIndex 0 is the rightmost digit, since setDigits reversed digitViews.
        this.digitViews.get(animateIndex).setImageDrawable(animationDrawable);
        animationDrawable.start();
    }

    public final int getValue() {
        return this.score;
    }

    public final void setValue(int value) {
        // Clears the display to zeros without animation, so the following addScore rolls up from
        // 0; setValue(305) rolls positions 0 to 2.
        this.score = 0;
        Iterator<ImageView> it = this.digitViews.iterator();
        while (it.hasNext()) {
            it.next().setImageDrawable(this.digitDrawables.get(0));
        }
        addScore(value);
    }
}
