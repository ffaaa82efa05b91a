/*
 * Holds Firebase database references to the dev and real subtrees of the root, built once when the
 * class loads. It also provides the shared preferences key names for the cached stage list and its
 * version. BaseActivity.isDevServer selects between the two key sets, so data cached from the two
 * servers never overwrite each other.
 */
package app.puzzle.store;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * 파이어베이스 데이터 스냅샷 레퍼런스 정보
 */
public final class PuzzleStageRefs {
    public static final PuzzleStageRefs instance = new PuzzleStageRefs();
    public static final DatabaseReference devRef;
    public static final DatabaseReference realRef;

    static {
        devRef = FirebaseDatabase.getInstance().getReference().child("dev");
        realRef = FirebaseDatabase.getInstance().getReference().child("real");
    }

    /**
     * Returns the key for the cached stage list JSON, which differs for the dev and real servers.
     */
    public final String getStageInfoKey() {
        if (BaseActivity.isDevServer) {
            return "PUZZLE_STAGE_INFO_LIST_DEV_KEY";
        } else {
            return "PUZZLE_STAGE_INFO_LIST_REAL_KEY";
        }
    }

    /**
     * Returns the key for the cached stage version, paired with the stage list key for the same
     * server.
     */
    public final String getStageInfoVersionKey() {
        if (BaseActivity.isDevServer) {
            return "PUZZLE_STAGE_INFO_LIST_VERSION_DEV_KEY";
        } else {
            return "PUZZLE_STAGE_INFO_LIST_VERSION_REAL_KEY";
        }
    }
}
