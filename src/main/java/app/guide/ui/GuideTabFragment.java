package app.guide.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seldaro.brainblockbattle.R;

import t.m.b.m;

/**
 * Shows one guide page, chosen by the tab index passed in its arguments.
 */
public final class GuideTabFragment extends m {
    public final String tabIndexKey = "TAB_INDEX_KEY";
    public int tabIndex = 0;

    @Override
    public void c0(Bundle savedInstanceState) {
        super.c0(savedInstanceState);

        // Without arguments the fragment keeps tab 0 and shows the basic guide.
        Bundle args = this.n;
        if (args != null) {
            tabIndex = args.getInt(tabIndexKey, 0);
        }
    }

    @Override
    public void h0() {
        // 상위 구현을 호출하지 않고 호출 완료 플래그만 설정
        L = true;
    }

    @Override
    public View f0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v.j.b.e.d(inflater, "inflater");

        View view = null;
        // Any index other than 1 or 2, including negative ones, falls back to the basic guide
        // layout.
        switch (tabIndex) {
            case 0:
            default:
                view = inflater.inflate(R.layout.fragment_guide_basic, container, false);
                break;
            case 1:
                view = inflater.inflate(R.layout.fragment_guide_puzzle, container, false);
                break;
            case 2:
                view = inflater.inflate(R.layout.fragment_guide_battle, container, false);
                break;
        }
        return view;
    }
}
