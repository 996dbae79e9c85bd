/*
 * Shows three buttons with two-line labels. The first two open a web address in whatever app
 * handles ACTION_VIEW, and the third passes control back to the host activity. onCreateView
 * inflates the layout, makes the fragment itself the click listener for all three buttons and sets
 * their labels. onAttach requires the host to implement onSEOItemSelectedListener and keeps it in
 * callback, which onClick later uses for the third button.
 */
package cn.lansarix.app.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.lansarix.app.Activities.MainActivity;
import cn.lansarix.app.R;

public class FragmentWebHealthy extends VFragment implements View.OnClickListener{
    private Button buttonsick1,buttonsick2,buttonsick3;

    /**
     * Host activity, set in onAttach. A host without the interface makes onAttach throw, so once
     * attached this is never a wrong type.
     */
    onSEOItemSelectedListener callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_webhealthy, container, false);
        buttonsick1 = (Button) rootView.findViewById(R.id.buttonsick1);
        buttonsick2 = (Button) rootView.findViewById(R.id.buttonsick2);
        buttonsick3 = (Button) rootView.findViewById(R.id.buttonsick3);

        buttonsick1.setOnClickListener(this);
        buttonsick2.setOnClickListener(this);
        buttonsick3.setOnClickListener(this);

        // All three labels share the same highlighted first line, with a smaller second line
        // holding that button's own string. For the first two buttons, onClick opens that same
        // string as the address.
        buttonsick1.setText(Html.fromHtml("<font color='#ffcc00'>"+ getText(R.string.SiteTreatment_FirstSection_Click)+"</font><BR>" +
                "<font color='#ffffff' ><small><small>"+getString(R.string.SiteTreatment_FirstSection_Button)+"</small></small>"));

        buttonsick2.setText(Html.fromHtml("<font color='#ffcc00'>" + getText(R.string.SiteTreatment_FirstSection_Click)+"</font><BR>" +
                "<font color='#ffffff' ><small><small>" + getString(R.string.SiteTreatment_SecondSection_Button)+"</small></small>"));

        buttonsick3.setText(Html.fromHtml("<font color='#ffcc00'>" + getText(R.string.SiteTreatment_FirstSection_Click)+"</font><BR>" +
                "<font color='#ffffff' ><small><small>" + getString(R.string.SiteTreatment_ThirdSection_Button)+"</small></small>"));


        InitBackKey(rootView);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both onAttach overloads do the same cast, so callback is set whichever one the framework
        // calls. A host that lacks the interface fails here with a ClassCastException carrying its
        // toString, not later on the first click.
        try {
            callback = (onSEOItemSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onToolItemSelectedListener");
        }
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        try {
            // This makes sure that the container activity has implemented
            // the callback interface. If not, it throws an exception
            callback = (onSEOItemSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement onToolItemSelectedListener");
        }
    }
    @Override
    public void onClick(View v) {
        // The clicked view is compared by identity with the stored buttons, so only the three
        // views found in onCreateView are handled. Because they are different objects, at most one
        // of these independent checks can match.
        if (v == buttonsick1){
            // Uri.parse does not validate the text, so the string resource has to be a full
            // address that some installed app accepts. If no app handles the intent, startActivity
            // throws ActivityNotFoundException.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse
                    (getString(R.string.SiteTreatment_FirstSection_Button)));
            startActivity(browserIntent);

        }
        if (v == buttonsick2){
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse
                    (getString(R.string.SiteTreatment_SecondSection_Button)));
            startActivity(browserIntent);

        }
        if (v == buttonsick3){
            // When MainActivity.testaccount is set, showdailog is called and the host is not
            // notified. Otherwise the host receives position 6.
            if(MainActivity.testaccount){
                showdailog();
            }
            else
                callback.onSEOItemSelected(6);

        }

    }
    /**
     * The host activity must implement this contract. The position value is chosen by the caller,
     * and this fragment only ever passes 6.
     */
    public interface onSEOItemSelectedListener {
        public void onSEOItemSelected(int position);
    }
}
