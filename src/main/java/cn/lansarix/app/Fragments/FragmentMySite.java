/*
 * Lists the user's sites from the server, shows how many there are in total, online and offline,
 * and lets the user add, edit and remove sites. getSiteData sends the stored session token as a
 * PHPSESSID cookie. On a reply it fills the static adapter, passes it the tab letter L, C or R,
 * and updates the three count labels. Taps on the add views or the adapter's buttons open
 * FragmentModifySite with a "mode<div/>false<div/>index" string. The static adapter and views let
 * changecolor and GetSiteData work without a reference to the page, so they act on the most
 * recently bound page.
 */
package cn.lansarix.app.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lansarix.app.Accessor.NetworkManager;
import cn.lansarix.app.Adapter.MySiteAdapter;
import cn.lansarix.app.R;
import cn.lansarix.app.SharedPreferencesHelper;
import cn.lansarix.app.datas.ErrorData;
import cn.lansarix.app.datas.Site;
import cn.lansarix.app.datas.SiteData;
import cn.lansarix.app.datas.UserData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentMySite extends VFragment implements View.OnClickListener, AdapterView.OnItemClickListener, MySiteAdapter.OnMySiteAdapterListener {


    /**
     * The host activity must implement this and onSettingItemSelected; both onAttach overloads
     * enforce it.
     */
    public interface onMySiteSelectedListener {
        void onMySiteSelected(Site site);
        void onAddSiteSelected();
    }

    onMySiteSelectedListener callback;

    public interface onSettingItemSelected {
        void onSettingItemSelected(int selectedSettingIndex);
    }

    onSettingItemSelected callback2;
    /**
     * Static so changecolor and GetSiteData can reach it; onCreateView and onFragmentResume set it
     * to this page's adapter.
     */
    private static MySiteAdapter mySiteAdapter;
    private ImageButton addButton;

    /**
     * Id and address of the row last reported by buttonClickint; while the id is empty, the delete
     * button does nothing.
     */
    private String siteid = "";
    private String siteurl = "";
    public static ImageView delbtn;
    public static FrameLayout fram_addsite;
    private ListView list;
    /**
     * Last list received from the server; buttonClickint indexes into it, so it is null until the
     * first successful reply.
     */
    private Site[] sites;
    public static boolean testboolean = false;
    /**
     * Number of sites in the last successful reply; at app level "0" a site may be added only
     * while this is 0.
     */
    private int countsite = 0;

    /**
     * These run when the fragment object is built, so the token and app_level come from the stored
     * "User_Data" JSON at that moment, not at each request.
     */
    SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
    String json = spHelper.retrieveObject("User_Data");
    Gson gson = new Gson();
    UserData userData = gson.fromJson(json, UserData.class);

    private Button mysite_Lbtn;
    private Button mysite_Cbtn;
    private Button mysite_Rbtn;
    private TextView mysite_Rfab;
    private TextView mysite_Cfab;
    private TextView mysite_Lfab;
    private TextView promembertext;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mysite, container, false);

        mysite_Lbtn = (Button)rootView.findViewById(R.id.mysite_Lbtn);
        mysite_Cbtn = (Button)rootView.findViewById(R.id.mysite_Cbtn);
        mysite_Rbtn = (Button)rootView.findViewById(R.id.mysite_Rbtn);
        mysite_Rfab = (TextView)rootView.findViewById(R.id.mysite_Rfab);
        mysite_Cfab = (TextView)rootView.findViewById(R.id.mysite_Cfab);
        mysite_Lfab = (TextView)rootView.findViewById(R.id.mysite_Lfab);

        mysite_Lbtn.setOnClickListener(this);
        mysite_Cbtn.setOnClickListener(this);
        mysite_Rbtn.setOnClickListener(this);
        mysite_Lbtn.setBackgroundResource(R.drawable.mysite_buttom_botton_solid);//left will show the solid color

        delbtn = (ImageView) rootView.findViewById(R.id.delbtn);
        addButton = (ImageButton) rootView.findViewById(R.id.imageButton_addsite);
        list = (ListView) rootView.findViewById(R.id.listView_mysite);
        fram_addsite = (FrameLayout) rootView.findViewById(R.id.fram_addsite);

        mySiteAdapter = new MySiteAdapter(getActivity(), this);
        list.setAdapter(mySiteAdapter);
        list.setOnItemClickListener(this);
        promembertext=(TextView)rootView.findViewById(R.id.promembertext);

        // App level "0" shows promembertext; any other level hides it.
        if(userData.app_level.equals("0")){
            promembertext.setVisibility(View.VISIBLE);
        }else{
            promembertext.setVisibility(View.GONE);
        }


        addButton.setOnClickListener(this);
        fram_addsite.setOnClickListener(this);
        delbtn.setOnClickListener(this);

        // Starts on the left tab, matching the solid left button set above.
        getSiteData("L");//left
        InitBackKey(rootView);
        return rootView;
    }

    /**
     * Sets the adapter's ChangeColor flag to the given value and redraws; a null Boolean would
     * throw NullPointerException when unboxed.
     */
    public static void changecolor(Boolean del) {
        if (del) {
            mySiteAdapter.ChangeColor = true;
        } else {
            mySiteAdapter.ChangeColor = false;
        }
        mySiteAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the row from the adapter's current array, or null outside it; with three sites,
     * location 3 or -1 gives null.
     */
    public static Site GetSiteData(int location) {
        Site site = null;
        if (location > -1 && location < mySiteAdapter.siteArray.length)
            site = mySiteAdapter.siteArray[location];
        return site;
    }

    private void getSiteData(final String side) {
        // Every path of both callbacks below ends in hideProcess, which pairs with this call.
        showProcess();
        NetworkManager.getInstance().getServices().getSite("PHPSESSID=" + userData.token).enqueue(new Callback<SiteData>() {
            @Override
            public void onResponse(Call<SiteData> call, Response<SiteData> response) {
                if (getContext() == null) { // the page was left before the reply
                    hideProcess();
                    return;
                }
                if (response.isSuccessful()) {
                    int onlineCount=0;
                    // Example: five sites, three with online "1", give the labels " 5 ", " 3 " and
                    // " 2 "; any online value other than "1" counts as offline.
                    countsite = response.body().list.length;
                    Log.i("ObtainSiteData", "Success");
                    for (int i = 0; i < response.body().list.length; i++) {
                        if(response.body().list[i].online.equals("1")){
                            onlineCount++;
                        }
                    }
                    sites = response.body().list;

                    // The list, the tab letter and the app level all reach the adapter before a
                    // single redraw.
                    mySiteAdapter.siteArray = sites;
                    mySiteAdapter.po = side;
                    mySiteAdapter.app_level = userData.app_level;
                    mySiteAdapter.notifyDataSetChanged();

                    // Any exception while setting the labels is logged and swallowed, so
                    // hideProcess still runs afterwards.
                    try {
                        mysite_Lfab.setText(" "+response.body().list.length+" ");
                        //线上
                        mysite_Cfab.setText(" "+onlineCount+" ");
                        //线下
                        mysite_Rfab.setText(" "+(response.body().list.length-onlineCount)+" ");
                    } catch (Exception ex) {
                        Log.i("EXCEption", ex.toString());
                    }

                } else {
                    Gson gson = new GsonBuilder().create();
                    try {
                        // The error body is parsed as ErrorData, and its code picks the string
                        // resource named "error_" plus that code, e.g. a code of 5 looks up
                        // error_5; if reading the body throws IOException, the generic error is
                        // shown instead.
                        ErrorData errorData = gson.fromJson(response.errorBody().string(), ErrorData.class);
                        String error = getContext().getResources().getString(getResourceId("error_" + errorData.getError(), R.string.class));
                        Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                        Log.i("Error", error);
                    } catch (IOException e) {
                        String error = getContext().getResources().getString(R.string.unknow_error);
                        Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                        Log.i("Error", e.getLocalizedMessage());
                    }
                }
                hideProcess();
            }

            @Override
            public void onFailure(Call<SiteData> call, Throwable t) {
                // A network failure or a reply that could not be read ends here with the generic
                // error.
                if (getContext() == null) { // the page was left before the reply
                    hideProcess();
                    return;
                }
                String error = getContext().getResources().getString(R.string.unknow_error);
                Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                Log.i("Error", t.getLocalizedMessage());
                hideProcess();
            }
        });
    }

    @Override
    public void buttonClick(int index) {
        // Edit mode is "0", then "false", then the row index, joined by "<div/>"; e.g. index 2
        // gives "0<div/>false<div/>2".
        String params = "0"; // 0: edit site
        params += "<div/>" + "false";
        params += "<div/>" + String.valueOf(index);
        GoInFragment(FragmentModifySite.class.getName(), params);
    }

    @Override
    public void buttonClickint(int index) {
        // Remembers the reported row for the delete button; index must lie within the last loaded
        // sites array.
        siteid = sites[index].id;
        siteurl = sites[index].url;
        Log.i("clickint", siteid);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that lacks either interface fails the cast here, and the ClassCastException
            // is thrown again with the host's description.
            callback2 = (onSettingItemSelected) activity;
            callback = (onMySiteSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onMySiteSelectedListener");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Same casts as the Activity overload, so whichever attach call arrives fills both
            // callbacks.
            callback = (onMySiteSelectedListener) context;
            callback2 = (onSettingItemSelected) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement onMySiteSelectedListener");
        }
    }

    @Override
    public void onClick(View v) {
        if (v == addButton || v == fram_addsite) {
            // At level "0" a new site is refused with a reminder once the last reply held any
            // site; other levels always open the add form.
            if(userData.app_level.equals("0")){ //only can see one site ,no jump
                if(countsite>0){
                    ShowPopToast(R.string.Site_Reminder);
                }else{
                    // Add mode gives "1<div/>false<div/>0"; the index is always 0 here.
                    String params = "1"; // 1: add new site
                    params += "<div/>" + "false";
                    params += "<div/>" + String.valueOf(0);
                    GoInFragment(FragmentModifySite.class.getName(), params);
                }
            }else{
                String params = "1"; // 1: add new site
                params += "<div/>" + "false";
                params += "<div/>" + String.valueOf(0);
                GoInFragment(FragmentModifySite.class.getName(), params);
            }

        }
        if (v == delbtn) {
            if (!siteid.equals("")) {
                // The confirmation shows the remembered address. OK sends the request and shows
                // the success toast at once, without waiting for the reply; cancel only closes the
                // dialog.
                new AlertDialog.Builder(getContext()).setTitle(R.string.Delete).setMessage(getString(R.string.Site_Delete_Check) + siteurl)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendDeleteSiteRequest(siteid);
                                Toast.makeText(getContext(), R.string.feedback_success_title, Toast.LENGTH_SHORT).show();
                            }
                        }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();

            }

        }

        // switch between three buttons
        if (v == mysite_Lbtn) {
            // Each tab reloads the list with its own letter, then gets the solid background while
            // the other two get the plain one.
            getSiteData("L");
            mysite_Lbtn.setBackgroundResource(R.drawable.mysite_buttom_botton_solid);
            mysite_Cbtn.setBackgroundResource(R.drawable.mysite_buttom_botton);
            mysite_Rbtn.setBackgroundResource(R.drawable.mysite_buttom_botton);
        }else if(v == mysite_Cbtn) {
            getSiteData("C");
            mysite_Cbtn.setBackgroundResource(R.drawable.mysite_buttom_botton_solid);
            mysite_Rbtn.setBackgroundResource(R.drawable.mysite_buttom_botton);
            mysite_Lbtn.setBackgroundResource(R.drawable.mysite_buttom_botton);
        }else if(v == mysite_Rbtn) {
            getSiteData("R");
            mysite_Rbtn.setBackgroundResource(R.drawable.mysite_buttom_botton_solid);
            mysite_Lbtn.setBackgroundResource(R.drawable.mysite_buttom_botton);
            mysite_Cbtn.setBackgroundResource(R.drawable.mysite_buttom_botton);
        }
    }

    private void sendDeleteSiteRequest(String site) {
        String json = SharedPreferencesHelper.getInstance().retrieveObject("User_Data");
        Gson gson = new Gson();
        UserData userData = gson.fromJson(json, UserData.class);
        // Reads the stored user data again instead of using the fields, and sends the site id with
        // the PHPSESSID cookie as a lockSite call.
        String cookie = "PHPSESSID=" + userData.token;
        NetworkManager.getInstance().getServices().lockSite(cookie, site).enqueue(new Callback<Site>() {
            @Override
            public void onResponse(Call<Site> call, Response<Site> response) {
                if (getContext() == null) { // the page was left before the reply
                    hideProcess();
                    return;
                }
                if (response.isSuccessful()) {
                    Log.i("DeleteSite", "Success");
                    // After a successful delete, leave this page; its list shows the sites that remain.
                    getSiteData("L");
                    getActivity().onBackPressed();
                } else {
                    Gson gson = new GsonBuilder().create();
                    try {
                        ErrorData errorData = gson.fromJson(response.errorBody().string(), ErrorData.class);
                        String error = getContext().getResources().getString(getResourceId("error_" + errorData.getError(), R.string.class));
                        Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                        Log.i("Error", error);
                    } catch (IOException e) {
                        String error = getContext().getResources().getString(R.string.unknow_error);
                        Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                        Log.i("Error", e.getLocalizedMessage());
                    }
                }
                hideProcess();
            }

            @Override
            public void onFailure(Call<Site> call, Throwable t) {
                if (getContext() == null) { // the page was left before the reply
                    hideProcess();
                    return;
                }
                String error = getContext().getResources().getString(R.string.unknow_error);
                Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                Log.i("Error", t.getLocalizedMessage());
                hideProcess();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view == mySiteAdapter.btnEditSite) {
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The edit page comes back here through MainActivity.onChangeFragment, which shows this
        // page again without a back-stack change.
        if (!hidden) onFragmentResume();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Another page's onCreateView may have replaced the static adapter; taking it back from
        // this list points changecolor and GetSiteData at this page again.
        mySiteAdapter = (MySiteAdapter) list.getAdapter(); // the statics serve the page shown again
        getSiteData("L"); // coming back to this page reloads the default (left) list
    }
}
