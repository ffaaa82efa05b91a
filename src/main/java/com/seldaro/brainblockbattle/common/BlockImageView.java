/*
 * An image view that always stretches its drawable to fill its bounds (FIT_XY) and carries an int
 * type that is set and read only through its accessors.
 */
package com.seldaro.brainblockbattle.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public final class BlockImageView extends AppCompatImageView {
    public int type;

    public BlockImageView(Context context) {
        this(context, null, 0, 6);
    }

    public BlockImageView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4);
    }

    public final int getType() {
        return this.type;
    }

    public final void setType(int i) {
        this.type = i;
    }

    // Bits of defaultsMask mark which of the trailing arguments fall back to their defaults.
    public BlockImageView(Context context, AttributeSet attributeSet, int i, int defaultsMask) {
        // The one-argument constructor passes mask 6 (bits 2 and 4), so attributes become null and
        // style 0; the two-argument one passes 4, which keeps its attributes and zeroes only the
        // style.
        super(context, (defaultsMask & 2) != 0 ? null : attributeSet, (defaultsMask & 4) != 0 ? 0 : i);
        setScaleType(ImageView.ScaleType.FIT_XY);
    }
}
