/*
 * Declares the HTTP endpoints the app calls through Retrofit: account signup, login and profile,
 * server-monitor site management, SEO and analytics lookups, share counts from public social
 * services, version checks, a payment form post, IP lookup, transfer requests and promotions.
 * Retrofit generates the implementation, and each method only builds a Call that the caller must
 * execute or enqueue. Authenticated endpoints take the session as a raw Cookie header string on
 * every call, so nothing here holds login state. Endpoints typed with ResponseBody hand back the
 * raw body for the caller to parse and close; the rest rely on the configured converter to fill
 * the data classes.
 */
package cn.lansarix.app.Accessor;

import cn.lansarix.app.datas.AlexaData;
import cn.lansarix.app.datas.AnalyticsData;
import cn.lansarix.app.datas.AnalyticsUrl;
import cn.lansarix.app.datas.CurrentData;
import cn.lansarix.app.datas.FBShareCountResponse;
import cn.lansarix.app.datas.GPlusShareCountRequest;
import cn.lansarix.app.datas.GPlusShareCountResponse;
import cn.lansarix.app.datas.IpSearch;
import cn.lansarix.app.datas.LinkedinShareCountResponse;
import cn.lansarix.app.datas.LoginData;
import cn.lansarix.app.datas.Mobile;
import cn.lansarix.app.datas.OneKey;
import cn.lansarix.app.datas.OneKeyCallback;
import cn.lansarix.app.datas.OneKeyGetData;
import cn.lansarix.app.datas.PushData;
import cn.lansarix.app.datas.Site;
import cn.lansarix.app.datas.Site4_2;
import cn.lansarix.app.datas.SiteData;
import cn.lansarix.app.datas.SpeedData;
import cn.lansarix.app.datas.StumbleuponShaerCountResponse;
import cn.lansarix.app.datas.UserData;
import cn.lansarix.app.datas.VersionData;
import cn.lansarix.app.datas.Whois;
import cn.lansarix.app.datas.editlanguage;
import cn.lansarix.app.datas.salecenter;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface APIService {
    //SignUp
    @FormUrlEncoded
    @POST("App/Signup/doSignup")
    Call<ResponseBody> doSignup(@Field("name") String name, @Field("password") String password,
                                @Field("email") String email, @Field("phone") String phone,
                                @Field("industry") String industry, @Field("job") String job,
                                @Field("url") String url);

    //Login
    @FormUrlEncoded
    @POST("/App/Login/doLogin")
    Call<LoginData> doLogin(@Field("user") String email, @Field("password") String password, @Field("token") String reg_id);

    //GetProfile
    @GET("/App/Profile/getProfile")
    Call<UserData> getUserData(@Header("Cookie") String cookie);

    //EditProfile
    @FormUrlEncoded
    @POST("App/Profile/editProfile")
    Call<UserData> editUserData(@Header("Cookie") String cookie, @Field("name") String name, @Field("sex") Integer sex,
                                @Field("phone") String phone, @Field("industry") String industry, @Field("job") String job);

    //GetPushData
    @GET("/App/Profile/getPush")
    Call<PushData> getPushData(@Header("Cookie") String cookie);

    //EditPushData
    @FormUrlEncoded
    @POST("App/Profile/editPush")
    Call<PushData> editPushData(@Header("Cookie") String cookie, @Field("server_silent") String server_silent, @Field("promotion_silent") String promotion_silent);

    //FogetPassword
    @FormUrlEncoded
    @POST("App/Password/forgotPassword")
    Call<ResponseBody> forgotPassword(@Field("email") String email);

    //UpdatePassword
    @FormUrlEncoded
    @POST("App/Password/updatePassword")
    Call<ResponseBody> updatePassword(@Header("Cookie") String cookie, @Field("old_password") String oldpassword, @Field("password") String password, @Field("repassword") String repassword);

    //UpdateAvatar
    @Multipart
    @POST("App/Avatar/updateAvatar")
    Call<ResponseBody> updateAvatar(@Header("Cookie") String cookie, @Part MultipartBody.Part image);

    //GetSite
    @GET("App/ServerMonitor/getSite")
    Call<SiteData> getSite(@Header("Cookie") String cookie);

    //GetSiteMonitor
    @GET("App/ServerMonitor/canvas")
    Call<Site> getMonitorData(@Header("Cookie") String cookie, @Query("id") String id, @Query("data") String data);

    //GetSiteMonitor as raw response
    @GET("App/ServerMonitor/canvas")
    Call<ResponseBody> getMonitorDataRaw(@Header("Cookie") String cookie, @Query("id") String id, @Query("data") String data);

    //GetSiteMonitor canvas4_2
    @GET("App/ServerMonitor/canvas4_2")
    Call<Site4_2> getMonitorData4_2(@Header("Cookie") String cookie, @Query("id") String id, @Query("data") String data);

    //LockNodeServer
    @FormUrlEncoded
    @POST("App/ServerMonitor/lockSite")
    Call<Site> lockSite(@Header("Cookie") String cookie, @Field("id") String id);

    //EditNode
    @FormUrlEncoded
    @POST("App/ServerMonitor/editSite")
    Call<Site> editSite(@Header("Cookie") String cookie, @Field("id") String id, @Field("type") String type,
                        @Field("url") String url, @Field("node") String node, @Field("silent") String silent);

    //Add Monitor Site
    @FormUrlEncoded
    @POST("App/ServerMonitor/addSite")
    Call<Site> addSite(@Header("Cookie") String cookie, @Field("type") String type,
                        @Field("url") String url, @Field("node") String node);

    //Get WHOIS
    @FormUrlEncoded
    @POST("App/Seo/getWhois")
    Call<Whois> getWhois(@Field("url") String domain);

    //Get IsSupportMobile
    @FormUrlEncoded
    @POST("App/Seo/getIsSupportMobile")
    Call<Mobile> getIsSupportMobile(@Field("url") String url);

    //Get AlexaRank
    @FormUrlEncoded
    @POST("App/Seo/getAlexaRank")
    Call<AlexaData> getAlexaRank(@Field("url") String url);

    //Get DownloadSpeed
    @FormUrlEncoded
    @POST("App/Seo/getDownloadSpeed")
    Call<SpeedData> getDownloadSpeed(@Field("url") String url);

    //Get GooglePR
    @FormUrlEncoded
    @POST("App/Seo/getGooglePR")
    Call<ResponseBody> getGooglePR(@Field("url") String url);

    //Get GoogleSERP
    @FormUrlEncoded
    @POST("App/Seo/getGoogleSERP")
    Call<ResponseBody> getGoogleSERP(@Field("url") String url);

    /**
     * The bare relative path "getData" lands under the base URL's directory, so it only reaches
     * its endpoint on a Retrofit instance whose base URL is that service's; the url value is sent
     * URL-encoded as a query parameter.
     */
    @GET("getData")
    Call<AnalyticsData> GetAnalyticsData(@Query("url") String url);

    /**
     * Posts the url field with the session cookie and returns the body unparsed, so the caller
     * reads the reply itself and must close the ResponseBody.
     */
    @FormUrlEncoded
    @POST("whois")
    Call<ResponseBody> GetNewWhoIs(@Header("Cookie") String cookie, @Field("url") String url);

    //Get GooglePlus Share Count
    @POST("rpc")
    Call<GPlusShareCountResponse> getGooglePlusShareCount(@Header("Content-Type") String header,
                                                          @Header("Accept") String header2,
                                                          @Body GPlusShareCountRequest bean);

    /**
     * The absolute URL overrides the base, and Retrofit adds the query after the trailing question
     * mark, so a call with format "json" produces share?url=<encoded url>&format=json.
     */
    @GET("https://www.linkedin.com/countserv/count/share?")
    Call<LinkedinShareCountResponse> getlinkedinShareCount(@Query("url") String url,
                                                           @Query("format") String format);

    /**
     * Passes act, index and url as query parameters in that order and returns the raw body, which
     * the caller must parse for the count.
     */
    @GET("https://vk.com/share.php?")
    Call<ResponseBody> getvkShareCount(@Query("act") String act, @Query("index") String index,
                                       @Query("url") String url);

    /**
     * The converter reads the top-level JSON object as a map, so each key of the reply becomes a
     * map key, with its value parsed into FBShareCountResponse.
     */
    @GET("https://graph.facebook.com?")
    Call<HashMap<String, FBShareCountResponse>> getFacebookShareCount(@Query("ids") String index);

    /**
     * Uses plain http, not https, with the page address as the only query parameter.
     */
    @GET("http://www.stumbleupon.com/services/1.01/badge.getinfo?")
    Call<StumbleuponShaerCountResponse> getstumbleuponShareCount(@Query("url") String url);

    /**
     * Returns the raw body; the caller must pull any short URL out of it before passing that value
     * to getweiboShareCount as url_short.
     */
    @GET("http://api.t.sina.com.cn/short_url/shorten.json?")
    Call<ResponseBody> getweiboShorturl(@Query("url_long") String url, @Query("source") String source);

    /**
     * Takes the short URL rather than the long one, plus the same source parameter, and returns
     * the body unparsed.
     */
    @GET("http://api.t.sina.com.cn/short_url/share/counts.json?")
    Call<ResponseBody> getweiboShareCount(@Query("url_short") String shorturl, @Query("source") String source);

    /**
     * The callback value is sent as a query parameter and the reply comes back as raw text, so any
     * wrapping that callback adds around the JSON has to be removed by the caller before parsing.
     */
    @GET("https://widgets.pinterest.com/v1/urls/count.json?")
    Call<ResponseBody> getpinterestShareCount(@Query("url") String url, @Query("callback") String callback);

    /**
     * Like GetAnalyticsData, uses a bare relative path, so it depends on the base URL of the
     * Retrofit instance that creates it.
     */
    @GET("getCurrentData")
    Call<CurrentData> GetCurrentData(@Query("url") String url);

    //Get GetAnalyticsData URL
    @FormUrlEncoded
    @POST("App/ServerAnalytics/getAnalyticsUrl")
    Call<AnalyticsUrl> GetAnalyticsUrl(@Header("Cookie") String cookie, @Field("website") String website, @Field("start") String start,
                                       @Field("stop") String stop);

    /**
     * Takes no cookie or parameters, so it can run before login.
     */
    @GET("App/version/getVersion")
    Call<VersionData> GetVersion();

    /**
     * "./" resolves to the base URL's own directory, so the form is posted to the base URL itself.
     * The Java parameter return_url feeds the form field "return", which cannot be a parameter
     * name because it is a Java keyword.
     */
    @FormUrlEncoded
    @POST("./")
    Call<ResponseBody> getpaypal(@Field("cmd") String cmd, @Field("charset") String charset,
                                 @Field("business") String receiveID, @Field("item_name") String item_name, @Field("item_number") String item_number,
                                 @Field("amount") String amount, @Field("currency_code") String currency_code,
                                 @Field("return") String return_url, @Field("notify_url") String notify_url, @Field("cancel_return") String cancel_return,
                                 @Field("referer") String referer, @Field("state") String state);

    //Get IPSearchComponentData
    @GET("http://freegeoip.net/json/{IP}")
    Call<IpSearch> getIPInformation(@Path("IP") String ip);

    //Get doOneKeyTransfer
    @FormUrlEncoded
    @POST("App/ServerMonitor/transfer_4_3")
    Call<OneKeyCallback> onekeytransfer(@Header("Cookie") String cookie, @Field("item_id") String id, @Field("domain_name") String domainname, @Field("old_server_type") String oldservertype,
                                        @Field("old_operating_system") String oldos, @Field("username") String username, @Field("password") String pass,
                                        @Field("location") String location, @Field("server_type") String servertype, @Field("operating_system") String os,
                                        @Field("server_configuartion") String configuartion, @Field("cdn") Integer cdn, @Field("special_request") String request,
                                        @Field("payment_type") String payment);

    //Get GetOneKeyData
    @GET("App/ServerMonitor/getTransferData")
    Call<OneKey> getonekeydata(@Header("Cookie") String cookie);

    //Get GetOneKeyInfo
    @GET("App/ServerMonitor/getTransferData_4_3?area=cn")
    Call<OneKeyGetData> getonekeyinfo(@Header("Cookie") String cookie);

    //Get editLanguage
    @FormUrlEncoded
    @POST("App/Profile/editLanguage")
    Call<editlanguage> editLanguage(@Header("Cookie") String cookie,@Field("language") String language);

    //Update App Level END
    @FormUrlEncoded
    @POST("App/Profile/setAppLevelEnd")
    Call<ResponseBody> setAppLevelEnd(@Header("Cookie") String cookie, @Field("interval") String
            interval, @Field("create_time") String create_time, @Field("id") String id,
                                      @Field("intent") String intent, @Field("state") String state);

    //获取促销列表
    @GET("App/Promotion/getList")
    Call<salecenter> getList(@Header("Cookie") String cookie);
}
