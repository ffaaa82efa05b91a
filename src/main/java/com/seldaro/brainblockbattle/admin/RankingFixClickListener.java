/*
 * Stateless shared click handler: each click starts a one-time read of "users" and passes the
 * result to a new RankingRebuildListener.
 */
package com.seldaro.brainblockbattle.admin;

import android.view.View;

import app.puzzle.store.BaseActivity;
import com.google.firebase.database.Query;

public final class RankingFixClickListener implements View.OnClickListener {
  public static final RankingFixClickListener INSTANCE = new RankingFixClickListener();

  @Override
  public final void onClick(View it) {
    Query usersRef = BaseActivity.database.child("users");
    usersRef.addListenerForSingleValueEvent(new RankingRebuildListener());
  }
}
