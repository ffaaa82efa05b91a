package app.puzzle.store;

/**
 * 다이얼로그 콜백 리스너
 */
public interface PuzzleDialogCallback {
    void onBlocksDeleted();
    void onBoardSettled();
}
