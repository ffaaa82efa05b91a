/*
 * Dialog button listener that only dismisses the dialog it was clicked in. It has no state, so one
 * INSTANCE can serve any number of dialogs.
 */
package com.seldaro.brainblockbattle.battle

import android.content.DialogInterface

class DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    companion object {
        // Stateless, so one shared instance is enough
        @JvmField
        val INSTANCE = DismissClickListener()
    }
}
