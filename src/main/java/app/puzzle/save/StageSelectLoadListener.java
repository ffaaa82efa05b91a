package app.puzzle.save;

import android.content.SharedPreferences;

import com.seldaro.brainblockbattle.puzzle.PuzzleStageSelectActivity;

import app.puzzle.save.model.StageInfo;
import app.puzzle.store.PuzzleStageRefs;
import d.f.d.r.q;

import java.util.Collection;

/**
 * 스테이지 정보 로드 리스너
 */
public final class StageSelectLoadListener implements q {
    public final PuzzleStageSelectActivity activity;
    public final v.j.b.i serverTime;

    public StageSelectLoadListener(PuzzleStageSelectActivity activity, v.j.b.i serverTime) {
        this.activity = activity;
        this.serverTime = serverTime;
    }

    @Override
    public void b(d.f.d.r.b snapshot) {
        v.j.b.e.d(snapshot, "snapshot");
        Long version = (Long) snapshot.e(Long.TYPE);
        // A missing server version reads as 0, which never beats a cached version.
        this.serverTime.i = version != null ? version : 0L;
        SharedPreferences sp = this.activity.getSharedPreferences("BRAIN_BLOCK_BATTLE", 0);
        // With no cached version the full list is always fetched.
        if (!sp.contains(PuzzleStageRefs.instance.getStageInfoVersionKey())) {
            PuzzleStageSelectActivity.loadStageList(activity, serverTime.i);
        } else {
            long lastVersion = sp.getLong(PuzzleStageRefs.instance.getStageInfoVersionKey(), 0L);

            // Only a strictly newer server version triggers a refetch; an equal one reuses the
            // cache.
            if (lastVersion < this.serverTime.i) {
                PuzzleStageSelectActivity.loadStageList(this.activity, this.serverTime.i);
            } else {
                String stageJson = this.activity.getSharedPreferences("BRAIN_BLOCK_BATTLE", 0).getString(PuzzleStageRefs.instance.getStageInfoKey(), "");
                d.f.e.k gson = new d.f.e.k();
                // Cleared before adding so the cached stages replace, not extend, the current
                // list.
                this.activity.stageList.clear();
                Collection stageCollection = (Collection)this.activity.stageList;
                Object parsed = gson.c(stageJson, StageInfo[].class);
                v.j.b.e.c(parsed, "gson.fromJson(puzzleStag…leStageInfo>::class.java)");
                Object[] stageArray = (Object[])parsed;
                v.j.b.e.d(stageCollection, "$this$addAll");
                v.j.b.e.d(stageArray, "elements");
                stageCollection.addAll(d.g.a.a.a.d_2.c(stageArray));
                // Clear results are loaded only after the stage list is filled, since they are
                // shown against it.
                this.activity.loadClearInfo();
            }
        }
    }

    @Override
    public void a(d.f.d.r.c error) {
        v.j.b.e.d(error, "error");
    }
}
