package cn.lansarix.app.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.lansarix.app.Activities.MainActivity;
import cn.lansarix.app.R;

/**
 * Upgrade overview: one row per benefit of the advanced level and a button to the purchase page.
 * A row opens FragmentUpgradeDetail with its position ("0" to "5") as params.
 */
public class FragmentUpgrade2 extends VFragment implements View.OnClickListener {

    /**
     * Row ids in the order FragmentUpgradeDetail numbers the benefits.
     */
    private static final int[] ROW_IDS = {
            R.id.upgrade2_row0,
            R.id.upgrade2_row1,
            R.id.upgrade2_row2,
            R.id.upgrade2_row3,
            R.id.upgrade2_row4,
            R.id.upgrade2_row5
    };

    private View[] c_rows = new View[ROW_IDS.length];
    private Button c_btn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_upgrade2, container, false);

        for (int i = 0; i < ROW_IDS.length; i++) {
            c_rows[i] = rootView.findViewById(ROW_IDS[i]);
            c_rows[i].setOnClickListener(this);
        }

        c_btn = (Button) rootView.findViewById(R.id.upgrade2_upgrade);
        c_btn.setOnClickListener(this);

        InitBackKey(rootView);

        OnFragmentShow();

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden)
            OnFragmentShow();
        super.onHiddenChanged(hidden);
    }

    private void OnFragmentShow() {
        // Test accounts cannot buy, as on the detail page.
        if (MainActivity.testaccount)
            c_btn.setVisibility(View.INVISIBLE);
        else
            c_btn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == c_btn) {
            GoInFragment(FragmentPurchase.class.getName(), "");
            return;
        }
        for (int i = 0; i < c_rows.length; i++) {
            if (v == c_rows[i]) {
                GoInFragment(FragmentUpgradeDetail.class.getName(), String.valueOf(i));
                break;
            }
        }
    }
}
