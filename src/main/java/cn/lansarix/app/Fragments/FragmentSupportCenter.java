/*
 * Shows the support centre layout with the shared back key set up through InitBackKey, and keeps
 * no state of its own.
 */
package cn.lansarix.app.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lansarix.app.R;

/**
 * Support centre: how to contact support.
 */
public class FragmentSupportCenter extends VFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_support_center, container, false);

        InitBackKey(rootView);

        return rootView;
    }
}
