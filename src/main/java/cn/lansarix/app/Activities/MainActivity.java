/*
 * Hosts the app's single screen, a content area in which the four bottom-bar tabs (monitor, SEO,
 * tools, setting) are swapped by class name through onChangeFragment. That method hides the old
 * page and shows or creates the new one without using the back stack. Detail pages opened from the
 * drawer, from tab callbacks or from pick lists are instead added on top and pushed on the back
 * stack, while childFragmentIsPresented, memorytitle and the toolbar back arrow track that state
 * until onBackPressed unwinds it. Fragments reach the activity either through the listener
 * interfaces it implements or by posting MSG_* codes to m_handler, which can toast, change page,
 * log out or set the title. On start it schedules background push work that carries the stored
 * session token: a service plus an alarm on API 26 and lower, or a JobScheduler job above that. A
 * first login locks the back key and leads the user into editing their first site.
 */
package cn.lansarix.app.Activities;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lansarix.app.Accessor.NetworkManager;
import cn.lansarix.app.CustomEventRecver;
import cn.lansarix.app.Fragments.FragmentAbout;
import cn.lansarix.app.Fragments.FragmentBackUpCN;
import cn.lansarix.app.Fragments.FragmentEditTextDialog;
import cn.lansarix.app.Fragments.FragmentEditTextPassword;
import cn.lansarix.app.Fragments.FragmentExpiredDate;
import cn.lansarix.app.Fragments.FragmentIPSearch;
import cn.lansarix.app.Fragments.FragmentKeywordPush;
import cn.lansarix.app.Fragments.FragmentLanguage;
import cn.lansarix.app.Fragments.FragmentModifySite;
import cn.lansarix.app.Fragments.FragmentMonitor;
import cn.lansarix.app.Fragments.FragmentMonitorNode;
import cn.lansarix.app.Fragments.FragmentMySite;
import cn.lansarix.app.Fragments.FragmentOneKey;
import cn.lansarix.app.Fragments.FragmentPushCenter;
import cn.lansarix.app.Fragments.FragmentSaleCenter;
import cn.lansarix.app.Fragments.FragmentSeo;
import cn.lansarix.app.Fragments.FragmentSeo2;
import cn.lansarix.app.Fragments.FragmentSeoAlexaRank;
import cn.lansarix.app.Fragments.FragmentSeoKeyword;
import cn.lansarix.app.Fragments.FragmentSeoKeywords;
import cn.lansarix.app.Fragments.FragmentSeoMobileSupport;
import cn.lansarix.app.Fragments.FragmentSeoOptimize;
import cn.lansarix.app.Fragments.FragmentSeoSpeedCheck;
import cn.lansarix.app.Fragments.FragmentSetting;
import cn.lansarix.app.Fragments.FragmentShareCount;
import cn.lansarix.app.Fragments.FragmentSimpleListView;
import cn.lansarix.app.Fragments.FragmentSupportCenter;
import cn.lansarix.app.Fragments.FragmentTool;
import cn.lansarix.app.Fragments.FragmentUpgrade;
import cn.lansarix.app.Fragments.FragmentUpgradeDialog;
import cn.lansarix.app.Fragments.FragmentUserData;
import cn.lansarix.app.Fragments.FragmentWebData;
import cn.lansarix.app.Fragments.FragmentWebHealthy;
import cn.lansarix.app.Fragments.FragmentWhois;
import cn.lansarix.app.Fragments.VFragment;
import cn.lansarix.app.NavigationBar;
import cn.lansarix.app.R;
import cn.lansarix.app.SERPAlarmService;
import cn.lansarix.app.SharedPreferencesHelper;
import cn.lansarix.app.SocketPush.Client_JobScheduler;
import cn.lansarix.app.SocketPush.Client_Service;
import cn.lansarix.app.Tool.LansarixTools;
import cn.lansarix.app.Tool.StringCtrl;
import cn.lansarix.app.datas.Site;
import cn.lansarix.app.datas.SiteData;
import cn.lansarix.app.datas.UserData;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the callback interfaces of the hosted fragments, so each fragment can hand a user
 * choice here, where the matching detail page is opened.
 */
public class MainActivity extends AppCompatActivity
        implements CustomEventRecver,
        FragmentSetting.onSettingItemSelectedListener,
        FragmentEditTextDialog.EditTextDialogListener,
		FragmentUserData.OnUserDataSelectedListener,
        FragmentSimpleListView.OnItemSelectedListener,
		FragmentEditTextPassword.EditTextPasswordListener,
		FragmentMySite.onMySiteSelectedListener,
		FragmentMySite.onSettingItemSelected,
		FragmentTool.onToolItemSelectedListener,
		FragmentTool.NavigationClick,
		FragmentSeo.onSEOItemSelectedListener,
		FragmentSeo.NavigationClick,
		FragmentWebHealthy.onSEOItemSelectedListener,
		FragmentMonitor.onNodeSelected,
		FragmentMonitor.dailog,
		FragmentMonitor.NavigationClick,
		FragmentMonitorNode.onSettingItemSelected,
		FragmentShareCount.OnSiteButtonSelectedListener,
		View.OnClickListener,
		android.support.design.widget.NavigationView.OnNavigationItemSelectedListener,
		FragmentModifySite.onSettingItemSelectedListener,
		FragmentPushCenter.onSettingItemSelectedListener
{
	/**
	 * Message codes for m_handler. The sender puts its text in the message Bundle under DATA, plus
	 * an optional EXTRA for MSG_CHANGEPAGE, and onHandleMessage reads both.
	 */
	public static  final  int MSG_POPTOAST = 10032 ;
	public static  final  int MSG_CHANGEPAGE = 10033 ;
	public static  final  int MSG_LOGOUT = 10034 ;
	public static  final  int MSG_SETTITLE = 10035 ;

	private Toolbar toolbar;

	private FragmentManager m_fragmentManager = null ;

	private NavigationBar navigationBar ;
	private DrawerLayout drawer;
	private ActionBarDrawerToggle toggle;

	/**
	 * Window flag value set in onCreate only when firstlogin is true, during the same period in
	 * which onKeyDown swallows the home and menu keys.
	 */
	private static final int FLAG_HOMEKEY_DISPATCHED = 0x80000000; //需要自己定义标志
	/**
	 * Static, so it keeps pointing at the title view of the most recently created MainActivity and
	 * can be reached without an instance.
	 */
	public static TextView toolbar_tittle;

	/**
	 * Title code that onBackPressed uses to reset the title: 1 MonitorVC, 2 SEOVC, 3 ToolVC, 4
	 * MySiteVC, 5 Me, and any other value app_name.
	 */
	private int memorytitle = 1;
	/**
	 * Tab code last set by onNavigationClick. After a code 4 title has been shown, memorytitle
	 * falls back to this value.
	 */
	private int basememorytitle = 1;
	public static int spinnerindex = 0;


	/**
	 * These initializers run when the activity object is built, before onCreate, so userData is
	 * the profile saved in preferences at that moment. Gson gives null if nothing is stored under
	 * User_Data, and later changes to preferences don't refresh this field.
	 */
	SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
	String json = spHelper.retrieveObject("User_Data");
	Gson gson =new Gson();
	UserData userData = gson.fromJson(json,UserData.class);
	public ImageView Slider_Image;
    private TextView slider_Name;
    private TextView slider_Job;

    /**
     * Static, and set in onCreate when the stored email equals a fixed demo address. While it is
     * true, some drawer entries are disabled and logout asks for confirmation.
     */
    public static boolean testaccount = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        //測試帳號
        if(userData != null){
            testaccount = userData.email.equals("test.user@mail.example"
            );
        }

        //版本8.0以上就不秀alam了
		Log.i("Build.VERSION.SDK",String.valueOf(Build.VERSION.SDK_INT));
		// On API 26 and below, Client_Service is started directly with the session token in its
		// intent and the alarm is armed. Above 26, the same token goes to a JobScheduler job
		// instead.
		if (Build.VERSION.SDK_INT <= 26){
			//開启service
			Intent intent = new Intent(MainActivity.this, Client_Service.class);
			intent.putExtra("userData",userData.token);
			startService(intent);
			setSERPAlarm(MainActivity.this);
		}else {
			//開启 JobScheduler
			doService();
		}

		// The bar reports tab taps back through onEvent, using its own view id as the sender.
		navigationBar = (NavigationBar) findViewById(R.id.main_navigationbar);
		navigationBar.SetCustomEventRecver(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar_tittle = (TextView) findViewById(R.id.toolbar_tittle);
        toolbar_tittle.setText(getString(R.string.MonitorVC));
        // Right padding of one eighth of the screen width, for example 135 px on a display 1080 px
        // wide.
        toolbar_tittle.setPadding(0,0,getResources().getDisplayMetrics().widthPixels/8,0);
        Log.i("W", String.valueOf(getResources().getDisplayMetrics().widthPixels/8));
        setSupportActionBar(toolbar);

        // The button shows a fixed Snackbar text, and the Snackbar's action has no listener.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        // The toggle drives the hamburger icon, and syncState matches the icon to whether the
        // drawer is open. onBackPressed builds a new toggle the same way to bring the icon back
        // after toolbarback replaced it.
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list keeps each drawer menu icon in its own colors.
        navigationView.setItemIconTintList(null);
        navigationView.getHeaderView(0);

     //Toolbar no title
       getSupportActionBar().setDisplayShowTitleEnabled(false);
       toolbar.setTitle(null);
       toolbar.setVisibility(View.GONE);

		// Needs navigationBar to be assigned already, because onChangeFragment reads its slot and
		// checks a tab button.
		fragmentsinit();

        // Entries are picked by their position in the drawer menu, so reordering the menu resource
        // changes which ones are affected: entry 8 is retitled, and 0, 1 and 3 are switched off.
        if (testaccount){
            Menu menu = navigationView.getMenu();
            menu.getItem(8).setTitle(R.string.Setting_Finish_Experience);
            menu.getItem(0).setEnabled(false);
            menu.getItem(1).setEnabled(false);
            menu.getItem(3).setEnabled(false);
        }

		// Launch extra; when true, the user is sent straight to editing their first site below.
		firstlogin = getIntent().getExtras().getBoolean("firstlogin");
		Log.d("mainactivity",String.valueOf(firstlogin));

		if (firstlogin){
			getWindow().setFlags(FLAG_HOMEKEY_DISPATCHED, FLAG_HOMEKEY_DISPATCHED);
			// Retrofit delivers this callback on the main thread, and the session token is sent
			// prefixed as PHPSESSID=. With at least one site, the first is passed to
			// onMySiteSelected, whose firstlogin branch shows a dialog that can't be cancelled. An
			// empty list, a null body or a failed call leaves the screen on the monitor tab.
			NetworkManager.getInstance().getServices().getSite("PHPSESSID=" + userData.token).enqueue(new Callback<SiteData>() {
				@Override
				public void onResponse(Call<SiteData> call, Response<SiteData> response) {
					if ( response.body() != null && response.body().list.length > 0){
						onMySiteSelected(response.body().list[0]);
					}
				}

				@Override
				public void onFailure(Call<SiteData> call, Throwable t) {

				}
			});
		}

        LansarixTools tools = LansarixTools.GetInstance();
        tools.init(this);

	}

    /**
     * Empty, so any click delivered to the activity itself is ignored.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Reads a static int field named resourceName from class c by reflection; for example,
     * getResourceId("someName", R.drawable.class) returns the id constant generated for someName.
     * getInt ignores its object argument for a static field. Any lookup or access failure becomes
     * a RuntimeException naming the resource and the class, with a separate message when
     * resourceName is null.
     */
    static public int getResourceId(String resourceName, Class<?> c) {
		try {
			Field idField = c.getDeclaredField(resourceName);
			return idField.getInt(idField);
		} catch (Exception e){
			if ( resourceName != null) {
				throw new RuntimeException("No resource ID found for: "
						+ resourceName + " / " + c, e);
			}
			throw new RuntimeException("Null resource ID  / " + c, e);
		}
	}

	//Alarm 每日推播Start--------------------------------------------

	private void setSERPAlarm(Context context){

		// Arms one alarm for SERPAlarmService at today's push time, read from the keywordpushdata
		// table.
		Mydbhelper mydbhelper = new Mydbhelper(MainActivity.this);
		SQLiteDatabase dbwr = mydbhelper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();

		String columpu[] = {"pushday","pushhour","pushminutes"};
		// Only the first row counts. Columns are read by position, index 1 for the hour and index
		// 2 for the minute, each stored as text and parsed, so a non-numeric value throws
		// NumberFormatException. pushday at index 0 is not read.
		Cursor p = dbwr.query("keywordpushdata",columpu,"",null,null,null,null);
		p.moveToFirst();

		// Only hour and minute are replaced, so the date, seconds and milliseconds stay as they
		// are now. Example: a row with hour "7" and minute "30" read at 14:05:12 gives 07:30:12
		// today, which is already past. With no row, the time is 01:00 today.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		if(p.getCount() > 0){
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(p.getString(1)));
			cal.set(Calendar.MINUTE,Integer.parseInt(p.getString(2)));
		}else{
			cal.set(Calendar.HOUR_OF_DAY,1);
			cal.set(Calendar.MINUTE,0);
		}

		AlarmManager am = (AlarmManager)context.getSystemService(ALARM_SERVICE);
		Intent serviceIntent = new Intent(context, SERPAlarmService.class);
		// Request code 0 with FLAG_CANCEL_CURRENT keeps at most one pending alarm intent, so each
		// call replaces the previous one. From Android 12 on, a flag of mutability is required too.
		PendingIntent servicePendingIntent = PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// set() fires once, and RTC_WAKEUP wakes the device for it. A trigger time already in the
		// past fires right away.
		am.set(AlarmManager.RTC_WAKEUP,cal.getTimeInMillis(),servicePendingIntent);

		Log.i("AlarmManager.INTERVAL_DAY", String.valueOf(AlarmManager.INTERVAL_DAY));
    }
	//Alarm 每日推播End--------------------------------------------

	//JobServiceStart----------------------------------------
	@TargetApi(21)
	private void doService(){
		//開启service
		JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
		// Job id 1: scheduling again with the same id replaces the earlier pending job instead of
		// adding a second one.
		JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(MainActivity.this, Client_JobScheduler.class));
		// toMillis on MILLISECONDS leaves the value unchanged, so the job runs no sooner than 10
		// ms and no later than 15 ms. Once the override deadline passes, the job runs even if the
		// network and charging requirements are not met.
		builder.setMinimumLatency(TimeUnit.MILLISECONDS.toMillis(10));
		builder.setOverrideDeadline(TimeUnit.MILLISECONDS.toMillis(15));
		builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
		// After a failed run, the retry waits 10 minutes, and the wait grows linearly with each
		// further attempt.
		builder.setBackoffCriteria(TimeUnit.MINUTES.toMillis(10),JobInfo.BACKOFF_POLICY_LINEAR);
		builder.setRequiresCharging(true);
		PersistableBundle bundle = new PersistableBundle();
		// Same key and token as the Client_Service intent used on older versions.
		bundle.putString("userData",userData.token);
		builder.setExtras(bundle);
		jobScheduler.schedule(builder.build());

	}

	//JobServiceEnd-------------------------------------------
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		// While firstlogin holds, the back key never reaches super.onKeyDown, where Activity
		// starts its own back handling, and home and menu are reported as consumed.
		if(firstlogin){
			//返回键
			if(keyCode == KeyEvent.KEYCODE_BACK){
				return false;
			}
			//home键
			if(keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_MENU) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onEvent(int senderid, int type, String datastr){
		// Only events from the bottom bar are handled, with type carrying the tapped slot; other
		// senders are ignored.
		if(senderid == R.id.main_navigationbar ){
			// Navigation Button Click
			onNavigationClick(type);
			return;
		}
	}

    @Override
    public void onNavigationClick(int loc){
        rememberslider = loc;
        switch (loc) {
            case 0:
                onChangeFragment(FragmentMonitor.class.getName());
                toolbar_tittle.setText(getString(R.string.MonitorVC));
                memorytitle = 1;
                basememorytitle = 1;
                break;
            case 1:
                onChangeFragment(FragmentSeo.class.getName());
                toolbar_tittle.setText(getString(R.string.SEOVC));
                memorytitle = 2;
                basememorytitle = 2;
                break;
            case 2:
                onChangeFragment(FragmentTool.class.getName());
                toolbar_tittle.setText(getString(R.string.ToolVC));
                memorytitle = 3;
                basememorytitle = 3;
                break;
            case 3:
                onChangeFragment(FragmentSetting.class.getName());
                toolbar_tittle.setText(getString(R.string.Me));
                memorytitle = 4;
                basememorytitle = 4;
                break;
        }
    }

	/**
	 * A loc of 0 or more shows the bar and a negative loc hides it. Visibility is written only
	 * when it actually changes.
	 */
	private void setNavigationShow(int loc){
		if ( loc > -1  ){
			if  (navigationBar.getVisibility() != View.VISIBLE) {
				navigationBar.setVisibility(View.VISIBLE);
			}
		} else {
			if  (navigationBar.getVisibility() != View.GONE) {
				navigationBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * After every back stack change, push or pop, the page now in main_content gets
	 * onFragmentResume, so the page uncovered by a pop can refresh. The cast requires that page to
	 * be a VFragment.
	 */
	private FragmentManager.OnBackStackChangedListener getListener()
	{
		FragmentManager.OnBackStackChangedListener result = new FragmentManager.OnBackStackChangedListener()
		{
			public void onBackStackChanged()
			{
				FragmentManager manager = getFragmentManager();

				if (manager != null)
				{
					VFragment currFrag = (VFragment) manager.findFragmentById(R.id.main_content);
					currFrag.onFragmentResume();
				}
			}
		};

		return result;
	}

	private void fragmentsinit(){
		// Must run before any onChangeFragment call, which uses m_fragmentManager. The monitor tab
		// is the first page shown.
		m_fragmentManager = getFragmentManager();
		m_fragmentManager.addOnBackStackChangedListener(getListener());

		onChangeFragment(FragmentMonitor.class.getName());
	}

	/**
	 * Passes the empty literal as extra, so the extra check in the two-argument form skips
	 * SetExtraData.
	 */
	public void onChangeFragment(String cmd){
		onChangeFragment(cmd,"");
	}

    /**
     * Tag and instance of the page last set by onChangeFragment or onNodeSelected. Detail pages
     * pushed by the other callbacks don't change them, so onBackPressed still offers back to this
     * page first.
     */
    private String mCurrentFragmentTag = "" ;
	private VFragment m_currentFragment = null;



	/**
	 * Switches the main area to the page named by the class name at the start of cmd. A comma may
	 * follow with parameters, which StringCtrl.GetPart and CutPart split off into code and
	 * tparams. Pages are tagged by class name and kept, so a return visit shows the same instance.
	 * The switch is not put on the back stack, and the method is synchronized on the activity.
	 */
	public synchronized  void onChangeFragment(String cmd,String extra){

		String code    = cmd;
		String tparams = "";
		if (cmd.contains(",")) {
			code = StringCtrl.GetPart(cmd, ",");
			tparams = StringCtrl.CutPart(cmd, ",");
		}

		// Asking for the page that is already current does nothing, and any extra data is dropped.
		if (code.equals(mCurrentFragmentTag)) {
			return;
		}

		//開啟 Transaction
		FragmentTransaction transaction = m_fragmentManager.beginTransaction();


		// 轉換動畫
		int cloc = navigationBar.getNavigationLoc();
		// nloc is the bar slot of the target, from 0 (monitor) to 3 (setting), or -1 for any other
		// page. Between two different tabs, the slide direction follows slot order: monitor (0) to
		// tools (2) uses slide_in, and tools back to SEO (1) uses slide_l. Other pages, or the
		// same slot, use slide_in only when cmd carries non-empty parameters after the comma.
		int nloc = -1;
		if (code.compareTo( FragmentMonitor.class.getName() ) == 0) nloc = 0;
		else if ( code.compareTo( FragmentSeo.class.getName() ) == 0 ) nloc = 1;
		else if ( code.compareTo( FragmentTool.class.getName() ) == 0 ) nloc = 2;
		else if ( code.compareTo( FragmentSetting.class.getName() ) == 0 ) nloc = 3;
		if ( (nloc < 0 ) || (nloc == cloc) ){
			if (cmd.contains(",")) {
				if (StringCtrl.CutPart(cmd, ",").length() < 1) {
					transaction.setCustomAnimations(R.animator.slide_l_in, R.animator.slide_l_out, 0, 0);
				}else {
					transaction.setCustomAnimations(R.animator.slide_in, R.animator.slide_out, 0, 0);
				}
			}else {
				transaction.setCustomAnimations(R.animator.slide_l_in, R.animator.slide_l_out, 0, 0);
			}
		}else {
			if (nloc > cloc) {
				transaction.setCustomAnimations(R.animator.slide_in, R.animator.slide_out, 0, 0);
			} else {
				transaction.setCustomAnimations(R.animator.slide_l_in, R.animator.slide_l_out, 0, 0);
			}
		}


		// The old page is hidden, not removed, so its state and view survive for a later show.
		m_currentFragment = (VFragment) m_fragmentManager.findFragmentByTag(mCurrentFragmentTag);

		if ( m_currentFragment != null )
		{
			transaction.hide(m_currentFragment);
		}

		// Add ( if new) or Show ( if existed )
		VFragment fragment = (VFragment) m_fragmentManager.findFragmentByTag(code );

		// A shown page added after this one (such as one from the drawer) would cover it, and the
		// fragment manager keeps the views in the order they were added: a page off the bottom bar
		// is then made again on top.
		if ( nloc < 0 && fragment != null && fragment.getView() != null ) {
			ViewGroup area = (ViewGroup) findViewById(R.id.main_content);
			// Scans the views stacked after the target's view. The page being hidden is skipped
			// because it stays visible until the transaction runs.
			for (int i = area.indexOfChild(fragment.getView()) + 1; i < area.getChildCount(); i++) {
				if (area.getChildAt(i).getVisibility() == View.VISIBLE && (m_currentFragment == null || area.getChildAt(i) != m_currentFragment.getView())) {
					transaction.remove(fragment);
					fragment = null;
					break;
				}
			}
		}

		if ( fragment != null )
		{
			transaction.show(fragment);
		}
		else
		{
			// The page is created through its public no-argument constructor by reflection. A
			// class name that can't be found or instantiated is only logged, and fragment stays
			// null.
			try {
				fragment = (VFragment) Class.forName(code).newInstance();
				Log.i("code", code);
				transaction.add( R.id.main_content, fragment, code );
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

		// 提交
		transaction.commit();

		// The out handler is given right after commit, which only schedules the transaction, so
		// the page can post messages to this activity as soon as it starts.
		m_currentFragment     = fragment;
		m_currentFragment.setOutHandler(m_handler);
		mCurrentFragmentTag = code;

		// When cmd had no comma, tparams is still the same empty literal, so setCode is skipped.
		if (tparams != "") {
			fragment.setCode(tparams);
		}

		if (extra != "") {
			fragment.SetExtraData(extra);
		}

		//设定底端导航按钮
		if(code.equals(FragmentMonitor.class.getName())){
			// Only the four tab pages check their bar button and show the bar; any other page
			// leaves the bar as it was.
			navigationBar.buttonMonitor.setChecked(true);
			setNavigationShow(0);
		} else if(code.equals(FragmentSeo.class.getName())){
			navigationBar.buttonSeo.setChecked(true);
			setNavigationShow(0);
		} else if(code.equals(FragmentTool.class.getName())){
            navigationBar.buttonTool.setChecked(true);
			setNavigationShow(0);
		} else if(code.equals(FragmentSetting.class.getName())){
			navigationBar.buttonSetting.setChecked(true);
			setNavigationShow(0);
        }
	}

    @Override
	public void onBackPressed( ){

		// The current page gets the key first. If it returns true, it has handled back itself and
		// nothing else happens here.
		if (!m_currentFragment.onBackPressed()) {

			// Restores the title from memorytitle. Code 4 shows MySiteVC once and then resets
			// memorytitle to the tab code, so a further back shows that tab's title.
			switch(memorytitle){
				case 1:
					toolbar_tittle.setText(getString(R.string.MonitorVC));
					break;
				case 2:
					toolbar_tittle.setText(getString(R.string.SEOVC));
					break;
				case 3:
					toolbar_tittle.setText(getString(R.string.ToolVC));
					break;
				case 4:
					toolbar_tittle.setText(getString(R.string.MySiteVC));
					memorytitle = basememorytitle;
					break;
				case 5:
					toolbar_tittle.setText(getString(R.string.Me));
					break;
				default:
					toolbar_tittle.setText(getString(R.string.app_name));
					break;
			}

			// A new toggle brings back the hamburger indicator that toolbarback switched off.
			toggle = new ActionBarDrawerToggle(
					this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
			drawer.setDrawerListener(toggle);
			toggle.syncState();

			// With one entry left, this pop empties the stack, so the flag clears and the bar
			// returns. With two, one page stays on top and toolbarback keeps its back arrow. super
			// then pops the top entry.
			if (childFragmentIsPresented) {
                if ( getFragmentManager().getBackStackEntryCount() < 2 ){
                    childFragmentIsPresented = false;
                    navigationBar.setVisibility(View.VISIBLE);
                } else if ( getFragmentManager().getBackStackEntryCount() < 3 ){
                    toolbarback();
                }
				super.onBackPressed();
			}else if(doubleBackToExitPressedOnce){
				finish();
			}else{
				doubleBackToExitPressedOnce = true;
				Toast.makeText(this, getString(R.string.exittips), Toast.LENGTH_SHORT).show();
				new android.os.Handler().postDelayed(
						new Runnable() {
							@Override
							public void run() {
								doubleBackToExitPressedOnce = false;
							}
						}, 2000);
			}
		}
	}

    /**
     * Opens a settings or drawer page over the current one by index (0 to 13) and pushes it on the
     * back stack as "Main". Every candidate page is built and given m_handler on each call, though
     * at most one is added. Index 4 logs out and 6 shows the upgrade dialog. For those, and for
     * any index outside 0 to 13, the transaction is still pushed with no page in it and the bar is
     * hidden.
     */
    @Override
	public void onSettingItemSelected(int index) {

		FragmentUserData fragmentUserData = new FragmentUserData();
		FragmentMySite fragmentMySite = new FragmentMySite();
		FragmentLanguage fragmentLanguage = new FragmentLanguage();
		FragmentAbout fragmentAbout = new FragmentAbout();
		FragmentUpgrade fragmentUpgrade = new FragmentUpgrade();
		FragmentUpgradeDialog fragmentUpgradeDialog = new FragmentUpgradeDialog();
		FragmentSupportCenter fragmentSupportCenter = new FragmentSupportCenter();
		FragmentIPSearch fragmentIPSearch = new FragmentIPSearch();
		FragmentSaleCenter fragmentSaleCenter  =new FragmentSaleCenter();
		FragmentOneKey fragmentOneKey = new FragmentOneKey();
		FragmentWebHealthy fragmentWebHealthy =new FragmentWebHealthy();
        FragmentPushCenter fragmentpushcenter = new FragmentPushCenter();
        FragmentKeywordPush fragmentKeywordPush = new FragmentKeywordPush();
		FragmentBackUpCN fragmentBackUpCN = new FragmentBackUpCN();
		for (VFragment page : new VFragment[]{fragmentUserData, fragmentMySite, fragmentLanguage, fragmentAbout, fragmentUpgrade, fragmentUpgradeDialog,
				fragmentSupportCenter, fragmentIPSearch, fragmentSaleCenter, fragmentOneKey, fragmentWebHealthy, fragmentpushcenter, fragmentKeywordPush, fragmentBackUpCN}) page.setOutHandler(m_handler);

		FragmentTransaction transaction = m_fragmentManager.beginTransaction();

		switch (index) {
			case 0:
				// Tagged with the class name so that onFinishEditDialog, onFinishEditPassword and
				// onItemSelected can find this page.
				transaction.add(R.id.main_content, fragmentUserData, FragmentUserData.class.getName());
				toolbar_tittle.setText(getString(R.string.UserInfoTVC));
				break;
			case 1:
				transaction.add(R.id.main_content, fragmentMySite);
				toolbar_tittle.setText(getString(R.string.MySiteVC));
				// item is the action_settings entry from onCreateOptionsMenu; it is shown only
				// when app_level is not "0".
				if(userData.app_level.equals("0")){
					item.setVisible(false);
				}else{
					item.setVisible(true);
				}
				break;
			case 2:
				transaction.add(R.id.main_content, fragmentLanguage);
				toolbar_tittle.setText(getString(R.string.LanguageTVC));
				break;
			case 3:
				transaction.add(R.id.main_content, fragmentAbout);
				toolbar_tittle.setText(getString(R.string.AboutTVC));
				break;
			case 4:

				logout();
				break;
			case 5:
				transaction.add(R.id.main_content, fragmentUpgrade);
				toolbar_tittle.setText(getString(R.string.PurchaseVC));
				break;
            case 6:
                LayoutInflater factory = LayoutInflater.from(this);
                View upgradeDialogView = factory.inflate(cn.lansarix.app.R.layout.fragment_upgrade_dialog, null);

                final AlertDialog upgradeDialog = new AlertDialog.Builder(this,R.style.upgradedialogstyle).create();
                upgradeDialog.setView(upgradeDialogView);
                upgradeDialogView.findViewById(R.id.gotoupgrade)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                upgradeDialog.dismiss();
                                // The dialog's button closes the dialog and opens the purchase
                                // page through index 5.
                                onSettingItemSelected(5);
                            }
                        });

                upgradeDialog.show();
                break;
            case 7:
                transaction.add(R.id.main_content, fragmentSupportCenter);
                toolbar_tittle.setText(getString(R.string.SupportCenterVC));
                break;
			case 8:
				transaction.add(R.id.main_content, fragmentIPSearch);
				toolbar_tittle.setText(getString(R.string.IPSearchVC));
				break;
			case 9:
				transaction.add(R.id.main_content, fragmentWebHealthy);
				toolbar_tittle.setText(getText(R.string.SiteTreatmentVC));
				break;
			case 10:
				transaction.add(R.id.main_content, fragmentSaleCenter);
				toolbar_tittle.setText(getString(R.string.Setting_Promotion));
				break;
            case 11:
                transaction.add(R.id.main_content, fragmentpushcenter);
                toolbar_tittle.setText(getString(R.string.NotificationVC));
                break;
			case 12:
				transaction.add(R.id.main_content, fragmentKeywordPush);
				toolbar_tittle.setText(getString(R.string.KeywordNotificationVC));
				// Indexes 12 and 13 add the same page type and tell it which list to use through
				// the static keyorpro. The value is written before commit, so it is set before the
				// page starts.
				FragmentKeywordPush.keyorpro = "key";
				break;
			case 13:
				transaction.add(R.id.main_content, fragmentKeywordPush);
				toolbar_tittle.setText("ProPush");
				FragmentKeywordPush.keyorpro = "pro";
				break;
		}



		childFragmentIsPresented = true;
		navigationBar.setVisibility(View.GONE);

		transaction.addToBackStack("Main");
		transaction.commit();

	}

    /**
     * A demo account must confirm first: OK runs LogOut, while Cancel or any other close calls
     * onBackPressed. OnDismissListener also fires after either button closes the dialog.
     */
    public void logout() {

	    if (testaccount){

            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.Setting_Finish_Experience＿Check))
                    .setPositiveButton(R.string.ok
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    LogOut();
                                }
                            })
                    .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            onBackPressed();
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            onBackPressed();
                        }
                    })
                    .show();
        }else {
            LogOut();
        }
	}

    /**
     * Clears every stored preference, User_Data included, then opens LoginActivity. A failed start
     * is only logged, and the activity finishes anyway.
     */
    private void LogOut() {
        SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
        spHelper.clearAll();
        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
        try {
            startActivity(intent);
        } catch (Exception e) {
            Log.i("Exception", e.toString());
        }
        finish();
    }

    /**
     * Reads the profile again from preferences instead of using the userData field, so it starts
     * from what is stored now rather than from the copy loaded when the activity was built. Index
     * 1 sets the name and 5 the phone; any other index sends the profile unchanged.
     */
    @Override
	public void onFinishEditDialog(String text, int index) {

		String json = SharedPreferencesHelper.getInstance().retrieveObject("User_Data");
		Gson gson =new Gson();
		UserData userData = gson.fromJson(json,UserData.class);

		switch (index){
			case 1:
                userData.name = text;
				break;
            case 5:
                userData.phone = text;
                break;
		}

		// The profile page is tagged with its class name, both from the Me tab and from the drawer.
		FragmentUserData fragmentUserData = (FragmentUserData)getFragmentManager().findFragmentByTag(FragmentUserData.class.getName());
        fragmentUserData.sendModifyRequest(userData);
	}

    //modify password
	@Override
	public void onFinishEditPassword(String input, String new_passwod, String confirm_password) {

		// Hands the current, new and confirmed passwords to the profile page, found by its
		// class-name tag.
		FragmentUserData fragmentUserData = (FragmentUserData)getFragmentManager().findFragmentByTag(FragmentUserData.class.getName());
		fragmentUserData.sendModifyPasswordRequest(input,new_passwod,confirm_password);
	}

	/**
	 * Opens a pick list over the profile page. type goes into the arguments and comes back,
	 * together with the chosen index, in onItemSelected.
	 */
	@Override
	public void onUserDataSelected(ArrayList<String> stringArrayList,final int type) {

        Fragment listFragment = new FragmentSimpleListView();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("arrayList",stringArrayList);
        bundle.putInt("type",type);
        listFragment.setArguments(bundle);

        childFragmentIsPresented = true;
        navigationBar.setVisibility(View.GONE);

        FragmentTransaction transaction = m_fragmentManager.beginTransaction();
        transaction.add(R.id.main_content, listFragment);
        transaction.addToBackStack("User_Data");
        transaction.commit();


	}

    /**
     * Routes a pick-list choice by its type. Types 0 to 2 go back to the profile page with the
     * index and type. Type 3, the site list from siteButtonSelected, stores the index on the share
     * count page and reloads its data. Other types are ignored.
     */
    @Override
    public void onItemSelected(int index,int type) {

	    switch (type){
            case 0:
            case 1:
            case 2:
                FragmentUserData fragmentUserData = (FragmentUserData)getFragmentManager().findFragmentByTag(FragmentUserData.class.getName());
                fragmentUserData.sendProfessionInfo(index,type);
                break;
            case 3:
                FragmentShareCount fragmentShareCount = (FragmentShareCount)getFragmentManager().findFragmentByTag(FragmentShareCount.class.getName());
                fragmentShareCount.index = index;
                fragmentShareCount.obtainSiteData();
                break;
        }

    }

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Opens the site editor with type 0, the chosen site and the firstlogin flag. On first login,
	 * a dialog that can't be cancelled by back or by an outside touch comes first, and the toolbar
	 * is hidden. Otherwise the editor opens at once with its title and memorytitle 4, so back
	 * restores MySiteVC.
	 */
	@Override
	public void onMySiteSelected(final Site site) {

		if ( firstlogin ) {
			new AlertDialog.Builder(this)
					.setMessage(getString(R.string.Site_NodeSetting))
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							FragmentModifySite fragmentModifySite = new FragmentModifySite();
							Bundle bundle = new Bundle();
							bundle.putInt("type",0);
							bundle.putSerializable("site",site);
							bundle.putBoolean("firstlogin",MainActivity.firstlogin);
							fragmentModifySite.setArguments(bundle);

							childFragmentIsPresented = true;
							navigationBar.setVisibility(View.GONE);
							toolbar.setVisibility(View.GONE);

							FragmentTransaction transaction = m_fragmentManager.beginTransaction();
							transaction.add(R.id.main_content, fragmentModifySite);
							transaction.addToBackStack("MySite");
							transaction.commit();
						}
					})
					.setCancelable(false)
					.show()
					.setCanceledOnTouchOutside(false);
		}else {
			FragmentModifySite fragmentModifySite = new FragmentModifySite();
			Bundle bundle = new Bundle();
			bundle.putInt("type",0);
			bundle.putSerializable("site",site);
			bundle.putBoolean("firstlogin",firstlogin);
			fragmentModifySite.setArguments(bundle);

			childFragmentIsPresented = true;
			navigationBar.setVisibility(View.GONE);
			toolbar_tittle.setText(getText(R.string.MySiteModifyTVC));
			memorytitle = 4;
			FragmentTransaction transaction = m_fragmentManager.beginTransaction();
			transaction.add(R.id.main_content, fragmentModifySite);
			transaction.addToBackStack("MySite");
			transaction.commit();
		}

	}

    /**
     * Same editor as onMySiteSelected, but with type 1 and no site in the arguments.
     */
    @Override
    public void onAddSiteSelected() {

        FragmentModifySite fragmentModifySite = new FragmentModifySite();
        Bundle bundle = new Bundle();
        bundle.putInt("type",1);
        fragmentModifySite.setArguments(bundle);

        childFragmentIsPresented = true;
        navigationBar.setVisibility(View.GONE);
        toolbar_tittle.setText(getString(R.string.MySiteModifyTVC));
		FragmentTransaction transaction = m_fragmentManager.beginTransaction();
        transaction.add(R.id.main_content, fragmentModifySite);
        transaction.addToBackStack("MySite");
        transaction.commit();
		memorytitle = 4;
    }

    /**
     * Opens the detail chart for the monitor card at index, copying the chart lists
     * FragmentMonitor keeps in static fields, plus the selected site and the site type. Index 0
     * passes only entries and labels. Indexes 1 to 5 pass the full set under the same keys, each
     * from its own group of lists. Any other index passes just the site and the type.
     */
    @Override
	public void onNodeSelected(int index) {
		Bundle bundle = new Bundle();

		FragmentMonitorNode fragmentMonitorNode = new FragmentMonitorNode();

		FragmentTransaction transaction = m_fragmentManager.beginTransaction();
		transaction.add(R.id.main_content, fragmentMonitorNode, FragmentMonitorNode.class.getName());

		// String.valueOf turns the selected item into text, so an empty selection gives "null"
		// rather than an exception.
		bundle.putString("webspinnerselect",String.valueOf(FragmentMonitor.spinnerstr.getSelectedItem()));

        switch (index) {
            case 0://首頁
                bundle.putParcelableArrayList("entries", FragmentMonitor.entriesH);
                bundle.putStringArrayList("labels", FragmentMonitor.labelsH);
                break;
            case 1://popular content
                bundle.putParcelableArrayList("entriesDE", FragmentMonitor.entriesTDE);
                bundle.putParcelableArrayList("entries", FragmentMonitor.entriesT);
                bundle.putStringArrayList("L", FragmentMonitor.LT);
                bundle.putStringArrayList("labels", FragmentMonitor.labelsT);
                bundle.putParcelableArrayList("entries7", FragmentMonitor.entriesT7);
                bundle.putParcelableArrayList("entries7D", FragmentMonitor.entriesTD7);
                bundle.putStringArrayList("labelspi", FragmentMonitor.labelsTPI);
                bundle.putStringArrayList("labelsde", FragmentMonitor.labelsTDE);
                bundle.putStringArrayList("labelsdi", FragmentMonitor.labelsTDI);
                break;
            case 2://audience
                bundle.putParcelableArrayList("entriesDE", FragmentMonitor.entriesUDE);
                bundle.putParcelableArrayList("entries", FragmentMonitor.entriesU);
                bundle.putParcelableArrayList("entries7", FragmentMonitor.entriesU7);
                bundle.putParcelableArrayList("entries7D", FragmentMonitor.entriesUD7);
                bundle.putStringArrayList("L", FragmentMonitor.LU);
                bundle.putStringArrayList("labels", FragmentMonitor.labelsU);
                bundle.putStringArrayList("labelspi", FragmentMonitor.labelsUPI);
                bundle.putStringArrayList("labelsde", FragmentMonitor.labelsUDE);
                bundle.putStringArrayList("labelsdi", FragmentMonitor.labelsUDI);
                break;
            case 3://獲取
                bundle.putParcelableArrayList("entriesDE", FragmentMonitor.entriesSDE);
                bundle.putParcelableArrayList("entries", FragmentMonitor.entriesS);
                bundle.putParcelableArrayList("entries7", FragmentMonitor.entriesS7);
                bundle.putParcelableArrayList("entries7D", FragmentMonitor.entriesSD7);
                bundle.putStringArrayList("L", FragmentMonitor.LS);
                bundle.putStringArrayList("labels", FragmentMonitor.labelsS);
                bundle.putStringArrayList("labelspi", FragmentMonitor.labelsSPI);
                bundle.putStringArrayList("labelsde", FragmentMonitor.labelsSDE);
                bundle.putStringArrayList("labelsdi", FragmentMonitor.labelsSDI);
                break;
            case 4://跳出延遲數
                bundle.putParcelableArrayList("entriesDE", FragmentMonitor.entriesFDE);
                bundle.putParcelableArrayList("entries", FragmentMonitor.entriesF);
                bundle.putParcelableArrayList("entries7", FragmentMonitor.entriesF7);
                bundle.putParcelableArrayList("entries7D", FragmentMonitor.entriesFD7);
                bundle.putStringArrayList("L", FragmentMonitor.LF);
                bundle.putStringArrayList("labels", FragmentMonitor.labelsF);
                bundle.putStringArrayList("labelspi", FragmentMonitor.labelsFPI);
                bundle.putStringArrayList("labelsde", FragmentMonitor.labelsFDE);
                bundle.putStringArrayList("labelsdi", FragmentMonitor.labelsFDI);
                break;
            case 5://使用者平均
                bundle.putParcelableArrayList("entriesDE", FragmentMonitor.entriesGDE);
                bundle.putParcelableArrayList("entries", FragmentMonitor.entriesG);
                bundle.putParcelableArrayList("entries7", FragmentMonitor.entriesG7);
                bundle.putParcelableArrayList("entries7D", FragmentMonitor.entriesGD7);
                bundle.putStringArrayList("L", FragmentMonitor.LG);
                bundle.putStringArrayList("labels", FragmentMonitor.labelsG);
                bundle.putStringArrayList("labelspi", FragmentMonitor.labelsGPI);
                bundle.putStringArrayList("labelsde", FragmentMonitor.labelsGDE);
                bundle.putStringArrayList("labelsdi", FragmentMonitor.labelsGDI);
                break;
        }

        bundle.putString("type",FragmentMonitor.sitetype);
        // Arguments set after add() but before commit() still arrive, since the page isn't started
        // until the transaction runs.
        fragmentMonitorNode.setArguments(bundle);

        // Unlike the other detail pages, this one becomes the current page, so onBackPressed
        // offers back to it first. A later switch to the monitor tab then hides it instead of
        // returning early as if that tab were already shown.
        m_currentFragment = fragmentMonitorNode;
        m_currentFragment.setOutHandler(m_handler);
        mCurrentFragmentTag = FragmentMonitorNode.class.getName();

        toolbarback();
        childFragmentIsPresented = true;
        navigationBar.setVisibility(View.GONE);
        transaction.addToBackStack("Monitor");
        transaction.commit();
    }

	/**
	 * Opens a tool page over the tools tab, each under its own tag: 0 IP check, 1 expiry check, 2
	 * whois. memorytitle 3 brings back the tools title on back. Any other index still pushes an
	 * empty "Tool" entry.
	 */
	@Override
	public void onToolItemSelected(int index) {
		FragmentExpiredDate fragmentExpiredDate = new FragmentExpiredDate();
		FragmentWhois fragmentWhois = new FragmentWhois();
		FragmentIPSearch fragmentIPSearch =new FragmentIPSearch();
		for (VFragment page : new VFragment[]{fragmentExpiredDate, fragmentWhois, fragmentIPSearch}) page.setOutHandler(m_handler);

		FragmentTransaction transaction = m_fragmentManager.beginTransaction();

		switch (index) {
			case 0:
				transaction.add(R.id.main_content, fragmentIPSearch,"fragmentIPSearch");
				toolbar_tittle.setText(getString(R.string.IPCheckerVC));
				break;
			case 1:
				transaction.add(R.id.main_content, fragmentExpiredDate,"fragmentExpiredDate");
				toolbar_tittle.setText(getString(R.string.ExpireCheckVC));
				break;
			case 2:
				transaction.add(R.id.main_content, fragmentWhois,"fragmentWhois");
				toolbar_tittle.setText(getString(R.string.WhoisVC));
				break;
		}

		memorytitle = 3;
		toolbarback();
		childFragmentIsPresented = true;
		navigationBar.setVisibility(View.GONE);

		transaction.addToBackStack("Tool");
		transaction.commit();
	}

	/**
	 * Opens an SEO detail page over the SEO tab, passing values FragmentSeo keeps in static
	 * fields. Most cases call toString on the site spinner's selected item, so the spinner needs a
	 * selection.
	 */
	@Override
	public void onSEOItemSelected(int index){
		Bundle bundle = new Bundle();
		FragmentSeoKeyword fragmentSeoKeyword = new FragmentSeoKeyword();
		FragmentSeoKeywords fragmentSeoKeywords = new FragmentSeoKeywords();
		FragmentSeoOptimize fragmentSeoOptimize = new FragmentSeoOptimize();
		FragmentSeoSpeedCheck fragmentSeoSpeedCheck = new FragmentSeoSpeedCheck();
		FragmentSeoMobileSupport fragmentSeoMobileSupport = new FragmentSeoMobileSupport();
		FragmentSeoAlexaRank fragmentSeoAlexaRank = new FragmentSeoAlexaRank();
		FragmentShareCount fragmentShareCount = new FragmentShareCount();
		FragmentWebData fragmentWebData = new FragmentWebData();
		FragmentWebHealthy fragmentWebHealthy = new FragmentWebHealthy();
		FragmentOneKey fragmentOneKey = new FragmentOneKey();

		FragmentTransaction transaction = m_fragmentManager.beginTransaction();

		switch (index){

			case 0:
				transaction.add(R.id.main_content, fragmentSeoOptimize,"fragmentSeoOptimize");
				bundle.putStringArray("Result_Array",FragmentSeo.Result_Array);
				bundle.putString("Web_spinnerbtn",FragmentSeo.Web_spinnerbtn.getSelectedItem().toString());
				fragmentSeoOptimize.setArguments(bundle);
				toolbar_tittle.setText(getString(R.string.SEODetailVC));
				break;
			case 1:
				transaction.add(R.id.main_content, fragmentSeoKeywords,"key");
				bundle.putString("Web_spinnerbtn",FragmentSeo.Web_spinnerbtn.getSelectedItem().toString());
				fragmentSeoKeywords.setArguments(bundle);
				// Set before toolbarback runs at the end of this method, which then hides the
				// toolbar.
				FragmentSeoKeywords.toolbarhide = true;
				break;
			case 2:
				transaction.add(R.id.main_content, fragmentShareCount,"fragmentShareCount");
				bundle.putString("SEO_SpeedCheck_Num_value",FragmentSeo.SEO_SpeedCheck_Num_value);
				bundle.putString("Web_spinnerbtn",FragmentSeo.Web_spinnerbtn.getSelectedItem().toString());
				bundle.putInt("Web_spinnerbtnSelectPosition",FragmentSeo.Web_spinnerbtn.getSelectedItemPosition());
				fragmentShareCount.setArguments(bundle);
				toolbar_tittle.setText(getString(R.string.ShareCountVC));
				break;
			case 3:
				transaction.add(R.id.main_content, fragmentSeoMobileSupport,"fragmentSeoMobileSupport");
				bundle.putString("photodata",FragmentSeo.photodata);
				bundle.putString("Web_spinnerbtn",FragmentSeo.Web_spinnerbtn.getSelectedItem().toString());
				fragmentSeoMobileSupport.setArguments(bundle);
				toolbar_tittle.setText(getString(R.string.MobileFriendlyDetailVC));
				break;
			case 4:
				transaction.add(R.id.main_content, fragmentSeoAlexaRank,"fragmentSeoAlexaRank");
				bundle.putString("alexarank",FragmentSeo.alexarank);
				bundle.putString("Web_spinnerbtn",FragmentSeo.Web_spinnerbtn.getSelectedItem().toString());
				fragmentSeoAlexaRank.setArguments(bundle);
				toolbar_tittle.setText(getString(R.string.AlexaRankDetailVC));
				break;
			case 5:
				transaction.add(R.id.main_content, fragmentWebData,"fragmentWebData");
				bundle.putString("webid",FragmentSeo.webid);
				fragmentWebData.setArguments(bundle);
				toolbar_tittle.setText("webdata");
				break;
			case 6:
				transaction.add(R.id.main_content, fragmentOneKey,"fragmentWebData");
				fragmentOneKey.setArguments(bundle);
				toolbar_tittle.setText(getString(R.string.OneKeyVC));
				break;

			case 7:
				transaction.add(R.id.main_content,fragmentWebHealthy);
				toolbar_tittle.setText(getText(R.string.SiteTreatmentVC));
				break;

		}

		// memorytitle 2 brings back the SEO title on back.
		memorytitle = 2;
		toolbarback();
		childFragmentIsPresented = true;
		navigationBar.setVisibility(View.GONE);
		transaction.addToBackStack("SEO");
		transaction.commit();
	}

	/**
	 * Lists the URLs of all sites in siteData as a pick list of type 3. The choice comes back
	 * through onItemSelected.
	 */
	@Override
	public void siteButtonSelected(SiteData siteData) {

		Fragment listFragment = new FragmentSimpleListView();
		ArrayList<String> arrayList = new ArrayList<String>();
		for (Site site : siteData.list){
			arrayList.add(site.url);
		}

		Bundle bundle = new Bundle();
		bundle.putStringArrayList("arrayList",arrayList);
		bundle.putInt("type",3);
		listFragment.setArguments(bundle);

		FragmentTransaction transaction = m_fragmentManager.beginTransaction();
		transaction.add(R.id.main_content, listFragment);
		transaction.addToBackStack("ShareCount");
		transaction.commit();
	}

    /**
     * Filled in by onCreateOptionsMenu and null until then. onSettingItemSelected and the toolbar
     * back button change its visibility.
     */
    private MenuItem item;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Starts hidden; only the my-site case in onSettingItemSelected can show it.
		item = menu.findItem(R.id.action_settings);
		item.setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		FragmentMySite mysite = new FragmentMySite();

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Maps drawer entries to onSettingItemSelected indexes 0 to 11, with Setting_One_Key mapped to
	 * 9, the site treatment page. toolbarback then closes the drawer and shows the back arrow for
	 * every entry. Returning false leaves the tapped entry unmarked as selected.
	 */
	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
        int id = item.getItemId();

		if (id == R.id.Setting_UserInfo) {
			onSettingItemSelected(0);
		} else if (id == R.id.Setting_MySite) {
			onSettingItemSelected(1);
		} else if (id == R.id.Setting_Language) {
			onSettingItemSelected(2);
		} else if (id == R.id.Setting_About) {
			onSettingItemSelected(3);
		} else if (id == R.id.Setting_Logout) {
			onSettingItemSelected(4);
		} else if (id == R.id.Setting_Upgrade) {
			onSettingItemSelected(5);
		} else if (id == R.id.Setting_Upgrade_Dialog){
			onSettingItemSelected(6);
		} else if (id == R.id.Setting_Support_Center) {
			onSettingItemSelected(7);
		}else if (id == R.id.Setting_IP_Search) {
			onSettingItemSelected(8);
		} else if ( id == R.id.Setting_One_Key){
            onSettingItemSelected(9);
        } else if (id == R.id.Setting_Sale_Center) {
			onSettingItemSelected(10);
		} else if (id == R.id.Setting_Push_Center) {
			onSettingItemSelected(11);
		}
		toolbarback();

		return false;
	}

	/**
	 * Built with the activity on the main thread, so it is bound to the main Looper, and messages
	 * posted by fragments run there through onHandleMessage.
	 */
	protected Handler m_handler = new Handler ()
	{
		@Override
		public void handleMessage(Message msg)
		{
			MainActivity.this.onHandleMessage(msg);
		}

	} ;

	/**
	 * Static, so it keeps its value across activity instances in the same process until onCreate
	 * reads the launch extra again. onKeyDown and onMySiteSelected read it.
	 */
	public static boolean firstlogin = false;

	/**
	 * Puts the toolbar in back mode until onBackPressed builds a fresh toggle. The back icon's
	 * click also hides the action_settings item, which needs onCreateOptionsMenu to have run.
	 */
	public void  toolbarback(){
		if (FragmentSeoKeywords.toolbarhide) {
			toolbar.setVisibility(View.GONE);
		}
		toggle.setDrawerIndicatorEnabled(false);
		toolbar.setNavigationIcon(R.drawable.back2);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
				MainActivity.this.item.setVisible(false);
			}
		});
		drawer.closeDrawer(android.support.v4.view.GravityCompat.START);
	}

    /**
     * Called from the monitor tab. It shows the same upgrade dialog as settings index 6, whose
     * button opens the purchase page.
     */
    @Override
    public void dailog() {
        LayoutInflater factory = LayoutInflater.from(this);
        View upgradeDialogView = factory.inflate(cn.lansarix.app.R.layout.fragment_upgrade_dialog, null);

        final AlertDialog upgradeDialog = new AlertDialog.Builder(this,R.style.upgradedialogstyle).create();
        upgradeDialog.setView(upgradeDialogView);
        upgradeDialogView.findViewById(R.id.gotoupgrade)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        upgradeDialog.dismiss();
                        onSettingItemSelected(5);
                    }
                });

        upgradeDialog.show();
    }

	/**
	 * Example: a page posting MSG_CHANGEPAGE with DATA set to FragmentSeo's class name switches to
	 * the SEO tab, as a tab tap would. Unknown codes are ignored.
	 */
	protected void onHandleMessage(Message msg)
	{
		switch ( msg.what )
        {
            case MSG_POPTOAST:
                ShowPopToast( msg.getData().getString("DATA") );
                break;

            case MSG_CHANGEPAGE:
                onChangeFragment( msg.getData().getString("DATA"), msg.getData().getString("EXTRA"));
                break;

            case MSG_LOGOUT:
                logout();
                break;

            case MSG_SETTITLE:
                toolbar_tittle.setText( msg.getData().getString("DATA") );
                break;
        }
	}

	private Toast m_poptoast = null;

	/**
	 * One toast is made with the application context, centered, and then reused; later calls only
	 * change its text and show it again, so a new tip updates the same toast instead of creating
	 * another.
	 */
	public void ShowPopToast( String Tips )
	{
		if ( m_poptoast == null )
		{
			m_poptoast = Toast.makeText(getApplication(), Tips, Toast.LENGTH_LONG) ;
			m_poptoast.setGravity(Gravity.CENTER, 0, 0);
		}
		else
		{
			m_poptoast.setText(Tips);
		}

		m_poptoast.show();
	}

	/**
	 * Last bar slot passed to onNavigationClick.
	 */
	private int rememberslider = 0;//記錄抽屜選取位置
	private int remembersliderright = 0;//記錄抽屜裡子選取位置

	/**
	 * Set by the first back press outside detail pages and cleared 2000 ms later.
	 */
	boolean doubleBackToExitPressedOnce = false;
	/**
	 * True while a detail page pushed on the back stack covers the tabs. onBackPressed clears it
	 * when the last entry is about to be popped.
	 */
	boolean childFragmentIsPresented = false;

}
