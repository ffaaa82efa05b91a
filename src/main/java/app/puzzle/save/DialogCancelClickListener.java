/*
 * Click listener for a view inside a dialog that dismisses the dialog it was built with, and keeps
 * no other state.
 */
package app.puzzle.save;

import android.app.Dialog;
import android.view.View;

/**
 * 다이얼로그 취소 버튼 리스너
 */
public final class DialogCancelClickListener implements View.OnClickListener {
    public final Dialog dialog;

    public DialogCancelClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
