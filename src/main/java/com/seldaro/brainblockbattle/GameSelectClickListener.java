/*
 * Click handler shared by the game select screen's entries, where id picks the action and target
 * is the GameSelectActivity that performs it.
 */
package com.seldaro.brainblockbattle;

import android.content.Intent;
import android.view.View;

import com.seldaro.brainblockbattle.battle.BattleStageSelectActivity;
import com.seldaro.brainblockbattle.puzzle.PuzzleStageSelectActivity;

public final class GameSelectClickListener implements View.OnClickListener {
	public final int id;
	public final Object target;

	public GameSelectClickListener(int id, Object target) {
		this.id = id;
		this.target = target;
	}

	@Override  // android.view.View.OnClickListener
	public final void onClick(View view) {
		switch (this.id) {
			// Routes Back through the dispatcher, so any registered back callbacks run before the
			// default finish.
			case 0:
				((GameSelectActivity) this.target).getOnBackPressedDispatcher().onBackPressed();
				return;
			case 1:
				Intent intent = new Intent((GameSelectActivity) this.target, PuzzleStageSelectActivity.class);
				((GameSelectActivity) this.target).startActivity(intent);
				return;
			case 2:
				Intent intent2 = new Intent((GameSelectActivity) this.target, BattleStageSelectActivity.class);
				((GameSelectActivity) this.target).startActivity(intent2);
				return;
			// Any id other than 0, 1 or 2 throws a NullPointerException.
			default:
				throw null;
		}
	}
}
