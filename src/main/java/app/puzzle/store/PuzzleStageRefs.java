package app.puzzle.store;

import d.f.d.r.e;
import d.f.d.r.h;
import d.f.d.r.u.a1.n;
import d.f.d.r.u.b1.j;
import d.f.d.r.u.m;
import d.f.d.r.u.q;

/**
 * 파이어베이스 데이터 스냅샷 레퍼런스 정보
 */
public final class PuzzleStageRefs {
    public static final PuzzleStageRefs instance = new PuzzleStageRefs();
    public static final e devRef;
    public static final e realRef;

    static {
        d.f.d.z.a firebase = d.f.d.z.a.a;
        h devDatabase = d.f.b.c.a.t(firebase);
        devDatabase.a();
        q devRepo = devDatabase.c;
        m rootPath = m.l;
        j queryParams = j.i;
        if (rootPath.isEmpty()) {
            n.b("dev");
        } else {
            n.a("dev");
        }
        m devPath = rootPath.k(new m("dev"));
        e dev = new e(devRepo, devPath);
        v.j.b.e.c(dev, "Firebase.database.reference.child(\"dev\")");
        devRef = dev;
        h realDatabase = d.f.b.c.a.t(firebase);
        realDatabase.a();
        q realRepo = realDatabase.c;
        if (rootPath.isEmpty()) {
            n.b("real");
        } else {
            n.a("real");
        }
        m realPath = rootPath.k(new m("real"));
        e real = new e(realRepo, realPath);
        v.j.b.e.c(real, "Firebase.database.reference.child(\"real\")");
        realRef = real;
    }

    /**
     * The dev and real lists are cached under separate keys, so switching the flag never reads the
     * other set's cached stages.
     */
    public final String getStageInfoKey() {
        BaseActivity.Companion companion = BaseActivity.Companion;
        if (BaseActivity.exitOnConflict) {
            return "PUZZLE_STAGE_INFO_LIST_DEV_KEY";
        } else {
            return "PUZZLE_STAGE_INFO_LIST_REAL_KEY";
        }
    }

    /**
     * Paired with getStageInfoKey: the version and the list it belongs to must always use the same
     * flag branch.
     */
    public final String getStageInfoVersionKey() {
        BaseActivity.Companion companion = BaseActivity.Companion;
        if (BaseActivity.exitOnConflict) {
            return "PUZZLE_STAGE_INFO_LIST_VERSION_DEV_KEY";
        } else {
            return "PUZZLE_STAGE_INFO_LIST_VERSION_REAL_KEY";
        }
    }
}
