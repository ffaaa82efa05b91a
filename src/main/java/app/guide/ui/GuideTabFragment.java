/*
 * Picks which of three guide page layouts a tab shows. onCreate reads the tab index from the
 * fragment arguments, and onCreateView later uses it to choose the layout, so the index is always
 * set before it is used.
 */
package app.guide.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seldaro.brainblockbattle.R;

import androidx.fragment.app.Fragment;

public final class GuideTabFragment extends Fragment {
    public final String tabIndexKey = "TAB_INDEX_KEY";
    public int tabIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Missing arguments or a missing key leave the index at 0, which selects the basic
            // page.
            tabIndex = args.getInt(tabIndexKey, 0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = null;
        // Index 1 gives the puzzle page and 2 gives the battle page. Index 0 and any other value
        // fall through to the basic page, so an unexpected index still shows a page.
        switch (tabIndex) {
            case 0:
            default:
                // attachToRoot is false because the fragment manager adds the returned view to the
                // container itself.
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
