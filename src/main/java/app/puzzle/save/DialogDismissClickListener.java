/*
 * Click listener that dismisses the dialog passed to its constructor when the clicked view is
 * tapped, holding nothing else.
 */
package app.puzzle.save;

import android.app.Dialog;
import android.view.View;

/**
 * 다이얼로그 닫기 버튼 리스너
 */
public final class DialogDismissClickListener implements View.OnClickListener {
    public final Dialog dialog;

    public DialogDismissClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
