package cn.lansarix.app.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lansarix.app.R;

/**
 * The upgrade notice as a page. MainActivity only constructs it; the notice it shows is an
 * AlertDialog built from fragment_upgrade_dialog.
 */
public class FragmentUpgradeDialog extends VFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_upgradedialog_page, container, false);
    }
}
