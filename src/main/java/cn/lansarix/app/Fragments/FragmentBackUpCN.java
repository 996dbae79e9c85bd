package cn.lansarix.app.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lansarix.app.R;

/**
 * China site backup page. MainActivity only constructs it and never shows it.
 */
public class FragmentBackUpCN extends VFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_backup_cn, container, false);
    }
}
