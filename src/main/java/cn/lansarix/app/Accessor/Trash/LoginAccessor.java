/*
 * Builds a new Retrofit client for each request, using the base URL from the R.string.APIOfficial
 * resource, and runs every call asynchronously through enqueue. obtainToken starts the chain, and
 * only a 2xx login reply passes its user token on to obtainUserData. Every other branch of both
 * steps builds or parses a UserData and hands it to the one shared listener. On Android, Retrofit
 * delivers these callbacks on the main thread.
 */
package cn.lansarix.app.Accessor.Trash;

import android.content.Context;

import cn.lansarix.app.R;
import cn.lansarix.app.datas.LoginData;
import cn.lansarix.app.datas.UserData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Two-step login: doLogin posts the credentials, then the returned user token fetches the profile.
 * The profile reaches the listener; so does a failed step, as a UserData carrying its error.
 */
public class LoginAccessor {
    /**
     * The only outlet for results, because neither obtainToken nor obtainUserData returns
     * anything.
     */
    private OnTaskCompleted listenr;
    private Context context;
    public LoginAccessor(OnTaskCompleted listnr, Context context){
        this.listenr = listnr;
        this.context = context;
    }
    
    /**
     * The three arguments go out as the form fields user, password and token. A successful reply
     * does not reach the listener directly; it starts the profile request instead.
     */
    public void obtainToken(String user, String password, String token) {
        String BASE_URL = context.getResources().getString(R.string.APIOfficial);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        LoginService loginService =
                retrofit.create(LoginService.class);
        Call<LoginData> loginCall = loginService.doLogin(user, password, token);
        
        loginCall.enqueue(new retrofit2.Callback<LoginData>() {
            @Override
            public void onResponse(Call<LoginData> call, retrofit2.Response<LoginData> response) {
                if(response.isSuccessful()) {
                    LoginData body = response.body();
                    // The login token becomes the session cookie for the profile request, so the
                    // listener hears nothing until that second call completes.
                    obtainUserData(body.getUser_token());
                } else {
                    LoginData loginData;
                    Gson gson = new GsonBuilder().create();
                    try {
                        // A non-2xx reply can still carry JSON in its error body. It is parsed
                        // into the same class so the server's error code reaches the caller.
                        loginData = gson.fromJson(response.errorBody().string(), LoginData.class);
                    } catch (IOException | JsonParseException e) {
                        loginData  = new LoginData();
                        loginData.setUnknownError();
                        e.printStackTrace();
                    }
                    UserData userData = new UserData();
                    // Only the error field is copied into a fresh UserData. The null check covers
                    // an empty error body, for which Gson returns null instead of throwing.
                    userData.error = loginData != null ? loginData.getError() : null;
                    // A parsed body that has no error value is marked with setUnknownError, so the
                    // failure is still reported as an error.
                    if (userData.error == null) userData.setUnknownError();
                    listenr.onTaskCompleted(userData);
                }
            }
            
            @Override
            public void onFailure(Call<LoginData> call, Throwable t) {
                // Network errors and other request failures come with no server reply, so only the
                // unknown-error mark is sent.
                UserData userData = new UserData();
                userData.setUnknownError();
                listenr.onTaskCompleted(userData);
            }
            
        });
    }
    
    public void obtainUserData(String userToken) {
        String BASE_URL = context.getResources().getString(R.string.APIOfficial);
        Retrofit retrofit   = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        LoginService service = retrofit.create(LoginService.class);
        // The token is sent as the PHPSESSID cookie: a token abc123 gives the header Cookie:
        // PHPSESSID=abc123.
        Call<UserData> call = service.getUserData("PHPSESSID=" + userToken);
        call.enqueue(new retrofit2.Callback<UserData>() {
            @Override
            public void onResponse(Call<UserData> call, retrofit2.Response<UserData> response) {
                // Success, a parsed error body, an unreadable or non-JSON body and a network
                // failure all report through the listener. The last two report a UserData marked
                // with setUnknownError.
                if(response.isSuccessful()) {
                    UserData body = response.body();
                    listenr.onTaskCompleted(body);
                } else {
                    UserData userData;
                    Gson gson = new GsonBuilder().create();
                    try {
                        // The parsed error body is delivered as it is, not copied into a fresh
                        // UserData as in the login step.
                        userData = gson.fromJson(response.errorBody().string(), UserData.class);
                        listenr.onTaskCompleted(userData);
                    } catch (IOException | JsonParseException e) {
                        userData  = new UserData();
                        userData.setUnknownError();
                        listenr.onTaskCompleted(userData);
                        e.printStackTrace();
                    }
                    
                }
            }
            
            @Override
            public void onFailure(Call<UserData> call, Throwable t) {
                UserData user = new UserData();
                user.setUnknownError();
                listenr.onTaskCompleted(user);
            }
        });
    }
    
    /**
     * Both paths begin with a slash, so Retrofit resolves them against the host of the base URL
     * and drops any path the base has. A base URL ending in /api/ still sends the login to
     * /App/Login/doLogin on the same host.
     */
    public interface  LoginService {
        @FormUrlEncoded
        @POST("/App/Login/doLogin")
        Call<LoginData> doLogin(@Field("user") String user,
                                @Field("password") String password,
                                @Field("token") String token);
        
        @GET("/App/Profile/getProfile")
        Call<UserData> getUserData(@Header("Cookie") String cookie);
    }
    
}
