/*
 * Rebuilds the stage list from a server snapshot whose children are named stage_1, stage_2 and so
 * on. Each child is read into a StageInfo, with defaults for missing fields, and only visible
 * stages are kept. The server version and the list as JSON are then cached in shared preferences
 * under the keys that StageSelectLoadListener checks. After that, clear info is loaded.
 */
package app.puzzle.save;

import android.content.Context;
import android.content.SharedPreferences;

import com.seldaro.brainblockbattle.puzzle.PuzzleStageSelectActivity;

import app.puzzle.save.model.StageInfo;
import app.puzzle.store.PuzzleStageRefs;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import kotlin.jvm.internal.Intrinsics;

/**
 * 스테이지 정보 동기화 리스너
 */
public final class StageSyncListener implements ValueEventListener {
    public final PuzzleStageSelectActivity activity;
    /**
     * Version the snapshot belongs to. It is saved so a later version check can reuse this cache.
     */
    public final long serverVersion;

    public StageSyncListener(PuzzleStageSelectActivity activity, long serverVersion) {
        this.activity = activity;
        this.serverVersion = serverVersion;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        Intrinsics.checkNotNullParameter(snapshot, "snapshot");
        long stageCount = snapshot.getChildrenCount();
        // The list is cleared first, so it holds only the stages from this snapshot.
        this.activity.stageList.clear();
        long stageIndex = 1L;

        // Reads stage_1 through stage_N, where N is the number of children. For example, children
        // stage_1, stage_2 and stage_4 give N = 3: stage_4 is never read, and stage_3 reads as all
        // defaults.
        for (long stageEnd = stageCount + 1; stageIndex < stageEnd; ++stageIndex) {
            String initialPosition = snapshot.child("stage_" + stageIndex).child("initialPosition").getValue(String.class);
            if (initialPosition == null) {
                // A missing initial position becomes empty text.
                initialPosition = "";
            }

            Intrinsics.checkNotNullExpressionValue(initialPosition, "snapshot.child(\"stage_$i…String::class.java) ?: \"\"");
            Long boundary = snapshot.child("stage_" + stageIndex).child("scoreBoundary1").getValue(Long.class);

            if (boundary == null) {
                // A missing score boundary is read as 0. The same applies to the second and third
                // boundaries below.
                boundary = 0L;
            }

            Intrinsics.checkNotNullExpressionValue(boundary, "snapshot.child(\"stage_$i…e(Long::class.java) ?: 0L");
            long scoreBoundary1 = boundary;
            boundary = snapshot.child("stage_" + stageIndex).child("scoreBoundary2").getValue(Long.class);
            if (boundary == null) {
                boundary = 0L;
            }

            Intrinsics.checkNotNullExpressionValue(boundary, "snapshot.child(\"stage_$i…e(Long::class.java) ?: 0L");
            long scoreBoundary2 = boundary;
            boundary = snapshot.child("stage_" + stageIndex).child("scoreBoundary3").getValue(Long.class);
            if (boundary == null) {
                boundary = 0L;
            }

            Intrinsics.checkNotNullExpressionValue(boundary, "snapshot.child(\"stage_$i…e(Long::class.java) ?: 0L");
            long scoreBoundary3 = boundary;
            Boolean visibleValue = snapshot.child("stage_" + stageIndex).child("visible").getValue(Boolean.class);
            if (visibleValue == null) {
                // A missing visible flag counts as hidden, so that stage is dropped.
                visibleValue = false;
            }

            Intrinsics.checkNotNullExpressionValue(visibleValue, "snapshot.child(\"stage_$i…ean::class.java) ?: false");
            boolean visible = visibleValue;
            StageInfo stageInfo = new StageInfo(initialPosition, scoreBoundary1, scoreBoundary2, scoreBoundary3, visible);
            // Only visible stages are kept, so list positions count visible stages only.
            if (stageInfo.getVisible()) {
                this.activity.stageList.add(stageInfo);
            }
        }

        SharedPreferences.Editor editor = this.activity.getSharedPreferences("BRAIN_BLOCK_BATTLE", Context.MODE_PRIVATE).edit();
        // Saving this version makes the next version check use the cache, until the server version
        // rises.
        editor.putLong(PuzzleStageRefs.instance.getStageInfoVersionKey(), this.serverVersion).apply();
        SharedPreferences prefs = this.activity.getSharedPreferences("BRAIN_BLOCK_BATTLE", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // Stores the filtered list as JSON. StageSelectLoadListener parses this back into a
        // StageInfo array.
        prefs.edit().putString(PuzzleStageRefs.instance.getStageInfoKey(), gson.toJson(this.activity.stageList)).apply();
        // Runs last, after the list and both cache entries are set.
        this.activity.loadClearInfo();
    }

    @Override
    public void onCancelled(DatabaseError error) {
        Intrinsics.checkNotNullParameter(error, "error");
    }
}
