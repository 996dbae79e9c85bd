/*
 * Shows an SEO summary for one of the user's sites, picked from a spinner: a count of SEO result
 * items, a mobile-support verdict, and tiles that open detail fragments. onCreateView binds the
 * views and loads the site list into the spinner. Choosing a site calls run, which reloads the
 * list, normalises the chosen URL and starts the SEO analysis and the analytics check. State is
 * shared across instances and screens through static fields (photodata, webid, Result_Array,
 * Web_spinnerbtn) and MainActivity.spinnerindex. The host must implement both callback interfaces,
 * which onAttach casts, and horizontal flings on the page or its tiles go to the navigation
 * callback.
 */
package cn.lansarix.app.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.lansarix.app.Accessor.NetworkManager;
import cn.lansarix.app.Accessor.SEOAccessor;
import cn.lansarix.app.Accessor.SiteDataAccessor;
import cn.lansarix.app.Activities.MainActivity;
import cn.lansarix.app.NavigationBar;
import cn.lansarix.app.R;
import cn.lansarix.app.SharedPreferencesHelper;
import cn.lansarix.app.datas.AnalyticsUrl;
import cn.lansarix.app.datas.Mobile;
import cn.lansarix.app.datas.SiteData;
import cn.lansarix.app.datas.UserData;

import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class FragmentSeo extends VFragment implements View.OnClickListener {
    private TextView SEO_Mobile_Support_Text;
    private TextView SEO_SpeedCheck_Num;
    private TextView SEO_Alexa_Rank_Num;
    private RelativeLayout SEO_L_Optimizebtn;
    private RelativeLayout SEO_L_Keywordbtn;
    private RelativeLayout SEO_L_SpeedCheckbtn;
    private RelativeLayout SEO_L_MobileWebbtn;
    private RelativeLayout SEO_L_Alexabtn;
    private LinearLayout fragment_seopage;
    private ArrayAdapter<String> adapter;
    private RelativeLayout SEO_R_Web_Databtn;
    ImageView SEO_Optimizebtn;
    ImageView SEO_Keywordbtn;
    ImageView SEO_SpeedCheckbtn;
    ImageView SEO_MobileWebbtn;
    ImageView SEO_Alexabtn;
    ImageView SEO_Reflash;
    private TextView SEO_Result;
    /**
     * Set from the last finished SEO analysis; its length is the number shown in SEO_Result.
     */
    public static String[] Result_Array;
    public static String SEO_SpeedCheck_Num_value;
    /**
     * Static, and reassigned by every onCreateView, so it points at the spinner of the most
     * recently created view.
     */
    public static Spinner Web_spinnerbtn;

    /**
     * Id of the selected site, copied from topid in onItemSelected; webdatacheck sends it, and the
     * data tile passes it to FragmentWebData.
     */
    public static String webid = "";

    /**
     * Both callbacks are set in onAttach; callback receives 0 from the optimise tile once an
     * analysis has finished, or 3 for a mobile-friendly site, and callbacknav receives 2 for a
     * left fling and 0 for a right one.
     */
    onSEOItemSelectedListener callback;
    NavigationClick callbacknav;
    public interface onSEOItemSelectedListener {
        public void onSEOItemSelected(int args);
    }
    public interface NavigationClick {
        public void onNavigationClick(int msg);
    }

    SiteData mySiteData;
    /**
     * Holds one entry until the first site list arrives, then is replaced by an array sized to
     * that list; run overwrites entries in place and never resizes it.
     */
    private String[] topurl = {"lansarix.cn"};
    /**
     * Stays null until the first site list arrives; onItemSelected indexes it inside a try, so an
     * early selection leaves webid unchanged.
     */
    private String[] topid;
    private String getbundle;
    public int index = 0;
    /**
     * Empty means the mobile check has not succeeded for the current site; Mobile reads it to
     * decide between a new request and reusing Mobile_Score.
     */
    public static String photodata = "";
    public static String alexarank = "";
    /**
     * Integer average of the speed and usability values from the mobile check; 50 or more counts
     * as mobile friendly.
     */
    private int Mobile_Score;
    private int Mobile_Usabitly;
    private int Mobile_speed;
    private float speed_float;
    /**
     * Normalised URL from the last run that found its position; the mobile tile uses it, so before
     * that it is still the empty string.
     */
    private String currenturl="";
    public NavigationBar navigationBar;
    private GestureDetector gesture;
    /**
     * Chooses what the data tile does: true opens FragmentWebData, false shows the dialog that
     * leads to FragmentWebHealthy.
     */
    private Boolean checkwebboolean = false;
    /**
     * These initialisers run when the fragment is constructed, so the stored user data is read
     * once per instance; webdatacheck uses its token.
     */
    SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
    String json = spHelper.retrieveObject("User_Data");
    Gson gson = new Gson();
    UserData userData = gson.fromJson(json, UserData.class);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_seo, container, false);
        fragment_seopage = (LinearLayout)rootView.findViewById(R.id.fragment_seopage);
        SEO_Reflash = (ImageView)rootView.findViewById(R.id.SEO_Reflash);
        Web_spinnerbtn = (Spinner)rootView.findViewById(R.id.Spinner_URL);
        SEO_Optimizebtn = (ImageView)rootView.findViewById(R.id.SEO_Optimize);
        SEO_Keywordbtn  = (ImageView)rootView.findViewById(R.id.SEO_Keyword);
        SEO_SpeedCheckbtn = (ImageView)rootView.findViewById(R.id.SEO_SpeedCheck);
        SEO_MobileWebbtn = (ImageView)rootView.findViewById(R.id.SEO_MobileWeb);
        SEO_Alexabtn = (ImageView)rootView.findViewById(R.id.SEO_Alexa);
        SEO_Mobile_Support_Text = (TextView)rootView.findViewById(R.id.SEO_Mobile_Support_Text);
        SEO_SpeedCheck_Num = (TextView)rootView.findViewById(R.id.SEO_SpeedCheck_Num);
        SEO_Alexa_Rank_Num = (TextView)rootView.findViewById(R.id.SEO_Alexa_Rank_Num);
        SEO_L_Optimizebtn = (RelativeLayout)rootView.findViewById(R.id.SEO_L_Optimize);
        SEO_L_Keywordbtn = (RelativeLayout)rootView.findViewById(R.id.SEO_L_Keyword);
        SEO_L_SpeedCheckbtn = (RelativeLayout)rootView.findViewById(R.id.SEO_L_SpeedCheck);
        SEO_L_MobileWebbtn = (RelativeLayout)rootView.findViewById(R.id.SEO_L_MobileWeb);
        SEO_L_Alexabtn = (RelativeLayout)rootView.findViewById(R.id.SEO_L_Alexa);
        SEO_R_Web_Databtn = (RelativeLayout)rootView.findViewById(R.id.SEO_R_Web_Data);
        // Every tile has both its layout and its icon routed to onClick, which accepts either view
        // for the same action.
        SEO_R_Web_Databtn.setOnClickListener(this);
        SEO_L_Optimizebtn.setOnClickListener(this);
        SEO_L_Keywordbtn.setOnClickListener(this);
        SEO_L_SpeedCheckbtn.setOnClickListener(this);
        SEO_L_MobileWebbtn.setOnClickListener(this);
        SEO_L_Alexabtn.setOnClickListener(this);

        SEO_Optimizebtn.setOnClickListener(this);
        SEO_Keywordbtn.setOnClickListener(this);
        SEO_SpeedCheckbtn.setOnClickListener(this);
        SEO_MobileWebbtn.setOnClickListener(this);
        SEO_Alexabtn.setOnClickListener(this);

        SEO_Reflash.setOnClickListener(this);
        SEO_Result = (TextView)rootView.findViewById(R.id.SEO_ResultNum);

        // getString returns null when the "sennturl" key is absent.
        Bundle bundle = getArguments();
        if (bundle != null){
            getbundle = bundle.getString("sennturl");
            Log.i("getbundle", getbundle);


        }

        //得到User的url資訊
        SiteDataAccessor siteDataAccessor = new SiteDataAccessor();
        // Builds parallel url and id arrays, so spinner position i maps to topid[i]; that mapping
        // is what webid relies on.
        siteDataAccessor.getSiteData(new SiteDataAccessor.SiteDataCallBack() {
            @Override
            public void onSiteDataObtainSuccess(SiteData myData) {
                // An empty list gives zero-length arrays and an empty spinner, and every tile
                // guarded by getCount() then does nothing.
                topurl = new String[myData.list.length];
                topid = new String[myData.list.length];


                for (int i=0 ; i<topurl.length ; i++){
                    topurl[i] = myData.list[i].url;
                    topid[i] = myData.list[i].id;
                    Log.i("TEST", topurl[i]);
                }



                // 設定選單 Web_spinnerbtn 用。
                adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, topurl);
                adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                Web_spinnerbtn.setAdapter(adapter);
                // Restores the index kept in MainActivity, so every SEO page shows the same site.
                Web_spinnerbtn.setSelection(MainActivity.spinnerindex);

            }

            // On failure the spinner keeps no adapter, and topid stays as it was.
            @Override
            public void onSiteDataObtainFailure(String messageKey) {
            }
        });

        // Each new choice starts a full reload for that site through run.
        Web_spinnerbtn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent,  View view,  int position,  long id) {
                Log.i("psoition", String.valueOf(position));
                Log.i("adaptetlength", String.valueOf(parent.getWidth()));
                try
                {
                    // Cleared first so the mobile tile checks the newly chosen site instead of
                    // reusing the previous result.
                    photodata = "";
                    run(position);
                    // Assigned after run has been started; if topid is null or too short the
                    // exception is swallowed and webid and spinnerindex keep their old values.
                    FragmentSeo.webid = topid[position];
                    MainActivity.spinnerindex = position;
                    Log.i("spinnerindex", String.valueOf(MainActivity.spinnerindex));

                } catch(Exception e){

                }

            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback ,nothing to do
            }
        });


        // One detector serves the root view and, through sliderset, every tile, so a fling is
        // detected wherever it starts.
        gesture = new GestureDetector(getContext(), new MyOnGestureListener());
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture.onTouchEvent(event);
            }
        });

        sliderset();

        return rootView;
    }

    /**
     * A fling counts when it travels more than 120 pixels along x and its x velocity exceeds 200
     * pixels per second: from x=400 to x=250 is 150 pixels leftward, giving onNavigationClick(2).
     */
    private class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener{
        private static final int FLIP_DISTANCE = 120;
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false on the down event makes the touch listeners return false, so the
            // tile's own touch handling still runs and its click still fires.
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if(e1.getX() - e2.getX() > FLIP_DISTANCE
                    && Math.abs(velocityX) > 200 ){
                Log.d("left","left");
                callbacknav.onNavigationClick(2);
                return true;
            } else if (e2.getX() - e1.getX() > FLIP_DISTANCE
                    && Math.abs(velocityX) > 200) {
                Log.d("Right","Right");
                callbacknav.onNavigationClick(0);
                return true;
            }
            return false;
        }
    }

    /**
     * Runs when the fragment is shown again by show/hide; it restores the selection made on
     * another page, and re-setting the same position does not fire onItemSelected, so nothing
     * reloads then.
     */
    @Override
    public void onHiddenChanged(boolean hidd) {
        super.onHiddenChanged(hidd);
        if (!hidd) {
            Web_spinnerbtn.setSelection(MainActivity.spinnerindex);
            Log.i("onFragmentResume",String.valueOf(MainActivity.spinnerindex));
        }
    }

    /**
     * Passes touches on each tile to the shared gesture detector so flings over the tiles still
     * switch pages.
     */
    private void sliderset()
    {

        SEO_L_Optimizebtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture.onTouchEvent(event);
            }
        });

        SEO_L_Keywordbtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture.onTouchEvent(event);
            }
        });

        SEO_L_SpeedCheckbtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture.onTouchEvent(event);
            }
        });

        SEO_L_MobileWebbtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture.onTouchEvent(event);
            }
        });

        SEO_L_Alexabtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture.onTouchEvent(event);
            }
        });

        SEO_R_Web_Databtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture.onTouchEvent(event);
            }
        });

    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try{
            // The host must implement both interfaces; otherwise the ClassCastException is
            // rethrown with the host's name in its message.
            callback = (onSEOItemSelectedListener) activity;
            callbacknav = (NavigationClick) activity;
        }catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onToolItemSelectedListener");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            callback = (onSEOItemSelectedListener) context;
            callbacknav = (NavigationClick) context;
        }catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement onToolItemSelectedListener");
        }
    }


    /**
     * Clears the four result texts before fetching again, so old values never sit beside the new
     * site's results; the list is reloaded so startposition is checked against current data.
     */
    public void run(final Integer startposition)
    {
        SEO_SpeedCheck_Num.setText("");
        SEO_Mobile_Support_Text.setText("");
        SEO_Alexa_Rank_Num.setText("");
        SEO_Result.setText("");
        showProcess();
        SiteDataAccessor siteDataAccessor = new SiteDataAccessor();
        siteDataAccessor.getSiteData(new SiteDataAccessor.SiteDataCallBack() {
            @Override
            public void onSiteDataObtainSuccess(SiteData myData) {
                Log.i("listlength", String.valueOf(myData.list.length));

                // Returns when the site list no longer holds the chosen position: it is empty, or
                // a site was deleted since the spinner was made.
                if (myData.list.length <= startposition) {
                    hideProcess();
                    return;
                }
                mySiteData = myData;


                String url = myData.list[startposition].url;
                Log.i("URL", url);
                // topurl has the length of the spinner's list: a site added since is not written.
                for (int i = 0; i < myData.list.length && i < topurl.length; i++) {
                    Log.d("IIII", String.valueOf(i));

                    topurl[i] = myData.list[i].url;
                    Log.d("topurl", topurl[i]);

                }
                if (url.indexOf("http") < 0) {
                    url = "http://" + url + "/";
                }
                // This chain runs obtainSiteData (the SEO analysis), then Speed, then Alexa, then
                // webdatacheck. The mobile check starts from its tile.
                obtainSiteData(url);
                currenturl = url;


            }

            @Override
            public void onSiteDataObtainFailure(String messageKey) {
                // The failure key is looked up as the name of a string resource, and that text is
                // shown as a toast.
                int strId = getResourceId(messageKey, R.string.class);
                String message = getContext().getResources().getString(strId);
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                Log.i("Error", message);
                hideProcess();
            }
        });
    }

    /**
     * Only forwards to webdatacheck, so in this class SEO_Alexa_Rank_Num is only ever cleared by
     * run.
     */
    public void Alexa(String url) {
        //check user's website in google analytic or not
      webdatacheck(url);
    }

    /**
     * Only forwards to Alexa, so SEO_SpeedCheck_Num is also only cleared by run.
     */
    public void Speed(String url) {
        Alexa(url);
    }

    public void Mobile(String url) {

        // The check runs only while photodata is empty. Otherwise item 3 is reported at once if
        // the site was found mobile friendly. Changing the spinner selection clears photodata, so
        // a new site is checked again.
        if(photodata.equals("")) {
            showProcess(false);
            Log.d("url-----------", url);
            NetworkManager.getInstance().getServices().getIsSupportMobile(url).enqueue(new retrofit2.Callback<Mobile>() {
                @Override
                public void onResponse(Call<Mobile> call, Response<Mobile> response) {
                    if (response.body() != null && response.body().isSuccessful()) {


                        // Stored before the numbers are parsed; a non-numeric usability or speed
                        // value makes parseInt throw at this point.
                        photodata = response.body().getPhotoData();
                        Mobile_Usabitly = Integer.parseInt(response.body().getUsabilityData());
                        Mobile_speed = Integer.parseInt(response.body().getSpeedData());
                        // Integer division rounds down: speed 70 and usability 31 give 101/2 = 50,
                        // supported; 70 and 29 give 99/2 = 49, not supported.
                        Mobile_Score = (Mobile_speed + Mobile_Usabitly) / 2;
                        if (Mobile_Score >= 50) {
                            SEO_Mobile_Support_Text.setText(getString(R.string.SEO_Support));
                            callback.onSEOItemSelected(3);
                        } else
                            SEO_Mobile_Support_Text.setText(getString(R.string.SEO_NotSupport));
                        hideProcess();
                    } else {
                        SEO_Mobile_Support_Text.setText("Not Support");
                        hideProcess();
                    }
                    hideProcess();
                }

                @Override
                public void onFailure(Call<Mobile> call, Throwable t) {
                    // photodata is still empty, so another tap on the tile sends the request again.
                    SEO_Mobile_Support_Text.setText(getString(R.string.Tool_ObtainDataFail));
                    hideProcess();

                }
            });
        }
        else if (Mobile_Score >= 50) {
            callback.onSEOItemSelected(3);
        }


    }
    public void webdatacheck(String url) {

        // Sends the stored user token in a "PHPSESSID=" string along with webid and two literal
        // date strings.
        NetworkManager.getInstance().getServices().GetAnalyticsUrl("PHPSESSID="+userData.token, webid, "yyyy-mm-dd", "yyyy-mm-dd").enqueue(new retrofit2.Callback<AnalyticsUrl>() {
            @Override
            public void onResponse(Call<AnalyticsUrl> call, Response<AnalyticsUrl> response) {

                // Only a non-empty analytics_url sets the flag, so a true value does not carry
                // over to other sites.
                checkwebboolean = false;
                if (response.body()!= null) {
                    if(!response.body().analytics_url.equals(""))
                    {
                         checkwebboolean = true;
                    }
                }
                hideProcess();
            }

            @Override
            public void onFailure(Call<AnalyticsUrl> call, Throwable t) {
                checkwebboolean = false;
                hideProcess();
            }
        });
    }

    /**
     * Starts the SEO analysis and then the Speed chain; the analysis result comes back through its
     * own listener, so webdatacheck's hideProcess does not wait for it.
     */
    public void obtainSiteData(String url){
        obtainSiteDataClick(url);
        Speed(url);
    }
    /**
     * Repeats the http check from run, so a URL run has already normalised passes through
     * unchanged.
     */
    public void obtainSiteDataClick(String url){
        if (url.indexOf("http") < 0) {
            url = "http://"+url+"/";
        }
        Log.d("oburl", url);
        showProcess(false);
        SEOAccessor seoAccessor = new SEOAccessor(url);
        seoAccessor.getSEOResult(new SEOAccessor.OnSEOFinishListener() {
            @Override
            public void onSEOFinish(final ArrayList<String> resultArray) {

                Log.i("Result",String.valueOf(resultArray));
                Log.i("size",String.valueOf(resultArray.size()));

                // The view updates are posted to the UI thread because the finish listener may be
                // called from another thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // toArray returns every element whatever length the passed array has,
                            // so each pass yields the full list; an empty list yields an empty
                            // array.
                            for (int i=0;i <= resultArray.size(); i++) {
                                Result_Array = resultArray.toArray(new String[i]);
                            }
                            // With five results this shows "5 " followed by the seo_9 text; an
                            // empty list shows 0.
                            SEO_Result.setText(
                            Result_Array.length+""
                                    +" "+getText(R.string.seo_9));


                            // Replaces this class's listener on the optimise layout, so after an
                            // analysis a tap there calls onSEOItemSelected(0), while the optimise
                            // icon still goes through onClick.
                            SEO_L_Optimizebtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    callback.onSEOItemSelected(0);
                                }


                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Tiles that open a detail page first check getCount() > 0, so getSelectedItem() has an
        // item, and pass the selected URL text.
        if(v == SEO_Optimizebtn || v == SEO_L_Optimizebtn) {
            if (Web_spinnerbtn.getCount() > 0) {

                GoInFragment(FragmentSeoOptimize.class.getName(), Web_spinnerbtn.getSelectedItem().toString());
            }
        }else if(v == SEO_Keywordbtn || v == SEO_L_Keywordbtn) {
            if (Web_spinnerbtn.getCount() > 0) {

                GoInFragment(FragmentSeoKeywords.class.getName(), Web_spinnerbtn.getSelectedItem().toString());
            }

        }else if(v == SEO_SpeedCheckbtn || v == SEO_L_SpeedCheckbtn){
            if (Web_spinnerbtn.getCount() > 0)
                GoInFragment(FragmentShareCount.class.getName(), Web_spinnerbtn.getSelectedItem().toString());
        }else if(v == SEO_MobileWebbtn || v == SEO_L_MobileWebbtn){
            // No spinner check here; before any run has succeeded, currenturl is still empty and
            // that is what the request gets.
            Mobile(currenturl);
        }else if(v == SEO_Alexabtn || v == SEO_L_Alexabtn){
            if (Web_spinnerbtn.getCount() > 0)
                GoInFragment(FragmentSeoAlexaRank.class.getName(), Web_spinnerbtn.getSelectedItem().toString());

        }else if(v ==SEO_R_Web_Databtn){
            Log.i("checkwebboolean", String.valueOf(checkwebboolean));
            // The flag comes from the last webdatacheck, so its answer can belong to the previous
            // site until the new response arrives.
            if(!checkwebboolean) {

                new AlertDialog.Builder(getContext())
                        .setMessage(getString(R.string.SEO_Visitor_Description))
                        .setPositiveButton(getString(R.string.SiteTreatment_ThirdSection_Button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the page with an empty argument, since it does not depend
                                // on the selected site.
                                GoInFragment(FragmentWebHealthy.class.getName(), "");
                            }
                        }).show();
            }
            else
                GoInFragment(FragmentWebData.class.getName(), webid);

        }else if(v ==SEO_Reflash) {
            // Refresh runs the whole chain again for the current position without clearing
            // photodata, so the mobile tile keeps its last result.
            if (Web_spinnerbtn.getCount() > 0)
                run(Web_spinnerbtn.getSelectedItemPosition());
        }

    }
}
