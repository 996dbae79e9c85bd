/*
 * Drives a multi-step transfer flow: an intro panel, step panels st1 and st2 that collect an old
 * site's IP, account and password, a payment panel, and a final st3 panel. On creation it fetches
 * a product list, wires the two tier buttons to entries 0 and 1, and preselects the second tier.
 * onClick advances the flow by hiding panels. The Alipay button sends the form and chosen item to
 * the transfer service and opens the returned pay page in a browser. Opening that page sets the
 * static showpayresult flag, which onResume consumes to swap the payment panel for st3, and
 * onKeyBack restores every panel to its starting state.
 */
package cn.lansarix.app.Fragments;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lansarix.app.Accessor.NetworkManager;
import cn.lansarix.app.Accessor.NetworkPayPal;
import cn.lansarix.app.R;
import cn.lansarix.app.SharedPreferencesHelper;
import cn.lansarix.app.datas.ErrorData;
import cn.lansarix.app.datas.OneKeyCallback;
import cn.lansarix.app.datas.OneKeyGetData;
import cn.lansarix.app.datas.UserData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentOneKeyN extends VFragment implements View.OnClickListener {

    /**
     * Static, so the value outlives this instance while the browser is in front and carries over
     * to a new instance of this fragment; it is set true only after a pay page is launched and
     * cleared in onResume.
     */
    private static Boolean showpayresult = false;
    Button Start1;
    Button Start2;
    TextView Start3;
    Button alipaybtn;
    Button paypalbtn;
    TextView Done;
    Button cheapbtn;
    Button expbtn;

    Button harddisk;
    Button dbsize;
    Button internetspeed;
    Button money;
    Button questionbtn;

    EditText One_old_IP;
    EditText One_old_account;
    EditText One_old_password;

    ImageView stepbar;
    ImageView st3_roll;

    LinearLayout StartLayout;
    LinearLayout st1;
    LinearLayout st2;
    LinearLayout st3;

    RelativeLayout choosepay;

    SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
    /**
     * Read once when the instance is constructed, so userData.token reflects the stored User_Data
     * at that moment; every request below sends it as "PHPSESSID=" + token.
     */
    String json = spHelper.retrieveObject("User_Data");
    Gson gson = new Gson();
    UserData userData = gson.fromJson(json, UserData.class);

    /**
     * Item id of the selected tier; it stays empty until the product list arrives and is sent as
     * the item by the Alipay request.
     */
    private String choose ="";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_one_key_n, container, false);

        Start1 = (Button) rootView.findViewById(R.id.Start1);
        Start2 = (Button) rootView.findViewById(R.id.Start2);
        Start3 = (TextView) rootView.findViewById(R.id.Start3);
        alipaybtn = (Button) rootView.findViewById(R.id.alipaybtn);
        paypalbtn = (Button) rootView.findViewById(R.id.paypalbtn);
        Done = (TextView) rootView.findViewById(R.id.Done);
        stepbar = (ImageView) rootView.findViewById(R.id.stepbar);
        st3_roll = (ImageView) rootView.findViewById(R.id.st3_roll);
        StartLayout = (LinearLayout) rootView.findViewById(R.id.StartLayout);
        st1 = (LinearLayout) rootView.findViewById(R.id.st1);
        st2 = (LinearLayout) rootView.findViewById(R.id.st2);
        st3 = (LinearLayout) rootView.findViewById(R.id.st3);
        choosepay = (RelativeLayout) rootView.findViewById(R.id.choosepay);

        cheapbtn = (Button) rootView.findViewById(R.id.cheapbtn);
        expbtn = (Button) rootView.findViewById(R.id.expbtn);

        harddisk = (Button) rootView.findViewById(R.id.harddisk);
        dbsize = (Button) rootView.findViewById(R.id.dbsize);
        internetspeed = (Button) rootView.findViewById(R.id.internetspeed);
        money = (Button) rootView.findViewById(R.id.money);
        questionbtn = (Button) rootView.findViewById(R.id.questionbtn);

        One_old_IP  = (EditText) rootView.findViewById(R.id.One_old_IP);
        One_old_account = (EditText) rootView.findViewById(R.id.One_old_account);
        One_old_password = (EditText) rootView.findViewById(R.id.One_old_password);

        Start1.setOnClickListener(this);
        Start2.setOnClickListener(this);
        Start3.setOnClickListener(this);
        Done.setOnClickListener(this);
        alipaybtn.setOnClickListener(this);
        // The PayPal button is hidden and is not given this listener here, so the paypalbtn branch
        // of onClick does not fire from the views set up in this method.
        paypalbtn.setVisibility(View.GONE);
        questionbtn.setOnClickListener(this);

        // The tier buttons get listeners only inside the success branch. Until this response
        // arrives, or if it fails (onFailure does nothing), tapping them has no effect and choose
        // stays empty.
        NetworkManager.getInstance().getServices().getonekeyinfo("PHPSESSID=" + userData.token).enqueue(new Callback<OneKeyGetData>() {
            @Override
            public void onResponse(Call<OneKeyGetData> call, final Response<OneKeyGetData> response) {

                    if(response.isSuccessful()){
                        // Tier 0 shows fixed 400G/20G labels but takes its price, currency and
                        // item id from entry 0; e.g. price "10" and currency "X" display as "10X"
                        // followed by the suffix string.
                        cheapbtn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                cheapbtn.setBackgroundResource(R.drawable.upgraderightbtn);
                                cheapbtn.setTextColor(Color.WHITE);

                                expbtn.setBackgroundResource(R.drawable.upgraderightbtngray);
                                expbtn.setTextColor(Color.parseColor("#888888"));

                                harddisk.setText("400G");
                                dbsize.setText("20G");
                                money.setText(response.body().data.get(0).price + response.body().data.get(0).currency + getString(R.string.SiteTansfer_SectionDetail_Suffix));

                                choose = response.body().data.get(0).item_id;
                            }
                        });

                        // Same as the cheap handler but uses entry 1, with the highlighted and
                        // gray backgrounds swapped between the two buttons.
                        expbtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cheapbtn.setBackgroundResource(R.drawable.upgraderightbtngray);
                                cheapbtn.setTextColor(Color.parseColor("#888888"));

                                expbtn.setBackgroundResource(R.drawable.upgraderightbtn);
                                expbtn.setTextColor(Color.WHITE);

                                harddisk.setText("1T");
                                dbsize.setText("40G");
                                money.setText(response.body().data.get(1).price + response.body().data.get(1).currency + getString(R.string.SiteTansfer_SectionDetail_Suffix));

                                choose = response.body().data.get(1).item_id;
                            }
                        });

                        // Preselects the second tier on load by repeating the expbtn handler's
                        // body, so the labels, price and choose agree before any tap.
                        cheapbtn.setBackgroundResource(R.drawable.upgraderightbtngray);
                        cheapbtn.setTextColor(Color.parseColor("#888888"));

                        expbtn.setBackgroundResource(R.drawable.upgraderightbtn);
                        expbtn.setTextColor(Color.WHITE);

                        harddisk.setText("1T");
                        dbsize.setText("40G");
                        money.setText(response.body().data.get(1).price + response.body().data.get(1).currency + getString(R.string.SiteTansfer_SectionDetail_Suffix));

                        choose = response.body().data.get(1).item_id;
                    }
            }

            @Override
            public void onFailure(Call<OneKeyGetData> call, Throwable t) {

            }
        });

        InitBackKey(rootView);

        return rootView;
    }


    @Override
    public void onClick(View v) {

        // Each check compares the clicked view by identity, so exactly one branch at most matches
        // a given click even though these are separate if statements.
        if (v == Start1) {
            stepbar.setImageResource(R.drawable.step1);
            StartLayout.setVisibility(View.GONE);
        }
        if (v == Start2) {
            stepbar.setImageResource(R.drawable.step2);
            st1.setVisibility(View.GONE);
        }
        if (v == Start3) {
            // Fields are checked in the order IP, account, password; only the first empty one gets
            // a toast and the panels stay unchanged. Only an exact empty string is rejected, so a
            // single space counts as filled.
            if (One_old_IP.getText().toString().equals("")) {
                Toast.makeText(getContext(), getString(R.string.error_emptyurl), Toast.LENGTH_LONG).show();
            } else if (One_old_account.getText().toString().equals("")) {
                Toast.makeText(getContext(), getString(R.string.error_emptyname), Toast.LENGTH_LONG).show();
            } else if (One_old_password.getText().toString().equals("")) {
                Toast.makeText(getContext(), getString(R.string.error_emptypassword), Toast.LENGTH_LONG).show();
            } else {
                choosepay.setVisibility(View.VISIBLE);
                st2.setVisibility(View.GONE);

            }
        }

        // The double onKeyBack call matters: the first call sees StartLayout hidden, restores all
        // panels and returns true; the second now finds StartLayout visible and falls through to
        // VFragment's own back handling.
        if (v == Done) {
            stepbar.setImageResource(R.drawable.step3);

            final Animation am = AnimationUtils.loadAnimation(getContext(), R.anim.keywordroll);
            st3_roll.setAnimation(am);

            onKeyBack();
            onKeyBack();
        }

        if (v == questionbtn) {

            GoInFragment(FragmentQuestion.class.getName(), "");
        }

        // Blank strings and 0 fill the remaining parameters as they stand; choose carries the tier
        // picked above and "alipay" names the payment route.
        if (v == alipaybtn) {

            showProcess();
            NetworkManager.getInstance().getServices().onekeytransfer("PHPSESSID=" + userData.token,
                    choose,
                    One_old_IP.getText().toString(),
                    "",
                    "",
                    One_old_account.getText().toString(),
                    One_old_password.getText().toString(),
                    "",
                    "",
                    "",
                    "",
                    0,"", "alipay").enqueue(new Callback<OneKeyCallback>() {
                @Override
                public void onResponse(Call<OneKeyCallback> call, Response<OneKeyCallback> response) {
                    // hideProcess is called in every response branch so the indicator opened by
                    // showProcess is closed whatever the outcome.
                    if (response.isSuccessful()) {
                        hideProcess();
                        if(response.body().action!=null){
                            // The pay URL is the returned action, a "?", then link_string; setting
                            // showpayresult makes the next onResume switch to the completion
                            // panel.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.body().action + "?" + response.body().link_string));
                            startActivity(browserIntent);
                            showpayresult = true;
                        } else {
                            ShowPopToast(R.string.unknow_error);
                        }

                    } else {
                        hideProcess();
                        Gson gson = new GsonBuilder().create();
                        if (response.errorBody() != null) {
                            try {
                                // The message joins the error body's "error" and "info" values
                                // with a space. For example, {"error":"fail"} yields "fail" and
                                // shows "Error fail". A result of three characters or fewer, e.g.
                                // "x", or a body that is not valid JSON, shows the generic
                                // unknow_error text instead.
                                JSONObject tjson = new JSONObject(response.errorBody().string());
                                String error = "";
                                if (tjson.has("error")) {
                                    error += tjson.getString("error");
                                }
                                if (tjson.has("info")) {
                                    error += " ";
                                    error += tjson.getString("info");
                                }

                                if (error.length() > 3) {
                                    error = "Error " + error;
                                    ShowPopToast(error);
                                } else {
                                    ShowPopToast(R.string.unknow_error);
                                }

                            } catch (Exception e) {
                                ShowPopToast(R.string.unknow_error);
                            }
                        } else {
                            ShowPopToast(R.string.unknow_error);
                        }
                    }

                }

                @Override
                public void onFailure(Call<OneKeyCallback> call, Throwable t) {
                    ShowPopToast(R.string.internet_error);
                    hideProcess();
                }
            });
        }

        // Sends the fixed item "2100", the literal 1 and "paypal"; on success the twelve returned
        // form fields go to postpaypal, which closes the progress indicator itself.
        if (v == paypalbtn) {

            showProcess();

            NetworkManager.getInstance().getServices().onekeytransfer("PHPSESSID=" + userData.token,
                    "2100",
                    One_old_IP.getText().toString(),
                    "",
                    "",
                    One_old_account.getText().toString(),
                    One_old_password.getText().toString(),
                    "",
                    "",
                    "",
                    "",
                    1,"", "paypal").enqueue(new Callback<OneKeyCallback>() {
                @Override
                public void onResponse(Call<OneKeyCallback> call, Response<OneKeyCallback> response) {
                    if(response.isSuccessful()) {
                        postpaypal(response.body().cmd, response.body().charset, response.body().business, response.body().item_name, response.body().item_number, response.body().amount, response.body().currency_code, response.body().returnPaypal, response.body().notify_url, response.body().cancel_return, response.body().referer, response.body().state);
                    }else{
                        hideProcess();
                        Gson gson = new GsonBuilder().create();
                        try {
                            // The error code names a string resource: a code E is resolved to
                            // R.string.error_E through getResourceId, and that text is toasted and
                            // logged.
                            ErrorData errorData = gson.fromJson(response.errorBody().string(), ErrorData.class);

                            String error = getContext().getResources().getString(getResourceId("error_" + errorData.getError(), R.string.class));
                            Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                            Log.i("Error", error);
                        } catch (IOException e) {
                            Log.i("Error", e.getLocalizedMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<OneKeyCallback> call, Throwable t) {

                }
            });
        }
    }

    /**
     * Sends the PayPal form fields to the NetworkPayPal service. Once any response arrives,
     * whatever its status, it opens the PayPal webscr URL built from the same values in the
     * browser.
     */
    public void postpaypal(final String cmd, final String charset, final String business, final String item_name, final String item_number, final String amount, final String currency_code, final String returnPaypal, final String notify_url, final String cancel_return, final String referer, final String state) {

        NetworkPayPal.getInstance(getContext()).getServices().getpaypal(cmd, charset, business, item_name, item_number, amount, currency_code, returnPaypal, notify_url, cancel_return, referer, state).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // replaceAll strips every space from the whole URL, including spaces inside
                // values; e.g. an item_name of "Site Move" is sent as "SiteMove".
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(("https://www.paypal.com/cgi-bin/webscr/?" +
                                "cmd=" + cmd +
                                "&charset=" + charset +
                                "&business=" + business +
                                "&item_name=" + item_name +
                                "&item_number=" + item_number +
                                "&amount=" + amount +
                                "&currency_code=" + currency_code +
                                "&return=" + returnPaypal +
                                "&notify_url=" + notify_url +
                                "&cancel_return=" + cancel_return +
                                "&referer=" + referer +
                                "&state=" + state)
                                .replaceAll(" ", "")));
                startActivity(browserIntent);
                showpayresult = true;
                Log.i("paypal", "https://www.paypal.com/cgi-bin/webscr/?" +
                        "cmd=" + cmd +
                        "&charset=" + charset +
                        "&business=" + business +
                        "&item_name=" + item_name +
                        "&item_number=" + item_number +
                        "&amount=" + amount +
                        "&currency_code=" + currency_code +
                        "&return=" + returnPaypal +
                        "&notify_url=" + notify_url +
                        "&cancel_return=" + cancel_return +
                        "&referer=" + referer +
                        "&state=" + state);

                hideProcess();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("", "");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs when the user comes back from the browser after a pay page was opened: the payment
        // panel is hidden and st3 is shown.
        if (showpayresult) {

            Log.d("FRAG", "showpayresult");
            choosepay.setVisibility(View.GONE);
            st3.setVisibility(View.VISIBLE);
            showpayresult = false;
        }
        showpayresult = false;
    }

    @Override
    public boolean onKeyBack() {
        // Back is consumed while any step is active, meaning StartLayout is hidden. In that case
        // the flow resets to its first screen with step1 shown, st1, st2 and the payment panel
        // visible, and st3 hidden. Only from the intro screen does VFragment handle the key.
        boolean callsuper = true;
        // 自己处理
        if (StartLayout.getVisibility() != View.VISIBLE) {
            callsuper = false;
            StartLayout.setVisibility(View.VISIBLE);
            stepbar.setImageResource(R.drawable.step1);
            st1.setVisibility(View.VISIBLE);
            st2.setVisibility(View.VISIBLE);
            choosepay.setVisibility(View.VISIBLE);
            st3.setVisibility(View.GONE);
        }

        if (callsuper) {
            return super.onKeyBack();
        }

        return true;
    }
}
