/*
 * Shows the registration dates (created, changed, expires) of the domain behind a site chosen in a
 * spinner. The spinner is filled with site URLs from SiteDataAccessor. Its position is shared
 * through the static MainActivity.spinnerindex, so the choice comes back when the fragment is
 * shown again. Picking a site or tapping the refresh image calls run, which clears the three
 * dates, fetches the site list again, trims the chosen URL with DomainCheck and passes the domain
 * to getnewwhoisdate. That request's JSON reply fills the DateAdapter fields and closes the
 * progress that run opened.
 */
package cn.lansarix.app.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.lansarix.app.Accessor.APIService;
import cn.lansarix.app.Accessor.NetworkManager;
import cn.lansarix.app.Accessor.SiteDataAccessor;
import cn.lansarix.app.Activities.MainActivity;
import cn.lansarix.app.Adapter.DateAdapter;
import cn.lansarix.app.R;
import cn.lansarix.app.SharedPreferencesHelper;
import cn.lansarix.app.datas.SiteData;
import cn.lansarix.app.datas.UserData;
import cn.lansarix.app.datas.Whois;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FragmentExpiredDate extends VFragment implements View.OnClickListener {
    /**
     * Smallest spinner position that run accepts; it is only read there.
     */
    public int index = 0;
    SiteData mySiteData;
    private ImageView reflashbtn;
    ListView list;
    private DateAdapter dateAdapter;
    /**
     * Site URLs in spinner order; the same array backs the spinner's ArrayAdapter, so run's
     * overwrites of its entries feed what the spinner lists.
     */
    private String[] topurl;
    private ArrayAdapter<String> adapter;
    private Spinner Web_spinnerbtn;
    TextView created, changed, expires;
    /**
     * These run once, when the fragment object is built: the stored User_Data JSON is parsed into
     * userData, whose token getnewwhoisdate later sends with each lookup.
     */
    SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
    String json = spHelper.retrieveObject("User_Data");
    Gson gson = new Gson();
    UserData userData = gson.fromJson(json, UserData.class);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       View rootView = inflater.inflate(R.layout.fragment_expireddate, container, false);
        reflashbtn = (ImageView)rootView.findViewById(R.id.Expire_Reflash);
        reflashbtn.setOnClickListener(this);
        list = (ListView)rootView.findViewById(R.id.Datelistview);
        dateAdapter = new DateAdapter(getActivity());
        list.setAdapter(dateAdapter);
        created = (TextView) rootView.findViewById(R.id.created) ;
        changed = (TextView) rootView.findViewById(R.id.changed);
        expires = (TextView) rootView.findViewById(R.id.expires);
        Web_spinnerbtn = (Spinner)rootView.findViewById(R.id.Spinner_URL_Expire);
        SiteDataAccessor siteDataAccessor = new SiteDataAccessor();
        // Fills the spinner once site data arrives; setting the adapter and selection can fire
        // onItemSelected, which starts the first lookup, so no lookup is started directly here.
        siteDataAccessor.getSiteData(new SiteDataAccessor.SiteDataCallBack() {
            @Override
            public void onSiteDataObtainSuccess(SiteData siteData) {
                topurl = new String[siteData.list.length];
                for (int i = 0; i < topurl.length; i++) {
                    topurl[i] = siteData.list[i].url;
                    Log.i("TEST", topurl[i]);
                }

                adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, topurl);
                adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                Web_spinnerbtn.setAdapter(adapter);
                // Restores the shared position kept in MainActivity.spinnerindex instead of
                // starting at the first site.
                Web_spinnerbtn.setSelection(MainActivity.spinnerindex);

            }

            @Override
            public void onSiteDataObtainFailure(String error) {
                hideProcess();
            }
        });
        // Every pick starts a lookup; spinnerindex is stored only if run returns without throwing,
        // and any exception thrown by run is dropped here.
        Web_spinnerbtn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                try {
                    run(position);
                    MainActivity.spinnerindex = position;
                } catch (Exception e) {

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        InitBackKey(rootView);
       return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment comes back into view, re-selecting the shared index lets a site chosen
        // elsewhere take effect; Spinner calls onItemSelected only when the position actually
        // changes, so an unchanged choice starts no new lookup.
        if (!hidden) {
            Web_spinnerbtn.setSelection(MainActivity.spinnerindex);
            Log.i("onFragmentResume",String.valueOf(MainActivity.spinnerindex));
        }
    }

    /**
     * Clears the shown dates and opens the progress before the asynchronous fetch, so dates of the
     * previous site are not left on screen while the new ones load; the site list is fetched again
     * rather than taken from the spinner.
     */
    public void run(final Integer startposition){
        showProcess(false);
        dateAdapter.created = "";
        dateAdapter.changed = "";
        dateAdapter.expires = "";
        dateAdapter.notifyDataSetChanged();
        SiteDataAccessor siteDataAccessor = new SiteDataAccessor();
        siteDataAccessor.getSiteData(new SiteDataAccessor.SiteDataCallBack() {
            @Override
            public void onSiteDataObtainSuccess(SiteData siteData) {
                Log.i("listlength",String.valueOf(siteData.list.length));
                // With index at its default 0, this skips a spinner with nothing picked (-1: the
                // list is empty or not loaded yet) and a position the list no longer has.
                if(startposition >= index && siteData.list.length > startposition) {
                    mySiteData = siteData;
                    String url = siteData.list[startposition].url;
                    Log.i("URL", url);
                    // topurl keeps the spinner's length, so a site added since is not written.
                    for (int i = 0; i < siteData.list.length && i < topurl.length; i++) {
                        Log.d("IIII",String.valueOf(i));
                        topurl[i] = siteData.list[i].url;
                        Log.d("topurl", topurl[i]);
                    }
                    url = DomainCheck(url);
                    if (url.length() < 1) {
                        hideProcess();
                        Toast.makeText(getContext(), getString(R.string.error_1003), Toast.LENGTH_SHORT).show();
                    } else {
                        getnewwhoisdate(DomainCheck(url));
                    }
                } else {
                    hideProcess();
                }
            }

            @Override
            public void onSiteDataObtainFailure(String error) {
                hideProcess();
                // The failure text is turned into a string resource id by getResourceId, and the
                // toast shows that resource's text.
                String errorString = getContext().getResources().getString(getResourceId(error, R.string.class));
                Toast.makeText(getContext(), errorString, Toast.LENGTH_LONG).show();
                Log.i("Error", errorString);
            }
        });
    }

    /**
     * Fetches the dates through the shared NetworkManager service as a Whois object rather than
     * raw JSON. Each date keeps only its first ten characters, such as the yyyy-MM-dd part of a
     * longer timestamp, and a missing date shows Tool_ObtainDataFail.
     */
    public void getExpriedData(String url){
        NetworkManager.getInstance().getServices().getWhois(url).enqueue(new Callback<Whois>(){
            @Override
            public void onResponse(Call<Whois> call, Response<Whois> response) {
                // A null body and a reply that reports failure both end in the SEO_ObtainFail
                // toast with the dates left cleared.
                if (response.body() != null && response.body().isSuccessful()) {
                    if(response.body().getWhoIsCreated() != null){
                        dateAdapter.created = response.body().getWhoIsCreated().substring(0,10);
                    }else {
                        dateAdapter.created = getString(R.string.Tool_ObtainDataFail);
                    }
                    if(response.body().getWhoIsChanged() != null){
                        dateAdapter.changed = response.body().getWhoIsChanged().substring(0,10);
                    }else {
                        dateAdapter.changed = getString(R.string.Tool_ObtainDataFail);
                    }
                    if(response.body().getWhoIsExpires() != null) {
                        dateAdapter.expires = response.body().getWhoIsExpires().substring(0,10);
                    }else {
                        dateAdapter.expires = getString(R.string.Tool_ObtainDataFail);
                    }
                    dateAdapter.notifyDataSetChanged();
                    hideProcess();
                }else {
                    hideProcess();
                    Toast.makeText(getContext(),getString(R.string.SEO_ObtainFail),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Whois> call, Throwable t) {
                hideProcess();
                Toast.makeText(getContext(),getString(R.string.SEO_ObtainFail),Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds a new Retrofit client for each call against the ServerMonitor base URL, then passes
     * "PHPSESSID=" plus the stored token, together with the domain, to GetNewWhoIs.
     */
    public void  getnewwhoisdate(String url){
        String baseUrl = "https://api.example/App/ServerMonitor/";
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        APIService services = retrofit.create(APIService.class);

        services.GetNewWhoIs("PHPSESSID="+userData.token,url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A reply for a site picked before the one now chosen is dropped.
                if (!url.equals(DomainCheck(String.valueOf(Web_spinnerbtn.getSelectedItem())))) return;

                try {
                    // An error status has no body; it ends in the failure toast below.
                    if (response.body() == null) throw new IOException("HTTP " + response.code());
                    String res = response.body().string();
                    // The reply's data member is turned into text and parsed again, so it may be
                    // either a nested object or a JSON string that holds one; a missing data or
                    // found key throws JSONException.
                    String data = new JSONObject(res).get("data").toString();
                    JSONObject dataobj = new JSONObject(data);
                    // Boolean.valueOf ignores case, so only the text "true" in any case counts as
                    // found; any other value shows the failure toast.
                    if (Boolean.valueOf(dataobj.get("found").toString())){
                        // Each date is shown exactly as the server sends it, without trimming, and
                        // a missing key marks only that one date with Tool_ObtainDataFail.
                        if(dataobj.has("Updated Date")){
                            dateAdapter.changed = dataobj.get("Updated Date").toString();
                        }else {
                            dateAdapter.changed = getString(R.string.Tool_ObtainDataFail);
                        }
                        if(dataobj.has("Creation Date")){
                            dateAdapter.created = dataobj.get("Creation Date").toString();
                        }else {
                            dateAdapter.created = getString(R.string.Tool_ObtainDataFail);
                        }
                        if(dataobj.has("Registry Expiry Date")){
                            dateAdapter.expires = dataobj.get("Registry Expiry Date").toString();
                        }else {
                            dateAdapter.expires = getString(R.string.Tool_ObtainDataFail);
                        }
                        dateAdapter.notifyDataSetChanged();
                        hideProcess();
                    }else {
                        hideProcess();
                        Toast.makeText(getContext(), getString(R.string.SEO_ObtainFail), Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException e) {
                    hideProcess();
                    Toast.makeText(getContext(), getString(R.string.SEO_ObtainFail), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } catch (JSONException e) {
                    hideProcess();
                    Toast.makeText(getContext(), getString(R.string.SEO_ObtainFail), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProcess();
                Toast.makeText(getContext(), getString(R.string.SEO_ObtainFail), Toast.LENGTH_SHORT).show();
            }
        });

    }



    @Override
    public void onClick(View view) {
        if(view == reflashbtn){
           // Re-runs the lookup for the current selection without touching spinnerindex; with
           // nothing selected the position is -1, which run turns away.
           run(Web_spinnerbtn.getSelectedItemPosition());
        }
    }

    // Reduces a host name to its last two labels, or three for "com.cn" hosts; empty if it has no dot.
    private String DomainCheck(String url){
        String reValue = "";
        String[] tarr = url.split("\\.");
        int tnum = 0;

        if(tarr.length < 2){ reValue = "";}
        else{
            // The tarr.length > 2 check keeps a bare "com.cn" on tnum 2, so it comes back
            // unchanged as "com.cn".
            if (url.endsWith("com.cn")&&tarr.length > 2){
                tnum = 3;
            }else {
                tnum = 2;
            }
            int curnum = 0;
            while(curnum<tnum){
                if (reValue.length() < 1){
                    reValue = tarr[tarr.length - (tnum - curnum)];
                }else {
                    reValue = reValue + "." + tarr[tarr.length - ( tnum - curnum)];
                }
                curnum++;
            }
        }
        return reValue;
    }



}
