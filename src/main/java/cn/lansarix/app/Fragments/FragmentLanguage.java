/*
 * Lets the user pick the app language from a radio group, then applies it locally and reports it
 * to the server. onCreateView checks the button matching the "LANG" value in the "preferences"
 * store, falling back to the auto button. Pressing done maps the checked button to a Locale and a
 * short server code, sends the code with the session token from the stored user data, saves the
 * locale string back under "LANG", updates the resources' configuration and restarts MainActivity
 * so the new language is loaded.
 */
package cn.lansarix.app.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.lansarix.app.Accessor.NetworkManager;
import cn.lansarix.app.Activities.MainActivity;
import cn.lansarix.app.R;
import cn.lansarix.app.SharedPreferencesHelper;
import cn.lansarix.app.VApplication;
import cn.lansarix.app.datas.UserData;
import cn.lansarix.app.datas.editlanguage;

import com.google.gson.Gson;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class FragmentLanguage extends VFragment implements View.OnClickListener{
    private RadioGroup mContainer;
    private TextView mDone;
    private SharedPreferences sp;
// 从 SharedPreferences 获取到 userData 的字符串数据 json
    SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
    String json = spHelper.retrieveObject("User_Data");
    Gson gson = new Gson();
    UserData userData = gson.fromJson(json, UserData.class);




    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_language, container, false);
        mContainer = (RadioGroup) rootView.findViewById(R.id.container);
        //to select a checkbox by the language setting
        sp=getContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        String lang = sp.getString("LANG", "");//获取语言类型
        // The cases are the strings onClick stores through Locale.toString; for example
        // Locale.GERMANY saves "de_DE". The value "auto", an empty value or any unknown value
        // checks the auto button.
        switch (lang){
            case "zh_CN":
                mContainer.check(R.id.zh_cn);
                break;
            case "zh_TW":
                mContainer.check(R.id.zh_tw);
                break;
            case "en":
                mContainer.check(R.id.en_us);
                break;
            case "de_DE":
                mContainer.check(R.id.zh_de);
                break;
            case "es":
                mContainer.check(R.id.zh_es);
                break;
            case  "fr":
                mContainer.check(R.id.zh_fr);
                break;
            case  "ko_KR":
                mContainer.check(R.id.zh_kr);
                break;
            case "pt":
                mContainer.check(R.id.zh_pt);
                break;
            case "ru":
                mContainer.check(R.id.zh_ru);
                break;
            case "ja_JP":
                mContainer.check(R.id.zh_jp);
                break;
            case "ar":
                mContainer.check(R.id.zh_al);
                break;
            default:
                mContainer.check(R.id.auto);
                break;
        }
        mDone = (TextView) rootView.findViewById(R.id.done);
        mDone.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int id = mContainer.getCheckedRadioButtonId();
        Resources resources = getResources();//获取资源对象
        Configuration config = resources.getConfiguration();//获取设置对象
        DisplayMetrics dm = resources.getDisplayMetrics();//获取屏幕参数：分辨率
        // Default code sent to the server; the auto choice leaves it as "en", and so does a
        // checked id that matches no case, which also keeps config's current locale.
        String LanguageSend = "en";

        //to get the language that be chosen and then send the infomation to our server
        switch (id) {
            case R.id.auto: //判断哪个单选按钮被选中
                config.locale = ((VApplication) getActivity().getApplication()).getSystemLocale();//跟随系统
                break;
            case R.id.zh_cn:
                config.locale = Locale.SIMPLIFIED_CHINESE;//简体中文
                LanguageSend = "cn";
                break;
            case R.id.zh_tw:
                config.locale = Locale.TRADITIONAL_CHINESE;//繁体中文
                LanguageSend = "tw";
                break;
            case R.id.en_us:
                config.locale = Locale.ENGLISH;//英文
                LanguageSend = "en";
                break;
            case R.id.zh_al:
                config.locale = new Locale("ar", "");
                LanguageSend = "ar";
                break;
            case R.id.zh_jp:
                config.locale = Locale.JAPAN;
                LanguageSend = "ja";
                break;
            case  R.id.zh_de:
                config.locale = Locale.GERMANY;
                LanguageSend = "de";
                break;
            case R.id.zh_fr:
                config.locale = Locale.FRENCH;
                LanguageSend = "fr";
                break;
            case R.id.zh_kr:
                config.locale = Locale.KOREA;
                LanguageSend = "ko";
                break;
            case R.id.zh_ru:
                config.locale = new Locale("ru", "");
                LanguageSend ="ru";
                break;
            case R.id.zh_pt:
                config.locale = new Locale("pt", "");
                LanguageSend = "pt";
                break;
            case R.id.zh_es:
                config.locale = new Locale("es", "");
                LanguageSend = "es";
                break;
        }
        // A final copy is needed because LanguageSend is reassigned above and the anonymous
        // callback can only capture effectively final locals.
        final String finalLanguageSend = LanguageSend;
        Call<editlanguage> c = NetworkManager.getInstance().getServices().editLanguage("PHPSESSID=" + userData.token, LanguageSend);
        // enqueue runs the request asynchronously; the response is only logged, and the local
        // change below goes ahead without waiting for a response or a failure.
        c.enqueue(new retrofit2.Callback<editlanguage>() {
            @Override
            public void onResponse(Call<editlanguage> call, Response<editlanguage> response) {
                Log.d("info", finalLanguageSend);

            }

            @Override
            public void onFailure(Call<editlanguage> call, Throwable t) {
                Log.d("faile", t.toString());
            }
        });


        SharedPreferences.Editor editor = sp.edit();//获取编辑对象
        // Auto is saved as "auto" rather than the system locale, so the next visit checks the auto
        // button again; otherwise, for example, Locale.KOREA saves "ko_KR", which matches
        // onCreateView's case.
        editor.putString("LANG", id == R.id.auto ? "auto" : config.locale.toString());//存储语言类型
        editor.apply();//提交修改

        //actualize the language setting
        resources.updateConfiguration(config, dm);

        //重新刷新页面
        Intent intent =  new Intent(getContext(),MainActivity.class);
        // MainActivity is started afresh and this activity is finished so the views are rebuilt
        // with the updated configuration; firstlogin is passed as false.
        intent.putExtra("firstlogin", false);
        startActivity(intent);
        getActivity().finish();

    }
}
