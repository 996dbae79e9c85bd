/*
 * Looks up location data for an address the user types and shows it through an IPAdapter list.
 * Tapping the search button clears the adapter's fields, then searchip sends the text to the IP
 * service from NetworkManager and copies the reply's fields into the adapter before refreshing it.
 * The list shows the results; the TextViews found in onCreateView are never written to in this
 * class.
 */
package cn.lansarix.app.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.lansarix.app.Accessor.NetworkManager;
import cn.lansarix.app.Adapter.IPAdapter;
import cn.lansarix.app.R;
import cn.lansarix.app.datas.IpSearch;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentIPSearch extends VFragment implements View.OnClickListener{
    TextView ip, country_code, country_name, city, latitude, longitude;
    EditText IP_Search_Text;
    Button IP_Search_Button;
    private IPAdapter ipAdapter;
    ListView list;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ip_search, container, false);
        ip = (TextView) rootView.findViewById(R.id.ip);
        country_code = (TextView) rootView.findViewById(R.id.country_code);
        country_name = (TextView) rootView.findViewById(R.id.country_name);
        city = (TextView) rootView.findViewById(R.id.city);
        latitude = (TextView) rootView.findViewById(R.id.latitude);
        longitude = (TextView) rootView.findViewById(R.id.longitude);
        IP_Search_Text =  (EditText) rootView.findViewById(R.id.IP_Search_Text);
        // Puts the cursor in the search box as soon as the view is built.
        IP_Search_Text.requestFocus();
        IP_Search_Button = (Button)rootView.findViewById(R.id.IP_Search_Button);
        IP_Search_Button.setOnClickListener(this);
        list = (ListView)rootView.findViewById(R.id.IPlistview);
        ipAdapter = new IPAdapter(getActivity());
        list.setAdapter(ipAdapter);
        InitBackKey(rootView);
        return  rootView;}



    /**
     * Shows progress until the reply arrives; a null body or a network failure only closes it,
     * leaving the cleared fields blank with no message.
     */
    public void searchip(String IP){
        showProcess(false);
        NetworkManager.getInstance().getServices().getIPInformation(IP).enqueue(new Callback<IpSearch>(){
            @Override
            public void onResponse(Call<IpSearch> call, Response<IpSearch> response) {
               if (response.body() != null){
                   ipAdapter.ip = response.body().ip;
                   // The adapter's region field takes region_name from the reply.
                   ipAdapter.region = response.body().region_name;
                   ipAdapter.country_name = response.body().country_name;
                   ipAdapter.city = response.body().city;
                   ipAdapter.latitude = response.body().latitude;
                   ipAdapter.longitude = response.body().longitude;
                   ipAdapter.notifyDataSetChanged();
                   hideProcess();
               }else {
                   hideProcess();
               }
            }

            @Override
            public void onFailure(Call<IpSearch> call, Throwable t) {
                    hideProcess();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == IP_Search_Button){
            // Clearing first means a failed search leaves an empty list rather than the previous
            // result.
            ipAdapter.ip = "";
            ipAdapter.region = "";
            ipAdapter.country_name = "";
            ipAdapter.city = "";
            ipAdapter.latitude = "";
            ipAdapter.longitude = "";
            ipAdapter.notifyDataSetChanged();
            // The text is sent as typed, even when empty, with no format check.
            searchip(IP_Search_Text.getText().toString());
        }
    }
}
