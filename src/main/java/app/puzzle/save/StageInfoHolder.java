/*
 * Turns one StageInfo into values ready for play. The comma-separated initial position text
 * becomes a list of ints, and the three score boundaries are copied as they are. Each call
 * replaces the values from the previous call.
 */
package app.puzzle.save;

import java.util.ArrayList;
import java.util.List;

import app.puzzle.save.model.StageInfo;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * 스테이지 정보 저장 홀더
 */
public final class StageInfoHolder {
    /**
     * Stays null until parseStageInfo first runs.
     */
    public ArrayList<Integer> initialPositions;
    public long scoreBoundary1;
    public long scoreBoundary2;
    public long scoreBoundary3;

    public final void parseStageInfo(StageInfo stageInfo) {
        Intrinsics.checkNotNullParameter(stageInfo, "stageInfo");
        String positionString = stageInfo.getInitialPosition();
        this.initialPositions = new ArrayList();

        // For example, "3,7,12" gives [3, 7, 12]. Each piece must be a plain integer: spaces or an
        // empty piece, such as one from a trailing comma, make Integer.parseInt throw
        // NumberFormatException.
        for (String position : (List<String>) StringsKt.split(positionString, new String[]{","}, false, 0)) {
            ArrayList<Integer> positions = this.initialPositions;
            if (positions != null) {
                positions.add(Integer.parseInt(position));
            }
        }

        long boundary1 = stageInfo.getScoreBoundary1();
        long boundary2 = stageInfo.getScoreBoundary2();
        long boundary3 = stageInfo.getScoreBoundary3();
        this.scoreBoundary1 = boundary1;
        this.scoreBoundary2 = boundary2;
        this.scoreBoundary3 = boundary3;
    }
}
