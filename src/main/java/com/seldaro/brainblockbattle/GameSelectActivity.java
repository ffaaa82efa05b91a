/*
 * Game mode selection screen: onCreate wires the back button and the puzzle and AI battle entries
 * to GameSelectClickListener ids 0 to 2. The online battle entry opens the online waiting room for
 * userType 3 and up; otherwise it shows a notice dialog, with isDialogShown keeping at most one
 * open at a time.
 */
package com.seldaro.brainblockbattle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.puzzle.store.BaseActivity;

import com.seldaro.brainblockbattle.battle.BattleOnlineWaitingRoomActivity;

import java.util.HashMap;

public final class GameSelectActivity extends BaseActivity {
	/**
	 * Created lazily on the first lookup; keys are boxed layout ids.
	 */
	public HashMap viewCache;

	public View findViewByIdCached(int i) {
		if (this.viewCache == null) {
			this.viewCache = new HashMap();
		}
		View view = (View) this.viewCache.get(Integer.valueOf(i));
		// A null result is stored too but still counts as a miss, so an id missing from the layout
		// is looked up again on every call.
		if (view == null) {
			View findViewById = findViewById(i);
			this.viewCache.put(Integer.valueOf(i), findViewById);
			return findViewById;
		}
		return view;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The layout has to be set before the lookups below, which would otherwise return null.
		setContentView(R.layout.activity_game_select);
		((ImageView) findViewByIdCached(R.id.btn_back)).setOnClickListener(new GameSelectClickListener(0, this));
		((ConstraintLayout) findViewByIdCached(R.id.layout_puzzle_mode)).setOnClickListener(new GameSelectClickListener(1, this));
		((ConstraintLayout) findViewByIdCached(R.id.layout_battle_mode_ai)).setOnClickListener(new GameSelectClickListener(2, this));
		((ConstraintLayout) findViewByIdCached(R.id.layout_battle_mode_online)).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				// Online battle opens only when userType is 3 or more; below that a "coming
				// soon" dialog is shown instead.
				if (BaseActivity.userType >= 3) {
					GameSelectActivity.this.startActivity(new Intent(GameSelectActivity.this, BattleOnlineWaitingRoomActivity.class));
				} else if (!GameSelectActivity.this.isDialogShown) {
					GameSelectActivity.this.isDialogShown = true;
					AlertDialog.Builder builder = new AlertDialog.Builder(GameSelectActivity.this, R.style.DefaultAlertDialogTheme);
					builder.setTitle(GameSelectActivity.this.getResources().getString(R.string.coming_soon));

					builder.setPositiveButton(getResources().getString(R.string.dialog_ok), DialogDismissClickListener.INSTANCE);
					// Not cancelable, so only the OK button closes it, and the dismiss listener
					// below then clears the flag.
					builder.setCancelable(false);
					builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public final void onDismiss(DialogInterface dialogInterface) {
							GameSelectActivity.this.isDialogShown = false;
						}
					});
					builder.show();
				}
			}
		});

	}
}
