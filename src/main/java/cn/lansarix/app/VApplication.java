package cn.lansarix.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class VApplication extends Application {
    private Locale systemLocale;
    private static VApplication mInstance;


    public static VApplication getInstance() {
        if (mInstance == null) {
            mInstance = new VApplication();
        }
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        SharedPreferencesHelper.getInstance(this);

        Resources resources = getResources();// 获取资源对象
        Configuration config = resources.getConfiguration();// 获取设置对象
        // Keeps the device locale from before any override, returned by getSystemLocale.
        systemLocale= config.locale; // 取得系統的設定語言。


        SharedPreferences settings = getSharedPreferences("preferences", MODE_PRIVATE);
        // Language code saved under LANG in the preferences file.
        String language = settings.getString("LANG", "");

        // "auto" or nothing stored leaves the device's locale.
        switch (language) {
            case "zh_CN":
                config.locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case "zh_TW":
                config.locale = Locale.TRADITIONAL_CHINESE;
                break;
            case "en"   :
                config.locale = Locale.ENGLISH;
                break;
            default:
                // The other choices FragmentLanguage stores: Locale.toString() forms such as "de_DE" or "fr".
                if (!language.isEmpty() && !language.equals("auto")) config.locale = Locale.forLanguageTag(language.replace('_', '-'));
                break;
        }
        // The stored locale is applied, so the texts of the screens are in it.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public Locale getSystemLocale(){return systemLocale;}

}
