/*
 * Shows availability and delay for the user's sites across monitoring nodes. onCreateView binds
 * the node rows, the site spinner, pull-to-refresh and a swipe detector, and starts a site-list
 * request that fills the spinner. A spinner selection, a pull-to-refresh or the refresh button
 * calls obtainSiteData, which reads the site list again and then calls getNodeData. getNodeData
 * fetches that site's per-node samples with the stored session token and rebuilds the public
 * static series lists, the percentage texts, the progress bars and the MonitorAdapter's chart
 * fields. Methods that read m_userdata depend on ReFreshUserData having parsed the stored user
 * first.
 */
package cn.lansarix.app.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.lansarix.app.Accessor.NetworkManager;
import cn.lansarix.app.Accessor.SiteDataAccessor;
import cn.lansarix.app.Activities.MainActivity;
import cn.lansarix.app.Adapter.MonitorAdapter;
import cn.lansarix.app.R;
import cn.lansarix.app.SharedPreferencesHelper;
import cn.lansarix.app.Tool.RefreshableView;
import cn.lansarix.app.datas.Site;
import cn.lansarix.app.datas.Site4_2;
import cn.lansarix.app.datas.SiteData;
import cn.lansarix.app.datas.UserData;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements its own click, list-item and adapter-lock listeners, so onCreateView can pass this
 * one instance to every view and to MonitorAdapter, and the callbacks tell their sources apart by
 * identity.
 */
public class FragmentMonitor extends VFragment implements View.OnClickListener, AdapterView.OnItemClickListener, MonitorAdapter.onMonitorAdapterListener {
    /**
     * Message code for the progress indicator. obtainSiteData sends it through sendsimplemsg with
     * "SHOW", and onHandleMsg maps a DATA value of "SHOW" to showProcess and any other value to
     * hideProcess.
     */
    private final int MSG_PROCESS = 1024;
    /**
     * Set from the host in onAttach. A left fling on the root view calls onNavigationClick(1) on
     * it.
     */
    NavigationClick callbacknav;
    /**
     * Node row buttons. onClick maps them to node numbers 0 to 5 in this order: Hong_Kong, Taiwan,
     * USA, Shanghai, Franch, Singapore.
     */
    ImageView Hong_Kongbtn;
    ImageView Taiwanbtn;
    ImageView USAbtn;
    ImageView Shanghaibtn;
    ImageView Franchbtn;
    ImageView Singaporebtn;
    ImageView Url_refreshbtn;
    private RefreshableView refreshableView;
    /**
     * Overlays that start visible. Tapping any of them goes through onClick's locked-node branch.
     * getNodeData hides a node's overlay only when its day list has 20 or more samples.
     */
    ImageView Hong_Kong_C;
    ImageView Taiwan_C;
    ImageView USA_C;
    ImageView Shanghai_C;
    ImageView Franch_C;
    ImageView Singapore_C;
    /**
     * Lock icons for five nodes. Hong_Kong has none. Each icon is shown and hidden together with
     * that node's _C overlay.
     */
    ImageView Taiwan_lock;
    ImageView Franch_lock;
    ImageView USA_lock;
    ImageView Singapore_lock;
    ImageView Shan_lock;
    /**
     * getNodeData sets each bar from the same disconnect sum that sets the matching percentage
     * text.
     */
    ProgressBar HK_Bar;
    ProgressBar Taiwan_Bar;
    ProgressBar Usa_Bar;
    ProgressBar Shai_Bar;
    ProgressBar Franch_Bar;
    ProgressBar Singapore_Bar;
    /**
     * Percentage texts. onCreateView starts them at "0%", and getNodeData resets them to "0%" for
     * the five loaded nodes before it fills in the nodes that are present.
     */
    TextView Taiwan_avg;
    TextView HK_Avg;
    TextView Usa_avg;
    TextView Shai_avg;
    TextView Franch_Avg;
    TextView Singapore_Avg;
    /**
     * Left and right layout pairs for each node. onCreateView makes only the Hong Kong pair
     * invisible.
     */
    private LinearLayout H_L;
    private LinearLayout H_R;

    private LinearLayout T_L;
    private LinearLayout T_R;

    private LinearLayout S_L;
    private LinearLayout S_R;

    private LinearLayout U_L;
    private LinearLayout U_R;

    private LinearLayout F_L;
    private LinearLayout F_R;

    private LinearLayout SG_L;
    private LinearLayout SG_R;

    /**
     * The list shows the MonitorAdapter. getNodeData writes the series into the adapter's public
     * fields and then calls notifyDataSetChanged so the rows redraw.
     */
    private ListView c_monitorlistview;
    private MonitorAdapter m_monitoradapter;
    /**
     * Holds the last site list that passed obtainSiteData's length guard. It is null until then,
     * and onClick checks for that before it opens a site.
     */
    SiteData mySiteData;
    /**
     * The Hong Kong lists are declared here but getNodeData never fills them. They are public and
     * static, so every series below outlives a fragment instance and belongs to the class, not to
     * one view.
     */
    public static ArrayList<Entry> entriesH = new ArrayList<>();
    public static ArrayList<String> labelsH = new ArrayList<>();
    public static ArrayList<String> labelsHPI = new ArrayList<>();
    public static ArrayList<String> labelsHDE = new ArrayList<>();
    public static ArrayList<String> labelsHDI = new ArrayList<>();

    /**
     * The same suffixes apply for each node letter. entriesX holds availability times 100 and
     * entriesXDE the delays. entriesX7 and entriesXD7 repeat the month points from index 23 on.
     * labelsX holds time labels, labelsXPI the pkg_recv strings, labelsXDE the delay strings and
     * labelsXDI the disconnect strings.
     */
    public static ArrayList<Entry> entriesTDE = new ArrayList<>();
    public static ArrayList<Entry> entriesT = new ArrayList<>();
    public static ArrayList<Entry> entriesT7 = new ArrayList<>();

    public static ArrayList<String> labelsT = new ArrayList<>();
    public static ArrayList<String> labelsTPI = new ArrayList<>();
    public static ArrayList<String> labelsTDE = new ArrayList<>();
    public static ArrayList<String> labelsTDI = new ArrayList<>();

    public static ArrayList<Entry> entriesSDE = new ArrayList<>();
    public static ArrayList<Entry> entriesS = new ArrayList<>();
    public static ArrayList<Entry> entriesS7 = new ArrayList<>();
    public static ArrayList<String> labelsS = new ArrayList<>();
    public static ArrayList<String> labelsSPI = new ArrayList<>();
    public static ArrayList<String> labelsSDE = new ArrayList<>();
    public static ArrayList<String> labelsSDI = new ArrayList<>();

    public static ArrayList<Entry> entriesUDE = new ArrayList<>();
    public static ArrayList<Entry> entriesU = new ArrayList<>();
    public static ArrayList<Entry> entriesU7 = new ArrayList<>();
    public static ArrayList<String> labelsU = new ArrayList<>();
    public static ArrayList<String> labelsUPI = new ArrayList<>();
    public static ArrayList<String> labelsUDE = new ArrayList<>();
    public static ArrayList<String> labelsUDI = new ArrayList<>();

    public static ArrayList<Entry> entriesFDE = new ArrayList<>();
    public static ArrayList<Entry> entriesF = new ArrayList<>();
    public static ArrayList<Entry> entriesF7 = new ArrayList<>();
    public static ArrayList<String> labelsF = new ArrayList<>();
    public static ArrayList<String> labelsFPI = new ArrayList<>();
    public static ArrayList<String> labelsFDE = new ArrayList<>();
    public static ArrayList<String> labelsFDI = new ArrayList<>();

    public static ArrayList<Entry> entriesGDE = new ArrayList<>();
    public static ArrayList<Entry> entriesG = new ArrayList<>();
    public static ArrayList<Entry> entriesG7 = new ArrayList<>();
    public static ArrayList<String> labelsG = new ArrayList<>();
    public static ArrayList<String> labelsGPI = new ArrayList<>();
    public static ArrayList<String> labelsGDE = new ArrayList<>();
    public static ArrayList<String> labelsGDI = new ArrayList<>();

    /**
     * Full, untrimmed time strings for each node, added in the same order as that node's labels.
     */
    public static ArrayList<String> LT = new ArrayList<>();
    public static ArrayList<String> LU = new ArrayList<>();
    public static ArrayList<String> LF = new ArrayList<>();
    public static ArrayList<String> LS = new ArrayList<>();
    public static ArrayList<String> LG = new ArrayList<>();

    /**
     * Delay points that getNodeData takes from month index 23 onward. These lists become the
     * adapter's entries?D fields.
     */
    public static ArrayList<Entry> entriesTD7 = new ArrayList<>();
    public static ArrayList<Entry> entriesUD7 = new ArrayList<>();
    public static ArrayList<Entry> entriesSD7 = new ArrayList<>();
    public static ArrayList<Entry> entriesFD7 = new ArrayList<>();
    public static ArrayList<Entry> entriesGD7 = new ArrayList<>();

    /**
     * Type of the site that obtainSiteData loaded last. It is empty until the first load, and
     * because it is static it survives a new fragment instance.
     */
    public static String sitetype = "";
    private LineChart lineChart;
    private Site sites;
    private Site4_2 site4_2;
    /**
     * Parsed from shared preferences by ReFreshUserData. It supplies the session token for
     * getNodeData and the app_level checked in onClick and onMonitorLock.
     */
    private UserData m_userdata;
    private ArrayList<String> sitexU;
    private ArrayList<String> sitexS;
    private ArrayList<String> sitexT;
    private ArrayList<String> sitexH;
    private ArrayList<Integer> siteyU;
    private ArrayList<Integer> siteyS;
    private ArrayList<Integer> siteyT;
    private ArrayList<Integer> siteyH;
    /**
     * Static so that adapterclick, which is static, can reach the host. Each onAttach overwrites
     * it, so the last attached host receives the calls.
     */
    static onNodeSelected callback;
    /**
     * Host set in onAttach. ShowDailog forwards to it.
     */
    static dailog calldailog;
    /**
     * Public and static. obtainSiteData and the listeners read and set its selection, and its
     * positions line up with the indexes of topurl and the site list.
     */
    public static Spinner spinnerstr;
    /**
     * The spinner's entries, which are the urls of the site list in list order. obtainSiteData
     * compares its length with a new list to decide whether the spinner needs a new adapter.
     */
    String[] topurl = {"finding", ""};
    /**
     * Null until the first site list arrives. obtainSiteData rebuilds the spinner while it is
     * null.
     */
    ArrayAdapter<String> adapter;
    /**
     * Assigned only in onAttach(Activity). onClick uses it to open the site that is selected in
     * the spinner.
     */
    FragmentMySite.onMySiteSelectedListener Sitecallback;
    /**
     * Not changed in this class. At 0, obtainSiteData's guard only requires a non-empty list.
     */
    public int index = 0;


    /**
     * Inflates the layout, wires every control to this fragment, and starts the first site-list
     * request. A node load starts when the spinner reports a selection, and that listener, not
     * this method, calls obtainSiteData.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_monitor, container, false);
        c_monitorlistview = (ListView) rootView.findViewById(R.id.monitor_listview);
        // Passing this registers the fragment as the adapter's listener, so a lock tap in a row
        // reaches onMonitorLock.
        m_monitoradapter = new MonitorAdapter(getActivity(), this);
        c_monitorlistview.setAdapter(m_monitoradapter);
        c_monitorlistview.setOnItemClickListener(this);

        Hong_Kongbtn = (ImageView) rootView.findViewById(R.id.Hong_Kong);
        Taiwanbtn = (ImageView) rootView.findViewById(R.id.Taiwan);
        USAbtn = (ImageView) rootView.findViewById(R.id.USA);
        Shanghaibtn = (ImageView) rootView.findViewById(R.id.Shanghai);
        Franchbtn = (ImageView) rootView.findViewById(R.id.Franch);
        Singaporebtn = (ImageView) rootView.findViewById(R.id.Singapore);
        Url_refreshbtn = (ImageView) rootView.findViewById(R.id.Url_Refresh);

        H_L = (LinearLayout) rootView.findViewById(R.id.H_L);//hongkong
        H_R = (LinearLayout) rootView.findViewById(R.id.H_R);

        T_L = (LinearLayout) rootView.findViewById(R.id.T_L);//taiwan
        T_R = (LinearLayout) rootView.findViewById(R.id.T_R);

        S_L = (LinearLayout) rootView.findViewById(R.id.S_L);//shanghai
        S_R = (LinearLayout) rootView.findViewById(R.id.S_R);

        U_L = (LinearLayout) rootView.findViewById(R.id.U_L);//USA
        U_R = (LinearLayout) rootView.findViewById(R.id.U_R);

        F_L = (LinearLayout) rootView.findViewById(R.id.F_L);//France
        F_R = (LinearLayout) rootView.findViewById(R.id.F_R);

        SG_L = (LinearLayout) rootView.findViewById(R.id.SG_L);//Singapore
        SG_R = (LinearLayout) rootView.findViewById(R.id.SG_R);

        Taiwan_lock = (ImageView) rootView.findViewById(R.id.Taiwan_lock);
        Franch_lock = (ImageView) rootView.findViewById(R.id.Franch_lock);
        USA_lock = (ImageView) rootView.findViewById(R.id.USA_lock);
        Singapore_lock = (ImageView) rootView.findViewById(R.id.Singapore_lock);
        Shan_lock = (ImageView) rootView.findViewById(R.id.Shan_lock);
        // Every lock icon and _C overlay starts visible, so each node counts as locked until
        // getNodeData sees enough day samples for it.
        Taiwan_lock.setVisibility(View.VISIBLE);
        Franch_lock.setVisibility(View.VISIBLE);
        USA_lock.setVisibility(View.VISIBLE);
        Singapore_lock.setVisibility(View.VISIBLE);
        Shan_lock.setVisibility(View.VISIBLE);

        Hong_Kong_C = (ImageView) rootView.findViewById(R.id.Hong_Kong_C);
        Taiwan_C = (ImageView) rootView.findViewById(R.id.Taiwan_c);
        USA_C = (ImageView) rootView.findViewById(R.id.USA_C);
        Shanghai_C = (ImageView) rootView.findViewById(R.id.Shanghai_C);
        Franch_C = (ImageView) rootView.findViewById(R.id.Franch_C);
        Singapore_C = (ImageView) rootView.findViewById(R.id.Singapore_C);
        Hong_Kong_C.setVisibility(View.VISIBLE);
        Taiwan_C.setVisibility(View.VISIBLE);
        USA_C.setVisibility(View.VISIBLE);
        Shanghai_C.setVisibility(View.VISIBLE);
        Singapore_C.setVisibility(View.VISIBLE);
        Franch_C.setVisibility(View.VISIBLE);

        // Only the Hong Kong layout pair starts invisible. The other five pairs are shown.
        H_L.setVisibility(View.INVISIBLE);
        T_L.setVisibility(View.VISIBLE);
        S_L.setVisibility(View.VISIBLE);
        U_L.setVisibility(View.VISIBLE);
        H_R.setVisibility(View.INVISIBLE);
        T_R.setVisibility(View.VISIBLE);
        S_R.setVisibility(View.VISIBLE);
        U_R.setVisibility(View.VISIBLE);

        F_L.setVisibility(View.VISIBLE);
        F_R.setVisibility(View.VISIBLE);
        SG_L.setVisibility(View.VISIBLE);
        SG_R.setVisibility(View.VISIBLE);

        // All buttons and overlays share one onClick, which compares the clicked view against
        // these fields.
        Hong_Kongbtn.setOnClickListener(this);
        Taiwanbtn.setOnClickListener(this);
        USAbtn.setOnClickListener(this);
        Shanghaibtn.setOnClickListener(this);
        Franchbtn.setOnClickListener(this);
        Singaporebtn.setOnClickListener(this);
        Url_refreshbtn.setOnClickListener(this);
        Taiwan_C.setOnClickListener(this);
        Hong_Kong_C.setOnClickListener(this);
        USA_C.setOnClickListener(this);
        Shanghai_C.setOnClickListener(this);
        Franch_C.setOnClickListener(this);
        Singapore_C.setOnClickListener(this);

        HK_Avg = (TextView) rootView.findViewById(R.id.HK_Avg);
        Taiwan_avg = (TextView) rootView.findViewById(R.id.Taiwan_Avg);
        Usa_avg = (TextView) rootView.findViewById(R.id.Usa_Avg);
        Shai_avg = (TextView) rootView.findViewById(R.id.Shan_Avg);
        Franch_Avg = (TextView) rootView.findViewById(R.id.Franch_Avg);
        Singapore_Avg = (TextView) rootView.findViewById(R.id.Singapore_Avg);

        // The percentages read "0%" until a node's data arrives.
        HK_Avg.setText("0%");
        Taiwan_avg.setText("0%");
        Usa_avg.setText("0%");
        Shai_avg.setText("0%");
        Franch_Avg.setText("0%");
        Singapore_Avg.setText("0%");


        HK_Bar = (ProgressBar) rootView.findViewById(R.id.HK_Bar);
        Taiwan_Bar = (ProgressBar) rootView.findViewById(R.id.Taiwan_Bar);
        Usa_Bar = (ProgressBar) rootView.findViewById(R.id.Usa_Bar);
        Shai_Bar = (ProgressBar) rootView.findViewById(R.id.Shan_Bar);
        Franch_Bar = (ProgressBar) rootView.findViewById(R.id.Franch_Bar);
        Singapore_Bar = (ProgressBar) rootView.findViewById(R.id.Singapore_Bar);


        lineChart = (LineChart) rootView.findViewById(R.id.LineChart);
        spinnerstr = (Spinner) rootView.findViewById(R.id.spinner);
        refreshableView = (RefreshableView) rootView.findViewById(R.id.refreshable_view);
        // Pull-to-refresh reloads the selected site, sleeps for 3000 ms on the thread that calls
        // onRefresh, and then ends the refresh animation.
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                // obtainSiteData only starts an asynchronous request and returns at once, so
                // finishRefreshing runs after the sleep whether or not the data has arrived.
                obtainSiteData(spinnerstr.getSelectedItemPosition());
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                refreshableView.finishRefreshing();
            }
        }, 0);
        // First site-list request. On success the spinner gets the urls. On failure a toast shows
        // the string resource looked up from the status name.
        SiteDataAccessor siteDataAccessor = new SiteDataAccessor();
        siteDataAccessor.getSiteData(new SiteDataAccessor.SiteDataCallBack() {
            @Override
            public void onSiteDataObtainSuccess(SiteData siteData) {
                // The indicator shown here stays up until the node load started by the new
                // adapter's selection hides it in getNodeData.
                showProcess();
                // The url array is built in list order, so spinner position i matches
                // siteData.list[i], which obtainSiteData relies on.
                topurl = new String[siteData.list.length];
                for (int i = 0; i < topurl.length; i++) {
                    topurl[i] = siteData.list[i].url;
                    Log.i("silient", siteData.list[i].silent);
                }
                // simple_spinner_item is used for the closed spinner and the one-line item for the
                // dropdown, both stock Android layouts.
                adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, topurl);
                adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                spinnerstr.setAdapter(adapter);
            }

            @Override
            public void onSiteDataObtainFailure(String status) {
                // The spinner stays empty; a refresh loads the list again.
                Toast.makeText(getContext(), getContext().getResources().getString(VFragment.getResourceId(status, R.string.class)), Toast.LENGTH_LONG).show();
            }
        });
        // Each selection loads that site and stores its position in MainActivity.spinnerindex.
        // Because that field lives in the activity, the choice is restored when this view is
        // rebuilt or the fragment is shown again.
        spinnerstr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("position", String.valueOf(position));
                spinnerstr.getSelectedItem();
                Log.d("getSelectedItem", String.valueOf(spinnerstr.getSelectedItem()));
                spinnerstr.setSelection(position);
                // Loads the node data of the chosen site. obtainSiteData first checks that the
                // list length still matches the spinner.
                obtainSiteData(position);
                MainActivity.spinnerindex = position;
                Log.i("spinnerindex", String.valueOf(MainActivity.spinnerindex));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Swipe detector for the whole root view. MyOnGestureListener decides which flings count.
        gesture = new GestureDetector(getActivity(), new MyOnGestureListener());

        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning the detector's result consumes the touch. Because onDown returns true,
                // the detector keeps receiving the gesture until it sees a fling.
                return gesture.onTouchEvent(event);
            }
        });
        // Asks for the position kept in MainActivity.spinnerindex, so a recreated view starts on
        // the site chosen earlier.
        spinnerstr.setSelection(MainActivity.spinnerindex);
        // m_userdata has to be filled before any selection reaches getNodeData, which reads
        // m_userdata.token.
        ReFreshUserData();
        return rootView;
    }

    /**
     * Reads the user json stored under "User_Data" and parses it with Gson. It runs on create and
     * each time the fragment is shown, so a changed login or level is picked up. Gson returns null
     * for a null string, which leaves m_userdata null.
     */
    private void ReFreshUserData() {
        String json = SharedPreferencesHelper.getInstance().retrieveObject("User_Data");
        m_userdata = new Gson().fromJson(json, UserData.class);
    }

    private GestureDetector gesture;

    /**
     * Handles only MSG_PROCESS and leaves every other code to VFragment. A message without a DATA
     * string throws NullPointerException at compareTo.
     */
    @Override
    public void onHandleMsg(Message msg) {
        super.onHandleMsg(msg);
        if (msg.what == MSG_PROCESS) {
            if (msg.getData().getString("DATA").compareTo("SHOW") == 0) {
                showProcess();
            } else {
                hideProcess();
            }
        }
    }

    /**
     * Runs when a fragment transaction shows or hides this fragment. On show it re-applies the
     * shared spinner index and reloads the user data, so a level change made on another screen
     * applies to the next tap.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            spinnerstr.setSelection(MainActivity.spinnerindex);
            Log.i("onFragmentResume", String.valueOf(MainActivity.spinnerindex));
            ReFreshUserData();
        }
    }

    /**
     * Requires the host to implement all four interfaces. If any cast fails, a new
     * ClassCastException with a fixed message is thrown.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callback = (onNodeSelected) activity;
            calldailog = (dailog) activity;
            callbacknav = (NavigationClick) activity;
            Sitecallback = (FragmentMySite.onMySiteSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onToolItemSelectedListener");
        }
    }

    /**
     * In the support library, super.onAttach(Context) calls onAttach(Activity) when the host is an
     * activity, so Sitecallback is also set on this path. The casts here repeat three of those
     * four.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            callback = (onNodeSelected) context;
            calldailog = (dailog) context;
            callbacknav = (NavigationClick) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement onToolItemSelectedListener");
        }
    }

    /**
     * Shows the progress indicator, re-reads the site list, then loads node data for the site at
     * position. The indicator is hidden on a failure or at the end of a successful node load.
     * On success, the site type and id come from position, while the url comes from index, which
     * starts at 0.
     */
    public void obtainSiteData(final Integer position) {
        // The SHOW request goes through the fragment's message handler, and onHandleMsg turns it
        // into showProcess. Only the failure branch below and getNodeData hide it again.
        this.sendsimplemsg(MSG_PROCESS, "SHOW");
        // A new list request on every call, so sites added or removed since the last load are
        // seen.
        SiteDataAccessor siteDataAccessor = new SiteDataAccessor();
        siteDataAccessor.getSiteData(new SiteDataAccessor.SiteDataCallBack() {
            @Override
            public void onSiteDataObtainSuccess(SiteData siteData) {
                // With index 0 and an empty list, the guard below fails, nothing more runs, and
                // the indicator stays shown.
                Log.i("listlength", String.valueOf(siteData.list.length));
                // This guard checks the list against index only. position comes from the spinner,
                // whose entries are this list's unless the block below gives it new ones.
                if (siteData.list.length > index) {
                    // Stored before any early return, so onClick can open a site from this list
                    // even while the spinner is being rebuilt.
                    mySiteData = siteData;
                    // A list of another length than the spinner's (a site added or deleted, or no
                    // list shown yet) gets new entries; the selection they report loads the site.
                    if (adapter == null || topurl.length != siteData.list.length) {
                        topurl = new String[siteData.list.length];
                        for (int j = 0; j < topurl.length; j++) topurl[j] = siteData.list[j].url;
                        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, topurl);
                        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                        spinnerstr.setAdapter(adapter);
                        // Keeps a stale position inside the new list. For example, a position of 5
                        // with a three-site list selects 0, and position -1 also selects 0.
                        spinnerstr.setSelection(position >= 0 && position < topurl.length ? position : 0);
                        // No node load happens here. The new adapter's selection calls this method
                        // again, and because the lengths then match, that call reaches
                        // getNodeData.
                        return;
                    }
                    String url = siteData.list[index].url;
                    // position indexes the same list whose length matches the spinner's, so any
                    // position the spinner reports is in range here.
                    sitetype = siteData.list[position].type;
                    String id = siteData.list[position].id;
                    // Keeps the spinner on the position that is loading. This matters when the
                    // call came from pull-to-refresh or the refresh button.
                    spinnerstr.setSelection(position);
                    for (int j = 0; j < siteData.list.length; j++) {
                        Log.d("IIII", String.valueOf(j));
                        // This writes into the spinner's topurl array, which has this list's
                        // length.
                        topurl[j] = siteData.list[j].url;
                        Log.d("topurl", topurl[j]);
                    }
                    // The second argument is the list length. Only the site id selects what is
                    // fetched.
                    getNodeData(id, siteData.list.length);
                }

            }

            @Override
            public void onSiteDataObtainFailure(String status) {
                hideProcess();
                String result = getContext().getResources().getString(VFragment.getResourceId(status, R.string.class));
                Toast.makeText(getContext(), result, Toast.LENGTH_LONG).show();
                Log.i("Error", result);
            }
        });
    }


    /**
     * Fetches monitor data for one site id, passing "PHPSESSID=" plus the stored token, the id,
     * and "1". The body holds an optional block for each of US01, TW01, FR01, SG01 and SH01, each
     * with month and day sample lists. Each present block rebuilds that node's static lists, lock
     * state, percentage, bar and adapter fields. An absent block leaves the node locked with "0%".
     * Retrofit delivers these callbacks on the Android main thread, so they can update views
     * directly.
     */
    public void getNodeData(String ID, Integer topurlength) {
        // m_userdata must be non-null here, or building the first argument throws
        // NullPointerException before any request is made.
        NetworkManager.getInstance().getServices().getMonitorData4_2("PHPSESSID=" + m_userdata.token, ID, "1").enqueue(new retrofit2.Callback<Site4_2>() {
                          @Override
                          public void onResponse(Call<Site4_2> call, Response<Site4_2> response) {
                              if (!response.isSuccessful()) { // an error status (an expired session) has no body
                                  // Passes a null Throwable to onFailure, which only hides the
                                  // indicator and shows the generic error toast, so nothing is
                                  // read from the missing body.
                                  onFailure(call, null);
                                  return;
                              }
                              // The chained assignment makes all five adapter delay fields share
                              // one new empty list. The node blocks below replace the field for
                              // each node that is present, so an absent node charts nothing rather
                              // than the previous site's points.
                              m_monitoradapter.entriesUD = m_monitoradapter.entriesTD = m_monitoradapter.entriesSD = m_monitoradapter.entriesFD = m_monitoradapter.entriesGD = new ArrayList<>();
                              // The diagnosis page reads each node's latencies: a node this site lacks has none.
                              labelsUDE = new ArrayList<>(); labelsTDE = new ArrayList<>(); labelsFDE = new ArrayList<>(); labelsGDE = new ArrayList<>(); labelsSDE = new ArrayList<>();
                              // Nor does it keep another site's availability.
                              for (TextView avg : new TextView[]{Usa_avg, Taiwan_avg, Franch_Avg, Singapore_Avg, Shai_avg}) avg.setText("0%");
                              // Bars return to 0 for the same reason as the texts above. A present
                              // node sets its own bar again further down.
                              for (ProgressBar bar : new ProgressBar[]{Usa_Bar, Taiwan_Bar, Franch_Bar, Singapore_Bar, Shai_Bar}) bar.setProgress(0);
                              // US01 block. The other four blocks repeat these steps for their own
                              // node.
                              if (response.body().data.US01 != null) {
                                  // A day list of fewer than 20 samples keeps the node locked.
                                  // With 20 or more, the overlay and lock are hidden so the node's
                                  // detail opens.
                                  if (response.body().data.US01.day.size() < 20) {
                                      USA_C.setVisibility(View.VISIBLE);
                                      USA_lock.setVisibility(View.VISIBLE);
                                  } else {
                                      USA_C.setVisibility(View.INVISIBLE);
                                      USA_lock.setVisibility(View.INVISIBLE);
                                  }
                                  // New lists are created instead of clearing the old ones, so
                                  // lists that an earlier load handed to the adapter are not
                                  // changed in place while they are replaced.
                                  entriesUDE = new ArrayList<>();
                                  LU = new ArrayList<>();
                                  entriesU = new ArrayList<>();
                                  entriesU7 = new ArrayList<>();
                                  entriesUD7 = new ArrayList<>();
                                  labelsU = new ArrayList<>();
                                  labelsUPI = new ArrayList<>();
                                  labelsUDE = new ArrayList<>();
                                  labelsUDI = new ArrayList<>();
                                  float U_A = 0;
                                  // Reads the month list back to front. Index size - 1 - i means
                                  // that with 30 samples, i = 0 reads item 29 and i = 29 reads
                                  // item 0.
                                  for (int i = 0; i < response.body().data.US01.month.size(); i++) {
                                      // The label keeps characters 5 through 15 of time. A time
                                      // shorter than 16 characters throws
                                      // StringIndexOutOfBoundsException.
                                      labelsU.add(response.body().data.US01.month.get(response.body().data.US01.month.size() - 1 - i).time.substring(5, 16));
                                      LU.add(response.body().data.US01.month.get(response.body().data.US01.month.size() - 1 - i).time);
                                      // http_recv is used when present, otherwise pkg_recv. The
                                      // string is parsed, multiplied by 100 and rounded, so
                                      // "0.987" gives 98.7 and then 99.
                                      if (response.body().data.US01.month.get(response.body().data.US01.month.size() - 1 - i).http_recv != null) {
                                          entriesU.add(new Entry(Math.round(Double.parseDouble(response.body().data.US01.month.get(response.body().data.US01.month.size() - 1 - i).http_recv) * 100), i));
                                          // The delay is rounded without scaling, so "35.6" gives
                                          // 36. A null or non-numeric delay_time makes parseDouble
                                          // throw.
                                          entriesUDE.add(new Entry(Math.round(Double.parseDouble(response.body().data.US01.month.get(response.body().data.US01.month.size() - 1 - i).delay_time)), i));
                                          // From i = 23 on, the point is also added to the 7 lists
                                          // with x reduced by 23, so i = 23 becomes x 0. A month
                                          // list of 30 samples gives 7 such points, and one of 23
                                          // or fewer gives none.
                                          if (i >= 23) {
                                              entriesU7.add(new Entry(Math.round(Double.parseDouble(response.body().data.US01.month.get(response.body().data.US01.month.size() - 1 - i).http_recv) * 100), i - 23));
                                              entriesUD7.add(new Entry(Math.round(Double.parseDouble(response.body().data.US01.month.get(response.body().data.US01.month.size() - 1 - i).delay_time)), i - 23));
                                          }
                                      } else {
                                          entriesU.add(new Entry(Math.round(Double.parseDouble(response.body().data.US01.month.get(response.body().data.US01.month.size() - 1 - i).pkg_recv) * 100), i));
                                          entriesUDE.add(new Entry(Math.round(Double.parseDouble(response.body().data.US01.month.get(response.body().data.US01.month.size() - 1 - i).delay_time)), i));
                                          if (i >= 23) {
                                              entriesU7.add(new Entry(Math.round(Double.parseDouble(response.body().data.US01.month.get(response.body().data.US01.month.size() - 1 - i).pkg_recv) * 100), i - 23));
                                              entriesUD7.add(new Entry(Math.round(Double.parseDouble(response.body().data.US01.month.get(response.body().data.US01.month.size() - 1 - i).delay_time)), i - 23));
                                          }
                                      }
                                      // The pkg_recv labels fall back to "0" when the sample has
                                      // none, so labelsUPI always gets one entry per sample.
                                      if (response.body().data.US01.month.get(response.body().data.US01.month.size() - 1 - i).pkg_recv != null) {
                                          labelsUPI.add(response.body().data.US01.month.get(response.body().data.US01.month.size() - 1 - i).pkg_recv);
                                      } else {
                                          labelsUPI.add("0");
                                      }
                                      labelsUDE.add(response.body().data.US01.month.get(response.body().data.US01.month.size() - 1 - i).delay_time);
                                      labelsUDI.add(response.body().data.US01.month.get(response.body().data.US01.month.size() - 1 - i).disconnect);
                                  }
                                  // Day samples are appended after the month samples in the same
                                  // lists, but their x index restarts at 0. entriesU and
                                  // entriesUDE therefore hold two runs that both start at x 0. Day
                                  // labels keep characters 10 through 15 of time.
                                  for (int i = 0; i < response.body().data.US01.day.size(); i++) {
                                      labelsU.add(response.body().data.US01.day.get(response.body().data.US01.day.size() - 1 - i).time.substring(10, 16));
                                      LU.add(response.body().data.US01.day.get(response.body().data.US01.day.size() - 1 - i).time);
                                      if (response.body().data.US01.day.get(response.body().data.US01.day.size() - 1 - i).http_recv != null) {
                                          entriesU.add(new Entry(Math.round(Double.parseDouble(response.body().data.US01.day.get(response.body().data.US01.day.size() - 1 - i).http_recv) * 100), i));
                                          entriesUDE.add(new Entry(Math.round(Double.parseDouble(response.body().data.US01.day.get(response.body().data.US01.day.size() - 1 - i).delay_time)), i));
                                      } else {
                                          entriesU.add(new Entry(Math.round(Double.parseDouble(response.body().data.US01.day.get(response.body().data.US01.day.size() - 1 - i).pkg_recv) * 100), i));
                                          entriesUDE.add(new Entry(Math.round(Double.parseDouble(response.body().data.US01.day.get(response.body().data.US01.day.size() - 1 - i).delay_time)), i));
                                      }
                                      if (response.body().data.US01.day.get(response.body().data.US01.day.size() - 1 - i).pkg_recv != null) {
                                          labelsUPI.add(response.body().data.US01.day.get(response.body().data.US01.day.size() - 1 - i).pkg_recv);
                                      } else {
                                          labelsUPI.add("0");
                                      }
                                      labelsUDE.add(response.body().data.US01.day.get(response.body().data.US01.day.size() - 1 - i).delay_time);
                                      labelsUDI.add(response.body().data.US01.day.get(response.body().data.US01.day.size() - 1 - i).disconnect);
                                      // Only day samples add to the disconnect sum. Float.valueOf
                                      // parses each disconnect string, and a null or non-numeric
                                      // one throws.
                                      U_A = U_A + (Float.valueOf(response.body().data.US01.day.get(response.body().data.US01.day.size() - 1 - i).disconnect));
                                  }

                                  // (int) (100 * (48 - U_A)) / 48. For example, with U_A 3: 100 *
                                  // 45 = 4500, and 4500 / 48 in integer division gives 93, shown
                                  // as "93%". A sum above 48 gives a negative percentage.
                                  Usa_avg.setText(String.valueOf(((int) (100 * (48 - U_A)) / 48)) + "%");
                                  // The cast comes after the division here, which for U_A 3 also
                                  // gives 93.
                                  Usa_Bar.setProgress((int) (100 * (48 - U_A) / 48));

                                  // The adapter gets the delay series: the 7 points from month
                                  // index 23 on, the full month-plus-day delay list, the time
                                  // labels and the delay strings. The availability series stay in
                                  // the static fields only.
                                  m_monitoradapter.entriesUD = entriesUD7;
                                  m_monitoradapter.entriesU = entriesUDE;
                                  m_monitoradapter.labelsU = labelsU;
                                  m_monitoradapter.labelsUD = labelsUDE;
                              } else {
                                  // With no US01 block the node stays locked. Its text and bar
                                  // keep the "0%" and 0 set above.
                                  USA_C.setVisibility(View.VISIBLE);
                                  USA_lock.setVisibility(View.VISIBLE);
                              }
                              // TW01 block, with the same steps as US01. Here the full time and
                              // the label are added after the entries rather than before.
                              if (response.body().data.TW01 != null) {
                                  if (response.body().data.TW01.day.size() < 20) {
                                      Taiwan_C.setVisibility(View.VISIBLE);
                                      Taiwan_lock.setVisibility(View.VISIBLE);
                                  } else {
                                      Taiwan_C.setVisibility(View.INVISIBLE);
                                      Taiwan_lock.setVisibility(View.INVISIBLE);
                                  }
                                  // The disconnect sum of this node's day samples, used below for
                                  // Taiwan_avg and Taiwan_Bar.
                                  float T_A = 0;
                                  entriesTDE = new ArrayList<>();
                                  LT = new ArrayList<>();
                                  entriesT = new ArrayList<>();
                                  entriesT7 = new ArrayList<>();
                                  entriesTD7 = new ArrayList<>();
                                  labelsT = new ArrayList<>();
                                  labelsTPI = new ArrayList<>();
                                  labelsTDE = new ArrayList<>();
                                  labelsTDI = new ArrayList<>();
                                  // Back-to-front walk of the month list. With 30 samples, i = 0
                                  // reads item 29.
                                  for (int i = 0; i < response.body().data.TW01.month.size(); i++) {
                                      LT.add(response.body().data.TW01.month.get(response.body().data.TW01.month.size() - i - 1).time);
                                      if (response.body().data.TW01.month.get(response.body().data.TW01.month.size() - 1 - i).http_recv != null) {
                                          entriesT.add(new Entry(Math.round(Double.parseDouble(response.body().data.TW01.month.get(response.body().data.TW01.month.size() - 1 - i).http_recv) * 100), i));
                                          entriesTDE.add(new Entry(Math.round(Double.parseDouble(response.body().data.TW01.month.get(response.body().data.TW01.month.size() - 1 - i).delay_time)), i));
                                          // From i = 23 on, the point is copied to the 7 lists
                                          // with x reduced by 23.
                                          if (i >= 23) {
                                              entriesT7.add(new Entry(Math.round(Double.parseDouble(response.body().data.TW01.month.get(response.body().data.TW01.month.size() - 1 - i).http_recv) * 100), i - 23));
                                              entriesTD7.add(new Entry(Math.round(Double.parseDouble(response.body().data.TW01.month.get(response.body().data.TW01.month.size() - 1 - i).delay_time)), i - 23));
                                          }
                                      } else {
                                          entriesT.add(new Entry(Math.round(Double.parseDouble(response.body().data.TW01.month.get(response.body().data.TW01.month.size() - 1 - i).pkg_recv) * 100), i));
                                          entriesTDE.add(new Entry(Math.round(Double.parseDouble(response.body().data.TW01.month.get(response.body().data.TW01.month.size() - 1 - i).delay_time)), i));
                                          if (i >= 23) {
                                              entriesT7.add(new Entry(Math.round(Double.parseDouble(response.body().data.TW01.month.get(response.body().data.TW01.month.size() - 1 - i).pkg_recv) * 100), i - 23));
                                              entriesTD7.add(new Entry(Math.round(Double.parseDouble(response.body().data.TW01.month.get(response.body().data.TW01.month.size() - 1 - i).delay_time)), i - 23));
                                          }
                                      }
                                      if (response.body().data.TW01.month.get(response.body().data.TW01.month.size() - i - 1).pkg_recv != null) {
                                          labelsTPI.add(response.body().data.TW01.month.get(response.body().data.TW01.month.size() - i - 1).pkg_recv);
                                      } else {
                                          labelsTPI.add("0");
                                      }
                                      labelsT.add(response.body().data.TW01.month.get(response.body().data.TW01.month.size() - i - 1).time.substring(5, 16));
                                      labelsTDE.add(response.body().data.TW01.month.get(response.body().data.TW01.month.size() - i - 1).delay_time);
                                      labelsTDI.add(response.body().data.TW01.month.get(response.body().data.TW01.month.size() - i - 1).disconnect);
                                  }
                                  // Day points continue in the same lists, with x restarting at 0.
                                  for (int i = 0; i < response.body().data.TW01.day.size(); i++) {
                                      if (response.body().data.TW01.day.get(response.body().data.TW01.day.size() - 1 - i).http_recv != null) {
                                          entriesT.add(new Entry(Math.round(Double.parseDouble(response.body().data.TW01.day.get(response.body().data.TW01.day.size() - 1 - i).http_recv) * 100), i));
                                          entriesTDE.add(new Entry(Math.round(Double.parseDouble(response.body().data.TW01.day.get(response.body().data.TW01.day.size() - 1 - i).delay_time)), i));
                                      } else {
                                          entriesT.add(new Entry(Math.round(Double.parseDouble(response.body().data.TW01.day.get(response.body().data.TW01.day.size() - 1 - i).pkg_recv) * 100), i));
                                          entriesTDE.add(new Entry(Math.round(Double.parseDouble(response.body().data.TW01.day.get(response.body().data.TW01.day.size() - 1 - i).delay_time)), i));
                                      }
                                      LT.add(response.body().data.TW01.day.get(response.body().data.TW01.day.size() - i - 1).time);
                                      labelsT.add(response.body().data.TW01.day.get(response.body().data.TW01.day.size() - i - 1).time.substring(10, 16));
                                      if (response.body().data.TW01.day.get(response.body().data.TW01.day.size() - i - 1).pkg_recv != null) {
                                          labelsTPI.add(response.body().data.TW01.day.get(response.body().data.TW01.day.size() - i - 1).pkg_recv);
                                      } else {
                                          labelsTPI.add("0");
                                      }
                                      labelsTDE.add(response.body().data.TW01.day.get(response.body().data.TW01.day.size() - i - 1).delay_time);
                                      labelsTDI.add(response.body().data.TW01.day.get(response.body().data.TW01.day.size() - i - 1).disconnect);
                                      T_A = T_A + (Float.valueOf(response.body().data.TW01.day.get(response.body().data.TW01.day.size() - i - 1).disconnect));
                                  }
                                  // With T_A 6: 100 * 42 = 4200, and 4200 / 48 gives 87, shown as
                                  // "87%".
                                  Taiwan_avg.setText(String.valueOf(((int) (100 * (48 - T_A)) / 48)) + "%");
                                  Taiwan_Bar.setProgress((int) (100 * (48 - T_A)) / 48);

                                  // Same adapter hand-off as US01: delay series and labels, not
                                  // availability.
                                  m_monitoradapter.entriesTD = entriesTD7;
                                  m_monitoradapter.entriesT = entriesTDE;
                                  m_monitoradapter.labelsT = labelsT;
                                  m_monitoradapter.labelsTD = labelsTDE;
                              } else {
                                  Taiwan_C.setVisibility(View.VISIBLE);
                                  Taiwan_lock.setVisibility(View.VISIBLE);
                              }
                              // FR01 block, with the same steps as US01 on the F lists and the
                              // Franch views.
                              if (response.body().data.FR01 != null) {
                                  if (response.body().data.FR01.day.size() < 20) {
                                      Franch_C.setVisibility(View.VISIBLE);
                                      Franch_lock.setVisibility(View.VISIBLE);
                                  } else {
                                      Franch_C.setVisibility(View.INVISIBLE);
                                      Franch_lock.setVisibility(View.INVISIBLE);
                                  }
                                  entriesFDE = new ArrayList<>();
                                  LF = new ArrayList<>();
                                  entriesF = new ArrayList<>();
                                  entriesF7 = new ArrayList<>();
                                  entriesFD7 = new ArrayList<>();
                                  labelsF = new ArrayList<>();
                                  labelsFPI = new ArrayList<>();
                                  labelsFDE = new ArrayList<>();
                                  labelsFDI = new ArrayList<>();
                                  float F_A = 0;
                                  for (int i = 0; i < response.body().data.FR01.month.size(); i++) {
                                      if (response.body().data.FR01.month.get(response.body().data.FR01.month.size() - 1 - i).http_recv != null) {
                                          entriesF.add(new Entry(Math.round(Double.parseDouble(response.body().data.FR01.month.get(response.body().data.FR01.month.size() - 1 - i).http_recv) * 100), i));
                                          entriesFDE.add(new Entry(Math.round(Double.parseDouble(response.body().data.FR01.month.get(response.body().data.FR01.month.size() - 1 - i).delay_time)), i));
                                          // Month points from i = 23 on also go to entriesF7 and
                                          // entriesFD7, with x reduced by 23.
                                          if (i >= 23) {
                                              entriesF7.add(new Entry(Math.round(Double.parseDouble(response.body().data.FR01.month.get(response.body().data.FR01.month.size() - 1 - i).http_recv) * 100), i - 23));
                                              entriesFD7.add(new Entry(Math.round(Double.parseDouble(response.body().data.FR01.month.get(response.body().data.FR01.month.size() - 1 - i).delay_time)), i - 23));
                                          }
                                      } else {
                                          entriesF.add(new Entry(Math.round(Double.parseDouble(response.body().data.FR01.month.get(response.body().data.FR01.month.size() - 1 - i).pkg_recv) * 100), i));
                                          entriesFDE.add(new Entry(Math.round(Double.parseDouble(response.body().data.FR01.month.get(response.body().data.FR01.month.size() - 1 - i).delay_time)), i));
                                          if (i >= 23) {
                                              entriesF7.add(new Entry(Math.round(Double.parseDouble(response.body().data.FR01.month.get(response.body().data.FR01.month.size() - 1 - i).pkg_recv) * 100), i - 23));
                                              entriesFD7.add(new Entry(Math.round(Double.parseDouble(response.body().data.FR01.month.get(response.body().data.FR01.month.size() - 1 - i).delay_time)), i - 23));
                                          }
                                      }
                                      labelsF.add(response.body().data.FR01.month.get(response.body().data.FR01.month.size() - 1 - i).time.substring(5, 16));
                                      LF.add(response.body().data.FR01.month.get(response.body().data.FR01.month.size() - 1 - i).time);
                                      if (response.body().data.FR01.month.get(response.body().data.FR01.month.size() - 1 - i).pkg_recv != null) {
                                          labelsFPI.add(response.body().data.FR01.month.get(response.body().data.FR01.month.size() - 1 - i).pkg_recv);
                                      } else {
                                          labelsFPI.add("0");
                                      }
                                      labelsFDE.add(response.body().data.FR01.month.get(response.body().data.FR01.month.size() - 1 - i).delay_time);
                                      labelsFDI.add(response.body().data.FR01.month.get(response.body().data.FR01.month.size() - 1 - i).disconnect);
                                  }
                                  // Day points are appended after the month points, with x
                                  // restarting at 0. Only they add to F_A.
                                  for (int i = 0; i < response.body().data.FR01.day.size(); i++) {
                                      if (response.body().data.FR01.day.get(response.body().data.FR01.day.size() - 1 - i).http_recv != null) {
                                          entriesF.add(new Entry(Math.round(Double.parseDouble(response.body().data.FR01.day.get(response.body().data.FR01.day.size() - 1 - i).http_recv) * 100), i));
                                          entriesFDE.add(new Entry(Math.round(Double.parseDouble(response.body().data.FR01.day.get(response.body().data.FR01.day.size() - 1 - i).delay_time)), i));
                                      } else {
                                          entriesF.add(new Entry(Math.round(Double.parseDouble(response.body().data.FR01.day.get(response.body().data.FR01.day.size() - 1 - i).pkg_recv) * 100), i));
                                          entriesFDE.add(new Entry(Math.round(Double.parseDouble(response.body().data.FR01.day.get(response.body().data.FR01.day.size() - 1 - i).delay_time)), i));
                                      }
                                      labelsF.add(response.body().data.FR01.day.get(response.body().data.FR01.day.size() - 1 - i).time.substring(10, 16));
                                      LF.add(response.body().data.FR01.day.get(response.body().data.FR01.day.size() - 1 - i).time);
                                      if (response.body().data.FR01.day.get(response.body().data.FR01.day.size() - 1 - i).pkg_recv != null) {
                                          labelsFPI.add(response.body().data.FR01.day.get(response.body().data.FR01.day.size() - 1 - i).pkg_recv);
                                      } else {
                                          labelsFPI.add("0");
                                      }
                                      labelsFDE.add(response.body().data.FR01.day.get(response.body().data.FR01.day.size() - 1 - i).delay_time);
                                      labelsFDI.add(response.body().data.FR01.day.get(response.body().data.FR01.day.size() - 1 - i).disconnect);
                                      F_A = F_A + (Float.valueOf(response.body().data.FR01.day.get(response.body().data.FR01.day.size() - 1 - i).disconnect));
                                  }
                                  // The same integer arithmetic as above. A day disconnect sum of
                                  // 0 gives 4800 / 48 = 100, so "100%".
                                  Franch_Avg.setText(String.valueOf(((int) (100 * (48 - F_A)) / 48)) + "%");
                                  Franch_Bar.setProgress((int) (100 * (48 - F_A)) / 48);

                                  m_monitoradapter.entriesFD = entriesFD7;
                                  m_monitoradapter.entriesF = entriesFDE;
                                  m_monitoradapter.labelsF = labelsF;
                                  m_monitoradapter.labelsFD = labelsFDE;
                              } else {
                                  Franch_C.setVisibility(View.VISIBLE);
                                  Franch_lock.setVisibility(View.VISIBLE);
                              }
                              // SG01 block, with the same steps as US01 on the G lists and the
                              // Singapore views.
                              if (response.body().data.SG01 != null) {
                                  if (response.body().data.SG01.day.size() < 20) {
                                      Singapore_C.setVisibility(View.VISIBLE);
                                      Singapore_lock.setVisibility(View.VISIBLE);
                                  } else {
                                      Singapore_C.setVisibility(View.INVISIBLE);
                                      Singapore_lock.setVisibility(View.INVISIBLE);
                                  }
                                  entriesGDE = new ArrayList<>();
                                  LG = new ArrayList<>();
                                  entriesG = new ArrayList<>();
                                  entriesG7 = new ArrayList<>();
                                  entriesGD7 = new ArrayList<>();
                                  labelsG = new ArrayList<>();
                                  labelsGPI = new ArrayList<>();
                                  labelsGDE = new ArrayList<>();
                                  labelsGDI = new ArrayList<>();
                                  float G_A = 0;
                                  for (int i = 0; i < response.body().data.SG01.month.size(); i++) {
                                      if (response.body().data.SG01.month.get(response.body().data.SG01.month.size() - 1 - i).http_recv != null) {
                                          entriesG.add(new Entry(Math.round(Double.parseDouble(response.body().data.SG01.month.get(response.body().data.SG01.month.size() - 1 - i).http_recv) * 100), i));
                                          entriesGDE.add(new Entry(Math.round(Double.parseDouble(response.body().data.SG01.month.get(response.body().data.SG01.month.size() - 1 - i).delay_time)), i));
                                          // Month points from i = 23 on also go to entriesG7 and
                                          // entriesGD7, with x reduced by 23.
                                          if (i >= 23) {
                                              entriesG7.add(new Entry(Math.round(Double.parseDouble(response.body().data.SG01.month.get(response.body().data.SG01.month.size() - 1 - i).http_recv) * 100), i - 23));
                                              entriesGD7.add(new Entry(Math.round(Double.parseDouble(response.body().data.SG01.month.get(response.body().data.SG01.month.size() - 1 - i).delay_time)), i - 23));
                                          }
                                      } else {
                                          entriesG.add(new Entry(Math.round(Double.parseDouble(response.body().data.SG01.month.get(response.body().data.SG01.month.size() - 1 - i).pkg_recv) * 100), i));
                                          entriesGDE.add(new Entry(Math.round(Double.parseDouble(response.body().data.SG01.month.get(response.body().data.SG01.month.size() - 1 - i).delay_time)), i));
                                          if (i >= 23) {
                                              entriesG7.add(new Entry(Math.round(Double.parseDouble(response.body().data.SG01.month.get(response.body().data.SG01.month.size() - 1 - i).pkg_recv) * 100), i - 23));
                                              entriesGD7.add(new Entry(Math.round(Double.parseDouble(response.body().data.SG01.month.get(response.body().data.SG01.month.size() - 1 - i).delay_time)), i - 23));
                                          }
                                      }
                                      labelsG.add(response.body().data.SG01.month.get(response.body().data.SG01.month.size() - 1 - i).time.substring(5, 16));
                                      LG.add(response.body().data.SG01.month.get(response.body().data.SG01.month.size() - 1 - i).time);
                                      if (response.body().data.SG01.month.get(response.body().data.SG01.month.size() - 1 - i).pkg_recv != null) {
                                          labelsGPI.add(response.body().data.SG01.month.get(response.body().data.SG01.month.size() - 1 - i).pkg_recv);
                                      } else {
                                          labelsGPI.add("0");
                                      }
                                      labelsGDE.add(response.body().data.SG01.month.get(response.body().data.SG01.month.size() - 1 - i).delay_time);
                                      labelsGDI.add(response.body().data.SG01.month.get(response.body().data.SG01.month.size() - 1 - i).disconnect);
                                  }
                                  // Day points are appended after the month points, with x
                                  // restarting at 0. Only they add to G_A.
                                  for (int i = 0; i < response.body().data.SG01.day.size(); i++) {
                                      if (response.body().data.SG01.day.get(response.body().data.SG01.day.size() - 1 - i).http_recv != null) {
                                          entriesG.add(new Entry(Math.round(Double.parseDouble(response.body().data.SG01.day.get(response.body().data.SG01.day.size() - 1 - i).http_recv) * 100), i));
                                          entriesGDE.add(new Entry(Math.round(Double.parseDouble(response.body().data.SG01.day.get(response.body().data.SG01.day.size() - 1 - i).delay_time)), i));
                                      } else {
                                          entriesG.add(new Entry(Math.round(Double.parseDouble(response.body().data.SG01.day.get(response.body().data.SG01.day.size() - 1 - i).pkg_recv) * 100), i));
                                          entriesGDE.add(new Entry(Math.round(Double.parseDouble(response.body().data.SG01.day.get(response.body().data.SG01.day.size() - 1 - i).delay_time)), i));
                                      }
                                      labelsG.add(response.body().data.SG01.day.get(response.body().data.SG01.day.size() - 1 - i).time.substring(10, 16));
                                      LG.add(response.body().data.SG01.day.get(response.body().data.SG01.day.size() - 1 - i).time);
                                      if (response.body().data.SG01.day.get(response.body().data.SG01.day.size() - 1 - i).pkg_recv != null) {
                                          labelsGPI.add(response.body().data.SG01.day.get(response.body().data.SG01.day.size() - 1 - i).pkg_recv);
                                      } else {
                                          labelsGPI.add("0");
                                      }
                                      labelsGDE.add(response.body().data.SG01.day.get(response.body().data.SG01.day.size() - 1 - i).delay_time);
                                      labelsGDI.add(response.body().data.SG01.day.get(response.body().data.SG01.day.size() - 1 - i).disconnect);
                                      G_A = G_A + (Float.valueOf(response.body().data.SG01.day.get(response.body().data.SG01.day.size() - 1 - i).disconnect));
                                  }
                                  // Integer percentage from G_A, computed like the other nodes.
                                  Singapore_Avg.setText(String.valueOf(((int) (100 * (48 - G_A)) / 48)) + "%");
                                  Singapore_Bar.setProgress((int) (100 * (48 - G_A)) / 48);

                                  m_monitoradapter.entriesGD = entriesGD7;
                                  m_monitoradapter.entriesG = entriesGDE;
                                  m_monitoradapter.labelsG = labelsG;
                                  m_monitoradapter.labelsGD = labelsGDE;
                              } else {
                                  Singapore_C.setVisibility(View.VISIBLE);
                                  Singapore_lock.setVisibility(View.VISIBLE);
                              }
                              // SH01 block, with the same steps as US01 on the S lists and the
                              // Shanghai views. Its lock field is Shan_lock.
                              if (response.body().data.SH01 != null) {
                                  if (response.body().data.SH01.day.size() < 20) {
                                      Shanghai_C.setVisibility(View.VISIBLE);
                                      Shan_lock.setVisibility(View.VISIBLE);
                                  } else {
                                      Shanghai_C.setVisibility(View.INVISIBLE);
                                      Shan_lock.setVisibility(View.INVISIBLE);
                                  }
                                  entriesSDE = new ArrayList<>();
                                  LS = new ArrayList<>();
                                  entriesS = new ArrayList<>();
                                  entriesS7 = new ArrayList<>();
                                  entriesSD7 = new ArrayList<>();
                                  labelsS = new ArrayList<>();
                                  labelsSPI = new ArrayList<>();
                                  labelsSDE = new ArrayList<>();
                                  labelsSDI = new ArrayList<>();
                                  float S_A = 0;
                                  for (int i = 0; i < response.body().data.SH01.month.size(); i++) {
                                      if (response.body().data.SH01.month.get(response.body().data.SH01.month.size() - 1 - i).http_recv != null) {
                                          entriesS.add(new Entry(Math.round(Double.parseDouble(response.body().data.SH01.month.get(response.body().data.SH01.month.size() - 1 - i).http_recv) * 100), i));
                                          entriesSDE.add(new Entry(Math.round(Double.parseDouble(response.body().data.SH01.month.get(response.body().data.SH01.month.size() - 1 - i).delay_time)), i));
                                          // Month points from i = 23 on also go to entriesS7 and
                                          // entriesSD7, with x reduced by 23.
                                          if (i >= 23) {
                                              entriesS7.add(new Entry(Math.round(Double.parseDouble(response.body().data.SH01.month.get(response.body().data.SH01.month.size() - 1 - i).http_recv) * 100), i - 23));
                                              entriesSD7.add(new Entry(Math.round(Double.parseDouble(response.body().data.SH01.month.get(response.body().data.SH01.month.size() - 1 - i).delay_time)), i - 23));
                                          }
                                      } else {
                                          entriesS.add(new Entry(Math.round(Double.parseDouble(response.body().data.SH01.month.get(response.body().data.SH01.month.size() - 1 - i).pkg_recv) * 100), i));
                                          entriesSDE.add(new Entry(Math.round(Double.parseDouble(response.body().data.SH01.month.get(response.body().data.SH01.month.size() - 1 - i).delay_time)), i));
                                          if (i >= 23) {
                                              entriesS7.add(new Entry(Math.round(Double.parseDouble(response.body().data.SH01.month.get(response.body().data.SH01.month.size() - 1 - i).pkg_recv) * 100), i - 23));
                                              entriesSD7.add(new Entry(Math.round(Double.parseDouble(response.body().data.SH01.month.get(response.body().data.SH01.month.size() - 1 - i).delay_time)), i - 23));
                                          }
                                      }
                                      labelsS.add(response.body().data.SH01.month.get(response.body().data.SH01.month.size() - 1 - i).time.substring(5, 16));
                                      LS.add(response.body().data.SH01.month.get(response.body().data.SH01.month.size() - 1 - i).time);
                                      if (response.body().data.SH01.month.get(response.body().data.SH01.month.size() - 1 - i).pkg_recv != null) {
                                          labelsSPI.add(response.body().data.SH01.month.get(response.body().data.SH01.month.size() - 1 - i).pkg_recv);
                                      } else {
                                          labelsSPI.add("0");
                                      }
                                      labelsSDE.add(response.body().data.SH01.month.get(response.body().data.SH01.month.size() - 1 - i).delay_time);
                                      labelsSDI.add(response.body().data.SH01.month.get(response.body().data.SH01.month.size() - 1 - i).disconnect);
                                  }
                                  // Day points are appended after the month points, with x
                                  // restarting at 0. Only they add to S_A.
                                  for (int i = 0; i < response.body().data.SH01.day.size(); i++) {
                                      if (response.body().data.SH01.day.get(response.body().data.SH01.day.size() - 1 - i).http_recv != null) {
                                          entriesS.add(new Entry(Math.round(Double.parseDouble(response.body().data.SH01.day.get(response.body().data.SH01.day.size() - 1 - i).http_recv) * 100), i));
                                          entriesSDE.add(new Entry(Math.round(Double.parseDouble(response.body().data.SH01.day.get(response.body().data.SH01.day.size() - 1 - i).delay_time)), i));
                                      } else {
                                          entriesS.add(new Entry(Math.round(Double.parseDouble(response.body().data.SH01.day.get(response.body().data.SH01.day.size() - 1 - i).pkg_recv) * 100), i));
                                          entriesSDE.add(new Entry(Math.round(Double.parseDouble(response.body().data.SH01.day.get(response.body().data.SH01.day.size() - 1 - i).delay_time)), i));
                                      }
                                      labelsS.add(response.body().data.SH01.day.get(response.body().data.SH01.day.size() - 1 - i).time.substring(10, 16));
                                      LS.add(response.body().data.SH01.day.get(response.body().data.SH01.day.size() - 1 - i).time);
                                      if (response.body().data.SH01.day.get(response.body().data.SH01.day.size() - 1 - i).pkg_recv != null) {
                                          labelsSPI.add(response.body().data.SH01.day.get(response.body().data.SH01.day.size() - 1 - i).pkg_recv);
                                      } else {
                                          labelsSPI.add("0");
                                      }
                                      labelsSDE.add(response.body().data.SH01.day.get(response.body().data.SH01.day.size() - 1 - i).delay_time);
                                      labelsSDI.add(response.body().data.SH01.day.get(response.body().data.SH01.day.size() - 1 - i).disconnect);
                                      S_A = S_A + (Float.valueOf(response.body().data.SH01.day.get(response.body().data.SH01.day.size() - 1 - i).disconnect));
                                  }
                                  // Integer percentage from S_A, computed like the other nodes.
                                  Shai_avg.setText(String.valueOf(((int) (100 * (48 - S_A)) / 48)) + "%");
                                  Shai_Bar.setProgress((int) (100 * (48 - S_A)) / 48);

                                  m_monitoradapter.entriesSD = entriesSD7;
                                  m_monitoradapter.entriesS = entriesSDE;
                                  m_monitoradapter.labelsS = labelsS;
                                  m_monitoradapter.labelsSD = labelsSDE;
                              } else {
                                  Shanghai_C.setVisibility(View.VISIBLE);
                                  Shan_lock.setVisibility(View.VISIBLE);
                              }

                              // Runs once, after all five blocks, so the list redraws with every
                              // reassigned adapter field at the same time.
                              m_monitoradapter.notifyDataSetChanged();

                              // Ends the indicator that obtainSiteData showed. This is the only
                              // place a successful load hides it.
                              hideProcess();

                          }

                          // Called for network errors, and also from onResponse for an error
                          // status with t null. The indicator is hidden and a generic message is
                          // shown whatever the cause.
                          @Override
                          public void onFailure(Call<Site4_2> call, Throwable t) {
                              Log.d("", "");
                              hideProcess();
                              Toast.makeText(getContext(), getString(R.string.unknow_error), Toast.LENGTH_LONG).show();
                          }
                      }

        );

    }

    /**
     * The overlay check and the row-button chain are separate if statements. No overlay is a row
     * button, so a tap runs at most one of them.
     */
    @Override
    public void onClick(View view) {
        if (view == Taiwan_C || view == USA_C || view == Shanghai_C || view == Hong_Kong_C || view == Singapore_C || view == Franch_C) {
            // An app_level of "1" shows the nodata toast and then opens the selected site through
            // the host. Any other level opens FragmentUpgrade2, unless MainActivity.testaccount is
            // set.
            if (m_userdata.app_level.equals("1")) {
                ShowPopToast(R.string.nodata);
                // Before the first site load there is no site to open.
                if (mySiteData != null) Sitecallback.onMySiteSelected(mySiteData.list[spinnerstr.getSelectedItemPosition()]);

            } else {
                if (!MainActivity.testaccount)
                    GoInFragment(FragmentUpgrade2.class.getName(), "");
            }
        }
        // Row buttons send their node number to the host: 0 for Hong_Kong up to 5 for Singapore.
        if (view == Hong_Kongbtn) {
            callback.onNodeSelected(0);
        } else if (view == Taiwanbtn) {
            callback.onNodeSelected(1);
        } else if (view == USAbtn) {
            callback.onNodeSelected(2);
        } else if (view == Shanghaibtn) {
            callback.onNodeSelected(3);
        } else if (view == Franchbtn) {
            callback.onNodeSelected(4);
        } else if (view == Singaporebtn) {
            callback.onNodeSelected(5);
        } else if (view == Url_refreshbtn) {
            // Redraws the chart, then reloads the site list and node data for the current spinner
            // position.
            lineChart.invalidate();
            obtainSiteData(spinnerstr.getSelectedItemPosition());
        }
    }

    /**
     * Host callback. This fragment only sends 1, on a left fling.
     */
    public interface NavigationClick {
        void onNavigationClick(int number);
    }

    //change node - callback
    public interface onNodeSelected {
        /**
         * Receives 0 to 5 from the row buttons, and adapter position + 1 from adapterclick.
         */
        void onNodeSelected(int number);
    }

    /**
     * Host callback reached through the static ShowDailog.
     */
    public interface dailog {
        void dailog();
    }

    /**
     * Returns the short name of the device's default time zone in its standard-time form, even
     * while daylight time applies.
     */
    public static String getCurrentTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getDisplayName(false, TimeZone.SHORT);
    }

    /**
     * Row clicks are only logged. Row actions come through adapterclick and onMonitorLock.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.i("onItemClick", String.valueOf(position));
    }

    /**
     * Static so that callers without a fragment reference can use it. Adding 1 maps adapter
     * position 0 to node 1, the number that onClick sends for Taiwanbtn. Before any onAttach,
     * callback is null and this throws.
     */
    public static void adapterclick(int postion) {
        callback.onNodeSelected(postion + 1);
    }

    /**
     * Static forwarder to the host's dailog. It throws NullPointerException if no host has
     * attached yet.
     */
    public static void ShowDailog() {
        calldailog.dailog();
    }

    //    Left & Right
    private class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Consuming the down event lets GestureDetector follow the gesture far enough to report a
         * fling.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            boolean result = false;
            // A left fling needs more than 120 pixels of leftward travel and a horizontal speed
            // above 200 pixels per second. Both must hold, so a long but slow drag does nothing.
            if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) { // Fling left
                Log.d("left", "left");
                callbacknav.onNavigationClick(1);
                result = true;
            } else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) { // Fling right
                Log.d("Right", "Right");
                result = true;
            }
            return result;
        }
    }


    /**
     * Called by MonitorAdapter when a locked row is tapped. Any app_level other than "1" opens
     * FragmentUpgrade2, and level "1" does nothing here.
     */
    @Override
    public void onMonitorLock() {
        if (!m_userdata.app_level.equals("1")) {
            GoInFragment(FragmentUpgrade2.class.getName(), "");
        }
    }
}
