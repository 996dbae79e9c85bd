/*
 * Shows a promotions page. A banner and its text come from the first entry of the server's list,
 * and the remaining entries become rows of two image tiles. onCreateView hides the banner text,
 * attaches saleAdapter, shows the progress indicator and calls GetList. When GetList's answer
 * arrives, it fills the adapter's parallel left and right lists of text, image address and click
 * handler, and sets the row count LEN. The banner and any tile whose entry has a non-empty url
 * open that url with ACTION_VIEW. The session token saved in shared preferences is sent as the
 * PHPSESSID value.
 */
package cn.lansarix.app.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lansarix.app.Accessor.NetworkManager;
import cn.lansarix.app.Adapter.saleAdapter;
import cn.lansarix.app.R;
import cn.lansarix.app.SharedPreferencesHelper;
import cn.lansarix.app.datas.UserData;
import cn.lansarix.app.datas.salecenter;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentSaleCenter extends VFragment implements
        View.OnClickListener {
    private saleAdapter saleAdapter;
    ListView list;
    private ImageView banner1;
    private TextView TopText;
    private ImageView Toptextimg;
    /**
     * These initializers run at construction, before onCreateView, so the saved "User_Data" JSON
     * is read once per fragment instance.
     */
    SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
    String json = spHelper.retrieveObject("User_Data");
    Gson gson = new Gson();
    UserData userData = gson.fromJson(json, UserData.class);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_sale_center,
                container, false);

        banner1 = (ImageView) rootView.findViewById(R.id.banner1);
        TopText = (TextView) rootView.findViewById(R.id.Toptext);
        list = (ListView) rootView.findViewById(R.id.salelist);

        // The banner text stays hidden until an answer with at least one entry makes it visible.
        TopText.setVisibility(View.INVISIBLE);


        Toptextimg=(ImageView) rootView.findViewById(R.id.Toptextimg);


        // The adapter is created once per view. GetList only appends to its lists and never clears
        // them.
        saleAdapter = new saleAdapter(this.getActivity());
        list.setAdapter(saleAdapter);
        // Both onResponse and onFailure hide the progress indicator again.
        showProcess(false);
               GetList();


        return rootView;

    }

    private void GetList() {
        NetworkManager.getInstance().getServices().getList("PHPSESSID="+userData.token).enqueue(new Callback<salecenter>() {
            @Override
            public void onResponse(Call<salecenter> call, final Response<salecenter> response) {
                Log.d("", "");
                // A missing body (an error status) and an empty list both take the else branch.
                // The list must hold at least one entry, because index 0 is read at once.
                if (response.body() != null && response.body().list.size() > 0) {
                    // The image address is APIOfficial + image_path + image. For example, "A/" +
                    // "img/" + "b.png" gives "A/img/b.png". Strings come through getContext(): the
                    // page may have been left before the answer.
                    Picasso.with(getContext()).load(getContext().getString(R.string.APIOfficial) + response.body().image_path + response.body().list.get(0).image).into(banner1);
                    TopText.setText(response.body().list.get(0).description);
                    TopText.setVisibility(View.VISIBLE);
                    Toptextimg.setVisibility(View.VISIBLE);
                    // The click handler captures the whole response and reads entry 0's url on
                    // each tap. A null or empty url makes the tap do nothing.
                    banner1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (response.body().list.get(0).url != null && !response.body().list.get(0).url.equals("")) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.body().list.get(0).url));
                                startActivity(browserIntent);
                            }
                        }
                    });
                    // One row per pair after the banner entry. With 5 entries, LEN is 2.
                    saleAdapter.LEN = response.body().list.size() / 2;
                    for (int i = 1; i < response.body().list.size(); i++) {
                        // Odd indices fill the left slot and even indices fill the right slot, so
                        // entries 1 and 3 go left and 2 and 4 go right, entries 1 and 2 in row 0.
                        if (i % 2 == 1) {
                            saleAdapter.L_Text.add(response.body().list.get(i).description);
                            // The image address is built the same way as the banner's, from
                            // APIOfficial, image_path and the entry's image.
                            saleAdapter.URLL.add(getContext().getString(R.string.APIOfficial) + response.body().image_path + response.body().list.get(i).image);
                            // The loop index is copied into a final local so that each handler
                            // keeps its own entry. Without the copy, the anonymous class could not
                            // capture i.
                            final int finalI = i;
                            saleAdapter.L_Click.add(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The url is checked at tap time. A null or empty url leaves
                                    // the tile inert.
                                    if (response.body().list.get(finalI).url != null && !response.body().list.get(finalI).url.equals("")) {
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.body().list.get(finalI).url));
                                        startActivity(browserIntent);
                                    }
                                }
                            });
                        } else {

                            // This branch handles even indices from 2 upward, filling the right
                            // slot.
                            saleAdapter.R_Text.add(response.body().list.get(i).description);
                            saleAdapter.URLR.add(getContext().getString(R.string.APIOfficial) + response.body().image_path + response.body().list.get(i).image);
                            final int finalI = i;
                            saleAdapter.R_Click.add(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (response.body().list.get(finalI).url != null && !response.body().list.get(finalI).url.equals("")) {
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.body().list.get(finalI).url));
                                        startActivity(browserIntent);
                                    }
                                }
                            });
                        }
                    }
                    // The adapter is notified once, after all rows are added, so the list redraws
                    // with the final LEN.
                    saleAdapter.notifyDataSetChanged();
                } else {
                    // With an empty list or an error status (no body), LEN becomes 0 and the adapter
                    // is not notified.
                    saleAdapter.LEN = 0;
                }
                // The progress indicator is hidden whichever branch ran.
                hideProcess();
            }

            @Override
            public void onFailure(Call<salecenter> call, Throwable t) {
                // A failure leaves the adapter empty and the banner text hidden.
                Log.d("", t.toString());
                hideProcess();
            }
        });
    }

    @Override
    public void onClick(View v) {
    }


}
