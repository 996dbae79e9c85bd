/*
 * Animates a progress bar from 0 to 998 over 5 seconds and opens one of two other fragments when
 * the ImNot panel or the Start1 button is tapped. It also builds an array adapter over the five
 * Type names for a spinner.
 */
package cn.lansarix.app.Fragments;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import cn.lansarix.app.R;

public class FragmentMonitorAnalysisChoose extends VFragment implements View.OnClickListener {


    LinearLayout L_Choose;
    Button Start1, Start2;
    LinearLayout L_Step, Step_Send, L_Send, ImNot;
    Button Send;


    private ArrayAdapter<String> adapter;
    Spinner Spinner_Type;
    EditText editText1, editText2, editText3;
    /**
     * Labels offered by the adapter, in display order.
     */
    private String[] Type = {"e-mail", "QQ", "WeChat", "Line", "FaceBook"};


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_monitor_analysis_choose, container, false);

        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", 0, 998);
        animation.setDuration(5000);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();

        ImNot = (LinearLayout) rootView.findViewById(R.id.ImNot);
        ImNot.setOnClickListener(this);
        L_Choose = (LinearLayout) rootView.findViewById(R.id.L_Choose);
        Start1 = (Button) rootView.findViewById(R.id.Start1);
        Start1.setOnClickListener(this);
        // Items use the platform's simple spinner layout, and the drop-down uses its one-line
        // layout.
        adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, Type);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        InitBackKey(rootView);
        return rootView;
    }

    /**
     * ImNot leads to FragmentChooseUs and Start1 to FragmentOneKeyN, both through GoInFragment
     * with an empty argument; taps on any other view do nothing.
     */
    public void onClick(View v) {
        if (v == ImNot) {
            GoInFragment(FragmentChooseUs.class.getName(), "");
        }

        if (v == Start1) {
            GoInFragment(FragmentOneKeyN.class.getName(),"");
        }
    }


}
