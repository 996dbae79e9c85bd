/*
 * Shows the SEO tool menu for one of the user's sites, picked from a spinner. On creation it
 * fetches the site list and fills the spinner with URLs, keeping a parallel array of site ids. It
 * restores the last choice from MainActivity.spinnerindex, and each new choice writes that index
 * and s_webid back. Tapping a row opens a detail fragment through GoInFragment, passing the
 * selected URL. The public methods run their own network chains: run feeds SEOAccessor, whose
 * results land in the static Result_Array, and webdatacheck, which needs m_userdata loaded by
 * onFragmentShow, goes on to Mobile, which ends in hideProcess.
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
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import cn.lansarix.app.Accessor.NetworkManager;
import cn.lansarix.app.Accessor.SEOAccessor;
import cn.lansarix.app.Accessor.ShareCountAccessor;
import cn.lansarix.app.Accessor.SiteDataAccessor;
import cn.lansarix.app.Activities.MainActivity;
import cn.lansarix.app.Adapter.SeoAdapter;
import cn.lansarix.app.R;
import cn.lansarix.app.SharedPreferencesHelper;
import cn.lansarix.app.Tool.RefreshableView;
import cn.lansarix.app.datas.AlexaData;
import cn.lansarix.app.datas.AnalyticsUrl;
import cn.lansarix.app.datas.Mobile;
import cn.lansarix.app.datas.SiteData;
import cn.lansarix.app.datas.UserData;

import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentSeo2 extends VFragment implements AdapterView.OnItemClickListener {

    SiteData m_SiteData;
    /**
     * Static, so every instance shares the last SEO result list; it is written only on the UI
     * thread by obtainSiteData.
     */
    public static String[] Result_Array;
    /**
     * Cleared whenever a different site is chosen in the spinner.
     */
    static public String s_photodata = "";
    static public String s_alexarank = "";
    /**
     * Id of the chosen site, copied from m_topid at the spinner position; webdatacheck sends it
     * with the analytics request.
     */
    static public String s_webid = "";
    private RefreshableView c_refresh;
    private ListView c_listview;
    private Spinner c_urlspinner;
    /**
     * Holds a single placeholder entry until the site list loads, when it is replaced by an array
     * of the real URLs.
     */
    private String[] m_topurl = {"demo-site.example"};
    /**
     * Stays null until the site list loads; index i holds the id of the site whose URL is
     * m_topurl[i].
     */
    private String[] m_topid;
    private SeoAdapter m_functionsadapter;
    private ArrayAdapter<String> m_urladapter;
    /**
     * Rebuilt from shared preferences each time the fragment is shown; webdatacheck reads its
     * token.
     */
    private UserData m_userdata;

    @Override
    public void onHiddenChanged(boolean isHidden) {
        // User data is reloaded only on becoming visible, since it may have changed while the
        // fragment was hidden.
        if(!isHidden) {
            onFragmentShow();
        }

        super.onHiddenChanged(isHidden);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_seo2, container, false);

        c_urlspinner = (Spinner) view.findViewById(R.id.seo_urlspinner);
        c_refresh = (RefreshableView) view.findViewById(R.id.seo_refresh);
        c_listview = (ListView) view.findViewById(R.id.seo_listview);
        c_listview.setOnItemClickListener(this);
        // Pulling to refresh only ends the gesture; nothing is fetched again.
        c_refresh.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                c_refresh.finishRefreshing();
            }
        }, 0);

        m_functionsadapter = new SeoAdapter(getActivity());
        c_listview.setAdapter(m_functionsadapter);

        SiteDataAccessor accessor = new SiteDataAccessor();
        // On failure the spinner keeps no adapter, so getSelectedItem returns null and onItemClick
        // ignores taps.
        accessor.getSiteData(new SiteDataAccessor.SiteDataCallBack() {
            @Override
            public void onSiteDataObtainSuccess(SiteData siteData) {
                // Both arrays are built in one pass so that a spinner position indexes the URL and
                // the id of the same site.
                m_topurl = new String[siteData.list.length];
                m_topid = new String[siteData.list.length];
                for (int i = 0; i < m_topurl.length; i++) {
                    m_topurl[i] = siteData.list[i].url;
                    m_topid[i] = siteData.list[i].id;
                }
                m_urladapter = new ArrayAdapter<String>(getContext(),
                        android.R.layout.simple_spinner_item, m_topurl);
                m_urladapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                c_urlspinner.setAdapter(m_urladapter);

                // Restores the site chosen earlier, which is kept in a static field of
                // MainActivity that the listener below updates.
                c_urlspinner.setSelection(MainActivity.spinnerindex);
            }

            @Override
            public void onSiteDataObtainFailure(String message) {

            }
        });

        c_urlspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    s_photodata = "";
                    s_webid = m_topid[position];
                    MainActivity.spinnerindex = position;
                } catch (Exception e) {
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The first show is handled here, because onHiddenChanged only fires on later hide and
        // show changes.
        onFragmentShow();


        return view;
    }

    private void onFragmentShow()
    {
        // Reads the JSON saved under "User_Data"; Gson turns a null string into a null m_userdata.
        String str_userdata = SharedPreferencesHelper.getInstance().retrieveObject("User_Data");
        Gson gson = new Gson();
        m_userdata = gson.fromJson(str_userdata, UserData.class);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the row order of SeoAdapter. Any position above 4 does nothing, and so
        // does any row while the site list has not loaded.
        if (c_urlspinner.getSelectedItem() == null)
            return;
        switch (position) {
            case SeoAdapter.SEO_SEARCH:
                GoInFragment(FragmentSeoOptimize.class.getName(), c_urlspinner.getSelectedItem().toString());
                break;
            case SeoAdapter.SEO_KEYWORD:
                GoInFragment(FragmentSeoKeywords.class.getName(), c_urlspinner.getSelectedItem().toString());
                break;
            case SeoAdapter.SEO_SOCIAL:
                GoInFragment(FragmentShareCount.class.getName(), c_urlspinner.getSelectedItem().toString());
                break;
            case SeoAdapter.SEO_ALEXA:
                GoInFragment(FragmentSeoAlexaRank.class.getName(), c_urlspinner.getSelectedItem().toString());
                break;
            case SeoAdapter.SEO_PHONE:
                GoInFragment(FragmentSeoMobileSupport.class.getName(), c_urlspinner.getSelectedItem().toString());
                break;
        }
    }

    /**
     * startposition indexes siteData.list. With a list no longer than it (empty, or a site deleted
     * since) nothing after showProcess runs.
     */
    public void run(final Integer startposition) {
        // The progress indicator is shown before the site list request goes out.
        showProcess();

        SiteDataAccessor accessor = new SiteDataAccessor();
        accessor.getSiteData(new SiteDataAccessor.SiteDataCallBack() {
            @Override
            public void onSiteDataObtainSuccess(SiteData siteData) {
                Log.i("listlength", String.valueOf(siteData.list.length));
                if (siteData.list.length > startposition) {

                    m_SiteData = siteData;

                    String url = siteData.list[startposition].url;
                    Log.i("URL", url);
                    // m_topurl has the length of the spinner's list: a site added since is not written.
                    for (int i = 0; i < siteData.list.length && i < m_topurl.length; i++) {
                        Log.d("IIII", String.valueOf(i));
                        m_topurl[i] = siteData.list[i].url;
                        Log.d("topurl", m_topurl[i]);
                    }

                    if (url.indexOf("http") < 0) {
                        url = "http://" + url + "/";
                    }
                    obtainSiteData(url);
                }
            }

            @Override
            public void onSiteDataObtainFailure(String message) {
                // The failure message is a string resource name, which getResourceId turns into an
                // R.string id.
                String strMessage = getContext().getResources().getString(getResourceId(message, R.string.class));
                Toast.makeText(getContext(), strMessage, Toast.LENGTH_LONG).show();
                Log.i("Error", strMessage);
            }
        });
    }

    public void obtainSiteData(String url) {
        SEOAccessor seoAccessor = new SEOAccessor(url);
        // The result list is handed to the UI thread before being stored, so Result_Array is only
        // written there.
        seoAccessor.getSEOResult(new SEOAccessor.OnSEOFinishListener() {
            @Override
            public void onSEOFinish(final ArrayList<String> resultArray) {
                Log.i("Result", String.valueOf(resultArray));
                Log.i("size", String.valueOf(resultArray.size()));
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // With an empty list the body never runs and Result_Array keeps its
                            // old value. Otherwise each pass passes toArray an array smaller than
                            // the list, so a full-size copy is returned and the last pass's copy
                            // stays.
                            for (int i = 0; i < resultArray.size(); i++)
                                Result_Array = resultArray.toArray(new String[i]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    public void Alexa(String o_webdata) {
        // The rank request is asynchronous, so Alexa returns before any response arrives.
        NetworkManager.getInstance().getServices().getAlexaRank(o_webdata).enqueue(new Callback<AlexaData>() {
            @Override
            public void onResponse(Call<AlexaData> call, Response<AlexaData> response) {
                if (response.body() != null) {
                }
            }

            @Override
            public void onFailure(Call<AlexaData> call, Throwable t) {

            }
        });
    }


    public void Speed(String o_webdata) {
        ShareCountAccessor shareCountAccessor = new ShareCountAccessor(o_webdata);
        // Of the share counts reported, only the Facebook count is acted on, by logging it.
        shareCountAccessor.sendGetShareCountRequest(new ShareCountAccessor.ShareCountCallBack() {
            @Override
            public void onGPlusResponse(int count) {

            }

            @Override
            public void onFaceBookResponse(int count) {
                Log.i("Facebook-Count", String.valueOf(count));

            }

            @Override
            public void onPinterestResponse(int count) {

            }

            @Override
            public void onLinkedinResponse(int count) {

            }

            @Override
            public void onStumbleuponResponse(int count) {

            }

            @Override
            public void weiboResponse(int count) {

            }
        });
    }

    public void Mobile(String o_webdata) {
        // An empty URL sends no request and hides the progress indicator at once; every request
        // outcome also ends in hideProcess.
        if (!o_webdata.equals("")) {
            Log.d("url-----------", o_webdata);
            NetworkManager.getInstance().getServices().getIsSupportMobile(o_webdata).enqueue(new Callback<Mobile>() {
                @Override
                public void onResponse(Call<Mobile> call, Response<Mobile> response) {
                    if (response.body() != null && response.body().isSuccessful()) {
                        hideProcess();
                    }
                    hideProcess();
                }

                @Override
                public void onFailure(Call<Mobile> call, Throwable t) {
                    hideProcess();
                }
            });
        } else
            hideProcess();
    }

    public void webdatacheck(final String o_webdata)
    {
        // Sends the session token as a PHPSESSID cookie together with s_webid, so onFragmentShow
        // must have loaded m_userdata and a site must be selected first.
        NetworkManager.getInstance().getServices().GetAnalyticsUrl("PHPSESSID=" + m_userdata.token, s_webid, "yyyy-mm-dd", "yyyy-mm-dd").enqueue(new Callback<AnalyticsUrl>() {
            @Override
            public void onResponse(Call<AnalyticsUrl> call, Response<AnalyticsUrl> response) {
                if(response.body() != null) {
                    String url = response.body().analytics_url;
                    if(!url.equals("")) {

                    }
                }
                // The mobile check runs whether or not an analytics URL came back.
                Mobile(o_webdata);
            }

            @Override
            public void onFailure(Call<AnalyticsUrl> call, Throwable t) {
                Mobile(o_webdata);
            }
        });
    }

}
