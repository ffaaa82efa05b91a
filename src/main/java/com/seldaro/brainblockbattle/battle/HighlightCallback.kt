/*
 * Completion listener for a database write that sets the given view's background to
 * img_bg_blue_small when the write completes, whether or not error is null.
 */
package com.seldaro.brainblockbattle.battle

import android.view.View
import com.seldaro.brainblockbattle.R
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference

class HighlightCallback(private val button: View) : DatabaseReference.CompletionListener {
    override fun onComplete(error: DatabaseError?, ref: DatabaseReference) {
        button.setBackgroundResource(R.drawable.img_bg_blue_small)
    }
}
