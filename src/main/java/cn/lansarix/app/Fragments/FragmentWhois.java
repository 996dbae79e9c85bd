/*
 * Looks up registration details for one of the sites that SiteDataAccessor returns and lists them
 * as key/value rows. onCreateView loads the site list into a spinner. Picking an entry, or
 * pressing the refresh image, calls run, which reloads the list, reduces the chosen site's host to
 * its registrable domain with DomainCheck, and passes it to getnewdata. getnewdata sends the
 * domain with the stored session token and turns the reply's data object into rows on
 * whoisAdapter. The chosen position is shared with other screens through the static
 * MainActivity.spinnerindex, which onHiddenChanged re-applies.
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
import cn.lansarix.app.Adapter.WhoisAdapter;
import cn.lansarix.app.R;
import cn.lansarix.app.SharedPreferencesHelper;
import cn.lansarix.app.datas.SiteData;
import cn.lansarix.app.datas.UserData;
import cn.lansarix.app.datas.Whois;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FragmentWhois extends VFragment implements View.OnClickListener{
    private ImageView Whois_reflashbtn;
    private Spinner Web_spinnerbtn;

    TextView handle;
    TextView type;
    TextView name;
    TextView organization;
    TextView email;
    TextView address;
    TextView zipcode;
    TextView city;
    TextView state;
    TextView country;
    TextView phone;
    TextView fax;
    TextView created;
    TextView changed;
    /**
     * The lowest position run() looks up; at 0 it skips a spinner with nothing picked (-1). A
     * position the fetched list does not have is skipped too.
     */
    public int index=0;

    ListView list;
    private WhoisAdapter whoisAdapter;
    SiteData mySiteData;
    private ArrayAdapter<String> adapter;
    /**
     * Site addresses in spinner order, at the same positions as the spinner entries. They are
     * looked up again by position each time run succeeds.
     */
    private String topurl[];

    /**
     * These initialisers run when the fragment object is built, before any view exists. userData
     * supplies the token that getnewdata sends, so the User_Data entry must be stored before this
     * fragment is created.
     */
    SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
    String json = spHelper.retrieveObject("User_Data");
    Gson gson = new Gson();
    UserData userData = gson.fromJson(json, UserData.class);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_whois, container, false);
        Whois_reflashbtn = (ImageView) rootView.findViewById(R.id.Whois_reflashbtn);
        Whois_reflashbtn.setOnClickListener(this);

        handle = (TextView) rootView.findViewById(R.id.handle);
        type = (TextView) rootView.findViewById(R.id.type);
        name = (TextView) rootView.findViewById(R.id.name);
        organization = (TextView) rootView.findViewById(R.id.organization);
        email = (TextView) rootView.findViewById(R.id.email);
        address = (TextView) rootView.findViewById(R.id.address);
        zipcode = (TextView) rootView.findViewById(R.id.zipcode);
        city = (TextView) rootView.findViewById(R.id.city);
        state = (TextView) rootView.findViewById(R.id.state);
        country = (TextView) rootView.findViewById(R.id.country);
        phone = (TextView) rootView.findViewById(R.id.phone);
        fax = (TextView) rootView.findViewById(R.id.fax);
        created = (TextView) rootView.findViewById(R.id.created);
        changed = (TextView) rootView.findViewById(R.id.changed);

        Web_spinnerbtn=(Spinner) rootView.findViewById(R.id.Spinner_URL_Expire);
        list = (ListView)rootView.findViewById(R.id.whoislistview);
        whoisAdapter = new WhoisAdapter(getActivity());
        list.setAdapter(whoisAdapter);
        SiteDataAccessor siteDataAccessor = new SiteDataAccessor();
        // This first fetch only fills the spinner. Once the adapter is set, selecting
        // MainActivity.spinnerindex restores the site chosen on another screen, and the selection
        // listener below then calls run for it.
        siteDataAccessor.getSiteData(new SiteDataAccessor.SiteDataCallBack() {
            @Override
            public void onSiteDataObtainSuccess(SiteData siteData) {
                // topurl is sized from this first list only. Later fetches in run overwrite
                // entries in place but cannot grow the spinner.
                topurl = new String[siteData.list.length];
                for(int i = 0; i <topurl.length;i++){
                    topurl[i] = siteData.list[i].url;
                    Log.i("TEST",topurl[i]);
                }
                adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, topurl);
                adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                Web_spinnerbtn.setAdapter(adapter);
                Web_spinnerbtn.setSelection(MainActivity.spinnerindex);
            }

            @Override
            public void onSiteDataObtainFailure(String error) {
                hideProcess();
            }
        });


        Web_spinnerbtn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int item, long l) {
                // run is called before the index is saved. If run throws, the exception is
                // swallowed and MainActivity.spinnerindex keeps its old value.
                try {
                    run(item);
                    MainActivity.spinnerindex=item;
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        InitBackKey(rootView);
        return rootView;
    }
    @Override
    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
        if(!hidden){
            // Re-applying the shared index when the fragment is shown again follows a site picked
            // on another screen. If that changes the position, the spinner listener calls run.
            Web_spinnerbtn.setSelection(MainActivity.spinnerindex);
            Log.i("onFragmentResume",String.valueOf(MainActivity.spinnerindex));
        }
    }
    /**
     * Shows progress, blanks the adapter, refetches the site list and, when startposition is
     * valid, looks up that site's domain. Paths that stop inside this method hide the progress
     * themselves; the lookup path leaves hiding it to getnewdata.
     */
    public void run(final Integer startposition) {

        showProcess(true);
        // Blanking these adapter fields and notifying the adapter refreshes the list before the
        // new lookup starts.
        whoisAdapter.handle ="";
        whoisAdapter.type = "";
        whoisAdapter.name = "";
        whoisAdapter.organization = "";
        whoisAdapter.email = "";
        whoisAdapter.address = "";
        whoisAdapter.zipcode = "";
        whoisAdapter.city = "";
        whoisAdapter.state = "";
        whoisAdapter.country = "";
        whoisAdapter.phone = "";
        whoisAdapter.fax = "";
        whoisAdapter.created = "";
        whoisAdapter.changed = "";
        whoisAdapter.notifyDataSetChanged();
        SiteDataAccessor siteDataAccessor = new SiteDataAccessor();
        siteDataAccessor.getSiteData(new SiteDataAccessor.SiteDataCallBack() {
            @Override
            public void onSiteDataObtainSuccess(SiteData siteData) {
                Log.i("listlength",String.valueOf(siteData.list.length));
                // Example: with three sites and index 0, startposition 2 is looked up. A position
                // of -1 or 3 only hides the progress.
                if (startposition >= index && siteData.list.length > startposition) {
                    mySiteData = siteData;
                    String url = siteData.list[startposition].url;
                    Log.i("URL",url);
                    // topurl keeps the spinner's length, so a site added since is not written.
                    for(int j = 0; j < siteData.list.length && j < topurl.length; j++ ){
                        Log.d("IIII",String.valueOf(j));
                        topurl[j]=siteData.list[j].url;
                        Log.d("topurl",topurl[j]);
                    }
                    url=DomainCheck(url);
                    if(url.length()<1){
                        hideProcess();
                        Toast.makeText(getContext(), getString(R.string.error_1003),Toast.LENGTH_SHORT).show();
                    }
                    else{
                        getnewdata(DomainCheck(url));
                    }
                }
                else{
                    hideProcess();
                }
            }
            @Override
            public void onSiteDataObtainFailure(String error) {
                hideProcess();
                // The error text is passed with R.string.class to getResourceId, and the string
                // resource it yields is what the toast and log show.
                String errorString = getContext().getResources().getString(getResourceId(error, R.string.class));
                Toast.makeText(getContext(),
                        errorString,
                        Toast.LENGTH_LONG).show();
                Log.i("Error",errorString);

            }

        });

    }
    // Reduces a host name to its registrable domain (last two labels, three for "com.cn")
    private String DomainCheck(String url){
        String reValue="";
        String[] tarr=url.split("\\.");
        int tnum=2;
        // No dot gives one label, and "." gives none, so both yield the empty result that run
        // treats as an error. String.split drops trailing empty labels, so "example.com." still
        // counts as two labels.
        if(tarr.length<2){
            reValue="";
        }
        else{
            if(url.endsWith("com.cn") && tarr.length>2){
                tnum=3;
            }
            for(int i=0;i<tnum;i++){
                if(reValue.length()<1){
                    reValue=tarr[tarr.length-(tnum-i)];
                }
                else{
                    reValue=reValue+"."+tarr[tarr.length-(tnum-i)];
                }
            }
        }
        return reValue;
    }

    /**
     * Fetches owner details through the shared NetworkManager service and copies them into the
     * adapter's fields, putting the Tool_ObtainDataFail text in place of each null. A missing
     * body, an unsuccessful result or no owner record shows the SEO_ObtainFail toast instead.
     * Every outcome, including a transport failure, hides the progress.
     */
    public void getWhoisData(final String url){
        Call<Whois> call = NetworkManager.getInstance().getServices().getWhois(url);
        call.enqueue(new retrofit2.Callback<Whois>() {
            @Override
            public void onResponse(Call<Whois> call, Response<Whois> response) {
                // The checks are ordered so that isSuccessful and ownerhave are only called on a
                // non-null body.
                if(response.body() != null && response.body().isSuccessful() && response.body().ownerhave()) {
                    whoisAdapter.handle = response.body().getOwnerListhandle();
                    if (whoisAdapter.handle == null) {
                        whoisAdapter.handle = getString(R.string.Tool_ObtainDataFail);
                    }
                    whoisAdapter.type = response.body().getOwnerListtype();
                    if (whoisAdapter.type == null) {
                        whoisAdapter.type = getString(R.string.Tool_ObtainDataFail);

                    }
                    whoisAdapter.name = response.body().getOwnerListname();
                    if (whoisAdapter.name == null) {
                        whoisAdapter.name = getString(R.string.Tool_ObtainDataFail);

                    }
                    whoisAdapter.organization = response.body().getOwnerListorganization();
                    if (whoisAdapter.organization == null) {
                        whoisAdapter.organization = getString(R.string.Tool_ObtainDataFail);

                    }
                    whoisAdapter.email = response.body().getOwnerListemail();
                    if (whoisAdapter.email == null) {
                        whoisAdapter.email = getString(R.string.Tool_ObtainDataFail);
                    }
                    whoisAdapter.address = response.body().getOwnerListaddress();
                    if (whoisAdapter.address == null) {
                        whoisAdapter.address = getString(R.string.Tool_ObtainDataFail);
                    }
                    whoisAdapter.zipcode = response.body().getOwnerListzipcode();
                    if (whoisAdapter.zipcode == null) {
                        whoisAdapter.zipcode = getString(R.string.Tool_ObtainDataFail);
                    }
                    whoisAdapter.city = response.body().getOwnerListcity();
                    if (whoisAdapter.city == null) {
                        whoisAdapter.city = getString(R.string.Tool_ObtainDataFail);
                    }
                    whoisAdapter.state = response.body().getOwnerListstate();
                    if (whoisAdapter.state == null) {
                        whoisAdapter.state = getString(R.string.Tool_ObtainDataFail);
                    }
                    whoisAdapter.country = response.body().getOwnerListcountry();
                    if (whoisAdapter.country == null) {
                        whoisAdapter.country = getString(R.string.Tool_ObtainDataFail);

                    }
                    whoisAdapter.phone = response.body().getOwnerListphone();
                    if (whoisAdapter.phone == null) {
                        whoisAdapter.phone = getString(R.string.Tool_ObtainDataFail);
                    }
                    whoisAdapter.fax = response.body().getOwnerListfax();
                    if (whoisAdapter.fax == null) {
                        whoisAdapter.fax = getString(R.string.Tool_ObtainDataFail);
                    }
                    whoisAdapter.created = response.body().getWhoIsCreated();
                    if (whoisAdapter.created == null) {
                        whoisAdapter.created = getString(R.string.Tool_ObtainDataFail);

                    }
                    whoisAdapter.changed = response.body().getOwnerListchanged();
                    if (whoisAdapter.changed == null) {
                        whoisAdapter.changed = getString(R.string.Tool_ObtainDataFail);
                    }
                    whoisAdapter.notifyDataSetChanged();
                    hideProcess();
                }
                else{
                    Toast.makeText(getContext(),getString(R.string.SEO_ObtainFail),Toast.LENGTH_SHORT).show();
                    hideProcess();
                }

            }

            @Override
            public void onFailure(Call<Whois> call, Throwable t) {
                hideProcess();
                Log.i("onFailure",url);
                Toast.makeText(getContext(),getString(R.string.SEO_ObtainFail),Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Builds a new Retrofit client for each call against a fixed base address and sends the domain
     * together with the session cookie. On Android, Retrofit delivers enqueue callbacks on the
     * main thread, so the adapter, spinner and toasts below are touched directly.
     */
    public void getnewdata(final String url){
        String BaseUrl="https://app.monitorsite.example/App/ServerMonitor/";
        Retrofit retrofit=new Retrofit.Builder().baseUrl(BaseUrl).addConverterFactory(GsonConverterFactory.create()).build();
        APIService services=retrofit.create(APIService.class);
        // The stored token is sent as the PHPSESSID cookie value, so the request runs in the saved
        // login session. If userData could not be read, this line fails.
        String token="PHPSESSID="+userData.token;
        Call<ResponseBody> call=services.GetNewWhoIs(token,url);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A reply for a site picked before the one now chosen is dropped.
                if (!url.equals(DomainCheck(String.valueOf(Web_spinnerbtn.getSelectedItem())))) return;
                try {
                    // An error status has no body; it ends in the failure toast below.
                    if (response.body() == null) throw new IOException("HTTP " + response.code());
                    // string() reads the whole reply once. The JSON must hold a data object with a
                    // found entry. A missing key or malformed text raises JSONException, which
                    // ends in the failure toast.
                    String res=response.body().string();
                    JSONObject jsonObject=new JSONObject(res);
                    String data=jsonObject.get("data").toString();
                    JSONObject dataobj= new JSONObject(data);

                    // Boolean.valueOf returns true only for the text "true", in any letter case,
                    // so any other found value counts as not found.
                    Boolean found=Boolean.valueOf(dataobj.get("found").toString());
                    if(found){
                        Log.i("length",String.valueOf(dataobj.length()));
                        // The table has one row per key, but the first key the iterator yields is
                        // skipped, so the last row stays null. Example: keys k1, k2 and k3 give a
                        // 3x2 array whose rows are [k2, v2], [k3, v3] and null.
                        String[][] arrayadd = new String[dataobj.length()][2];
                        Iterator iterator =dataobj.keys();
                        int j=0;
                        // The first key is skipped; the remaining keys fill the table
                        while (iterator.hasNext()){
                            if(j>0){
                                arrayadd[j-1][0]=iterator.next().toString();
                                arrayadd[j-1][1]=dataobj.get(arrayadd[j-1][0]).toString();
                            }
                            else{
                                iterator.next();
                            }
                            j++;
                        }
                        // The rows are handed to the adapter as keyvalue and the list is told to
                        // redraw. The per-field strings blanked in run are not set on this path.
                        whoisAdapter.keyvalue=arrayadd;
                        whoisAdapter.notifyDataSetChanged();
                        hideProcess();
                    }
                    else{
                        hideProcess();
                        Toast.makeText(getContext(),getString(R.string.SEO_ObtainFail),Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException e) {
                    hideProcess();
                    Toast.makeText(getContext(),getString(R.string.SEO_ObtainFail),Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } catch (JSONException e) {
                    hideProcess();
                    Toast.makeText(getContext(),getString(R.string.SEO_ObtainFail),Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProcess();
                Log.d("whois","fail");
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Refresh repeats the lookup for the current spinner position. With nothing chosen,
        // getSelectedItemPosition returns INVALID_POSITION, which run then ignores.
        if (view == Whois_reflashbtn){
            run(Web_spinnerbtn.getSelectedItemPosition());
        }
    }
}
