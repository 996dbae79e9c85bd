package cn.lansarix.app.Accessor;

import android.content.Context;

import cn.lansarix.app.R;
import cn.lansarix.app.VApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Shared APIService on the official API base URL. The client's cookie jar keeps the cookies each
 * host sets (the PHPSESSID from doLogin included) in cookieStore and sends them back on every
 * later request to that host, which keeps the login session.
 */
public class NetworkManager {

    /**
     * Host to its cookies, for example "app.lansarix.cn" to the session cookie.
     */
    public static HashMap<String, List<Cookie>> cookieStore = new HashMap<>();

    private static NetworkManager m_instance = null;

    private APIService m_services;

    private NetworkManager(Context context) {
        String BASE_URL = context.getResources().getString(R.string.APIOfficial);
        OkHttpClient client = new OkHttpClient.Builder()
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        // A new cookie replaces the stored one of the same name; the others stay.
                        List<Cookie> stored = new ArrayList<>(cookies);
                        List<Cookie> old = cookieStore.get(url.host());
                        if (old != null) {
                            for (Cookie o : old) {
                                boolean replaced = false;
                                for (Cookie c : cookies) {
                                    if (c.name().equals(o.name())) replaced = true;
                                }
                                if (!replaced) stored.add(o);
                            }
                        }
                        cookieStore.put(url.host(), stored);
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        List<Cookie> cookies = cookieStore.get(url.host());
                        return cookies != null ? cookies : new ArrayList<Cookie>();
                    }
                })
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        m_services = retrofit.create(APIService.class);
    }

    public static synchronized NetworkManager getInstance(Context context) {
        if (m_instance == null) {
            m_instance = new NetworkManager(context);
        }
        return m_instance;
    }

    public static NetworkManager getInstance() {
        return getInstance(VApplication.getInstance());
    }

    public APIService getServices() {
        return m_services;
    }
}
