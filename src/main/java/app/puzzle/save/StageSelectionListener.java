package app.puzzle.save;

/**
 * 스테이지 선택 리스너
 */
public interface StageSelectionListener {
    void onStageSelected(int position);
}
