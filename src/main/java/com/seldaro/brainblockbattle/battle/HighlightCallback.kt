package com.seldaro.brainblockbattle.battle

import android.view.View
import com.seldaro.brainblockbattle.R
import d.f.d.r.c
import d.f.d.r.e

/**
 * Restores the default background once the write completes, whether or not an error was reported.
 */
class HighlightCallback(private val victim: View) : e.b {
    override fun a(error: c?, ref: e) {
        victim.setBackgroundResource(R.drawable.img_bg_blue_small)
    }
}
