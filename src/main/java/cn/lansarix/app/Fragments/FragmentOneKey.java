/*
 * Runs a three-panel ordering screen for a server transfer: a price list (priceinfomation), a form
 * for the old and new server (userinfomation) and a payment choice (choosepay), switched by
 * toggling their visibility. onCreateView binds the views and starts two requests. onekeygetdata
 * fills the two plan cards and rebinds the card and region-tab clicks so that a card click stores
 * that plan's item_id in itemid. getonekeydata builds four cascading spinners from one nested
 * response. A payment button sends the form, opens the returned payment page in a browser and sets
 * showpayresult, which onResume reads once to show the result panel.
 */
package cn.lansarix.app.Fragments;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.lansarix.app.Accessor.NetworkManager;
import cn.lansarix.app.Accessor.NetworkPayPal;
import cn.lansarix.app.R;
import cn.lansarix.app.SharedPreferencesHelper;
import cn.lansarix.app.datas.OneKey;
import cn.lansarix.app.datas.OneKeyCallback;
import cn.lansarix.app.datas.OneKeyGetData;
import cn.lansarix.app.datas.UserData;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentOneKey extends VFragment implements View.OnClickListener {

    private TextView internationalbtn;
    private Button CN_backup;
    private TextView CN_backupText;
    private TextView cnbtn;
    /**
     * Static, so the value is shared by every instance of this fragment and outlives the one that
     * launched the browser. It is set to true only after a payment page has been started and is
     * cleared by the next onResume.
     */
    static private Boolean showpayresult =false;
    private RelativeLayout item1;
    private RelativeLayout item2;
    private RelativeLayout item3;
    private ImageView item1image;
    private ImageView item2image;
    private ImageView item3image;
    /**
     * The first panel, holding the plan cards item1 to item3; card clicks hide it and show
     * userinfomation.
     */
    private ScrollView priceinfomation;
    /**
     * The second panel, holding the form whose fields are read by both payment requests in
     * onClick.
     */
    private ScrollView userinfomation;
    private WebView webView;
    /**
     * Shown by onResume only after a payment page was launched; cancelbtn hides it again.
     */
    private LinearLayout payresultlayout;
    /**
     * The third panel with the payment buttons, reached only through button_one_key_confirm.
     */
    private RelativeLayout choosepay;

    private TextView emailtext;
    private ImageView cancelbtn;

    /**
     * Single-Uri callback used by the older openFileChooser hooks. It is held until
     * onActivityResult sees FILECHOOSER_RESULTCODE and must be answered exactly once, after which
     * it is cleared.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Request code that marks a result as coming from one of the older openFileChooser hooks
     * rather than from onShowFileChooser.
     */
    private final static int FILECHOOSER_RESULTCODE=1;
    /**
     * Multi-Uri callback from onShowFileChooser on API 21 and above. It is answered and cleared in
     * onActivityResult for REQUEST_SELECT_FILE.
     */
    public ValueCallback<Uri[]> uploadMessage;

    public static final int REQUEST_SELECT_FILE = 100;

    private Button alipaybtn;
    private Button paypalbtn;


    private EditText One_old_IP;
    private EditText One_old_account;
    private EditText One_old_password;
    private EditText One_new_note;
    private EditText One_old_servertype;
    private EditText One_old_os;

    /**
     * The four spinners form a cascade filled by getonekeydata: area picks the server types, area
     * plus type pick the OS list, and area, type and OS pick the configuration list. Their
     * selected strings are sent as the new server's fields.
     */
    private Spinner One_new_area;
    private Spinner One_new_servertype;
    private Spinner One_new_os;
    private Spinner One_new_conf;

    /**
     * Sent to the server as the integer flag cdnselect: 1 when checked, 0 otherwise.
     */
    private CheckBox One_new_select;

    private ImageView One_old_servertype_btn;
    private ImageView One_old_os_btn;
    private ImageView One_new_area_btn;
    private ImageView One_new_servertype_btn;
    private ImageView One_new_os_btn;
    private ImageView One_new_equment_btn;

    private TextView termsofservice;
    private Button button_one_key_confirm;
    /**
     * Shared adapter field, replaced first with the area list and then with each server-type list.
     * The OS and conf levels use their own local adapters.
     */
    private ArrayAdapter<String> adapter;

    /**
     * lesstext and moretext are the text of the first and second plan cards; userselectprice is
     * the banner on the form that repeats the chosen plan.
     */
    private TextView lesstext;
    private TextView moretext;
    private TextView dietext;
    private TextView userselectprice;

    /**
     * Area names filled from the getonekeydata response, one per entry and in the same order, so a
     * spinner position is also an index into response data.
     */
    private String[] dropdownitem;
    private String[] dropdownType;
    private String[] dropdownOS;
    private String[] dropdownConf;


    private String uriAPI = "https://www.paypal.com/cgi-bin/webscr";

    /**
     * Plan id sent with both payment requests. It stays "0" until a card is clicked after
     * onekeygetdata has rebound the card listeners; clicks handled by onClick itself leave it
     * unchanged.
     */
    private String itemid ="0";

    /**
     * These initializers run when the fragment object is built, before onCreateView. They read the
     * serialized "User_Data" object and parse it with Gson into userData, whose token, email and
     * password are used below. A stored User_Data is therefore a precondition, since onCreateView
     * reads userData.email right away.
     */
    SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
    String json = spHelper.retrieveObject("User_Data");
    Gson gson = new Gson();
    UserData userData = gson.fromJson(json,UserData.class);


    /**
     * Binds every view and click handler, builds the fixed texts, then starts both requests. Their
     * responses arrive later and replace some of the listeners set here, so the behaviour of the
     * cards and tabs changes once prices have loaded.
     */
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_one_key, container, false);

        CN_backupText =(TextView) rootView.findViewById(R.id.CN_backupText);
        CN_backup =(Button) rootView.findViewById(R.id.CN_backup);
        CN_backup.setOnClickListener(this);
        internationalbtn = (TextView) rootView.findViewById(R.id.internationalbtn);
        cnbtn = (TextView) rootView.findViewById(R.id.cnbtn);
        internationalbtn.setOnClickListener(this);
        cnbtn.setOnClickListener(this);
        item1image = (ImageView) rootView.findViewById(R.id.item1image);
        item2image = (ImageView) rootView.findViewById(R.id.item2image);
        item3image = (ImageView) rootView.findViewById(R.id.item3image);
        this.emailtext = (TextView) rootView.findViewById(R.id.emailtext);
        this.urlclicktext = (TextView) rootView.findViewById(R.id.urlclicktext);
        this.urlclicktext.setOnClickListener(this);
        this.cancelbtn = (ImageView) rootView.findViewById(R.id.cancelbtn);

        this.alipaybtn =(Button) rootView.findViewById(R.id.alipaybtn);
        this.paypalbtn =(Button) rootView.findViewById(R.id.paypalbtn);
        this.alipaybtn.setOnClickListener(this);
        this.paypalbtn.setOnClickListener(this);
        this.payresultlayout =(LinearLayout) rootView.findViewById(R.id.payresultlayout);
        userselectprice = (TextView) rootView.findViewById(R.id.userselectprice);
        choosepay = (RelativeLayout) rootView.findViewById(R.id.choosepay);

        this.item1 = (RelativeLayout)rootView.findViewById(R.id.item1);
        this.item2 = (RelativeLayout)rootView.findViewById(R.id.item2);
        this.item3 = (RelativeLayout)rootView.findViewById(R.id.item3);
        this.item1.setOnClickListener(this);
        this.item2.setOnClickListener(this);
        this.item3.setOnClickListener(this);
        this.priceinfomation = (ScrollView)rootView.findViewById(R.id.priceinfomation);
        this.userinfomation = (ScrollView)rootView.findViewById(R.id.userinfomation);


        lesstext = (TextView)rootView.findViewById(R.id.lesstext);
        moretext = (TextView)rootView.findViewById(R.id.moretext);
        dietext = (TextView)rootView.findViewById(R.id.dietext);
        // Two-line styled text built with Html.fromHtml: a small white title, a line break, then
        // the subhead in a highlight colour.
        dietext.setText(Html.fromHtml("<font color='#ffffff'><small>"+getString(R.string.SiteTansfer_ThirdSection_Title)+"</small></font>" +
                "<BR>" +
                "<font color='#ffcc00'>"+getString(R.string.SiteTansfer_ThirdSection_Subhead)+"</font>"));

        String Emailtext = getString(R.string.SiteTransferSuccess_Description);
        // The "%@" placeholder in the localized string is replaced by the user's email on a line
        // of its own, so the message shows the address where the result will be sent.
        Emailtext = Emailtext.replace("%@","\n"+userData.email+"\n");
        this.emailtext.setText(Emailtext);

        webView = (WebView) rootView.findViewById(R.id.webView);

        this.One_old_IP = (EditText) rootView.findViewById(R.id.One_old_IP);
        this.One_old_account = (EditText) rootView.findViewById(R.id.One_old_account);
        this.One_old_password = (EditText) rootView.findViewById(R.id.One_old_password);
        this.One_new_note = (EditText) rootView.findViewById(R.id.One_new_note);
        this.One_old_servertype =(EditText) rootView.findViewById(R.id.One_old_servertype);
        this.One_old_os =(EditText) rootView.findViewById(R.id.One_old_os);

        this.One_new_area=(Spinner) rootView.findViewById(R.id.One_new_area);
        this.One_new_servertype=(Spinner) rootView.findViewById(R.id.One_new_servertype);
        this.One_new_os=(Spinner) rootView.findViewById(R.id.One_new_os);
        this.One_new_conf=(Spinner) rootView.findViewById(R.id.One_new_equment);


        this.One_new_select = (CheckBox)rootView.findViewById(R.id.One_new_select);

        this.One_old_servertype_btn =(ImageView) rootView.findViewById(R.id.One_old_servertype_btn);
        this.One_old_os_btn =(ImageView) rootView.findViewById(R.id.One_old_os_btn);
        this.One_new_area_btn =(ImageView) rootView.findViewById(R.id.One_new_area_btn);
        this.One_new_servertype_btn =(ImageView) rootView.findViewById(R.id.One_new_servertype_btn);
        this.One_new_os_btn =(ImageView) rootView.findViewById(R.id.One_new_os_btn);
        this.One_new_equment_btn =(ImageView) rootView.findViewById(R.id.One_new_equment_btn);

        termsofservice =(TextView)rootView.findViewById(R.id.termsofservice);
        // Agreement prefix, privacy policy and terms are joined into one clickable text; a click
        // opens the terms page from onClick.
        termsofservice.setText(getString(R.string.Agreement_Prefix)+getString(R.string.Privacy_Policy)+","+getString(R.string.Terms_Of_Service));



        // The same handler, onClick, receives every view registered below and picks its branch by
        // comparing object identity.
        this.button_one_key_confirm = (Button) rootView.findViewById(R.id.button_one_key_confirm);
        this.button_one_key_confirm.setOnClickListener(this);
        this.One_old_servertype_btn.setOnClickListener(this);
        this.One_old_os_btn.setOnClickListener(this);
        this.One_new_area_btn.setOnClickListener(this);
        this.One_new_servertype_btn.setOnClickListener(this);
        this.One_new_os_btn.setOnClickListener(this);
        this.One_old_servertype_btn.setOnClickListener(this);
        this.termsofservice.setOnClickListener(this);


        InitBackKey(rootView);

        // The two requests are independent and may complete in either order. onekeygetdata's
        // response replaces the listeners of item1, item2, internationalbtn and cnbtn set above,
        // after which onClick no longer handles those four views.
        onekeygetdata();
        getonekeydata();


        return rootView;
    }

    /**
     * Copies the session cookie into the WebView, configures the WebView, posts postData to url
     * inside it and makes it visible. It also installs a chrome client so that file inputs on the
     * loaded page open a system picker. context is used only for the toast shown when no picker
     * exists.
     */
    private void syncCookie(Context context, String url, String postData){
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Reads the cookies that NetworkManager's shared store keeps for the app host, so the page
        // opens in the same server session as the app's API calls.
        List<Cookie> cookies = NetworkManager.cookieStore.get("app.lansarix.cn");
        Log.i("cookies",String.valueOf(cookies == null ? 0 : cookies.size()));
        // Every existing WebView cookie is removed first, so only what the loop copies is present.
        // For example, if the store holds a PHPSESSID cookie and a language cookie, only the
        // PHPSESSID one ends up in the WebView; the test is contains, so any name that includes
        // that text is also copied.
        cookieManager.removeAllCookie();
        if(cookies!=null) {
            for (Cookie c : cookies) {
                if (c.name().contains("PHPSESSID")) {
                    // Builds a Set-Cookie style string "name=value; Domain=domain" and registers
                    // it under the cookie's own domain, which must match the host of url for the
                    // page to receive it.
                    String cookieString = c.name() + "=" + c.value() + "; Domain=" + c.domain();
                    cookieManager.setCookie(c.domain(), cookieString);
                    Log.d("CookieUrl", c.name() + "; Domain=" + c.domain() + " ");
                }
            }
        }
        // Wide viewport together with overview mode makes the page fit the screen width; the
        // following settings allow zooming with the built-in controls.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        // JavaScript is enabled because the posted page runs scripts; the later settings open file
        // and content access for the page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setAllowContentAccess(true);

        // postUrl sends postData as the request body. getBytes uses the default charset, but the
        // caller has already percent-encoded the values, so the bytes are plain ASCII.
        webView.postUrl(url, postData.getBytes());
        webView.setVisibility(View.VISIBLE);
        webView.setWebChromeClient(new WebChromeClient() {


            // Hook used by older WebView versions for file inputs; it is not part of the public
            // API, which is why it carries no Override. It keeps the callback and opens a chooser
            // for images, with the result returned through FILECHOOSER_RESULTCODE.
            protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            // For Android 5.0
            @Override
            @TargetApi(21)
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Make sure there is no existing message
                if(uploadMessage != null){
                    // A callback that is still pending from an earlier chooser is answered with
                    // null first. The page's previous request is thereby finished before the new
                    // callback is stored.
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                uploadMessage = filePathCallback;
                // createIntent builds the picker intent from the accept types and mode requested
                // by the page's file input.
                Intent intent = fileChooserParams.createIntent();

                try
                {
                    startActivityForResult(intent, REQUEST_SELECT_FILE);
                } catch (ActivityNotFoundException e) {
                    // No activity can handle the intent. The callback is dropped, and returning
                    // false tells the WebView that no chooser was shown, so it does not wait for a
                    // result.
                    uploadMessage = null;
                    Toast.makeText(context.getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;
            }

            // Three-argument variant of the older hook, called with the capture attribute; it
            // behaves like the other legacy variants.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture){
                mUploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult( Intent.createChooser( intent, "File Browser" ),FILECHOOSER_RESULTCODE );
            }

            // One-argument variant for the oldest WebView versions, again restricted to images.
            protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

        });
    }

    /**
     * Routes picker results back to the WebView. On API 21 and above only REQUEST_SELECT_FILE is
     * handled and other codes are ignored. Below 21 only FILECHOOSER_RESULTCODE is handled, and
     * any other code shows a failure toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri result;
        if (Build.VERSION.SDK_INT >= 21) {
            if (requestCode == REQUEST_SELECT_FILE) {
                if (uploadMessage == null)
                    return;
                // parseResult turns the result code and intent into the selected Uris, or null
                // when the user cancelled. Clearing the callback afterwards keeps it from being
                // answered twice.
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                uploadMessage = null;
            }
        } else if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            // The result is null when the picker was cancelled or returned no intent, otherwise
            // the Uri of the chosen file.
            result = intent == null || resultCode != getActivity().RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else {
            Toast.makeText(getContext().getApplicationContext(), "Failed to Upload Image", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Bound in onCreateView; a click opens the login page in an external browser.
     */
    private TextView urlclicktext;


    @Override
    public void onClick(View view) {
        // The checkbox is read at the start of every click, so both payment branches send its
        // state at the moment of the press.
        int cdnselect = 0;
        if (One_new_select.isChecked()){
            cdnselect = 1;

        }else cdnselect=0;

        if (view == this.alipaybtn) {
            // Field order of the transfer request: session cookie value, itemid, the old server's
            // IP, type, OS, account and password, the four spinner selections, the CDN flag, the
            // note and the method string. The selections are cast from the adapter items; a
            // spinner that has no adapter yet yields null.
            NetworkManager.getInstance()
                    .getServices()
                    .onekeytransfer("PHPSESSID="+userData.token,itemid,One_old_IP.getText().toString(),One_old_servertype.getText().toString(),One_old_os.getText().toString(),One_old_account.getText().toString(),One_old_password.getText().toString(),(String) One_new_area.getSelectedItem(),(String) One_new_servertype.getSelectedItem(),(String) One_new_os.getSelectedItem(),(String) One_new_conf.getSelectedItem(),cdnselect,One_new_note.getText().toString(), "alipay").enqueue(new Callback<OneKeyCallback>() {
                @Override
                public void onResponse(final Call<OneKeyCallback> call, final Response<OneKeyCallback> response) {
                    if (response.body() != null && response.body().action!= null) {
                        // The browser URL is built from two response fields: for example, action A
                        // and link_string B open A?B. When action is missing, nothing is opened.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.body().action+"?"+response.body().link_string));
                        startActivity(browserIntent);
                        // Set only after the browser has been started, so onResume shows the
                        // result panel when the user comes back.
                        showpayresult = true;
                    }
                }

                @Override
                public void onFailure(Call<OneKeyCallback> call, Throwable t) {
                    hideProcess();
                }
            });

        }
        if (view == this.paypalbtn) {
            // A copy of cdnselect for use inside the anonymous callback below, which can only
            // capture effectively final locals.
            int finalCdnselect = cdnselect;
            NetworkManager.getInstance()
                    .getServices()
                    .onekeytransfer("PHPSESSID="+userData.token,itemid,One_old_IP.getText().toString(),One_old_servertype.getText().toString(),One_old_os.getText().toString(),One_old_account.getText().toString(),One_old_password.getText().toString(),(String) One_new_area.getSelectedItem(),(String) One_new_servertype.getSelectedItem(),(String) One_new_os.getSelectedItem(),(String) One_new_conf.getSelectedItem(),cdnselect,One_new_note.getText().toString(), "paypal").enqueue(new Callback<OneKeyCallback>() {
                @Override
                public void onResponse(Call<OneKeyCallback> call, Response<OneKeyCallback> response) {
                    if (response.body() == null) return; // an error status, as onFailure
                    // showProcess is called here, and postpaypal's success path calls hideProcess.
                    showProcess();

                    // The request fields are logged with the password replaced by a mask.
                    Log.d("Response",One_old_IP.getText().toString()+
                            "><"+One_old_servertype.getText().toString()+"><"+One_old_os.getText().toString()+"><"
                            +One_old_account.getText().toString()+"><"+"***"+"><"+"><"+"><"+"><"+"><"+ finalCdnselect +"><"+One_new_note.getText().toString());

                    Log.d("One_old_IP",One_old_IP.getText().toString());

                    // Passes the twelve fields returned by the server, in postpaypal's parameter
                    // order, to build the PayPal form.
                    postpaypal(
                            response.body().cmd,
                            response.body().charset,
                            response.body().business,
                            response.body().item_name,
                            response.body().item_number,
                            response.body().amount,
                            response.body().currency_code,
                            response.body().returnPaypal,
                            response.body().notify_url,
                            response.body().cancel_return,
                            response.body().referer,
                            response.body().state
                    );




                }

                @Override
                public void onFailure(Call<OneKeyCallback> call, Throwable t) {

                }
            });

        }
        // Moves from the form to the payment choice. Nothing is checked here, so empty form fields
        // reach the transfer request as empty strings.
        if (view ==this.button_one_key_confirm){
            priceinfomation.setVisibility(View.GONE);
            userinfomation.setVisibility(View.GONE);
            choosepay.setVisibility(View.VISIBLE);
        }

        if (view ==this.termsofservice){
            // Opens the legal declaration page in an external browser.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.vendor.example/page/law_declaration"));
            startActivity(browserIntent);
        }

        // These two branches run only until onekeygetdata's listeners replace them. They show the
        // form and copy the card's text into the banner, but leave itemid unchanged.
        if (view ==item1){
            priceinfomation.setVisibility(View.GONE);
            userinfomation.setVisibility(View.VISIBLE);
            userselectprice.setText(lesstext.getText());
            One_old_IP.requestFocus();
        }
        if (view ==item2){
            priceinfomation.setVisibility(View.GONE);
            userinfomation.setVisibility(View.VISIBLE);
            One_old_IP.requestFocus();
            userselectprice.setText(moretext.getText());
        }

        if (view ==item3){
            // Reads "LANG" from the "preferences" file. Exactly "zh_CN" picks the China agent
            // link; any other value, including the empty default when nothing is stored, picks the
            // global one.
            SharedPreferences sp = getContext().getSharedPreferences("preferences",Context.MODE_PRIVATE);
            String lang = sp.getString("LANG","");
            if (lang.equals("zh_CN")) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.SiteTransferChina_Quote_AgentLink)));
                startActivity(browserIntent);
            }else {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.SiteTransferGlobal_Quote_AgentLink)));
                startActivity(browserIntent);
            }
        }
        if (view==urlclicktext){
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.vendor.example/user/login/index"));
            startActivity(browserIntent);
        }

        // Region tabs until prices load: each tab swaps the three card images, highlights itself
        // and shows the China-only backup controls only on the China tab. After loading,
        // onekeygetdata's versions also swap the prices.
        if (view==internationalbtn){
            item1image.setImageResource(R.drawable.transfer_option_one);
            item2image.setImageResource(R.drawable.transfer_option_tow);
            item3image.setImageResource(R.drawable.transfer_option_three);
            internationalbtn.setTextColor(Color.WHITE);
            cnbtn.setTextColor(Color.parseColor("#6BBEFF"));
            CN_backupText.setVisibility(View.GONE);
            CN_backup.setVisibility(View.GONE);
        }

        if (view==cnbtn){
            item1image.setImageResource(R.drawable.transfer_china_one);
            item2image.setImageResource(R.drawable.transfer_china_two);
            item3image.setImageResource(R.drawable.transfer_china_three);
            internationalbtn.setTextColor(Color.parseColor("#6BBEFF"));
            cnbtn.setTextColor(Color.WHITE);
            CN_backupText.setVisibility(View.VISIBLE);
            CN_backup.setVisibility(View.VISIBLE);
        }

        // Opens the backup page in the in-app WebView, signed in with the stored credentials.
        // Uri.encode escapes "&" and "=", so neither value can split the form body into extra
        // fields.
        if (view ==CN_backup){
            // The sign-in goes in the body of an encrypted request, not in the address.
            syncCookie(getContext(),"https://app.vendor.example/App/Beian", "user=" + Uri.encode(userData.email) + "&password=" + Uri.encode(userData.password));
        }

    }

    /**
     * Loads the plan list. By the way the indices are used, entries 0 and 1 are the international
     * plans and entries 2 and 3 the China plans. The cards start with entries 0 and 1, and the tab
     * listeners set below later switch between the two pairs using this same response, without
     * fetching again.
     */
    public void onekeygetdata(){



        NetworkManager.getInstance()
                .getServices()
                .getonekeyinfo("PHPSESSID="+userData.token).enqueue(new Callback<OneKeyGetData>() {

            @Override
            public void onResponse(final Call<OneKeyGetData> call, final Response<OneKeyGetData> response) {
                // An error status (no body) or a short list leaves the page as a failure does.
                if (response.body() == null || response.body().data.size() < 4) return;




                // Card text: a small title, then the full price, currency and suffix, then the
                // prefix and a highlighted per-month figure. That figure is price/12 rounded
                // half-up to two places; for example, price "99" gives 8.25 and "100" gives 8.33.
                // The division is done in float, and a non-numeric price throws
                // NumberFormatException.
                lesstext.setText(Html.fromHtml("<font color='#ffffff'><small>"+getString(R.string.SiteTansfer_FirstSection_Title)+"</small></font>" +
                        "<BR>" +
                        "<font color='#ffffff' ><small><small>"
                        +response.body().data.get(0).price
                        +response.body().data.get(0).currency+getString(R.string.SiteTansfer_SectionDetail_Suffix)+"</small></small>"+
                        "</font><BR>"+
                        "<font color='#ffffff'>"+getString(R.string.SiteTansfer_SectionDetail_Prefix)+"</font>"+
                        "<font color='#ffcc00'>"+new BigDecimal(Float.valueOf(response.body().data.get(0).price)/12).setScale(2,BigDecimal.ROUND_HALF_UP)+"</font>"+
                        "<font color='#ffffff'>"+response.body().data.get(0).currency+"</font>"));

                // The same layout for the second card, built from entry 1.
                moretext.setText(Html.fromHtml("<font color='#ffffff'><small>"+getString(R.string.SiteTansfer_SecondSection_Title)+"</small></font>" +
                        "<BR>" +
                        "<font color='#ffffff' ><small><small>"
                        +response.body().data.get(1).price
                        +response.body().data.get(1).currency+
                        getString(R.string.SiteTansfer_SectionDetail_Suffix)+"</small></small>"+
                        "</font><BR>"+
                        "<font color='#ffffff'>"+getString(R.string.SiteTansfer_SectionDetail_Prefix)+"</font>"+
                        "<font color='#ffcc00'>"+new BigDecimal(Float.valueOf(response.body().data.get(1).price)/12).setScale(2,BigDecimal.ROUND_HALF_UP)+"</font>"+
                        "<font color='#ffffff'>"+response.body().data.get(1).currency+"</font>"));

                // Replaces the card listener set in onCreateView. A click now writes a fuller
                // banner with the plan's spec note, opens the form and stores entry 0's item_id in
                // itemid for the payment request.
                item1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        userselectprice.setText(Html.fromHtml("<font color='#ffffff'><small>"+ getString(R.string.SiteTransferDetail_Banner_Prefix) +"</small></font><font color='#ffffff' ><small><small>"
                                +response.body().data.get(0).price
                                +response.body().data.get(0).currency+
                                getString(R.string.SiteTansfer_SectionDetail_Suffix)+"</small></small>"+
                                "</font><BR>"+
                                "<font color='#ffffff'>"+getString(R.string.SiteTansfer_SectionDetail_Prefix)+"</font>"+
                                "<font color='#ffcc00'>"+new BigDecimal(Float.valueOf(response.body().data.get(0).price)/12).setScale(2,BigDecimal.ROUND_HALF_UP)+"</font>"+
                                "<font color='#ffffff'>"+response.body().data.get(0).currency+"</font>"+
                                "<BR>"+
                                "<font color='#ffffff'>"+getString(R.string.SiteTransferDetail_Banner_Note)+response.body().data.get(0).spec+"*</font>"+
                                "<BR>"));
                        priceinfomation.setVisibility(View.GONE);
                        userinfomation.setVisibility(View.VISIBLE);
                        One_old_IP.requestFocus();
                        itemid = response.body().data.get(0).item_id;
                    }
                });

                // Same as item1 but for entry 1; showing the panels before setting the banner has
                // no effect on the result.
                item2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        priceinfomation.setVisibility(View.GONE);
                        userinfomation.setVisibility(View.VISIBLE);
                        One_old_IP.requestFocus();
                        userselectprice.setText(Html.fromHtml("<font color='#ffffff'><small>"+ getString(R.string.SiteTransferDetail_Banner_Prefix)+"</small></font><font color='#ffffff' ><small><small>"
                                +response.body().data.get(1).price
                                +response.body().data.get(1).currency+
                                getString(R.string.SiteTansfer_SectionDetail_Suffix)+"</small></small>"+
                                "</font><BR>"+
                                "<font color='#ffffff'>"+getString(R.string.SiteTansfer_SectionDetail_Prefix)+"</font>"+
                                "<font color='#ffcc00'>"+new BigDecimal(Float.valueOf(response.body().data.get(1).price)/12).setScale(2,BigDecimal.ROUND_HALF_UP)+"</font>"+
                                "<font color='#ffffff'>"+response.body().data.get(1).currency+"</font>"+
                                "<BR>"+
                                "<font color='#ffffff'>"+getString(R.string.SiteTransferDetail_Banner_Note)+response.body().data.get(1).spec+"*</font>"+
                                "<BR>"));
                        itemid = response.body().data.get(1).item_id;

                    }
                });
                // Replaces the international tab listener. Besides the images and colours, it
                // restores entries 0 and 1 on both cards and rebinds the card clicks to them. This
                // is needed because the China tab rebinds them to entries 2 and 3.
                internationalbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item1image.setImageResource(R.drawable.transfer_option_one);
                        item2image.setImageResource(R.drawable.transfer_option_tow);
                        item3image.setImageResource(R.drawable.transfer_option_three);
                        internationalbtn.setTextColor(Color.WHITE);
                        cnbtn.setTextColor(Color.parseColor("#6BBEFF"));
                        CN_backupText.setVisibility(View.GONE);
                        CN_backup.setVisibility(View.GONE);
                        // Logs the size of the plan list every time the tab is pressed.
                        Log.i("res",String.valueOf(response.body().data.size()));
                        lesstext.setText(Html.fromHtml("<font color='#ffffff'><small>"+getString(R.string.SiteTansfer_FirstSection_Title)+"</small></font>" +
                                "<BR>" +
                                "<font color='#ffffff' ><small><small>"
                                +response.body().data.get(0).price
                                +response.body().data.get(0).currency+getString(R.string.SiteTansfer_SectionDetail_Suffix)+"</small></small>"+
                                "</font><BR>"+
                                "<font color='#ffffff'>"+getString(R.string.SiteTansfer_SectionDetail_Prefix)+"</font>"+
                                "<font color='#ffcc00'>"+new BigDecimal(Float.valueOf(response.body().data.get(0).price)/12).setScale(2,BigDecimal.ROUND_HALF_UP)+"</font>"+
                                "<font color='#ffffff'>"+response.body().data.get(0).currency+"</font>"));

                        moretext.setText(Html.fromHtml("<font color='#ffffff'><small>"+getString(R.string.SiteTansfer_SecondSection_Title)+"</small></font>" +
                                "<BR>" +
                                "<font color='#ffffff' ><small><small>"
                                +response.body().data.get(1).price
                                +response.body().data.get(1).currency+
                                getString(R.string.SiteTansfer_SectionDetail_Suffix)+"</small></small>"+
                                "</font><BR>"+
                                "<font color='#ffffff'>"+getString(R.string.SiteTansfer_SectionDetail_Prefix)+"</font>"+
                                "<font color='#ffcc00'>"+new BigDecimal(Float.valueOf(response.body().data.get(1).price)/12).setScale(2,BigDecimal.ROUND_HALF_UP)+"</font>"+
                                "<font color='#ffffff'>"+response.body().data.get(1).currency+"</font>"));
                        // Rebinding here means that, after a switch back from the China tab, item1
                        // stores entry 0's item_id again rather than entry 2's.
                        item1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                userselectprice.setText(Html.fromHtml("<font color='#ffffff'><small>"+ getString(R.string.SiteTransferDetail_Banner_Prefix)+"</small></font><font color='#ffffff' ><small><small>"
                                        +response.body().data.get(0).price
                                        +response.body().data.get(0).currency+
                                        getString(R.string.SiteTansfer_SectionDetail_Suffix)+"</small></small>"+
                                        "</font><BR>"+
                                        "<font color='#ffffff'>"+getString(R.string.SiteTansfer_SectionDetail_Prefix)+"</font>"+
                                        "<font color='#ffcc00'>"+new BigDecimal(Float.valueOf(response.body().data.get(0).price)/12).setScale(2,BigDecimal.ROUND_HALF_UP)+"</font>"+
                                        "<font color='#ffffff'>"+response.body().data.get(0).currency+"</font>"+
                                        "<BR>"+
                                        "<font color='#ffffff'>"+getString(R.string.SiteTransferDetail_Banner_Note)+response.body().data.get(0).spec+"*</font>"+
                                        "<BR>"));
                                priceinfomation.setVisibility(View.GONE);
                                userinfomation.setVisibility(View.VISIBLE);
                                One_old_IP.requestFocus();
                                itemid = response.body().data.get(0).item_id;
                            }
                        });

                        item2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                priceinfomation.setVisibility(View.GONE);
                                userinfomation.setVisibility(View.VISIBLE);
                                One_old_IP.requestFocus();
                                userselectprice.setText(Html.fromHtml("<font color='#ffffff'><small>"+ getString(R.string.SiteTransferDetail_Banner_Prefix)+"</small></font><font color='#ffffff' ><small><small>"
                                        +response.body().data.get(1).price
                                        +response.body().data.get(1).currency+
                                        getString(R.string.SiteTansfer_SectionDetail_Suffix)+"</small></small>"+
                                        "</font><BR>"+
                                        "<font color='#ffffff'>"+getString(R.string.SiteTansfer_SectionDetail_Prefix)+"</font>"+
                                        "<font color='#ffcc00'>"+new BigDecimal(Float.valueOf(response.body().data.get(1).price)/12).setScale(2,BigDecimal.ROUND_HALF_UP)+"</font>"+
                                        "<font color='#ffffff'>"+response.body().data.get(1).currency+"</font>"+
                                        "<BR>"+
                                        "<font color='#ffffff'>"+getString(R.string.SiteTransferDetail_Banner_Note)+response.body().data.get(1).spec+"*</font>"+
                                        "<BR>"));
                                itemid = response.body().data.get(1).item_id;

                            }
                        });

                    }
                });
                // China tab: both cards show entries 2 and 3, and their clicks are rebound. For
                // example, after pressing this tab, a click on item2 sets itemid to entry 3's
                // item_id and puts entry 3's price and spec in the banner.
                cnbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item1image.setImageResource(R.drawable.transfer_china_one);
                        item2image.setImageResource(R.drawable.transfer_china_two);
                        item3image.setImageResource(R.drawable.transfer_china_three);
                        internationalbtn.setTextColor(Color.parseColor("#6BBEFF"));
                        cnbtn.setTextColor(Color.WHITE);
                        CN_backupText.setVisibility(View.VISIBLE);
                        CN_backup.setVisibility(View.VISIBLE);
                        Log.i("res",String.valueOf(response.body().data.size()));


                        // Entry 2 fills the first card, using the same price/12 rounding as the
                        // international cards.
                        lesstext.setText(Html.fromHtml("<font color='#ffffff'><small>"+getString(R.string.SiteTansfer_FirstSection_Title)+"</small></font>" +
                                "<BR>" +
                                "<font color='#ffffff' ><small><small>"
                                +response.body().data.get(2).price
                                +response.body().data.get(2).currency+getString(R.string.SiteTansfer_SectionDetail_Suffix)+"</small></small>"+
                                "</font><BR>"+
                                "<font color='#ffffff'>"+getString(R.string.SiteTansfer_SectionDetail_Prefix)+"</font>"+
                                "<font color='#ffcc00'>"+new BigDecimal(Float.valueOf(response.body().data.get(2).price)/12).setScale(2,BigDecimal.ROUND_HALF_UP)+"</font>"+
                                "<font color='#ffffff'>"+response.body().data.get(2).currency+"</font>"));

                        moretext.setText(Html.fromHtml("<font color='#ffffff'><small>"+getString(R.string.SiteTansfer_SecondSection_Title)+"</small></font>" +
                                "<BR>" +
                                "<font color='#ffffff' ><small><small>"
                                +response.body().data.get(3).price
                                +response.body().data.get(3).currency+
                                getString(R.string.SiteTansfer_SectionDetail_Suffix)+"</small></small>"+
                                "</font><BR>"+
                                "<font color='#ffffff'>"+getString(R.string.SiteTansfer_SectionDetail_Prefix)+"</font>"+
                                "<font color='#ffcc00'>"+new BigDecimal(Float.valueOf(response.body().data.get(3).price)/12).setScale(2,BigDecimal.ROUND_HALF_UP)+"</font>"+
                                "<font color='#ffffff'>"+response.body().data.get(3).currency+"</font>"));
                        // The closures read the response captured from the first call, so each
                        // click rebuilds the banner from that saved data.
                        item1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                userselectprice.setText(Html.fromHtml("<font color='#ffffff'><small>"+ getString(R.string.SiteTransferDetail_Banner_Prefix)+"</small></font><font color='#ffffff' ><small><small>"
                                        +response.body().data.get(2).price
                                        +response.body().data.get(2).currency+
                                        getString(R.string.SiteTansfer_SectionDetail_Suffix)+"</small></small>"+
                                        "</font><BR>"+
                                        "<font color='#ffffff'>"+getString(R.string.SiteTansfer_SectionDetail_Prefix)+"</font>"+
                                        "<font color='#ffcc00'>"+new BigDecimal(Float.valueOf(response.body().data.get(2).price)/12).setScale(2,BigDecimal.ROUND_HALF_UP)+"</font>"+
                                        "<font color='#ffffff'>"+response.body().data.get(2).currency+"</font>"+
                                        "<BR>"+
                                        "<font color='#ffffff'>"+getString(R.string.SiteTransferDetail_Banner_Note)+response.body().data.get(2).spec+"*</font>"+
                                        "<BR>"));
                                priceinfomation.setVisibility(View.GONE);
                                userinfomation.setVisibility(View.VISIBLE);
                                One_old_IP.requestFocus();
                                itemid = response.body().data.get(2).item_id;
                            }
                        });

                        item2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                priceinfomation.setVisibility(View.GONE);
                                userinfomation.setVisibility(View.VISIBLE);
                                One_old_IP.requestFocus();
                                userselectprice.setText(Html.fromHtml("<font color='#ffffff'><small>"+ getString(R.string.SiteTransferDetail_Banner_Prefix)+"</small></font><font color='#ffffff' ><small><small>"
                                        +response.body().data.get(3).price
                                        +response.body().data.get(3).currency+
                                        getString(R.string.SiteTansfer_SectionDetail_Suffix)+"</small></small>"+
                                        "</font><BR>"+
                                        "<font color='#ffffff'>"+getString(R.string.SiteTansfer_SectionDetail_Prefix)+"</font>"+
                                        "<font color='#ffcc00'>"+new BigDecimal(Float.valueOf(response.body().data.get(3).price)/12).setScale(2,BigDecimal.ROUND_HALF_UP)+"</font>"+
                                        "<font color='#ffffff'>"+response.body().data.get(3).currency+"</font>"+
                                        "<BR>"+
                                        "<font color='#ffffff'>"+getString(R.string.SiteTransferDetail_Banner_Note)+response.body().data.get(3).spec+"*</font>"+
                                        "<BR>"));
                                itemid = response.body().data.get(3).item_id;

                            }
                        });

                    }
                });




            }

            @Override
            public void onFailure(Call<OneKeyGetData> call, Throwable t) {

            }
        });

    }

    /**
     * Loads the nested option tree (areas, each with server types, each with OS entries, each with
     * a list of configuration strings) and wires the four spinners so that choosing at one level
     * refills the next. A Spinner reports its initial selection after an adapter is set, so
     * loading the areas fills the whole chain with first entries.
     */
    public void getonekeydata(){

        NetworkManager.getInstance()
                .getServices()
                .getonekeydata("PHPSESSID="+userData.token)
                .enqueue(new Callback<OneKey>() {
                    @Override
                    public void onResponse(final Call<OneKey> call, final Response<OneKey> response) {
                        if (response.body() == null) return; // an error status, as onFailure

// spinner 绑定
                        dropdownitem = new String[response.body().data.size()];
                        // Copies each area name in list order, so spinner position i matches
                        // data.get(i) in the listeners below.
                        for (int i = 0;i< response.body().data.size(); i ++) {
                            dropdownitem[i] = response.body().data.get(i).name;
                        }
                        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item,dropdownitem);
                        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                        One_new_area.setAdapter(adapter);
                        // Each area selection builds that area's server-type list and installs a
                        // new type listener, which in turn rebuilds the OS level and so on down
                        // the chain.
                        One_new_area.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                //判断被选择的选项
                                String[] dropdownType = new String[response.body().data.get(position).type.size()];
                                // Fills a local array; the field of the same name is hidden inside
                                // this method.
                                for (int i = 0; i< response.body().data.get(position).type.size(); i ++) {
                                    dropdownType[i] = response.body().data.get(position).type.get(i).name;
                                }
                                adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item,dropdownType);
                                adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                                One_new_servertype.setAdapter(adapter);
                                // The type listener combines its own position with the area
                                // spinner's current position to find the OS list. Reading the area
                                // position at the time of the click keeps the two levels aligned.
                                One_new_servertype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // OS names of the selected area and type. An empty list
                                        // gives an empty spinner, whose getSelectedItem then sends
                                        // null as the OS.
                                        String[] dropdownOS = new String[response.body().data.get(One_new_area.getSelectedItemPosition()).type.get(position).OS.size()];
                                        for (int i = 0;i< response.body().data.get(One_new_area.getSelectedItemPosition()).type.get(position).OS.size(); i ++) {
                                            dropdownOS[i] = response.body().data.get(One_new_area.getSelectedItemPosition()).type.get(position).OS.get(i).name;
                                        }
                                        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item,dropdownOS);
                                        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                                        One_new_os.setAdapter(adapter);
                                        One_new_os.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                // Configuration entries are plain strings, so they
                                                // are copied directly without taking a name field.
                                                // The index path uses the current positions of the
                                                // area and type spinners plus the chosen OS.
                                                String[] dropdownConf = new String[response.body().data.get(One_new_area.getSelectedItemPosition()).type.get(One_new_servertype.getSelectedItemPosition()).OS.get(position).conf.size()];
                                                for (int i = 0;i< response.body().data.get(One_new_area.getSelectedItemPosition()).type.get(One_new_servertype.getSelectedItemPosition()).OS.get(position).conf.size() ; i ++) {
                                                    dropdownConf[i] = response.body().data.get(One_new_area.getSelectedItemPosition()).type.get(One_new_servertype.getSelectedItemPosition()).OS.get(position).conf.get(i);
                                                }
                                                ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item,dropdownConf);
                                                adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                                                // The last level has no listener; its selection is
                                                // read only when a payment button is pressed.
                                                One_new_conf.setAdapter(adapter);
                                            }
                                            @Override
                                            public void onNothingSelected(AdapterView<?> parent) {

                                            }
                                        });
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });




                    }

                    @Override
                    public void onFailure(Call<OneKey> call, Throwable t) {

                    }
                });
    }

    /**
     * Sends the twelve PayPal form fields through NetworkPayPal. Once any response arrives, it
     * opens PayPal's checkout page in a browser with the same fields as a query string. Retrofit
     * calls onResponse for HTTP error codes too, so the browser opens in those cases as well; the
     * response body is not read.
     */
    public void postpaypal(String cmd,String charset,String business,String item_name,String item_number,String amount,String currency_code,String returnPaypal,String notify_url,String cancel_return,String referer,String state){


        NetworkPayPal.getInstance(getContext())
                .getServices()
                .getpaypal(cmd,charset,business,item_name,item_number,amount,currency_code,returnPaypal,notify_url,cancel_return,referer,state).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // The values are placed in the query unencoded, and every space in the whole URL
                // is removed. For example, an item_name of "Site Transfer" is sent as
                // "SiteTransfer".
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(("https://www.paypal.com/cgi-bin/webscr/?"+
                        "cmd="+cmd+"&charset="+charset+"&business="+business+
                        "&item_name="+item_name+"&item_number="+item_number+"&amount="+amount+
                        "&currency_code="+currency_code+"&return="+returnPaypal+"&notify_url="+notify_url+
                        "&cancel_return="+cancel_return+"&referer="+referer+"&state="+state).replaceAll(" ","")));
                startActivity(browserIntent);

                // Set after the browser has been started, so the result panel appears when the
                // user returns.
                showpayresult = true;
                // Logs the URL as it was before the spaces were removed.
                Log.i("paypal",("https://www.paypal.com/cgi-bin/webscr/?"+
                        "cmd="+cmd+"&charset="+charset+"&business="+business+
                        "&item_name="+item_name+"&item_number="+item_number+"&amount="+amount+
                        "&currency_code="+currency_code+"&return="+returnPaypal+"&notify_url="+notify_url+
                        "&cancel_return="+cancel_return+"&referer="+referer+"&state="+state));
                hideProcess();


            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("","");
            }
        });
    }

    /**
     * processHTML is annotated with JavascriptInterface, which makes it callable from page scripts
     * once an instance is added to a WebView with addJavascriptInterface. The method ignores the
     * html it receives.
     */
    class MyJavaScriptInterface
    {

        @JavascriptInterface

        public void processHTML(String html)
        {

        }

    }


    @Override
    public void onPause(){
        super.onPause();
        Log.i("FRAG","onPause");
    }

    /**
     * The return from the external payment browser passes through here. When showpayresult is set,
     * the result panel replaces the other three panels. Clearing the flag on every resume makes
     * the panel appear only once for each launched payment.
     */
    @Override
    public void onResume(){
        super.onResume();
        Log.d("FRAG","onResume");

        // showpayresult is static, so this reads the value shared by all instances, not a
        // per-instance field.
        if (this.showpayresult == true){
            Log.d("FRAG","showpayresult");
            payresultlayout.setVisibility(View.VISIBLE);
            priceinfomation.setVisibility(View.GONE);
            userinfomation.setVisibility(View.GONE);
            choosepay.setVisibility(View.GONE);
            // Cancel returns to the price list only; the form and the payment choice panels stay
            // hidden until a card or the confirm button is used again.
            cancelbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payresultlayout.setVisibility(View.GONE);
                    priceinfomation.setVisibility(View.VISIBLE);
                }
            });
            showpayresult = false;
        }
        // Runs on every resume, including the very first display and resumes that do not follow a
        // payment, so the flag never survives past one resume.
        showpayresult = false;
    }


}
