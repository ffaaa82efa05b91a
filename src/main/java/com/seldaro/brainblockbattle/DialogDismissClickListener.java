/*
 * Dismisses the dialog whose button was tapped; the single shared INSTANCE is passed as a
 * positive-button handler.
 */
package com.seldaro.brainblockbattle;

import android.content.DialogInterface;

public final class DialogDismissClickListener implements DialogInterface.OnClickListener {
	public static final DialogDismissClickListener INSTANCE = new DialogDismissClickListener();

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
	}
}
