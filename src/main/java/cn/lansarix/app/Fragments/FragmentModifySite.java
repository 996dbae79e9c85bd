/*
 * Screen for adding, editing or removing a monitored site. It fills a form from either page params
 * or fragment arguments, lets the user pick a check type and a set of probe nodes, and sends the
 * result to the server through NetworkManager. The mode (edit or add) and a first-login flag are
 * read by fillForm each time the screen is shown and kept in type and firstlogin, which onClick
 * then uses to choose between the edit, add and delete calls. Each request builds its Site from
 * the current form via generateSiteData and sends it with the session token from the stored
 * User_Data; on success it leaves the screen with a back press, and errors become toasts through a
 * resource lookup. The host activity must implement onSettingItemSelectedListener, which onAttach
 * checks.
 */
package cn.lansarix.app.Fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import cn.lansarix.app.Accessor.NetworkManager;
import cn.lansarix.app.Activities.MainActivity;
import cn.lansarix.app.Activities.Mydbhelper;
import cn.lansarix.app.R;
import cn.lansarix.app.SharedPreferencesHelper;
import cn.lansarix.app.datas.ErrorData;
import cn.lansarix.app.datas.Node;
import cn.lansarix.app.datas.Site;
import cn.lansarix.app.datas.UserData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.kyleduo.switchbutton.SwitchButton;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentModifySite extends VFragment implements View.OnClickListener {
    /**
     * Values of type, read from params or from the type argument; they decide which request
     * confirm sends and whether the delete button shows.
     */
    private static final int EDIT_SITE = 0;
    private static final int ADD_SITE = 1;

    /**
     * User data is parsed from shared preferences once, when the fragment object is built. onClick
     * reads its app_level and sendModifySiteRequest its token from this copy, while the add and
     * delete requests parse a fresh one.
     */
    SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
    String json = spHelper.retrieveObject("User_Data");
    Gson gson = new Gson();
    UserData userData = gson.fromJson(json, UserData.class);

    /**
     * Opened only in the first-login confirm path, to record the login account.
     */
    SQLiteDatabase dbwr;
    SegmentedGroup segmentedGroup;
    RadioButton rbHttp;
    RadioButton rbPing;
    EditText etUrl;
    SwitchButton sbHK;
    SwitchButton sbSH;
    SwitchButton sbTW;
    SwitchButton offlinebtn;
    SwitchButton sbUS;
    SwitchButton sbFR;
    SwitchButton sbSG;
    Button btnConfirm;
    Button btnDelete;

    /**
     * The site being edited; null in add mode, and then generateSiteData sends an empty id.
     */
    Site site;
    int type;

    /**
     * When true, confirming an edit first shows a dialog naming the chosen nodes and records the
     * login account before sending.
     */
    Boolean firstlogin;


    /**
     * Host callback; the first-login confirm path calls it with position 4 after sending the edit.
     */
    public interface onSettingItemSelectedListener {
        void onSettingItemSelected(int position);
    }

    onSettingItemSelectedListener callback;


    @Nullable


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_modifysite, container, false);

        segmentedGroup = (SegmentedGroup) rootView.findViewById(R.id.segment_modifysite);
        rbHttp = (RadioButton) rootView.findViewById(R.id.radioButton_http);
        rbPing = (RadioButton) rootView.findViewById(R.id.radioButton_ping);
        etUrl = (EditText) rootView.findViewById(R.id.editText_modifysite);
        sbHK = (SwitchButton) rootView.findViewById(R.id.switchButton_hk);
        sbTW = (SwitchButton) rootView.findViewById(R.id.switchButton_tw);
        sbSH = (SwitchButton) rootView.findViewById(R.id.switchButton_sh);
        sbUS = (SwitchButton) rootView.findViewById(R.id.switchButton_us);
        sbFR = (SwitchButton) rootView.findViewById(R.id.switchButton_fr);
        sbSG = (SwitchButton) rootView.findViewById(R.id.switchButton_sg);

        // Only these four node switches get click handling, so the one-of rule in onClick applies
        // to them; HK and TW have no listener.
        sbSH.setOnClickListener(this);
        sbUS.setOnClickListener(this);
        sbFR.setOnClickListener(this);
        sbSG.setOnClickListener(this);

        btnConfirm = (Button) rootView.findViewById(R.id.button_modifysite_confirm);
        btnDelete = (Button) rootView.findViewById(R.id.button_modifysite_delete);
        offlinebtn = (SwitchButton) rootView.findViewById(R.id.offlinebtn);
        // The alert switch is toggled once from its layout state, before fillForm may override it
        // in edit mode from the site's silent value.
        offlinebtn.toggle();
        btnConfirm.setOnClickListener(this);
        btnDelete.setOnClickListener(this);

        // fillForm must run after all views are looked up, since it sets them.
        fillForm();

        segmentedGroup.setTintColor(Color.parseColor("#334553"), Color.parseColor("#ffffff"));

        InitBackKey(rootView);

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Shown again by MainActivity.onChangeFragment with new params: the form goes back to its
        // layout state and is filled from them, as onCreateView does.
        if (!hidden) {
            etUrl.setText("");
            segmentedGroup.clearCheck();
            for (SwitchButton sb : new SwitchButton[]{sbHK, sbTW, sbSH, sbUS, sbFR, sbSG}) sb.setChecked(false);
            offlinebtn.setChecked(true);
            btnDelete.setVisibility(View.VISIBLE);
            // Cleared so that an add after an edit sends an empty id instead of the previous
            // site's.
            site = null;
            fillForm();
        }
    }

    /** Reads the page's params (or arguments) and fills the form for an edit or an add. */
    private void fillForm() {
        // Params take the form type<div/>firstlogin<div/>key. For example, 0<div/>true<div/>3
        // gives edit mode, firstlogin true and the site FragmentMySite.GetSiteData returns for 3;
        // the third part is read only in edit mode.
        if (params != null && params.length() > 0 && params.contains("<div/>")) {
            String[] parameters = params.split("<div/>");
            type = Integer.valueOf(parameters[0]);
            if(type == EDIT_SITE){
                site = FragmentMySite.GetSiteData(Integer.valueOf(parameters[2]));
            }

            // Any value other than true, in any letter case, gives false.
            if(parameters[1].compareToIgnoreCase("true") == 0){
               firstlogin = true;
            }else{
                firstlogin = false;
            }
        } else {
            // Without params the arguments Bundle must be set; it carries type, firstlogin and,
            // for edits, a serialized Site.
            Bundle data = getArguments();
            type = data.getInt("type");
            firstlogin = data.getBoolean("firstlogin");
            if(type == EDIT_SITE){
                site = (Site)data.getSerializable("site");
            }
        }

        switch (type){
            case EDIT_SITE:
                if(site != null) {
                    etUrl.setText(site.url);
                    offlinebtn.setChecked("9999-12-31 23:59:59".equals(site.silent)); // the site's own alert setting
                    // A site type other than http or ping leaves both radio buttons unchecked,
                    // which generateSiteData then sends as ping.
                    switch (site.type) {
                        case "http":
                            rbHttp.toggle();
                            break;
                        case "ping":
                            rbPing.toggle();
                            break;
                    }
                    // Each known node name turns its switch on. toggle flips the switch, so this
                    // assumes the switches start off, as onHiddenChanged sets them. Unknown names
                    // are ignored.
                    for(Node node: site.getNodes()){
                        switch (node.name) {
                            case "HK01":
                                sbHK.toggle();
                                break;
                            case "TW01":
                                sbTW.toggle();
                                break;
                            case "SH01":
                                sbSH.toggle();
                                break;
                            case "US01":
                                sbUS.toggle();
                                break;
                            case "FR01":
                                sbFR.toggle();
                                break;
                            case "SG01":
                                sbSG.toggle();
                                break;
                        }
                    }
                }

                break;
            case ADD_SITE:
                // RadioButton.toggle never unchecks a checked button, so the second call leaves
                // http selected.
                rbHttp.toggle();
                rbHttp.toggle();
                // Add mode has no site to delete, so the button is hidden; onHiddenChanged shows
                // it again before the next fill.
                btnDelete.setVisibility(View.GONE);
                break;
        }
    }



    /**
     * Builds the readable node list for the first-login dialog by concatenating the label strings
     * of checked switches in fixed order, adding no separator here; it is empty when none is
     * checked.
     */
    public String gettoggle(){
        String node = "";
        if(sbHK.isChecked()) node += getString(R.string.Site_NodeHK);
        if(sbTW.isChecked()) node += getString(R.string.Site_NodeTW);
        if(sbSH.isChecked()) node += getString(R.string.Site_NodeSH_);
        if(sbUS.isChecked()) node += getString(R.string.Site_NodeUS);
        if(sbFR.isChecked()) node += getString(R.string.Site_NodeFR);
        if(sbSG.isChecked()) node += getString(R.string.Site_NodeSG);
        return node;
    }

    @Override
    public void onClick(View v) {
        // For app_level 0 users, clicking one of SH, US, FR or SG turns the other three off, so at
        // most one of them stays on.
        if(userData.app_level.equals("0")) {
            if(v == sbSH) {
                sbUS.setChecked(false);
                sbFR.setChecked(false);
                sbSG.setChecked(false);
            }

            if(v == sbUS) {
                sbSH.setChecked(false);
                sbFR.setChecked(false);
                sbSG.setChecked(false);
            }

            if(v == sbFR) {
                sbSH.setChecked(false);
                sbUS.setChecked(false);
                sbSG.setChecked(false);
            }

            if(v == sbSG) {
                sbSH.setChecked(false);
                sbUS.setChecked(false);
                sbFR.setChecked(false);
            }
        }

        if (v == btnConfirm) {
            // Before any request HK is forced off and TW on, so every node string sent contains
            // TW01 and never HK01, whatever the user chose.
            sbHK.setChecked(false);
            sbTW.setChecked(true);
            switch (type){
                case EDIT_SITE:
                    // The first-login path waits for the dialog. Cancel sends nothing and leaves
                    // firstlogin set, so the next confirm asks again.
                    if(firstlogin) {
                        new android.support.v7.app.AlertDialog.Builder(getContext()).setMessage(getString(R.string.Site_Modify_Completion_First_Description) + gettoggle() + getString(R.string.Site_Modify_Completion_Second_Description))
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        firstlogin = false;
                                        // The stored user data is read again here, and its email
                                        // is inserted as a row of loginuserdata before the edit
                                        // request is sent.
                                        String json = getSPHelper().retrieveObject("User_Data");
                                        Gson gson = new Gson();
                                        UserData userData = gson.fromJson(json, UserData.class);
                                        Mydbhelper mdh = new Mydbhelper(getContext());
                                        dbwr = mdh.getWritableDatabase();
                                        ContentValues cv = new ContentValues();
                                        cv.put("loginaccount", userData.email);
                                        long rowId = dbwr.insert("loginuserdata", null, cv);
                                        if (rowId > 0) {
                                            Log.d("doubleinsertOK", "doubleinsertOK");
                                        } else {
                                            Log.d("doubleinsertOK", "doubleinsertOK");
                                        }
                                        // The request is async, so the host is told to switch to
                                        // item 4 right away, without waiting for the server's
                                        // answer.
                                        sendModifySiteRequest();
                                        callback.onSettingItemSelected(4);
                                    }
                                }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                    }else{
                        sendModifySiteRequest();
                    }

                    break;
                case ADD_SITE:

                    // Adds skip the first-login dialog and the alert switch; only type, url and
                    // nodes are sent.
                    sendAddSiteRequest();
                    break;
            }
        }

        // Delete is reachable only in edit mode, where site is set; the dialog names the site's
        // url.
        if(v == btnDelete){
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.Delete)
                    .setMessage("確定刪除?"+ site.url)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            sendDeleteSiteRequest();
                            // The success toast shows as soon as OK is pressed, before the server
                            // has answered.
                            Toast.makeText(getContext(), R.string.feedback_success_title, Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).show();
        }
    }

    /**
     * Collects the form into a Site: rbHttp checked gives http and anything else gives ping. The
     * id comes from the edited site, or is empty for adds.
     */
    private Site generateSiteData(){
        String url = etUrl.getText().toString();
        String type = rbHttp.isChecked()? "http":"ping";
        String node = generateNodeString();
        String id = "";
        if(site != null){
            id = site.id;
        }
        return new Site(id, url, type,node);
    }

    /**
     * Joins the codes of checked switches with | in the fixed order HK, TW, SH, US, FR, SG, adding
     * the bar only once something precedes it. For example, TW and US on gives TW01|US01, and
     * nothing on gives an empty string.
     */
    private String generateNodeString(){
        String result = "";
        result += (sbHK.isChecked()?((result.length()>0)?"|":"") + "HK01":"");
        result += (sbTW.isChecked()?((result.length()>0)?"|":"") + "TW01":"");
        result += (sbSH.isChecked()?((result.length()>0)?"|":"") + "SH01":"");
        result += (sbUS.isChecked()?((result.length()>0)?"|":"") + "US01":"");
        result += (sbFR.isChecked()?((result.length()>0)?"|":"") + "FR01":"");
        result += (sbSG.isChecked()?((result.length()>0)?"|":"") + "SG01":"");
        Log.i("GenerateResult", result);
        return result;
    }

    /**
     * Both onAttach variants take the host as the callback and fail fast with a ClassCastException
     * if it does not implement the listener, so callback is set before any click can use it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callback = (FragmentModifySite.onSettingItemSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onSettingItemSelected");
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            callback = (FragmentModifySite.onSettingItemSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement onSettingItemSelected");
        }
    }
    /**
     * Sends the edit with the form's site, the session token from the field userData, and a silent
     * value chosen by the alert switch.
     */
    private void sendModifySiteRequest(){
        showProcess();

        Site site = generateSiteData();
        String slient;
        // On gives the same sentinel string that fillForm checks to turn the switch back on when
        // the site is edited again; off gives the other fixed string.
        if(offlinebtn.isChecked()) slient = "9999-12-31 23:59:59";
        else slient = "0000-00-00 00:00:00";
        Call<Site> siteCall = NetworkManager.getInstance().getServices().editSite("PHPSESSID="+ userData.token, site.id, site.type, site.url, site.node, slient);
        siteCall.enqueue(new Callback<Site>() {
            @Override
            public void onResponse(Call<Site> call, Response<Site> response) {
                if(response.isSuccessful()){
                    Log.i("ModifySite", "Success");


                    // Success leaves the screen with a back press when still attached and clears
                    // the activity-wide first-login flag; in this method the progress view is
                    // hidden only on the error paths.
                    if (getActivity() != null) getActivity().onBackPressed();
                    MainActivity.firstlogin = false;
                }else{
                    Gson gson = new GsonBuilder().create();
                    try{
                        // Error bodies are parsed as ErrorData, and the code is mapped to a string
                        // resource named error_ plus that code, so a code 5 looks up error_5.
                        // Reading the body can throw IOException, which falls back to the generic
                        // message.
                        ErrorData mError= gson.fromJson(response.errorBody().string(), ErrorData.class);
                        int error = getResourceId("error_"+ mError.getError(), R.string.class);
                        String string = getContext().getResources().getString(error);
                        Toast.makeText(getContext(), string, Toast.LENGTH_LONG).show();
                        Log.i("Error", string);
                    } catch (IOException e1) {
                        String string = getContext().getResources().getString(R.string.unknow_error);
                        Toast.makeText(getContext(), string, Toast.LENGTH_LONG).show();
                        Log.i("Error", e1.getLocalizedMessage());
                    }
                    hideProcess();
                }
            }

            @Override
            public void onFailure(Call<Site> call, Throwable t) {
                String string = getContext().getResources().getString(R.string.unknow_error);
                Toast.makeText(getContext(), string, Toast.LENGTH_LONG).show();
                Log.i("Error", t.getLocalizedMessage());
                hideProcess();
            }
        });
    }


    /**
     * Same flow as the edit request, but via addSite with no id or silent value, and the user data
     * is parsed fresh from preferences on each call.
     */
    private void sendAddSiteRequest(){
        showProcess();

        Site site = generateSiteData();

        SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
        String json = spHelper.retrieveObject("User_Data");
        Gson gson = new Gson();
        UserData userData = gson.fromJson(json, UserData.class);

        Call<Site> siteCall = NetworkManager.getInstance().getServices().addSite("PHPSESSID="+ userData.token, site.type, site.url, site.node);
        siteCall.enqueue(new Callback<Site>() {
            @Override
            public void onResponse(Call<Site> call, Response<Site> response) {
                if(response.isSuccessful()){
                    Log.i("AddSite", "Success");


                    getActivity().onBackPressed();
                }else{
                    Gson gson = new GsonBuilder().create();
                    try{
                        ErrorData mError= gson.fromJson(response.errorBody().string(), ErrorData.class);
                        int error = getResourceId("error_"+ mError.getError(), R.string.class);
                        String string = getContext().getResources().getString(error);
                        Toast.makeText(getContext(), string, Toast.LENGTH_LONG).show();
                        Log.i("Error", string);
                    } catch (IOException e1) {
                        String string = getContext().getResources().getString(R.string.unknow_error);
                        Toast.makeText(getContext(), string, Toast.LENGTH_LONG).show();
                        Log.i("Error", e1.getLocalizedMessage());
                    }
                }
                // hideProcess runs after both the success and error outcomes.
                hideProcess();
            }

            @Override
            public void onFailure(Call<Site> call, Throwable t) {
                String string = getContext().getResources().getString(R.string.unknow_error);
                Toast.makeText(getContext(), string, Toast.LENGTH_LONG).show();
                Log.i("Error", t.getLocalizedMessage());
                hideProcess();
            }
        });
    }


    /**
     * Removes the site through lockSite, sending only the session token and the edited site's id,
     * taken via generateSiteData.
     */
    private void sendDeleteSiteRequest(){
        Site site = generateSiteData();

        SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
        String json = spHelper.retrieveObject("User_Data");
        Gson gson = new Gson();
        UserData userData = gson.fromJson(json, UserData.class);

        Call<Site> siteCall = NetworkManager.getInstance().getServices().lockSite("PHPSESSID="+ userData.token, site.id);
        siteCall.enqueue(new Callback<Site>() {
            @Override
            public void onResponse(Call<Site> call, Response<Site> response) {
                if(response.isSuccessful()){
                    Log.i("DeleteSite", "Success");
                    getActivity().onBackPressed();
                }else{
                    Gson gson = new GsonBuilder().create();
                    try{
                        ErrorData mError= gson.fromJson(response.errorBody().string(), ErrorData.class);
                        int error = getResourceId("error_"+ mError.getError(), R.string.class);
                        String string = getContext().getResources().getString(error);
                        Toast.makeText(getContext(), string, Toast.LENGTH_LONG).show();
                        Log.i("Error", string);
                    } catch (IOException e1) {
                        String string = getContext().getResources().getString(R.string.unknow_error);
                        Toast.makeText(getContext(), string, Toast.LENGTH_LONG).show();
                        Log.i("Error", e1.getLocalizedMessage());
                    }
                }
                hideProcess();
            }

            @Override
            public void onFailure(Call<Site> call, Throwable t) {
                String string = getContext().getResources().getString(R.string.unknow_error);
                Toast.makeText(getContext(), string, Toast.LENGTH_LONG).show();
                Log.i("Error", t.getLocalizedMessage());
                hideProcess();
            }
        });
    }
}
