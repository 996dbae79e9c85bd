/*
 * Shows the stored user's avatar, name and membership status, lists plans through PurchaseAdapter
 * and shows the price of the tapped row. Tapping row 0 or 1 sets a month count of 1 or 12. The pay
 * button then starts PayActivity with that count as the string extra "buytime". User data is
 * re-read from shared preferences when the view is created and each time the fragment becomes
 * visible again.
 */
package cn.lansarix.app.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lansarix.app.Activities.PayActivity;
import cn.lansarix.app.Adapter.PurchaseAdapter;
import cn.lansarix.app.R;
import cn.lansarix.app.SharedPreferencesHelper;
import cn.lansarix.app.Tool.CircleTransform;
import cn.lansarix.app.Tool.StringCtrl;
import cn.lansarix.app.datas.UserData;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.google.gson.Gson;

public class FragmentPurchase extends VFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView c_image;
    private TextView c_username;
    private TextView c_userstu;
    private TextView c_price;

    private Button c_purchase;
    private ListView c_list;

    private PurchaseAdapter m_adapter;

    private UserData m_userdata;

    /**
     * Zero means no plan chosen yet; the pay button ignores clicks until a list row sets it.
     */
    private int m_buymonth = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_purchase, container, false);

        c_image = (ImageView) rootView.findViewById(R.id.purchase_pic);
        c_username = (TextView) rootView.findViewById(R.id.purchase_name);
        c_userstu = (TextView) rootView.findViewById(R.id.purchase_stu);
        c_price = (TextView) rootView.findViewById(R.id.purchase_price);

        c_purchase = (Button) rootView.findViewById(R.id.purchase_pay);
        c_list = (ListView) rootView.findViewById(R.id.purchase_list);

        c_purchase.setOnClickListener(this);

        m_adapter = new PurchaseAdapter(getActivity());
        c_list.setAdapter(m_adapter);

        c_price.setText("0");

        c_list.setOnItemClickListener(this);

        InitBackKey(rootView);

        onFragmentShow();

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // 切换到该页面的时候 刷新
        if (!hidden) {
            onFragmentShow();
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * Reloads User_Data on every call so changes stored elsewhere appear when the page is shown
     * again.
     */
    private void onFragmentShow() {

        SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
        String json = spHelper.retrieveObject("User_Data");
        Gson gson = new Gson();
        m_userdata = gson.fromJson(json, UserData.class);

        // A signature built from the current time gives each load a new cache key, so Glide
        // fetches the avatar again instead of reusing a cached image.
        Glide.with(getActivity()).load(getActivity().getString(R.string.APIOfficial) + m_userdata.avatar).transform(new CircleTransform(getActivity())).signature(new StringSignature(String.valueOf(System.currentTimeMillis()))).into(c_image);

        c_username.setText(m_userdata.name);
        // An app_level of "0" shows the plain notification text; any other level appends, after a
        // space, the part of app_level_end that StringCtrl.GetPart returns for a space separator.
        if (m_userdata.app_level.compareTo("0") == 0) {
            c_userstu.setText(R.string.AdvancedUserNotification_Alert_Body);
        } else {
            String expireddatetips = getString(R.string.AdvancedUserNotification_Alert_Body) + " " + StringCtrl.GetPart(m_userdata.app_level_end, " ");
            c_userstu.setText(expireddatetips);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == c_purchase) {
            if (m_buymonth > 0) {
                onBuy(m_buymonth);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows 0 and 1 map to month counts; any other row still updates the price and
        // highlight but leaves m_buymonth at its previous value.
        switch (position) {
            case 0:
                m_buymonth = 1;
                break;
            case 1:
                m_buymonth = 12;
                break;
        }

        // Adapter items are cast to String and shown as the price; a null item keeps the last
        // price shown.
        String tstr = (String) m_adapter.getItem(position);
        if (tstr != null) {
            c_price.setText(tstr);
        }

        m_adapter.SetSelectLoc(position);
        m_adapter.notifyDataSetChanged();
    }

    private void onBuy(int month) {
        // The month count travels as text, e.g. 12 becomes "12".
        String buytime = String.valueOf(month);
        Intent intent = new Intent();
        intent.putExtra("buytime", buytime);
        intent.setClass(getActivity(), PayActivity.class);
        getActivity().startActivity(intent);
    }
}
