/*
 * Shows the details of one upgrade option, chosen by the numeric params string, with a button that
 * opens the purchase screen. When the view is created and each time it is unhidden, OnFragemntShow
 * rereads the stored user record. It then sets the button's visibility and label from that record,
 * and fills the icon, the two titles and the detail text for the chosen option.
 */
package cn.lansarix.app.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lansarix.app.Activities.MainActivity;
import cn.lansarix.app.R;
import cn.lansarix.app.SharedPreferencesHelper;
import cn.lansarix.app.datas.UserData;

import com.google.gson.Gson;

/**
 * Fragment for upgrade detial
 */

public class FragmentUpgradeDetail extends VFragment implements  View.OnClickListener {

    /**
     * Reloaded from the stored "User_Data" JSON on every show and never written back from here.
     */
    private UserData m_userdata;

    private TextView c_title;
    private TextView c_dtitle;
    private TextView c_dtext;

    private ImageView c_image;

    private Button c_btn;

    /**
     * Replaces m_userdata with a new parse of the preference entry, so changes that other screens
     * save appear the next time this fragment is shown.
     */
    private void ReFreshUserData(){
        SharedPreferencesHelper sph = SharedPreferencesHelper.getInstance();
        String json = sph.retrieveObject("User_Data");
        Gson gson = new Gson();
        m_userdata = gson.fromJson(json, UserData.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_upgradedetail, container, false);

        c_title = (TextView)rootView.findViewById(R.id.title_text);
        c_dtitle = (TextView)rootView.findViewById(R.id.upgradedetail_title);
        c_dtext = (TextView)rootView.findViewById(R.id.upgradedetail_text);

        c_image = (ImageView)rootView.findViewById(R.id.upgradedetail_image);

        c_btn = (Button)rootView.findViewById(R.id.upgradedetail_upgrade);
        c_btn.setOnClickListener(this);

        InitBackKey(rootView);

        // Runs after every view lookup, because OnFragemntShow writes to all five views.
        OnFragemntShow();

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // onCreateView covers the first display; this covers later displays, where the fragment is
        // hidden and shown again instead of being recreated.
        if(!hidden)
            OnFragemntShow();
        super.onHiddenChanged(hidden);
    }

    private void OnFragemntShow() {
        ReFreshUserData();
        // For the test account the button is made invisible rather than gone, so it still takes
        // its place in the layout.
        if(MainActivity.testaccount)
            c_btn.setVisibility(View.INVISIBLE);
        else
            c_btn.setVisibility(View.VISIBLE);

        // Only an app_level of exactly "1" gets the Next label; any other level, such as "2", gets
        // the Upgrade label.
        if(m_userdata.app_level.compareTo("1") != 0) {
            c_btn.setText(R.string.Upgrade_Pay_Upgrade);
        }
        else {
            c_btn.setText(R.string.Upgrade_Pay_Next);
        }

        if (params != null && params.length() > 0) {
            // params holds the option index as decimal text, and Integer.valueOf throws
            // NumberFormatException on non-numeric text. An index outside 0 to 5 leaves the views
            // as the layout or the last show left them. For example, "2" selects up3_icon and the
            // Change_URL texts; indexes 0 and 1 share up2_icon.
            int ttype = Integer.valueOf(params);
            switch (ttype) {
                case 0:
                    c_image.setImageResource(R.drawable.up2_icon);
                    c_title.setText(R.string.Upgrade_Five_Web);
                    c_dtitle.setText(R.string.Upgrade_Five_Web);
                    c_dtext.setText(R.string.Upgrade_FiveWeb_detail);
                    break;
                case 1:
                    c_image.setImageResource(R.drawable.up2_icon);
                    c_title.setText(R.string.Upgrade_Five_Node);
                    c_dtitle.setText(R.string.Upgrade_Five_Node);
                    c_dtext.setText(R.string.Upgrade_FiveNode_detail);
                    break;
                case 2:
                    c_image.setImageResource(R.drawable.up3_icon);
                    c_title.setText(R.string.Upgrade_Change_URL);
                    c_dtitle.setText(R.string.Upgrade_Change_URL);
                    c_dtext.setText(R.string.Upgrade_ChangeUrl_detail);
                    break;
                case 3:
                    c_image.setImageResource(R.drawable.up4_icon);
                    c_title.setText(R.string.Upgrade_Only_Benifit);
                    c_dtitle.setText(R.string.Upgrade_Only_Benifit);
                    c_dtext.setText(R.string.Upgrade_Benifit_detail);
                    break;
                case 4:
                    c_image.setImageResource(R.drawable.up5_icon);
                    c_title.setText(R.string.Upgrade_Service);
                    c_dtitle.setText(R.string.Upgrade_Service);
                    c_dtext.setText(R.string.Upgrade_Service_detail);
                    break;
                case 5:
                    c_image.setImageResource(R.drawable.up6_icon);
                    c_title.setText(R.string.Upgrade_First_Test);
                    c_dtitle.setText(R.string.Upgrade_First_Test);
                    c_dtext.setText(R.string.Upgrade_FirstTry_detail);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == c_btn) {
            // Opens the purchase screen with an empty parameter, whatever option is on display.
            GoInFragment(FragmentPurchase.class.getName(), "");
        }
    }
}
