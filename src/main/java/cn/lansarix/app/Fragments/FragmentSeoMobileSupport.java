/*
 * Shows the mobile-support check for one site in three views: a screenshot, a mark image and a
 * description line. onCreateView binds the views, sets the unfriendly state as the default and
 * reads the site and any screenshot data from the arguments. OnFragmentShow then runs on creation
 * and again each time the fragment is shown after being hidden. When screenshot data is already at
 * hand it is decoded at once; otherwise the network service is asked for the check and the views
 * are filled in the Retrofit callback. The branches close the wait indicator opened in
 * onCreateView by calling hideProcess.
 */
package cn.lansarix.app.Fragments;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lansarix.app.Accessor.NetworkManager;
import cn.lansarix.app.R;
import cn.lansarix.app.datas.Mobile;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows whether a site is mobile-friendly: a screenshot decoded from base64, a yes or no mark, and
 * a matching description. Photo data that is present counts as friendly. A null photo counts as
 * unfriendly, and so does a site checked here (its screenshot shown) whose mean score is below 50.
 */
public class FragmentSeoMobileSupport extends VFragment implements View.OnClickListener {

    private String Web_spinnerbtn;
    /**
     * Screenshot as base64 text from the arguments. A non-empty value selects the local branch of
     * OnFragmentShow; an empty or null value selects the network branch.
     */
    private String photodata;
    private ImageView Seo_MobileSupport_Photo;
    private ImageView Seo_Check_Photo;
    private ImageView SEO_Mobile_Back_Photo;
    private LinearLayout SEO_Mobile_Page;
    private TextView SEO_Mobile_Support_Text_Down;
    /**
     * Working copy of the screenshot text, used by both branches. It is rewritten to the standard
     * base64 alphabet before decoding.
     */
    private String photo_base64;
    /**
     * Speed and usability scores arrive as strings in the response and are parsed as integers for
     * the friendly test.
     */
    private String SpeedSccore;
    private String UsabilityScore;
    /**
     * Screenshot height and width from the response; they are only written to the log.
     */
    private String photo_h;
    private String photo_w;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_seo_mobile_support, container, false);
        Seo_MobileSupport_Photo = (ImageView) rootView.findViewById(R.id.SEO_Suppot_photo);
        Seo_Check_Photo = (ImageView) rootView.findViewById(R.id.SEO_Check_Photo);
        SEO_Mobile_Back_Photo = (ImageView) rootView.findViewById(R.id.SEO_Mobile_Back_Photo);
        SEO_Mobile_Page = (LinearLayout)rootView.findViewById(R.id.SEO_Mobile_Page);
        SEO_Mobile_Support_Text_Down= (TextView)rootView.findViewById(R.id.SEO_Mobile_Support_Text_Down);

        // Unfriendly is the default state, so the views show the no mark until a check says
        // otherwise.
        Seo_Check_Photo.setImageResource(R.drawable.no_mark);
        SEO_Mobile_Support_Text_Down.setText(R.string.MobileUnfriendly_Description);
        Log.d("SEO_Mobile_Back_PhotoW",String.valueOf(SEO_Mobile_Back_Photo.getLayoutParams().width));
        Log.d("SEO_Mobile_Back_PhotoH",String.valueOf(SEO_Mobile_Back_Photo.getLayoutParams().height));

        // The arguments are read before OnFragmentShow runs, because it depends on Web_spinnerbtn
        // and photodata.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            Web_spinnerbtn = bundle.getString("Web_spinnerbtn");
            photodata = bundle.getString("photodata");
        }

        showProcess(false); //Show WaitDlg

        OnFragmentShow();

        return rootView;
    }

    @Override
    public void onClick(View v) {
    }



    @Override
    public void onHiddenChanged(boolean hidden) {
        // The check runs again each time the fragment becomes visible, so a new params value takes
        // effect.
        if (!hidden){
            OnFragmentShow();
        }
        super.onHiddenChanged(hidden);
    }

    private void OnFragmentShow(){
        // A non-empty params value replaces the site from the arguments. The photo data is reset,
        // so the site is checked over the network below.
        if (params != null && params.length() > 0) {
            Web_spinnerbtn = params;
            photodata = "";
        }

        if (photodata != null && photodata.length() > 0) {
            if (Web_spinnerbtn.indexOf("http") < 0) {
                Web_spinnerbtn = "http://" + Web_spinnerbtn + "/";
            }

            Log.i("Web_spinnerbtn", Web_spinnerbtn);

            photo_base64 = photodata;
            if (photo_base64 != null) {
                // Maps the URL-safe base64 alphabet back to the standard one ('_' to '/', '-' to
                // '+') so that Base64.DEFAULT can decode it.
                photo_base64 = photo_base64.replace('_', '/');
                photo_base64 = photo_base64.replace('-', '+');
                byte[] imageAsBytes = Base64.decode(photo_base64.getBytes(), Base64.DEFAULT);
                // BitmapFactory returns null when the bytes are not an image, and that leaves the
                // view with no picture.
                Seo_MobileSupport_Photo.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length));
                Seo_Check_Photo.setImageResource(R.drawable.yes_mark);
                SEO_Mobile_Support_Text_Down.setText(R.string.MobileFriendly_Description);
                // Scales the screenshot to 17/20 of the background frame. The division comes
                // first, so the remainder is lost: a width of 410 gives 410 / 20 * 17 = 340. Only
                // a fixed pixel size gives a useful result; MATCH_PARENT (-1) gives 0.
                Seo_MobileSupport_Photo.getLayoutParams().width = (SEO_Mobile_Back_Photo.getLayoutParams().width / 20 * 17);
                Seo_MobileSupport_Photo.getLayoutParams().height = (SEO_Mobile_Back_Photo.getLayoutParams().height/ 20 * 17);
                // Moves the screenshot down by half of the page's top padding; for example, 30 px
                // of padding gives 15.
                Seo_MobileSupport_Photo.setY((SEO_Mobile_Page.getPaddingTop()/2));
                hideProcess();
            } else {
                SEO_Mobile_Support_Text_Down.setText(R.string.MobileUnfriendly_Description);
                Seo_Check_Photo.setImageResource(R.drawable.no_mark);
                hideProcess();
            }
        } else {
            // Network path, taken when no photo data came with the site. The views are updated in
            // the callback.
            if (Web_spinnerbtn != null && Web_spinnerbtn.indexOf("http") < 0) {
                Web_spinnerbtn = "http://" + Web_spinnerbtn + "/";
            }
            // enqueue returns at once. Retrofit later delivers onResponse or onFailure on the
            // Android main thread, where the views may be changed.
            NetworkManager.getInstance().getServices().getIsSupportMobile(Web_spinnerbtn).enqueue(new Callback<Mobile>() {
                @Override
                public void onResponse(Call<Mobile> call, Response<Mobile> response) {
                    // Retrofit gives a null body for an HTTP error status. isSuccessful here is
                    // the response body's own flag.
                    if (response.body() != null && response.body().isSuccessful()) {

                        // Shows the wait indicator again while the screenshot is decoded; the
                        // branches below close it.
                        showProcess();

                        photo_base64 = response.body().getPhotoData();
                        photo_h = response.body().getPhotoH();
                        photo_w = response.body().getPhotoW();
                        SpeedSccore = response.body().getSpeedData();
                        UsabilityScore = response.body().getUsabilityData();

                        Log.i("S", String.valueOf(SpeedSccore));
                        Log.i("U", String.valueOf(UsabilityScore));
                        Log.i("W", String.valueOf(photo_w));
                        Log.i("H", String.valueOf(photo_h));

                        // Same decoding and sizing as the local branch above, so the two must stay
                        // in step, but as on the SEO tab friendly needs a mean score of at least 50.
                        if (photo_base64 != null) {
                            photo_base64 = photo_base64.replace('_', '/');
                            photo_base64 = photo_base64.replace('-', '+');
                            byte[] imageAsBytes = Base64.decode(photo_base64.getBytes(), Base64.DEFAULT);
                            Seo_MobileSupport_Photo.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length));
                            // Integer mean of the two scores: 40 and 61 give 101 / 2 = 50, which
                            // is friendly; 40 and 59 give 49, which is unfriendly. A null or
                            // non-numeric score makes parseInt throw NumberFormatException.
                            boolean friendly = (Integer.parseInt(SpeedSccore) + Integer.parseInt(UsabilityScore)) / 2 >= 50;
                            Seo_Check_Photo.setImageResource(friendly ? R.drawable.yes_mark : R.drawable.no_mark);
                            SEO_Mobile_Support_Text_Down.setText(friendly ? R.string.MobileFriendly_Description : R.string.MobileUnfriendly_Description);
                            Seo_MobileSupport_Photo.getLayoutParams().width = (SEO_Mobile_Back_Photo.getLayoutParams().width / 20 * 17);
                            Seo_MobileSupport_Photo.getLayoutParams().height = (SEO_Mobile_Back_Photo.getLayoutParams().height / 20 * 17);
                            Seo_MobileSupport_Photo.setY((SEO_Mobile_Page.getPaddingTop() / 2));
                            hideProcess();
                        } else {
                            SEO_Mobile_Support_Text_Down.setText(R.string.MobileUnfriendly_Description);
                            Seo_Check_Photo.setImageResource(R.drawable.no_mark);
                            hideProcess();
                        }
                    } else {
                        // An error status or no check result: shown as unfriendly, as on failure.
                        SEO_Mobile_Support_Text_Down.setText(R.string.MobileUnfriendly_Description);
                        Seo_Check_Photo.setImageResource(R.drawable.no_mark);
                        hideProcess();
                    }
                }

                @Override
                public void onFailure(Call<Mobile> call, Throwable t) {
                    // Reached when the request could not be made or its response could not be
                    // read. The views end in the unfriendly state.
                    Log.d("NO!!!", String.valueOf(call));
                    SEO_Mobile_Support_Text_Down.setText(R.string.MobileUnfriendly_Description);
                    Seo_Check_Photo.setImageResource(R.drawable.no_mark);
                    hideProcess();
                }
            });
        }
    }
}
