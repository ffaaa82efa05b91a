/*
 * Scans each user's puzzle_stage_clear_info entries stage_1, stage_2 and so on, and stops at the
 * first missing index. Each entry becomes a StageClearInfo with an empty string or 0 for each
 * missing field. Entries with a star value of 10 or a blank uid are skipped. The rest go to
 * puzzle_stage_ranking_info/stage_N/uid.
 */
package com.seldaro.brainblockbattle.admin;

import app.puzzle.store.BaseActivity;
import app.puzzle.save.model.StageClearInfo;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import kotlin.text.StringsKt;

// Writes each user's puzzle stage clear entries into the puzzle stage ranking.
public final class RankingRebuildListener implements ValueEventListener {

  @Override
  public void onDataChange(DataSnapshot it) {
    Iterable<DataSnapshot> children = it.getChildren();

    for (DataSnapshot user : children) {

      // Counts up from 1. If stage_1 and stage_2 exist but stage_3 does not, the scan ends after
      // stage_2 even when stage_4 exists.
      int idx = 1;

      while (true) {
        DataSnapshot item = user.child("puzzle_stage_clear_info").child("stage_" + idx);
        if (!item.exists()) {
          break;
        }

        String uid = item.child("uid").getValue(String.class);
        if (uid == null) {
          uid = "";
        }
        String nickname = item.child("nickname").getValue(String.class);
        if (nickname == null) {
          nickname = "";
        }

        Long touchCount = item.child("touchCount").getValue(Long.class);
        if (touchCount == null) {
          touchCount = 0L;
        }

        Long score = item.child("score").getValue(Long.class);
        if (score == null) {
          score = 0L;
        }

        Long star = item.child("star").getValue(Long.class);
        if (star == null) {
          star = 0L;
        }

        StageClearInfo stageClearInfo = new StageClearInfo(uid, nickname, touchCount, score, star, "");
        if ((int)stageClearInfo.getStar() == 10) {
          ++idx;
        } else {
          // A missing uid becomes an empty string, and blank uids are skipped because they cannot
          // serve as the child key below.
          if (!StringsKt.isBlank(stageClearInfo.getUid())) {
            DatabaseReference puzzleStageRankingRef = BaseActivity.database.child("puzzle_stage_ranking_info").child("stage_" + idx).child(stageClearInfo.getUid());
            // Overwrites any entry already at that stage and uid. The write is not awaited, so the
            // loop goes on at once.
            puzzleStageRankingRef.setValue(stageClearInfo);
          }

          ++idx;
        }
      }
    }
  }

  @Override
  public void onCancelled(DatabaseError error) {
  }
}
