/*
 * Dialog button callback that only dismisses the dialog it is invoked on.
 */
package app.puzzle.save;

import android.content.DialogInterface;

/**
 * 다이얼로그 닫기 버튼 리스너
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {
    /**
     * It holds no state, so this one shared instance can be passed to any dialog.
     */
    public static final DismissClickListener INSTANCE = new DismissClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
