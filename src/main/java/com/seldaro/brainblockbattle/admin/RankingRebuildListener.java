package com.seldaro.brainblockbattle.admin;

import app.puzzle.store.BaseActivity;
import app.puzzle.save.model.StageClearInfo;

import d.f.d.r.b;
import d.f.d.r.b$a;
import d.f.d.r.b$a$a;
import d.f.d.r.c;
import d.f.d.r.e;
import d.f.d.r.q;
import d.f.d.r.u.a1.o.a;
import d.f.d.r.w.p;

// Writes each user's puzzle stage clear entries into the puzzle stage ranking.
public final class RankingRebuildListener implements q {

  /**
   * For each user, walks stage_1, stage_2 and so on under puzzle_stage_clear_info and stops at the
   * first missing stage, so a gap hides every later stage.
   */
  @Override
  public void b(b it) {
    Iterable<b> children = it.b();

    b$a logInfos = (b$a)children;
    b$a$a iterator = (new b$a$a(logInfos));

    while (iterator.hasNext()) {
      b user = (b)iterator.next();

      int idx = 1;

      while (true) {
        b item = user.a("puzzle_stage_clear_info").a("stage_" + idx);
        if (item.a_4.i.isEmpty()) {
          break;
        }

        String uid = a.b(item.a("uid").a_4.i.getValue(), String.class);
        if (uid == null) {
          uid = "";
        }
        String nickname = a.b(item.a("nickname").a_4.i.getValue(), String.class);
        if (nickname == null) {
          nickname = "";
        }

        Long touchCount = item.a("touchCount").e(Long.TYPE);
        if (touchCount == null) {
          touchCount = 0L;
        }

        Long score = item.a("score").e(Long.TYPE);
        if (score == null) {
          score = 0L;
        }

        Long star = item.a("star").e(Long.TYPE);
        if (star == null) {
          star = 0L;
        }

        // Missing numeric fields count as 0 and missing strings as empty.
        StageClearInfo stageClearInfo = new StageClearInfo(uid, nickname, touchCount, score, star, null, 32, null);
        // Entries with star equal to 10 are skipped and not written to the ranking, but the walk
        // still moves on to the next stage.
        if ((int)stageClearInfo.getStar() == 10) {
          ++idx;
        } else {
          // Entries with an empty uid are not written, since the uid is the key under the stage's
          // ranking node.
          if (!v.o.e.f(stageClearInfo.getUid())) {
            // Writes to puzzle_stage_ranking_info/stage_N/uid, replacing whatever entry that user
            // already has for the stage.
            e puzzleStageRankingRef = BaseActivity.database.g("puzzle_stage_ranking_info").g("stage_" + idx).g(stageClearInfo.getUid());
            puzzleStageRankingRef.m(stageClearInfo, p.b(puzzleStageRankingRef.b_3, null), null);
          }

          ++idx;
        }
      }
    }
  }

  /**
   * A failed read is ignored, and nothing is written.
   */
  @Override
  public void a(c error) {
  }
}
