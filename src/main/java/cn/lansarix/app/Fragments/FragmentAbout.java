/*
 * Shows the About page by inflating its layout, filling the version line with this app's version
 * name from the package manager, and wiring the shared back key.
 */
package cn.lansarix.app.Fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lansarix.app.R;

/**
 * About page: the app name and its version name.
 */
public class FragmentAbout extends VFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);

        TextView c_version = (TextView) rootView.findViewById(R.id.about_version);
        // If the lookup throws NameNotFoundException, the stack trace is printed and the version
        // line keeps the layout's own text; the page still opens.
        try {
            String versionName = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
            c_version.setText(getString(R.string.About_Version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        InitBackKey(rootView);

        return rootView;
    }
}
