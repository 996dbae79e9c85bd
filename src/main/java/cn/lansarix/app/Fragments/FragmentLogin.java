/*
 * Runs the login screen. On creation it checks the installed version name against the server's. If
 * the installed one is older, it offers to download an update through DownloadManager and installs
 * it once its signing matches this app. It then tries an automatic login from the saved, encrypted
 * password. A login sends account, password and a token, then uses the returned session token to
 * fetch the user profile, store it with the password re-encrypted, set the session cookie for
 * WebView pages and open MainActivity. m_account and m_code carry the credentials between
 * loginCheck, login and storeUserInfo, and m_hasnewversion, set by the version callback, makes
 * later login responses be dropped.
 */
package cn.lansarix.app.Fragments;

import android.Manifest;
import android.app.DownloadManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lansarix.app.Accessor.NetworkManager;
import cn.lansarix.app.Activities.MainActivity;
import cn.lansarix.app.Activities.Mydbhelper;
import cn.lansarix.app.CipherWrapper;
import cn.lansarix.app.Installation;
import cn.lansarix.app.R;
import cn.lansarix.app.SharedPreferencesHelper;
import cn.lansarix.app.datas.ErrorData;
import cn.lansarix.app.datas.LoginData;
import cn.lansarix.app.datas.UserData;
import cn.lansarix.app.datas.VersionData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("ALL")
public class FragmentLogin extends VFragment implements View.OnClickListener {

        private EditText etAccount;
        private EditText etPassword;
        private TextView tvForgetpw;
        private Button btnLogin;
        private View register;
        private TextView tv_login_reg;
        private ImageView img_login_reg;
        private Button button__login_test;
        /**
         * Writable database handle, opened again by adduseraccount on each successful login
         * response.
         */
        SQLiteDatabase dbwr;
        /**
         * Starts true and becomes false in adduseraccount when the server's last-login value
         * differs from the zero timestamp; obtainUserData passes it to MainActivity as the
         * "firstlogin" extra.
         */
        public boolean firstlogin =true;
        /**
         * Assigned only when the user accepts the update dialog, and checkDownloadStatus reads it,
         * so the receiver is registered right after it is set.
         */
        DownloadManager downloadManager;
        /**
         * Id from DownloadManager.enqueue; checkDownloadStatus filters its query by it, because
         * the completion broadcast also fires for downloads started elsewhere.
         */
        private long mTaskId;
        /**
         * Reset in onCreateView and set true once the server reports a newer version. While true,
         * a login response is ignored in full, the progress indicator included.
         */
        private boolean m_hasnewversion;
        /**
         * Account and password of the latest login attempt, filled by loginCheck from saved data
         * or by login from its arguments; storeUserInfo saves m_account.
         */
        private String m_account;
        private String m_code;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
                // attachToRoot is false because the fragment host adds the returned view to the
                // container itself.
                View rootView = inflater.inflate(R.layout.fragment_login, container, false);
                // A touch on the background closes the soft keyboard, and the hide call's result
                // is returned as the touch-consumed flag.
                rootView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                return imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                });
                etAccount = (EditText) rootView.findViewById(R.id.editText_login_account);
                etPassword = (EditText) rootView.findViewById(R.id.editText_login_password);
                tvForgetpw = (TextView) rootView.findViewById(R.id.textView_login_forgetpw);
                btnLogin = (Button) rootView.findViewById(R.id.button_login_login);
                register = rootView.findViewById(R.id.button_login_reg);
                tv_login_reg = (TextView) rootView.findViewById(R.id.tv_login_reg);
                img_login_reg = (ImageView) rootView.findViewById(R.id.img_login_reg);
                button__login_test = (Button)rootView.findViewById(R.id.button__login_test);
                // All six clickable views share this fragment's onClick, which tells them apart by
                // identity.
                button__login_test.setOnClickListener(this);
                tvForgetpw.setClickable(true);
                tvForgetpw.setOnClickListener(this);
                register.setOnClickListener(this);
                btnLogin.setOnClickListener(this);
                tv_login_reg.setOnClickListener(this);
                img_login_reg.setOnClickListener(this);
                // Must be reset before versionCheck, whose callback may set it. Both calls below
                // only start asynchronous requests, so the auto-login response is ignored only if
                // the version reply arrives first and reports a newer version.
                m_hasnewversion = false;
                versionCheck();
                AutoLoginCheck();
                return rootView;
        }

        @Override
        public void onClick(View view) {
                // Views are compared by reference against the fields set in onCreateView.
                if (view == btnLogin) {
                        String accountText = etAccount.getText().toString();
                        String passwordText = etPassword.getText().toString();
                        // Every login from this screen, manual, test or automatic, sends this same
                        // fixed token.
                        String tokenText = "testToken";
                        // An empty account or password returns without a request or any message to
                        // the user.
                        if (accountText == null || accountText.isEmpty() || passwordText == null || passwordText.isEmpty()) {
                                return;
                        }
                        login(accountText, passwordText, tokenText);
                }
                else if (view == button__login_test){
                        // Logs in with the built-in test credentials and ignores the text fields;
                        // loginCheck refuses to auto-login with this account.
                        login("test.user@mail.example", "TEST_PASSWORD", "testToken");
                } else if (view == register || view == tv_login_reg || view == img_login_reg) {
                        toRegisterPage();
                } else if (view == tvForgetpw) {
                        forgetPassword();
                }
        }

        //version check
        private void versionCheck(){
                // Final so the anonymous callback below can read it after this method has
                // returned.
                final String verName;
                PackageManager packageManager = getActivity().getPackageManager();
                try
                {
                        // Flags 0 is enough here because only versionName is read. If the lookup
                        // throws, the catch below only prints the trace and no server request is
                        // made.
                        PackageInfo packageInfo = packageManager.getPackageInfo(getContext().getPackageName(), 0);
                        verName = packageInfo.versionName;
                        Log.d("versionname",verName);

                // get server version
                        NetworkManager.getInstance(getContext()).getServices().GetVersion().enqueue(new Callback<VersionData>(){
                                @Override
                                public void onResponse(Call<VersionData> call, Response<VersionData> response) {
                                        if(response.body()!=null) {
                                                if(response.body().version != null) {
                                                        Log.d("serverversion", response.body().version);
                                                        // Only a strictly older installed version leads to
                                                        // the prompt, e.g. "1.4" against "1.10" gives -1.
                                                        // Equal versions, or versions equal up to the
                                                        // shorter part list, give 0 and nothing happens.
                                                        if (VersionCompare(verName, response.body().version) < 0) {
                                                                // When write access to storage is missing, both
                                                                // branches make the same request with code 1. The
                                                                // dialog below is shown at once without waiting for
                                                                // the user's answer.
                                                                if (ContextCompat.checkSelfPermission(getContext(),
                                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                                        != PackageManager.PERMISSION_GRANTED) {

                                                                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                                                                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                                                                ActivityCompat.requestPermissions(getActivity(),
                                                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                                                                        1);
                                                                        } else {

                                                                                ActivityCompat.requestPermissions(getActivity(),
                                                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                                                                        1);
                                                                        }
                                                                }
                                                                // Set before the dialog, so any later login response
                                                                // is ignored even if the user cancels the update.
                                                                m_hasnewversion = true;

                                                                new AlertDialog.Builder(getContext())
                                                                        .setMessage(getString(R.string.SERP_NEWverpush_Title))
                                                                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(DialogInterface dialog, int which) {
                                                                                        // On OK the APK is queued for download under a fixed
                                                                                        // file name. The completion receiver is registered
                                                                                        // only after enqueue has filled mTaskId.
                                                                                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://app.vendor.example/data/download/upsightscn.apk"));
                                                                                        request.setDestinationInExternalPublicDir("/download/", "upsightscn.apk");
                                                                                        downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                                                                                        mTaskId = downloadManager.enqueue(request);
                                                                                        getContext().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                                                                                }
                                                                        }).setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                                                                        // Cancel and dismiss do nothing, so m_hasnewversion
                                                                        // stays true and this screen's login responses keep
                                                                        // being ignored.
                                                                        @Override
                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                        }
                                                                })
                                                                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                                                @Override
                                                                                public void onDismiss(DialogInterface dialog) {
                                                                                }
                                                                        }).show();
                                                        }
                                                }
                                                else
                                                {
                                                        Log.i("version","null");
                                                }
                                        }
                                        else
                                        {
                                                Log.i("getversion","null");
                                        }
                                }

                                @Override
                                public void onFailure(Call<VersionData> call, Throwable t) {
                                        // A failed version request is only logged; m_hasnewversion
                                        // stays false and login goes on normally.
                                        Log.i("Throwable",t.toString());
                                }
                        });

                }
                catch (PackageManager.NameNotFoundException e)
                {
                        e.printStackTrace();
                }
        }

        //version compare
        private int VersionCompare(String version1, String version2)
        {
                // Compares dot-separated numeric parts from the left and stops at the first
                // difference. For "1.10.2" against "1.9.5", 1 equals 1, then 10 > 9 gives 1. Parts
                // past the shorter list are not looked at, so "1.2" against "1.2.1" gives 0.
                int reValue = 0;
                String[] v1arr = version1.split("\\.");
                String[] v2arr = version2.split("\\.");
                int minlen = Math.min(v1arr.length, v2arr.length);
                int i = 0;
                for (i = 0; i < minlen; i++)
                {
                        int tv1 = 0;
                        int tv2 = 0;
                        // An empty part, as in "1..3", counts as 0. A non-numeric part such as
                        // "2b" makes Integer.valueOf throw NumberFormatException, which this
                        // method does not catch.
                        if (v1arr[i] != null && v1arr[i].length() > 0)
                                tv1 = Integer.valueOf(v1arr[i]);
                        if (v2arr[i] != null && v2arr[i].length() > 0)
                                tv2 = Integer.valueOf(v2arr[i]);
                        if (tv1 > tv2)
                        {
                                reValue = 1;
                                break;
                        }
                        else if (tv1 < tv2)
                        {
                                reValue = -1;
                                break;
                        }
                }
                return reValue;
        }
        /**
         * Registered in the update dialog's OK handler on the fragment's context; it reacts to
         * every download-complete broadcast and leaves the filtering to checkDownloadStatus.
         */
        private BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                        checkDownloadStatus();//检查下载状态
                }
        };

        /**
         * Looks up only the download with mTaskId; an empty cursor, such as for an id this
         * DownloadManager no longer knows, does nothing.
         */
        private void checkDownloadStatus() {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(mTaskId);
                Cursor c = downloadManager.query(query);
                if (c.moveToFirst()) {
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        switch (status) {
                                case DownloadManager.STATUS_PAUSED:
                                        Log.i("", ">>>下载暂停");
                                case DownloadManager.STATUS_PENDING:
                                        Log.i("", ">>>\u4e0b\u8f7d\u5ef6\u9072");
                                case DownloadManager.STATUS_RUNNING:
                                        Log.i("", ">>>正在下载");
                                        break;
                                // The path is rebuilt from the public Downloads directory plus the
                                // same file name given to the request, not read from the cursor.
                                case DownloadManager.STATUS_SUCCESSFUL:
                                        Log.i("", ">>>下載完成");
// 下载完成安装APK
                                        String downloadPath =
                                                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                                                        + File.separator + "upsightscn.apk";
                                        installAPK(new File(downloadPath));
                                        break;
                                // A failed download is only logged; no retry or message to the
                                // user follows.
                                case DownloadManager.STATUS_FAILED:
                                        Log.i("", ">>>下载失败");
                                        break;
                        }
                }
        }

        /**
         * Starts the system installer only when the file exists and isSignedLikeThisApp accepts
         * it; otherwise it returns without any message.
         */
        protected void installAPK(File file) {
                if (file.exists() && isSignedLikeThisApp(file)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse("file://" + file.toString());
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
// 执行意图进行安装
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                }
        }

        /**
         * Reads the archive's package name and signatures without installing it. It rejects an
         * archive that cannot be parsed, names another package or carries no signatures.
         */
        private boolean isSignedLikeThisApp(File file) {
                PackageManager packageManager = getContext().getPackageManager();
                String packageName = getContext().getPackageName();
                PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
                if (archiveInfo == null || !packageName.equals(archiveInfo.packageName) || archiveInfo.signatures == null) {
                        return false;
                }
                try {
                        PackageInfo installedInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                        // Compared as sets, so order and duplicates do not matter: installed {A,
                        // B} against archive {B, A} is true, {A} against {A, B} is false.
                        return installedInfo.signatures != null
                                && new HashSet<Signature>(Arrays.asList(installedInfo.signatures))
                                .equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
                } catch (PackageManager.NameNotFoundException e) {
                        // If this app's own package info cannot be read, the update is refused.
                        return false;
                }
        }


        /**
         * Only delegates to loginCheck.
         */
        private void AutoLoginCheck() {
                loginCheck();
        }

        /**
         * Tries a silent login from what storeUserInfo saved: the profile JSON, the account and
         * the encrypted password.
         */
        private void loginCheck() {
                SharedPreferencesHelper spHelper = getSPHelper();
                String json = spHelper.retrieveObject("User_Data");
                String encryptedCipher = spHelper.retrieveString("User_Cipher");
                // The installation id is given to decrypt in the same position storeUserInfo gives
                // it to encrypt.
                String installtionID = Installation.id(getContext());

                m_account = spHelper.retrieveObject("User_account");
                String cipher = null;
                try {
                        // The password is kept only encrypted; the login below sends it decrypted.
                        m_code = cipher = CipherWrapper.decrypt(installtionID, encryptedCipher);
                } catch (Exception e) {
                        // Any decryption failure leaves cipher null (and m_code unchanged), which
                        // blocks the auto-login below.
                        e.printStackTrace();
                }

                Gson gson = new Gson();
                UserData userData = gson.fromJson(json, UserData.class);
                // Auto-login needs a parsed profile and a decrypted password, an account that is
                // not the test account and is over 3 characters, and a password over 5 characters.
                // For example, the account "a@b" (3 characters) is refused. Gson returns null for
                // a null JSON string, which also blocks it.
                if ((userData != null) && (cipher != null)&&m_account!=null&&m_account.compareTo("test.user@mail.example") != 0&&m_account.length()>3&&m_code!=null&&m_code.length()>5) {
                        Log.d("AutoLogin", userData.email);
                        // Filling the fields matters: storeUserInfo reads the password back from
                        // etPassword to re-encrypt it.
                        etAccount.setText(m_account);
                        etPassword.setText(m_code);
                        login(m_account, m_code, "testToken");
                        Toast.makeText(getContext(),getString(R.string.autologintips),Toast.LENGTH_SHORT).show();
                }
        }
        private void login(String user, String password, String token) {
                // Final copy for the callback, which cannot read the non-final parameter.
                final String useraccount = user;
                // Shown before the request; each callback path below hides it again except a
                // response ignored because of a pending update.
                showProcess();
                m_account = user;
                m_code = password;
                NetworkManager.getInstance(getContext()).getServices().doLogin(user, password, token).enqueue(new Callback<LoginData>() {
                        @Override
                        public void onResponse(Call<LoginData> call, Response<LoginData> response) {
                                if (!m_hasnewversion) {
                                        if (response.isSuccessful()) {
                                                // Runs synchronously before obtainUserData starts,
                                                // so firstlogin already holds its value when the
                                                // profile callback reads it.
                                                adduseraccount(useraccount, response.body().getFirst_loggined());
                                                Log.i("Login", response.body().getFirst_loggined());
                                            obtainUserData(response.body().getUser_token());
                                            String token = response.body().getUser_token();
                                                // The session token becomes a "PHPSESSID=<token>"
                                                // cookie, so WebView pages share the login session;
                                                // syncCookie's result is not checked.
                                                String cookieString = "PHPSESSID=" + token;

                                                String url = "app.vendor.example";

                                                syncCookie(url, cookieString);
                                                hideProcess();
                                        } else {
                                                // The error JSON's code picks a string resource
                                                // named "error_" plus the code; for code 12 that is
                                                // error_12, looked up through getResourceId.
                                                Gson gson = new GsonBuilder().create();
                                                try {
                                                        ErrorData errorData = gson.fromJson(response.errorBody().string(), ErrorData.class);
                                                        String resourcename = "error_" + errorData.getError();
                                                        String error = getContext().getResources().getString(getResourceId(resourcename, R.string.class));
                                                        Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                                                        Log.i("Error", error);
                                                        hideProcess();
                                                } catch (IOException | RuntimeException e) {
                                                        // An unreadable body, one that is not JSON, or a code with no text.
                                                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.unknow_error), Toast.LENGTH_LONG).show();
                                                        Log.i("Error", String.valueOf(e));
                                                        hideProcess();
                                                }
                                        }
                                }
                        }

                        @Override
                        public void onFailure(Call<LoginData> call, Throwable t) {
                                // Unknow Error
                                try {
                                        String error = getContext().getResources().getString(R.string.unknow_error);
                                        Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                                        Log.i("Login", t.getMessage());
                                } catch (Exception ex) {
                                        Log.d("[login]", ex.getMessage());
                                }
                                hideProcess();
                        }
                });
        }

        /**
         * Opens the database and runs a query whose cursor is closed unread. The only effect on
         * this fragment is the firstlogin flag.
         */
        private void adduseraccount(String account ,String app_loggined){
                Mydbhelper myDbHelper=new Mydbhelper(getContext());
                dbwr=myDbHelper.getWritableDatabase();
                String[] columns = {"loginaccount"};
                Cursor cursor=null;
                cursor=dbwr.query("loginuserdata",null,null,null,null,null,null);
                cursor.close();
                ContentValues contentValues=new ContentValues();
                // Any value other than this exact zero timestamp, in any format, marks a returning
                // user; a null value throws NullPointerException.
                if(!app_loggined.equals("0000-00-00 00:00:00")){
                        firstlogin = false;
                }
        }

        /**
         * Fetches the profile with the session token as a cookie header. On success it stores the
         * profile and opens MainActivity; on failure it shows the mapped or the generic error.
         */
        private void obtainUserData(final String token) {
                Log.i("Token", "received");
                NetworkManager.getInstance().getServices().getUserData("PHPSESSID="+token).enqueue(new Callback<UserData>() {
                        @Override
                        public void onResponse(Call<UserData> call, Response<UserData> response) {
                                if (response.isSuccessful()) {
                                        Log.i("ObtainData", "Success");
                                        UserData userData = response.body();
                                        // The token is put into the profile before storing, so the
                                        // saved User_Data carries the session token.
                                        userData.token = token;
                                        // Stored before MainActivity starts, so the next screen
                                        // can read the saved profile.
                                        storeUserInfo(userData);
                                        Log.d("Intent",String.valueOf(firstlogin));
                                        Intent intent = new Intent(getContext(),MainActivity.class);
                                        intent.putExtra("firstlogin",firstlogin);
                                        // An exception from starting the activity or from
                                        // sendoutmsg is only logged; the progress indicator is
                                        // still hidden below.
                                        try {
                                                startActivity(intent);
                                                sendoutmsg(123,"exit");
                                        }
                                        catch (Exception ex){
                                                Log.i("Exception" , ex.toString());
                                        }
                                } else {
                                        Gson gson = new GsonBuilder().create();
                                        try {
                                                ErrorData errorData = gson.fromJson(response.errorBody().string(), ErrorData.class);
                                                String resourcename = "error_" + errorData.getError();
                                                String error = getContext().getResources().getString(getResourceId(resourcename, R.string.class));
                                                Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                                                Log.i("Error", error);
                                        } catch (IOException | RuntimeException e) {
                                                String error = getContext().getResources().getString(R.string.unknow_error);
                                                Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();

                                                Log.i("Error", String.valueOf(e));
                                        }
                                }
                                // Hidden for both success and error responses; onFailure hides it
                                // on its own path.
                                hideProcess();
                        }

                        @Override
                        public void onFailure(Call<UserData> call, Throwable t) {
                                // Unknow Error
                                String error = getContext().getResources().getString(R.string.unknow_error);
                                Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                                Log.i("Error", t.getLocalizedMessage());
                                hideProcess();
                        }
                });
        }

        /**
         * Saves the profile, the account and an encrypted copy of the password, for loginCheck to
         * read on the next start.
         */
        private void storeUserInfo(UserData userData) {
                // Taken from the field at the time the profile arrives, not from m_code.
                String passwordText = etPassword.getText().toString();

                SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance(getContext());
                spHelper.saveObject("User_Data", userData);

                spHelper.saveString("User_account",m_account);
                // Only the encrypted copy below is kept: a plain copy stored before is dropped.
                spHelper.saveString("User_code", null);

                String installtiolnID = Installation.id(getContext());
                String encrypt = null;
                try {
                        // Encrypted with the installation id. A failure leaves encrypt null, so
                        // the User_Cipher saved before is kept unchanged.
                        encrypt = CipherWrapper.encrypt(installtiolnID, passwordText);
                } catch (Exception e) {
                        e.printStackTrace();
                }
                // Only whether encryption succeeded is logged, never the ciphertext.
                Log.i("Encrypt", String.valueOf(encrypt != null));

                if (encrypt != null)
                        spHelper.saveString("User_Cipher", encrypt);
        }

        /**
         * Adds the register fragment on top of this one in its own container rather than replacing
         * it.
         */
        private void toRegisterPage() {
                FragmentManager fragmentManager = getFragmentManager();
                Fragment frgRegister = new FragmentRegiser();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.id_fragment_register, frgRegister, "Register");
        // 退回鍵重建login加入 BackStack
                transaction.addToBackStack("Login");
                transaction.commit();
        }

        /**
         * Opens the text-entry dialog with the email prompt, passing 0 as its number argument.
         */
        private void forgetPassword() {
                showDialog(getContext().getResources().getString(R.string.ForgotPassword_Email), 0);
        }

        /**
         * Public entry point that sends the forgot-password request for the given email. It shows
         * a success toast or the mapped error text.
         */
        public void sendForgetPasswordRequest(String email) {
                NetworkManager.getInstance(getContext()).getServices().forgotPassword(email).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                if (response.isSuccessful()) {
                                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.ForgotPassword_Send_Success), Toast.LENGTH_LONG).show();
                                } else {
                                        // Same error mapping as in login: the server code selects
                                        // a string resource named "error_" plus the code, and an
                                        // unreadable body or missing resource falls back to the
                                        // generic error.
                                        Gson gson = new GsonBuilder().create();
                                        try {
                                                ErrorData errorData = gson.fromJson(response.errorBody().string(), ErrorData.class);
                                                String resourcename = "error_" + errorData.getError();
                                                String error = getContext().getResources().getString(getResourceId(resourcename, R.string.class));
                                                Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                                                Log.i("Error", error);
                                        } catch (IOException | RuntimeException e) {
                                                String error = getContext().getResources().getString(R.string.unknow_error);
                                                Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                                                Log.i("Error", String.valueOf(e));
                                        }
                                }
                                hideProcess();
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                                // Unknow Error
                                String error = getContext().getResources().getString(R.string.unknow_error);
                                Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                                // Network failure shows the generic error; this callback does not
                                // call hideProcess.
                                Log.i("Error", t.getLocalizedMessage());
                        }
                });
        }

        /**
         * Shows FragmentEditTextDialog through this fragment's manager under a fixed tag.
         */
        private void showDialog(String title, int num) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentEditTextDialog fragmentEditTextDialog = FragmentEditTextDialog.newInstance(title, num);
                fragmentEditTextDialog.show(fragmentManager, "frgment_edittext");
        }

        /**
         * Sets the cookie for the given URL in the shared WebView CookieManager. It returns
         * whether reading the cookies back for that URL gives a non-empty string.
         */
        public boolean syncCookie(String url, String cookie) {
                // Before API 21 CookieSyncManager has to exist before CookieManager is used.
                if (Build.VERSION.SDK_INT < 21) {
                        CookieSyncManager.createInstance(getContext());
                }

                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setCookie(url, cookie);

                String newCookie = cookieManager.getCookie(url);
                return !TextUtils.isEmpty(newCookie);
        }

        /**
         * Returns false for every Back press.
         */
        @Override
        public boolean onBackPressed() {
                return false;
        }
}
