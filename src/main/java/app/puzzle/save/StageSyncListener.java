package app.puzzle.save;

import android.content.SharedPreferences;

import com.seldaro.brainblockbattle.puzzle.PuzzleStageSelectActivity;

import app.puzzle.save.model.StageInfo;
import app.puzzle.store.PuzzleStageRefs;
import d.f.d.r.q;

/**
 * 스테이지 정보 동기화 리스너
 */
public final class StageSyncListener implements q {
    public final PuzzleStageSelectActivity activity;
    public final long lastVersion;

    public StageSyncListener(PuzzleStageSelectActivity activity, long lastVersion) {
        this.activity = activity;
        this.lastVersion = lastVersion;
    }

    @Override
    public void b(d.f.d.r.b snapshot) {
        v.j.b.e.d(snapshot, "snapshot");
        // Children are expected to be named stage_1 to stage_N, where N is the child count.
        long stageCount = snapshot.c();
        this.activity.stageList.clear();
        long stageIndex = 1L;

        // Runs from 1 to N inclusive, e.g. 3 children read stage_1, stage_2, stage_3.
        for (long stageEnd = stageCount + (long)1; stageIndex < stageEnd; ++stageIndex) {
            String initialPosition = d.f.d.r.u.a1.o.a.b(snapshot.a("stage_" + stageIndex).a("initialPosition").a_4.i.getValue(), String.class);
            // Missing fields fall back to "", 0 and false so a partial stage still builds.
            if (initialPosition == null) {
                initialPosition = "";
            }

            v.j.b.e.c(initialPosition, "snapshot.child(\"stage_$i…String::class.java) ?: \"\"");
            Long boundary = (Long) snapshot.a("stage_" + stageIndex).a("scoreBoundary1").e(Long.TYPE);

            if (boundary == null) {
                boundary = 0L;
            }

            v.j.b.e.c(boundary, "snapshot.child(\"stage_$i…e(Long::class.java) ?: 0L");
            long scoreBoundary1 = boundary;
            boundary = (Long) snapshot.a("stage_" + stageIndex).a("scoreBoundary2").e(Long.TYPE);
            if (boundary == null) {
                boundary = 0L;
            }

            v.j.b.e.c(boundary, "snapshot.child(\"stage_$i…e(Long::class.java) ?: 0L");
            long scoreBoundary2 = boundary;
            boundary = (Long) snapshot.a("stage_" + stageIndex).a("scoreBoundary3").e(Long.TYPE);
            if (boundary == null) {
                boundary = 0L;
            }

            v.j.b.e.c(boundary, "snapshot.child(\"stage_$i…e(Long::class.java) ?: 0L");
            long scoreBoundary3 = boundary;
            Boolean visibleValue = (Boolean) snapshot.a("stage_" + stageIndex).a("visible").e(Boolean.TYPE);
            if (visibleValue == null) {
                visibleValue = false;
            }

            v.j.b.e.c(visibleValue, "snapshot.child(\"stage_$i…ean::class.java) ?: false");
            boolean visible = visibleValue;
            StageInfo stageInfo = new StageInfo(initialPosition, scoreBoundary1, scoreBoundary2, scoreBoundary3, visible);
            // Invisible stages are dropped, so list indexes can differ from stage numbers.
            if (stageInfo.getVisible()) {
                this.activity.stageList.add(stageInfo);
            }
        }

        SharedPreferences.Editor sp = this.activity.getSharedPreferences("BRAIN_BLOCK_BATTLE", 0).edit();
        // The version is saved with the list so the next load can skip the fetch when nothing
        // changed.
        sp.putLong(PuzzleStageRefs.instance.getStageInfoVersionKey(), this.lastVersion).apply();
        PuzzleStageSelectActivity target = this.activity;
        SharedPreferences tmp = target.getSharedPreferences("BRAIN_BLOCK_BATTLE", 0);
        d.f.e.k gson = new d.f.e.k();
        // The cache holds only visible stages, matching what is shown.
        tmp.edit().putString(PuzzleStageRefs.instance.getStageInfoKey(), gson.g(target.stageList)).apply();
        // Called after the list is rebuilt so clear results line up with the new stages.
        this.activity.loadClearInfo();
    }

    @Override
    public void a(d.f.d.r.c error) {
        v.j.b.e.d(error, "error");
    }
}
