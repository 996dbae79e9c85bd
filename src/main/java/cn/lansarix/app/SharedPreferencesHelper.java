package cn.lansarix.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * One preferences file for the user's stored data. saveObject keeps the object as JSON and
 * saveString keeps the text as is, under the same keys, so retrieveObject and retrieveString
 * both read either back (null when the key is missing).
 */
public class SharedPreferencesHelper {

    private static final String PREFS_NAME = "user_preferences";

    private static SharedPreferencesHelper m_instance = null;

    private Context m_context;
    private SharedPreferences m_prefs;

    private SharedPreferencesHelper(Context context) {
        m_context = context;
        m_prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * VApplication calls this in onCreate, so the no-arg getInstance works from then on. A new
     * application context (a restarted process) gets a new helper.
     */
    public static synchronized SharedPreferencesHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (m_instance == null || m_instance.m_context != appContext) {
            m_instance = new SharedPreferencesHelper(appContext);
        }
        return m_instance;
    }

    public static SharedPreferencesHelper getInstance() {
        return getInstance(VApplication.getInstance());
    }

    public void saveObject(String key, Object object) {
        m_prefs.edit().putString(key, new Gson().toJson(object)).apply();
    }

    public String retrieveObject(String key) {
        return m_prefs.getString(key, null);
    }

    public void saveString(String key, String value) {
        m_prefs.edit().putString(key, value).apply();
    }

    public String retrieveString(String key) {
        return m_prefs.getString(key, null);
    }

    /**
     * Removes everything in this file. The language setting lives in the "preferences" file and
     * stays.
     */
    public void clearAll() {
        m_prefs.edit().clear().apply();
    }
}
