/*
 * Shows the signed-in user's name, position and avatar above a list of setting entries, and sends
 * taps to other fragments. The user data is a JSON string read from SharedPreferencesHelper and
 * parsed with Gson. It is reloaded each time the fragment resumes unless isLogout is set. List
 * taps map to SettingAdapter2.SettingList constants by position, and a tap on the header opens
 * FragmentUserData. The host must implement onSettingItemSelectedListener, and attaching to any
 * other host throws.
 */
package cn.lansarix.app.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lansarix.app.Activities.MainActivity;
import cn.lansarix.app.Adapter.SettingAdapter2;
import cn.lansarix.app.R;
import cn.lansarix.app.SharedPreferencesHelper;
import cn.lansarix.app.Tool.CircleTransform;
import cn.lansarix.app.datas.UserData;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.google.gson.Gson;

public class FragmentSetting extends VFragment implements View.OnClickListener,AdapterView.OnItemClickListener{

    SettingAdapter2 m_listadapter;
    onSettingItemSelectedListener callback;
    ImageView ivPortrait;
    TextView tvUsername;
    TextView tvPostion;
    ListView list;
    LinearLayout c_settinghead;
    /**
     * Once true, later resumes skip reloading the stored user.
     */
    Boolean isLogout = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
         View v = inflater.inflate(R.layout.fragment_setting, container, false);

        c_settinghead = (LinearLayout)v.findViewById(R.id.setting_head);
        ivPortrait =(ImageView) v.findViewById(R.id.imageView_setting_portrait);
        tvUsername =(TextView)v.findViewById(R.id.textView_setting_username);
        tvPostion = (TextView)v.findViewById((R.id.textView_setting_position));
        list = (ListView)v.findViewById(R.id.listView_setting);
        // The views must be bound before this call, because it writes to them.
        loadUserData();

        m_listadapter = new SettingAdapter2(getActivity());
        list.setAdapter(m_listadapter);
        list.setOnItemClickListener(this);


        c_settinghead.setClickable(true);
        c_settinghead.setOnClickListener(this);

        return v;
    }

    private void loadUserData(){
        showProcess();
        String data = SharedPreferencesHelper.getInstance().retrieveObject("User_Data");
        Gson gson = new Gson();
        UserData mData = gson.fromJson(data, UserData.class);
        // With nothing stored Gson yields null, so the header keeps what the layout gives it.
        if (mData != null){
            tvUsername.setText(mData.name);
            // The job value is turned into a string resource id by getResourceId, and that string
            // is shown as the position.
            tvPostion.setText(getContext().getResources().getString(getResourceId(mData.GetJob(), R.string.class)));
            // The URL is the API base string plus the stored avatar path. A signature built from
            // the current time gives each load a new cache key, so Glide fetches the avatar again
            // instead of reusing a cached copy.
            Glide.with(this).load(getString(R.string.APIOfficial) + mData.avatar).placeholder(R.drawable.register_photo)
                    .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                    .transform(new CircleTransform(getContext())).into(ivPortrait);
        }
        hideProcess();
    }

    @Override
    public void onClick(View view) {
        // Only the header is registered with this listener; the list uses onItemClick.
        if (view == c_settinghead) {
            GoInFragment(FragmentUserData.class.getName(), "");
        }
    }

    @Override
    public void onFragmentResume() {
        // Reloads the header on every resume until a logout has been confirmed.
        if(!isLogout){
        isLogout = false;
        loadUserData();
      }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callback = (onSettingItemSelectedListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onSettingItemSelected");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            callback = (onSettingItemSelectedListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement onSettingItemSelected");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions past the enum's length are ignored, and constants without a case below do
        // nothing.
        if(position < SettingAdapter2.SettingList.values().length)
        {
            SettingAdapter2.SettingList ttype = SettingAdapter2.SettingList.values()[position];
            switch(ttype){
                case Purchase:
                    GoInFragment(FragmentUpgrade2.class.getName(), "");
                    break;
                case MySite:
                    GoInFragment(FragmentMySite.class.getName(), "");
                    break;
                case Support:
                    GoInFragment(FragmentSupportCenter.class.getName(), "");
                    break;
                case Diagnose:
                    GoInFragment(FragmentMonitorAnalysis.class.getName(), "");
                    break;
                case Push:
                    GoInFragment(FragmentPushCenter.class.getName(), "");
                    break;
            }
        }
    }

    private void AskLogout(){
        if ( MainActivity.testaccount) {
            sendoutmsg(10034,"");
        }
       else {
            new AlertDialog.Builder(getContext())
                    .setTitle(getString(R.string.Logout))
                    .setMessage(getString(R.string.LogoutAsk))
                    .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            isLogout = true;
                            callback.onSettingItemSelected(4);
                            Toast.makeText(getContext(), R.string.feedback_success_title, Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }
    }

    /**
     * Implemented by the host activity, which receives the number of the chosen item.
     */
    public interface onSettingItemSelectedListener {
        public void onSettingItemSelected(int item);
    }

}
