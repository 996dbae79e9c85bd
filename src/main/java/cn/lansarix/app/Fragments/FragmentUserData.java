/*
 * Lists the signed-in user's profile and lets rows be edited. The portrait comes from the camera
 * or gallery, name and phone from text dialogs, and the password from its own dialog. Gender,
 * industry and job are offered as option lists handed to the hosting activity. Requests go out
 * through NetworkManager's services with enqueue, each carrying a record's token as a "PHPSESSID="
 * string, and a progress indicator shows until the callback runs. A successful profile edit copies
 * the server's values into the stored "User_Data" record and refreshes the list; a failure becomes
 * a toast chosen by error code.
 */
package cn.lansarix.app.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import cn.lansarix.app.Accessor.NetworkManager;
import cn.lansarix.app.Activities.MainActivity;
import cn.lansarix.app.Adapter.UserDataAdapter;
import cn.lansarix.app.R;
import cn.lansarix.app.SharedPreferencesHelper;
import cn.lansarix.app.datas.ErrorData;
import cn.lansarix.app.datas.IndustryData;
import cn.lansarix.app.datas.JobData;
import cn.lansarix.app.datas.UserData;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Fragment for user data
 */
public class FragmentUserData extends VFragment implements  View.OnClickListener, AdapterView.OnItemClickListener  {

    ListView list;
    /**
     * notifyDataSetChanged is called on this adapter after a portrait upload or a profile edit
     * succeeds, so the rows are redrawn.
     */
    UserDataAdapter userdatalistadapter;

    /**
     * Serves as both the permission request code and the camera capture request code; the two
     * flows return through different callbacks, onRequestPermissionsResult and onActivityResult.
     */
    private final static int CAMERA_REQUEST_CODE = 1;
    private final static int REQUEST_CAPTURE = 2;
    private final static int REVERSAL_LEFT = 3;
    private final static int REVERSAL_UP = 4;
    /**
     * Request code for the gallery pick, checked in onActivityResult.
     */
    private final static int REQUEST_PICTURE = 5;
    private final static int REQUEST_IMAGE_CAPTURE = 12345;

    /**
     * Set from the host in onAttach. It receives option lists tagged with type 0 for industry, 1
     * for job and 2 for gender.
     */
    OnUserDataSelectedListener callback;

    private Button c_btnlogout;

    /**
     * Used in sendProfessionInfo to turn a chosen list position back into a stored value; jobData
     * also supplies the resource names that the job list is built from.
     */
    private IndustryData industryData = new IndustryData();
    private JobData jobData = new JobData();

    /**
     * The host gets the display strings and the type code; sendProfessionInfo accepts the same
     * type codes when a position is chosen.
     */
    public interface OnUserDataSelectedListener {
        public void onUserDataSelected(ArrayList<String> info, int type);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_userdata, container, false);

        list = (ListView)rootView.findViewById(R.id.listView_userData);
        userdatalistadapter =  new UserDataAdapter(getActivity());
        list.setAdapter(userdatalistadapter);

        list.setOnItemClickListener(this);

        c_btnlogout = (Button)rootView.findViewById(R.id.userdata_logout);
        c_btnlogout.setOnClickListener(this);

        // Sets the logout button's text, so it has to run after c_btnlogout is found.
        onFragmentShow();

        InitBackKey(rootView);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        if(view == c_btnlogout)
        {
            asklogout();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // With the test account, every row except 10 (logout) goes to showdailog instead of an
        // editor. Positions 2, 8 and 9 have no case in either branch and do nothing.
        if (MainActivity.testaccount && position != 10) {
            showdailog();
        } else {
            switch (position) {
                case 0:
                    //照片
                    checkPremission();
                    break;
                case 1:
                    //name
                    showDialog(getContext().getResources().getString(R.string.Setting_Name), 1);
                    break;
                case 3:
                    //password
                    showEditPasswordDialog();
                    break;
                case 4:
                    //Sex
                    showGenderList();
                    break;
                case 5:
                    //phone
                    showDialog(getContext().getResources().getString(R.string.Setting_Phone), 5);
                    break;
                case 6:
                    //industry
                    showIndustryList();
                    break;
                case 7:
                    //job
                    showPositionList();
                    break;
                case 10:
                    //logout
                    asklogout();
                    break;
            }
        }
    }

    private void checkPremission(){
        // If camera permission is already granted, the user chooses camera or gallery. Otherwise
        // three permissions are requested, and a grant opens the camera directly from
        // onRequestPermissionsResult, without offering the gallery.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted; request it in either case
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        CAMERA_REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        CAMERA_REQUEST_CODE);

                // The result arrives in onRequestPermissionsResult.
            }
        }
        else {
            // Index 0 is the camera and index 1 the gallery, matching the which values the
            // listener handles.
            String[] sources = {getString(R.string.Camera), getString(R.string.Library)};

            AlertDialog.Builder dialog_list = new AlertDialog.Builder(getContext());
            dialog_list.setTitle(getString(R.string.Image_source));
            dialog_list.setItems(sources, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            //camera
                            showCamera();
                            break;
                        case 1:
                            //library
                            Intent pick = new Intent(Intent.ACTION_PICK, null);
                            // The chosen image comes back to onActivityResult under
                            // REQUEST_PICTURE, with its content URI in the result data.
                            pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            startActivityForResult(pick, REQUEST_PICTURE);
                            break;
                    }

                }
            });
            dialog_list.show();
        }
    }

    private void showCamera()
    {
        // No output URI is given, so the photo comes back only as a small Bitmap in the result's
        // "data" extra.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, CAMERA_REQUEST_CODE);

        // 第一：在子线程中释放缓存大小
        // 第二：在主线程中清理内存缓存
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(getContext()).clearDiskCache();
            }
        }).start();
        Glide.get(getContext()).clearMemory();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case CAMERA_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                boolean isAllGranted = true;
                // The first entry (CAMERA) and the last one (READ_EXTERNAL_STORAGE) of this request
                // decide. An empty array from a cancelled request counts as denied.
                if (grantResults.length < 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[grantResults.length-1] != PackageManager.PERMISSION_GRANTED)  {

                    // 如果用户没有授权，那该功能是不能使用的
                    isAllGranted = false;
                }
                // Only the camera opens here; the gallery is offered again through checkPremission
                // on the next tap of the photo row.
                if (isAllGranted) {
                    showCamera();
                }
                return;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }

        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        String picturePath ="";
        // Cancelled or failed results fall through without an upload.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CAMERA_REQUEST_CODE) {
                // The camera returns a Bitmap, not a file. It is first inserted into the media
                // store to get a URI, and that URI is then resolved to a file path for the upload.
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                //生成完整路径的Uri
                //创建图片地址，保存图片
                Uri selectedImage = getImageUri(getActivity(), photo);
                picturePath=getRealPathFromURI(selectedImage);
                Log.i("ImagePath", picturePath);
                uploadPortrait(picturePath);

                Uri uri = Uri.parse(picturePath);
            }
            if (requestCode == REQUEST_PICTURE){
                //获取图片
                Uri uri = data.getData();
                // A gallery URI goes straight to path lookup; there is no media-store insert,
                // because the image already exists there.
                picturePath = getRealPathFromURI(uri);
                uploadPortrait(picturePath);
            }
        }
    }
    private Uri getImageUri(Context inContext, Bitmap inImage){
        //把bitmap转换为Uri
        ByteArrayOutputStream bytes=new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG,100,bytes);
        // insertImage returns the new row's URI as a string, or null if the insert fails; then
        // there is no Uri, and no path to upload.
        String path= MediaStore.Images.Media.insertImage(inContext.getContentResolver(),inImage,"Title",null);
        return path == null ? null : Uri.parse(path);
    }
    /**
     * Resolves a URI to a file path. A path containing "content" is returned as is; otherwise the
     * DATA column of the first row of a media-store query is returned. With no cursor, the URI's
     * own path comes back. Any exception is swallowed, and the last assigned value is returned;
     * for a null URI, getPath throws and the initial empty string comes back.
     */
    private String getRealPathFromURI(Uri contentUri){
        String uristring = "";
        Cursor cursor = null;
        try {
            int column_index = 0;
            String[] proj;
            uristring = contentUri.getPath();
            // paths containing "content" are returned unchanged
            if(uristring.contains("content")){
                return uristring;
            }
            proj = new String[]{MediaStore.Images.Media.DATA};
            cursor = getActivity().getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null)  //没查到图片
                return uristring;

            column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // On an empty cursor getString throws, and the catch returns the URI path still held
            // in uristring.
            cursor.moveToFirst();
            uristring = cursor.getString(column_index);

        } catch (Exception e){

        } finally{
            if (cursor != null){
                cursor.close();
            }
        }
        return uristring;
    }
    /**
     * Uploads the file at filePath as the portrait. Without a path, it logs and returns before the
     * progress indicator is shown.
     */
    private void uploadPortrait(String filePath) {

        if (filePath == null || filePath == "") {
            Log.i("UpLoadImage", "null path");
            return;
        }

        showProcess();

        // The session token comes from the stored record, read fresh for each upload.
        SharedPreferencesHelper sph = SharedPreferencesHelper.getInstance();
        String json = sph.retrieveObject("User_Data");
        Gson gson = new Gson();
        final UserData userData = gson.fromJson(json, UserData.class);

        File file = new File(filePath);
        RequestBody reqFile = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("upload", file.getName(), reqFile);

        retrofit2.Call<ResponseBody> callBack = NetworkManager.getInstance().getServices().updateAvatar("PHPSESSID=" + userData.token, body);
        callBack.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                String sRtn;

                // response.errorBody 只能使用一次
                // 否则第二调用会抛出异常
                if (response.isSuccessful()) {
                    Log.i("UpLoadImage", "Success");
                    // Only the list is redrawn; an upload leaves the stored record unchanged.
                    userdatalistadapter.notifyDataSetChanged();
                } else {
                    Gson gson = new GsonBuilder().create();
                    ErrorData errorData;

                    try {
                        errorData = gson.fromJson(response.errorBody().string(), ErrorData.class);
                        // Error codes map to string resources named "error_" plus the code, e.g.
                        // code 12 gives error_12. An unreadable body, one that is not JSON, or a
                        // code with no text falls back to unknow_error.
                        sRtn = getContext().getResources().getString(getResourceId("error_" + errorData.getError(), R.string.class));
                        Toast.makeText(getContext(), sRtn, Toast.LENGTH_LONG).show();
                        Log.i("Error", sRtn);
                    } catch (IOException | RuntimeException e) {
                        sRtn = getContext().getResources().getString(R.string.unknow_error);
                        Toast.makeText(getContext(), sRtn, Toast.LENGTH_LONG).show();
                        Log.i("IOExceptionError", String.valueOf(e));
                    }
                }
                // Pairs with the showProcess call above on both response branches; onFailure has
                // its own hideProcess.
                hideProcess();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                String sRtn = getContext().getResources().getString(R.string.unknow_error);
                Toast.makeText(getContext(), sRtn, Toast.LENGTH_LONG).show();
                Log.i("onFailureError", t.getLocalizedMessage());
                hideProcess();
            }
        });
    }

    /**
     * Labels are built in the order Unknown, Male, Female. A chosen position comes back as type 2
     * and is stored unchanged as sex, so 0, 1 and 2 follow that order.
     */
    private void showGenderList() {
        ArrayList<String> genderList = new ArrayList<String>();

        String[] genderDefine = {"Setting_Sex_Unknown",
                                 "Setting_Sex_Male",
                                 "Setting_Sex_Female"};
        for (String rtn : genderDefine) {
            rtn =  getContext().getResources().getString(getResourceId(rtn, R.string.class));
            genderList.add(rtn);
        }

        callback.onUserDataSelected(genderList,2);
    }

    private void showPositionList() {
        ArrayList<String> positionList = new ArrayList<String>();

        // The job list shows, in order, the strings for the resource names that jobData.getAll
        // returns, so a list position matches the one sendProfessionInfo passes to
        // jobData.getString.
        String[] positionDefine = jobData.getAll();
        for (String rtn : positionDefine) {
            rtn =  getContext().getResources().getString(getResourceId(rtn, R.string.class));
            positionList.add(rtn);
        }

        callback.onUserDataSelected(positionList,1);
    }

    private void showIndustryList() {
        ArrayList<String> industryList = new ArrayList<String>();

        // Builds the labels from the 43 resources industry_0 to industry_42, so a list index
        // equals the resource number.
        for (int index = 0; index != 43; ++index) {
            String rtn =  getContext().getResources().getString(getResourceId("industry_" + index, R.string.class));
            industryList.add(rtn);
        }

        callback.onUserDataSelected(industryList,0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            callback = (OnUserDataSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnUserDataSelectedListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Same check for the Activity overload, so the callback is set whichever overload the
        // platform calls.
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            callback = (OnUserDataSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnUserDataSelectedListener");
        }
    }

    private void showDialog(String title, int type) {
        FragmentManager fm = getFragmentManager();
        // The type passed is the row position: 1 for name and 5 for phone.
        FragmentEditTextDialog fragmentEditTextDialog = FragmentEditTextDialog.newInstance(title, type);
        fragmentEditTextDialog.show(fm, "frgment_edittext");
    }

    private void showEditPasswordDialog() {
        FragmentManager fm = getFragmentManager();
        // Type 3 matches the password row's position.
        FragmentEditTextPassword fragmentEditTextPassword = FragmentEditTextPassword.newInstance(3);
        fragmentEditTextPassword.show(fm, "frgment_edittext_password");
    }

    /**
     * Applies a choice from one of the option lists to a new copy of the stored record, then sends
     * the whole profile. Type 0 maps the position through industryData, type 1 through jobData,
     * and type 2 stores it directly as sex; any other type sends the record unchanged. For
     * example, type 2 with position 1 sets sex to 1, the Male entry of showGenderList.
     */
    public void sendProfessionInfo(int position, int type) {
        SharedPreferencesHelper sph = SharedPreferencesHelper.getInstance();
        String json = sph.retrieveObject("User_Data");
        Gson gson = new Gson();
        UserData userData = gson.fromJson(json, UserData.class);

        switch (type) {
            case 0:
                userData.industry = industryData.getString(position);
                break;
            case 1:
                userData.job = jobData.getString(position);
                break;
            case 2:
                userData.sex = position;
                break;
            default:
                break;
        }

        sendModifyRequest(userData);
    }

    /**
     * Sends name, sex, phone, industry and job with the record's token. The stored record changes
     * only on success, and then from the server's reply, not from the values sent.
     */
    public void sendModifyRequest(final UserData userData) {
        showProcess();

        retrofit2.Call<UserData> userCallBack = NetworkManager.getInstance().getServices().editUserData(
                "PHPSESSID=" + userData.token,
                userData.name,
                userData.sex,
                userData.phone,
                userData.industry,
                userData.job);
        userCallBack.enqueue(new retrofit2.Callback<UserData>() {
            @Override
            public void onResponse(Call<UserData> call, retrofit2.Response<UserData> response) {

                String sRtn;

                if (response.isSuccessful()) {
                    Log.i("ModifyData", "Success");
                    UserData newUserData = response.body();

                    // Only these five fields are copied from the reply, so the token and the
                    // record's other fields survive when it is saved back under "User_Data".
                    userData.name = newUserData.name;
                    userData.phone = newUserData.phone;
                    userData.sex = newUserData.sex;
                    userData.industry = newUserData.GetIndustry();
                    userData.job = newUserData.GetJob();
                    SharedPreferencesHelper sph = SharedPreferencesHelper.getInstance();
                    sph.saveObject("User_Data", userData);

                    userdatalistadapter.notifyDataSetChanged();

                } else {
                    Gson gson = new GsonBuilder().create();
                    ErrorData errorData;

                    try {
                        errorData = gson.fromJson(response.errorBody().string(), ErrorData.class);
                        sRtn = getContext().getResources().getString(getResourceId("error_" + errorData.getError(), R.string.class));
                        Toast.makeText(getContext(), sRtn, Toast.LENGTH_LONG).show();
                        Log.i("Error", sRtn);
                    } catch (IOException | RuntimeException e) {
                        sRtn = getContext().getResources().getString(R.string.unknow_error);
                        Toast.makeText(getContext(), sRtn, Toast.LENGTH_LONG).show();
                        Log.i("Error", String.valueOf(e));
                    }
                }
                hideProcess();
            }

            @Override
            public void onFailure(Call<UserData> call, Throwable t) {
                String sRtn = getContext().getResources().getString(R.string.unknow_error);
                Toast.makeText(getContext(), sRtn, Toast.LENGTH_LONG).show();
                Log.i("Error", t.getLocalizedMessage());
                hideProcess();
            }
        });
    }

    /**
     * Sends the old password, the new one and its confirmation with the stored token; any
     * comparison of the new password with its confirmation is left to the server.
     */
    public void sendModifyPasswordRequest(String oldPassword, String newPassword, String confirmNewPassword) {
        showProcess();

        SharedPreferencesHelper sph = SharedPreferencesHelper.getInstance();
        String json = sph.retrieveObject("User_Data");
        Gson gson = new Gson();
        UserData userData = gson.fromJson(json, UserData.class);

        retrofit2.Call<ResponseBody> ModifyPasswordCallBack = NetworkManager.getInstance().getServices().updatePassword(
                "PHPSESSID=" + userData.token,
                oldPassword,
                newPassword,
                confirmNewPassword);
        ModifyPasswordCallBack.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {

                String sRtn;

                if (response.isSuccessful()) {
                    Log.i("ModifyPassword", "Success");

                    // A changed password ends the session: every stored preference, including
                    // User_Data and its token, is cleared and the hosting activity is closed.
                    Toast.makeText(getContext(), "修改成功", Toast.LENGTH_LONG).show();
                    SharedPreferencesHelper sph = SharedPreferencesHelper.getInstance();
                    sph.clearAll();
                    getActivity().finish();

                } else {
                    Gson gson = new GsonBuilder().create();
                    ErrorData errorData;

                    try {
                        errorData = gson.fromJson(response.errorBody().string(), ErrorData.class);
                        sRtn = getContext().getResources().getString(getResourceId("error_" + errorData.getError(), R.string.class));
                        Toast.makeText(getContext(), sRtn, Toast.LENGTH_LONG).show();
                        Log.i("Error", sRtn);
                    } catch (IOException | RuntimeException e) {
                        sRtn = getContext().getResources().getString(R.string.unknow_error);
                        Toast.makeText(getContext(), sRtn, Toast.LENGTH_LONG).show();
                        Log.i("Error", String.valueOf(e));
                    }
                }
                hideProcess();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                String sRtn = getContext().getResources().getString(R.string.unknow_error);
                Toast.makeText(getContext(), sRtn, Toast.LENGTH_LONG).show();
                Log.i("Error", t.getLocalizedMessage());
                hideProcess();
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if(!hidden)
            onFragmentShow();
        super.onHiddenChanged(hidden);
    }

    /**
     * Called on create and whenever the fragment is unhidden, so the label follows the current
     * test-account flag.
     */
    private void onFragmentShow()
    {
        if(MainActivity.testaccount)
            c_btnlogout.setText(R.string.Setting_Finish_Experience);
        else
            c_btnlogout.setText(R.string.Setting_SignOut);
    }

    /**
     * Logout is passed to MainActivity through sendoutmsg with MSG_LOGOUT. The test account skips
     * the confirmation dialog, and Cancel closes the dialog without sending anything.
     */
    private void asklogout()
    {
        if(MainActivity.testaccount)
        {
            sendoutmsg(MainActivity.MSG_LOGOUT, "");
        }
        else {
            new android.support.v7.app.AlertDialog.Builder(getContext())
                    .setTitle(getString(R.string.Logout))
                    .setMessage(getString(R.string.LogoutAsk))
                    .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            sendoutmsg(MainActivity.MSG_LOGOUT, "");
                            Toast.makeText(getContext(), R.string.feedback_success_title, Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    })
                    .show();
        }
    }
}
