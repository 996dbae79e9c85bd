/*
 * Menu page with four tappable rows. Two open web addresses held in string resources, one opens
 * FragmentUpgrade2 with an empty parameter, and one opens FragmentMonitorAnalysisQuestion with the
 * parameter "1", its optimization mode.
 */
package cn.lansarix.app.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.lansarix.app.R;

public class FragmentMonitorAnalysisUp extends VFragment implements View.OnClickListener {

    private LinearLayout Site;
    private LinearLayout ZipTool;
    private LinearLayout SpeedTool;
    private LinearLayout TenQuestion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_monitor_analysis_up, container, false);

        Site=(LinearLayout)rootView.findViewById(R.id.Site);
        Site.setOnClickListener(this);

        ZipTool=(LinearLayout)rootView.findViewById(R.id.ZipTool);
        ZipTool.setOnClickListener(this);

        SpeedTool=(LinearLayout)rootView.findViewById(R.id.SpeedTool);
        SpeedTool.setOnClickListener(this);

        TenQuestion=(LinearLayout)rootView.findViewById(R.id.TenQuestion);
        TenQuestion.setOnClickListener(this);

        InitBackKey(rootView);

        return rootView;
    }
    @Override
    public void onClick(View v) {
        if(v==Site)
        {
            // ACTION_VIEW with the parsed address lets the system choose an app that can show it;
            // if none can, startActivity throws ActivityNotFoundException.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.SiteTreatment_FirstSection_Button)) );
            startActivity(browserIntent);
        }

        if(v==ZipTool)
        {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.SiteTreatment_SecondSection_Button)) );
            startActivity(browserIntent);
        }

        if(v==SpeedTool)
        {
            // The empty string passes no parameter to the next page.
            GoInFragment(FragmentUpgrade2.class.getName(), "");
        }
        if(v==TenQuestion)
        {
            // Passes "1", the type number FragmentMonitorAnalysisQuestion uses for its spaced rows
            // and optimization title.
            GoInFragment(FragmentMonitorAnalysisQuestion.class.getName(), "1");
        }
    }


}
