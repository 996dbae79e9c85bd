/*
 * Fetches the site data for the signed-in user. It loads the stored user record, sends its token
 * as a PHPSESSID cookie through the shared network service, and reports either the parsed SiteData
 * or an error code string to SiteDataCallBack. The result always arrives asynchronously through
 * Retrofit's enqueue callback.
 */
package cn.lansarix.app.Accessor;

import android.util.Log;

import cn.lansarix.app.SharedPreferencesHelper;
import cn.lansarix.app.datas.ErrorData;
import cn.lansarix.app.datas.SiteData;
import cn.lansarix.app.datas.UserData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SiteDataAccessor {
    public interface SiteDataCallBack {
        void onSiteDataObtainSuccess(SiteData siteData);

        void onSiteDataObtainFailure(String error);
    }

    public void getSiteData(final SiteDataCallBack callBack) {
        // The user record is kept as JSON under "User_Data", so it must be stored before this is
        // called. Its token becomes the session cookie value: token abc gives "PHPSESSID=abc".
        String json = SharedPreferencesHelper.getInstance().retrieveObject("User_Data");
        Gson gson = new Gson();
        UserData userData = gson.fromJson(json, UserData.class);
        NetworkManager.getInstance().getServices().getSite("PHPSESSID=" + userData.token).enqueue(new Callback<SiteData>() {
            @Override
            public void onResponse(Call<SiteData> call, Response<SiteData> response) {
                if (response.isSuccessful()) {
                    callBack.onSiteDataObtainSuccess(response.body());
                    Log.i("ObtainSiteData", "Success");
                } else {
                    Gson gson = new GsonBuilder().create();
                    ErrorData errorData;
                    try {
                        errorData = gson.fromJson(response.errorBody().string(), ErrorData.class);
                        // A parsed error body becomes "error_" plus its error field, so error
                        // expired gives "error_expired". Gson returns null for an empty body,
                        // which falls back to "unknow_error".
                        callBack.onSiteDataObtainFailure(errorData != null ? "error_" + errorData.getError() : "unknow_error");
                    } catch (IOException | JsonParseException e) {
                        // An unreadable, empty or non-JSON error body and a network failure give
                        // the caller "unknow_error".
                        callBack.onSiteDataObtainFailure("unknow_error");
                    }
                }
            }

            @Override
            public void onFailure(Call<SiteData> call, Throwable t) {
                callBack.onSiteDataObtainFailure("unknow_error");
            }
        });
    }
}
