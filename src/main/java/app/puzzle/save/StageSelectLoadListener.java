/*
 * Reads the server's stage data version and decides where the stage list comes from. If no version
 * is cached locally, or the cached one is older, the activity reloads the list from the server.
 * Otherwise the list is rebuilt from JSON cached in shared preferences, and clear info is loaded.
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
import java.util.Arrays;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.util.Collection;

/**
 * 스테이지 정보 로드 리스너
 */
public final class StageSelectLoadListener implements ValueEventListener {
    public final PuzzleStageSelectActivity activity;
    /**
     * A shared mutable holder. onDataChange writes the fetched version into it, so the code that
     * created this listener can read the value too.
     */
    public final Ref.LongRef serverVersion;

    public StageSelectLoadListener(PuzzleStageSelectActivity activity, Ref.LongRef serverVersion) {
        this.activity = activity;
        this.serverVersion = serverVersion;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        Intrinsics.checkNotNullParameter(snapshot, "snapshot");
        Long version = snapshot.getValue(Long.class);
        // A missing value becomes 0. With a server version of 0, any cached list is used, since a
        // cached version cannot be lower.
        this.serverVersion.element = version != null ? version : 0L;
        SharedPreferences sp = this.activity.getSharedPreferences("BRAIN_BLOCK_BATTLE", Context.MODE_PRIVATE);
        // No cached version, as on a first run, means there is nothing to compare, so the list is
        // always loaded from the server.
        if (!sp.contains(PuzzleStageRefs.instance.getStageInfoVersionKey())) {
            PuzzleStageSelectActivity.loadStageList(activity, serverVersion.element);
        } else {
            long lastVersion = sp.getLong(PuzzleStageRefs.instance.getStageInfoVersionKey(), 0L);

            // For example, cached 3 and server 5 reloads, while cached 5 and server 5 uses the
            // cache.
            if (lastVersion < this.serverVersion.element) {
                PuzzleStageSelectActivity.loadStageList(this.activity, this.serverVersion.element);
            } else {
                // The cached list is expected under the list key whenever the version key exists.
                // Empty text parses to null, and the null check below then throws.
                String stageJson = this.activity.getSharedPreferences("BRAIN_BLOCK_BATTLE", Context.MODE_PRIVATE).getString(PuzzleStageRefs.instance.getStageInfoKey(), "");
                Gson gson = new Gson();
                // The list is cleared first, so it holds only the cached stages, not earlier
                // contents.
                this.activity.stageList.clear();
                Collection stageCollection = this.activity.stageList;
                Object parsed = gson.fromJson(stageJson, StageInfo[].class);
                Intrinsics.checkNotNullExpressionValue(parsed, "gson.fromJson(puzzleStag…leStageInfo>::class.java)");
                Object[] stageArray = (Object[])parsed;
                Intrinsics.checkNotNullParameter(stageCollection, "$this$addAll");
                Intrinsics.checkNotNullParameter(stageArray, "elements");
                stageCollection.addAll(Arrays.asList(stageArray));
                // Clear info is loaded only after the stage list is rebuilt, since it comes second
                // in both paths.
                this.activity.loadClearInfo();
            }
        }
    }

    @Override
    public void onCancelled(DatabaseError error) {
        Intrinsics.checkNotNullParameter(error, "error");
    }
}
