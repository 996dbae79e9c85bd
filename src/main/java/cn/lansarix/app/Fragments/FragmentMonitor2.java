/*
 * Loads the site list for the monitor screen, keeps each site's URL in topurl, and, for a chosen
 * list position, fetches that site's monitor data with the stored session token. onCreateView sets
 * up the list view and starts a first site fetch. It also routes touches on the root view through
 * a GestureDetector, so a left swipe asks the host activity to navigate to index 1. obtainSiteData
 * and then getNodeData form the chain for a selected site: the first records the site's type and
 * id and moves the shared spinner, and the second sends the monitor request and hides the progress
 * indicator that obtainSiteData showed. The host activity must implement FragmentMonitor's
 * callback interfaces, which are cast in onAttach.
 */
package cn.lansarix.app.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import cn.lansarix.app.Accessor.NetworkManager;
import cn.lansarix.app.Accessor.SiteDataAccessor;
import cn.lansarix.app.Activities.MainActivity;
import cn.lansarix.app.Adapter.MonitorsAdaptor;
import cn.lansarix.app.R;
import cn.lansarix.app.SharedPreferencesHelper;
import cn.lansarix.app.datas.Site4_2;
import cn.lansarix.app.datas.SiteData;
import cn.lansarix.app.datas.UserData;

import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Response;

public class FragmentMonitor2 extends VFragment {


    /**
     * Static and shared across instances; onCreateView and obtainSiteData both call setSelection
     * on it, so it must be assigned before either runs.
     */
    public static Spinner spinnerstr;
    private ListView c_monitorlistview;
    private MonitorsAdaptor m_listadapter;

    private UserData m_userdata;
    /**
     * Position in the site list that must exist before obtainSiteData acts on a response; it
     * starts at 0, so any non-empty list passes.
     */
    public int index = 0;
    /**
     * Static, so the type of the last site chosen through obtainSiteData can be read without an
     * instance; it stays empty until then.
     */
    public static String sitetype = "";
    FragmentMonitor.onNodeSelected callback;
    FragmentMonitor.dailog calldailog;
    FragmentMonitor.NavigationClick callbacknav;
    FragmentMySite.onMySiteSelectedListener Sitecallback;
    private GestureDetector gesture;
    SiteData mySiteData;
    /**
     * Holds one URL per site once a fetch succeeds; the two-item initial value is replaced on the
     * first success.
     */
    String[] topurl = {"finding", ""};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_monitor, container, false);
        c_monitorlistview = (ListView) rootView.findViewById(R.id.monitor_listview);
        m_listadapter = new MonitorsAdaptor(getActivity());
        c_monitorlistview.setAdapter(m_listadapter);
        SiteDataAccessor siteDataAccessor = new SiteDataAccessor();
        // On success, topurl is rebuilt with one URL per site entry. obtainSiteData rebuilds it
        // again for a list of another length.
        siteDataAccessor.getSiteData(new SiteDataAccessor.SiteDataCallBack() {
            @Override
            public void onSiteDataObtainSuccess(SiteData siteData) {
                showProcess();
                // Sized to the fetched list, so entry i always matches list[i]; the earlier array
                // is dropped.
                topurl = new String[siteData.list.length];
                for (int i = 0; i < topurl.length; i++) {
                    topurl[i] = siteData.list[i].url;
                    Log.i("silient", siteData.list[i].silent);
                }
                hideProcess();
            }

            @Override
            public void onSiteDataObtainFailure(String error) {

            }
        });
        gesture = new GestureDetector(getActivity(),
                new MyOnGestureListener());
        // The listener returns the detector's result, and because onDown returns true, ACTION_DOWN
        // is consumed; that keeps the rest of the gesture coming to this view so onFling can fire.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture.onTouchEvent(event);
            }
        });
        // Restores the spinner to the position last recorded in MainActivity.spinnerindex.
        spinnerstr.setSelection(MainActivity.spinnerindex);

        return rootView;
    }

    /**
     * Parses the user record stored as JSON under the User_Data key into m_userdata; Gson returns
     * null when nothing is stored.
     */
    private void ReFreshUserData() {
        String userjason = SharedPreferencesHelper.getInstance().retrieveObject("User_Data");
        Gson gson = new Gson();
        m_userdata = gson.fromJson(userjason, UserData.class);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // All four casts must succeed; a missing interface is rethrown as a ClassCastException
        // naming the activity, so attaching fails at once rather than on the first callback.
        try {
            callback = (FragmentMonitor.onNodeSelected) activity;
            calldailog = (FragmentMonitor.dailog) activity;
            callbacknav = (FragmentMonitor.NavigationClick) activity;
            Sitecallback = (FragmentMySite.onMySiteSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onToolItemSelectedListener");
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // Same check for the Context form, but without the FragmentMySite listener; Sitecallback
        // is set only by the Activity form.
        try {
            callback = (FragmentMonitor.onNodeSelected) activity;
            calldailog = (FragmentMonitor.dailog) activity;
            callbacknav = (FragmentMonitor.NavigationClick) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onToolItemSelectedListener");
        }
    }

    private class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {

            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            boolean result = false;
            // A fling counts as a left swipe when it ends more than 120 px left of where it began
            // and moves faster than 200 px/s horizontally. For example, going from x=400 to x=250
            // at -900 px/s gives 150 > 120 and 900 > 200. A right swipe is only logged and
            // consumed.
            if ((e1.getX() - e2.getX()) > 120 && Math.abs(velocityX) > 200)
            {
                Log.d("left", "left");
                callbacknav.onNavigationClick(1);
                result = true;
            } else if ((e2.getX() - e1.getX()) > 120 && Math.abs(velocityX) > 200)
            {
                Log.d("Right", "Right");
                result = true;
            }
            return result;
        }

    }

    /**
     * position picks the site whose type and id are used, and it must be a valid index into the
     * returned list, since only index is compared with its length. The progress indicator shown
     * here is hidden by getNodeData's callbacks or by the failure branch.
     */
    public void obtainSiteData(final Integer position) {
        showProcess();
        SiteDataAccessor siteDataAccessor = new SiteDataAccessor();
        siteDataAccessor.getSiteData(
                new SiteDataAccessor.SiteDataCallBack() {
                    @Override
                    public void onSiteDataObtainSuccess(SiteData siteData) {
                        Log.i("listlength", String.valueOf(siteData.list.length));
                        // With a list no longer than index, nothing further happens for this
                        // response.
                        if (siteData.list.length > index) {
                            mySiteData = siteData;
                            String siteUrl = siteData.list[index].url;
                            sitetype = siteData.list[position].type;
                            String id = siteData.list[position].id;
                            FragmentMonitor2.spinnerstr.setSelection(position);
                            // Reallocates only when the count changed; otherwise the existing
                            // array is overwritten in place.
                            if (topurl.length != siteData.list.length) topurl = new String[siteData.list.length];
                            for (int i = 0; i < siteData.list.length; i++) {
                                Log.d("IIII", String.valueOf(i));
                                topurl[i] = siteData.list[i].url;
                                Log.d("topurl", topurl[i]);
                            }
                            // Continues the chain with the chosen site's id; the request it sends
                            // is what ends the progress indicator.
                            getNodeData(id, siteData.list.length);
                        }
                    }

                    @Override
                    public void onSiteDataObtainFailure(String error) {
                        hideProcess();
                        // The error text is treated as the name of a string resource and resolved
                        // through getResourceId before it is shown.
                        String result = getContext().getResources().getString(getResourceId(error, R.string.class));
                        Toast.makeText(getContext(), result, Toast.LENGTH_LONG).show();
                        Log.i("Error", result);
                    }
                }
        );

    }

    public interface onNodeSelected {
        public void onNodeSelected(int position);

    }

    public interface NavigationClick {
        public void onNavigationClick(int position);

    }

    public interface dailog {
        public void dailog();

    }

    /**
     * Requires a user record saved under User_Data; its token is sent as the PHPSESSID cookie
     * value, together with siteid and the fixed argument "1". The call is queued asynchronously,
     * and either outcome hides the progress indicator; a failure also shows the generic
     * unknown-error toast.
     */
    public void getNodeData(String siteid, Integer topurlength) {
        String userjason = SharedPreferencesHelper.getInstance().retrieveObject("User_Data");
        Gson gson = new Gson();
        UserData userdata = gson.fromJson(userjason, UserData.class);
        NetworkManager.getInstance().getServices().getMonitorData4_2("PHPSESSID=" + userdata.token, siteid, "1").enqueue(new retrofit2.Callback<Site4_2>() {
            @Override
            public void onResponse(Call<Site4_2> call, Response<Site4_2> response) {
                hideProcess();
            }

            @Override
            public void onFailure(Call<Site4_2> call, Throwable t) {
                Log.d("", "");
                hideProcess();
                Toast.makeText(getContext(), getString(R.string.unknow_error), Toast.LENGTH_LONG).show();
            }

        });
    }


}
