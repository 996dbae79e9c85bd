/*
 * Shows two notification switches and two links that lead to other settings items. When the view
 * is created, it asks the server for the current silent values and turns on each switch whose
 * value is exactly 9999-12-31 23:59:59. Tapping either switch sends the state of both switches
 * back in one call. Each is sent as that far-future value when on, or as 0000-00-00 00:00:00 when
 * off. Taps on the links go to the hosting activity through onSettingItemSelected, so the host
 * must implement the listener interface, and onAttach checks this.
 */
package cn.lansarix.app.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.lansarix.app.Accessor.NetworkManager;
import cn.lansarix.app.R;
import cn.lansarix.app.SharedPreferencesHelper;
import cn.lansarix.app.datas.PushData;
import cn.lansarix.app.datas.UserData;

import com.google.gson.Gson;
import com.kyleduo.switchbutton.SwitchButton;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentPushCenter extends VFragment implements View.OnClickListener {
    private SwitchButton push_center_mointor, push_center_sale_center;
    LinearLayout SerpPushAlarm;

    ImageView keyword_push;
    ImageView pro_push;

    onSettingItemSelectedListener callback;

    /**
     * These initializers run when the fragment is constructed, before onCreateView. They read the
     * saved "User_Data" JSON once, and its token becomes the PHPSESSID value in both requests.
     */
    SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
    String json = spHelper.retrieveObject("User_Data");
    Gson gson = new Gson();
    final UserData userData = gson.fromJson(json, UserData.class);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_push_center,
                container, false);

        SerpPushAlarm = (LinearLayout) rootView.findViewById(R.id.SerpPushAlarm);
        keyword_push = (ImageView) rootView.findViewById(R.id.keyword_push);
        keyword_push.setOnClickListener(this);
        pro_push = (ImageView) rootView.findViewById(R.id.pro_push);
        pro_push.setOnClickListener(this);

        push_center_mointor = (SwitchButton) rootView.findViewById(R.id.push_center_mointor);
        push_center_sale_center = (SwitchButton) rootView.findViewById(R.id.push_center_sale_center);
        push_center_mointor.setOnClickListener(this);
        push_center_sale_center.setOnClickListener(this);
        SerpPushAlarm.setOnClickListener(this);

        // The request is asynchronous, so the switches show their laid-out state until the answer
        // arrives.
        NetworkManager.getInstance().getServices().getPushData("PHPSESSID="+userData.token).enqueue(new Callback<PushData>() {
            @Override
            public void onResponse(Call<PushData> call, Response<PushData> response) {
                if (response.body() == null) return; // an error status: the switches stay as laid out
                Log.d("server_silient",response.body().server_silent);
                // Only an exact match with the far-future string turns the switch on. Any other
                // value, such as a past date, turns it off.
                if(response.body().server_silent.equals("9999-12-31 23:59:59")){
                    push_center_mointor.setChecked(true);
                }else{
                    push_center_mointor.setChecked(false);
                }
                Log.d("promotion_silient",response.body().promotion_silent);
                // The sale switch follows the same rule, using promotion_silent.
                if(response.body().promotion_silent.equals("9999-12-31 23:59:59")){
                    push_center_sale_center.setChecked(true);
                }else{
                    push_center_sale_center.setChecked(false);
                }
            }
            // A network failure leaves the switches as laid out and reports nothing.
            @Override
            public void onFailure(Call<PushData> call, Throwable t) {
            }
        });

        return rootView;
    }

    /**
     * Both switches are read, not just the one tapped, so every save sends the full pair. For
     * example, monitor on and sale off sends "9999-12-31 23:59:59" and "0000-00-00 00:00:00".
     */
    public void server_silientchange(){
        String server,permotion;
        if(push_center_mointor.isChecked()){
            server="9999-12-31 23:59:59";
        }else{
            server="0000-00-00 00:00:00";
        }

        if(push_center_sale_center.isChecked()){
            permotion="9999-12-31 23:59:59";
        }else{
            permotion="0000-00-00 00:00:00";
        }

        // The reply is only logged. The switches keep the state the user set, whatever the server
        // answers.
        NetworkManager.getInstance().getServices().editPushData("PHPSESSID="+userData.token,server,permotion).enqueue(new Callback<PushData>() {
            @Override
            public void onResponse(Call<PushData> call, Response<PushData> response) {
                Log.d("complete",String.valueOf(response));
            }
            @Override
            public void onFailure(Call<PushData> call, Throwable t) {
            }
        });
    }

    /**
     * Makes the same cast as the Context overload, for hosts that arrive through the Activity
     * form. A host without the interface fails at once with ClassCastException.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            callback = (onSettingItemSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onSettingItemSelected");
        }
    }

    /**
     * Stores the host as the callback that onClick uses for the two links.
     */
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            callback = (onSettingItemSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement onSettingItemSelected");
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity. Either switch triggers a save of both states.
        if(v == push_center_mointor || v == push_center_sale_center){
            server_silientchange();
        }
        // keyword_push and SerpPushAlarm both pass 12. pro_push passes 13.
        if(v == keyword_push || v == SerpPushAlarm){
            callback.onSettingItemSelected(12);
        }
        if(v == pro_push){
            callback.onSettingItemSelected(13);
        }
    }

    /**
     * The hosting activity receives the index chosen in onClick.
     */
    public interface onSettingItemSelectedListener {
        public void onSettingItemSelected(int leftMenuIndex);
    }
}
