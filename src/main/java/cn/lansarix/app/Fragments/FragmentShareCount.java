/*
 * Shows per-network share counts for one site and lets the user pick another site. The site comes
 * from the arguments or params when the page shows, or from the site list at index after
 * obtainSiteData. getShareCount then zeroes the six counters in ShareCountAdapter, starts one
 * ShareCountAccessor request and fills each counter as its callback arrives. The site list fetched
 * by either path is kept in m_sitedata, so a later site-button tap reuses it instead of fetching
 * again. The host activity must implement OnSiteButtonSelectedListener, or attaching throws.
 */
package cn.lansarix.app.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import cn.lansarix.app.Accessor.ShareCountAccessor;
import cn.lansarix.app.Accessor.SiteDataAccessor;
import cn.lansarix.app.Adapter.ShareCountAdapter;
import cn.lansarix.app.R;
import cn.lansarix.app.datas.SiteData;

/**
 * Social share counts for one site. The site button hands the user's site list to the host, which
 * shows it as a type-3 FragmentSimpleListView; the chosen row comes back as index, and
 * obtainSiteData then counts shares for that site.
 */
public class FragmentShareCount extends VFragment implements View.OnClickListener {

    /**
     * The host receives the whole site list, not a single site; the chosen row only comes back
     * through index.
     */
    public interface OnSiteButtonSelectedListener {
        public void siteButtonSelected(SiteData siteData);
    }

    /**
     * Set in onAttach; onClick calls it without a null check, so a tap relies on the fragment
     * being attached.
     */
    OnSiteButtonSelectedListener callback;

    /**
     * Position in the site list of the site to count. The host sets it before obtainSiteData.
     */
    public int index = 0;

    private Button c_sitebtn;
    private ListView c_listview;
    private ShareCountAdapter m_adapter;
    /**
     * Cached site list, null until the first successful fetch from onClick or obtainSiteData.
     */
    private SiteData m_sitedata;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sharecount, container, false);

        c_sitebtn = (Button) rootView.findViewById(R.id.sharecount_site);
        c_listview = (ListView) rootView.findViewById(R.id.sharecount_list);
        c_sitebtn.setOnClickListener(this);

        m_adapter = new ShareCountAdapter(getActivity());
        c_listview.setAdapter(m_adapter);

        InitBackKey(rootView);

        // Runs once here on creation; later shows of the hidden fragment come through
        // onHiddenChanged.
        onFragmentShow();

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Shown again through GoInFragment with a possibly different site in params.
        if (!hidden) {
            onFragmentShow();
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * The site comes from the arguments when the SEO page adds this fragment itself, or from
     * params when it is opened through GoInFragment.
     */
    private void onFragmentShow() {
        // Arguments win over params. If a bundle exists, params is ignored even when the bundle
        // holds no site, and an empty url requests nothing.
        String url = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            url = bundle.getString("Web_spinnerbtn", "");
            // getInt gives 0 when the key is absent, so in that case index resets to the first
            // site.
            index = bundle.getInt("Web_spinnerbtnSelectPosition");
        } else if (params != null) {
            url = params;
        }
        // An empty site leaves the button text and the current counters as they were.
        if (url.length() > 0) {
            getShareCount(url);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == c_sitebtn) {
            // With the list cached, the host gets it at once. Otherwise it is fetched with the
            // progress indicator shown, and the host is called only on success.
            if (m_sitedata != null) {
                callback.siteButtonSelected(m_sitedata);
            } else {
                showProcess();
                SiteDataAccessor siteDataAccessor = new SiteDataAccessor();
                siteDataAccessor.getSiteData(new SiteDataAccessor.SiteDataCallBack() {
                    @Override
                    public void onSiteDataObtainSuccess(SiteData siteData) {
                        hideProcess();
                        m_sitedata = siteData;
                        callback.siteButtonSelected(m_sitedata);
                    }

                    @Override
                    public void onSiteDataObtainFailure(String error) {
                        hideProcess();
                        // The failure key names a string resource.
                        Toast.makeText(getContext(), getString(getResourceId(error, R.string.class)), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * Counts shares for the site at index in the site list.
     */
    public void obtainSiteData() {
        SiteDataAccessor siteDataAccessor = new SiteDataAccessor();
        siteDataAccessor.getSiteData(new SiteDataAccessor.SiteDataCallBack() {
            @Override
            public void onSiteDataObtainSuccess(SiteData siteData) {
                m_sitedata = siteData;
                // Guards against an index past the end: for example, index 3 with a two-site list
                // requests nothing, and the old counts stay shown.
                if (siteData.list.length > index) {
                    getShareCount(siteData.list[index].url);
                }
            }

            @Override
            public void onSiteDataObtainFailure(String error) {
                // Same resource-name lookup as in onClick, but there is no progress indicator to
                // hide here.
                Toast.makeText(getContext(), getString(getResourceId(error, R.string.class)), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void getShareCount(String site) {
        c_sitebtn.setText(site);

        // Counts start again from 0 for the new site.
        m_adapter.facebookCount = 0;
        m_adapter.googlePlusCount = 0;
        m_adapter.pinterestCount = 0;
        m_adapter.linkedinCount = 0;
        m_adapter.weiboCount = 0;
        m_adapter.StumbleuponCount = 0;
        // Redraws the zeros at once, so the previous site's numbers do not stay visible while the
        // new requests run.
        m_adapter.notifyDataSetChanged();

        String url = site;
        if (url.indexOf("http") < 0) {
            url = "http://" + url + "/";
        }
        ShareCountAccessor shareCountAccessor = new ShareCountAccessor(url);
        // Each network answers through its own callback, in any order; each callback sets one
        // counter and redraws, so the list fills in step by step.
        shareCountAccessor.sendGetShareCountRequest(new ShareCountAccessor.ShareCountCallBack() {
            @Override
            public void onGPlusResponse(int count) {
                m_adapter.googlePlusCount = count;
                refreshList();
            }

            @Override
            public void onFaceBookResponse(int count) {
                Log.i("Facebook-Count", String.valueOf(count));
                m_adapter.facebookCount = count;
                refreshList();
            }

            @Override
            public void onLinkedinResponse(int count) {
                m_adapter.linkedinCount = count;
                refreshList();
            }

            @Override
            public void onPinterestResponse(int count) {
                m_adapter.pinterestCount = count;
                refreshList();
            }

            @Override
            public void onStumbleuponResponse(int count) {
                m_adapter.StumbleuponCount = count;
                refreshList();
            }

            @Override
            public void weiboResponse(int count) {
                m_adapter.weiboCount = count;
                refreshList();
            }
        });
    }

    /**
     * The counts may arrive off the UI thread, so the list is redrawn on it.
     */
    private void refreshList() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_adapter.notifyDataSetChanged();
            }
        });
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is cast when the fragment attaches, so a host without the interface fails here,
        // with a message naming it, rather than later on a tap.
        try {
            callback = (OnSiteButtonSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnSiteButtonSelectedListener");
        }
    }

    /**
     * Same cast through the Context overload, so the callback is set whichever overload the
     * platform calls.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            callback = (OnSiteButtonSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnSiteButtonSelectedListener");
        }
    }
}
