/*
 * Lazily builds one Retrofit APIService on PayPal's webscr address, with Gson conversion and
 * Retrofit's default client, so no cookie jar is set here, unlike NetworkManager.
 */
package cn.lansarix.app.Accessor;

import android.content.Context;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * APIService on PayPal's webscr address, for getpaypal, whose "./" path posts to this base URL.
 */
public class NetworkPayPal {

    /**
     * The trailing slash matters, because Retrofit requires a base URL ending in "/", and a
     * relative path such as "./" resolves against it.
     */
    private static final String BASE_URL = "https://www.paypal.com/cgi-bin/webscr/";

    private static NetworkPayPal m_instance = null;

    private APIService m_services;

    private NetworkPayPal() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        m_services = retrofit.create(APIService.class);
    }

    /**
     * Synchronized, so concurrent first calls build a single instance; every later call returns
     * that same one.
     */
    public static synchronized NetworkPayPal getInstance(Context context) {
        if (m_instance == null) {
            m_instance = new NetworkPayPal();
        }
        return m_instance;
    }

    public APIService getServices() {
        return m_services;
    }
}
