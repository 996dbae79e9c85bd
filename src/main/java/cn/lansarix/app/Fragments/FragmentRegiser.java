/*
 * Collects a name, email, password and position for a new account, and submits them with fixed
 * values for phone, industry code and the other field. doRegister checks the four inputs in order
 * and shows a toast for the first empty one. Only when all four are filled does it show the
 * progress indicator and enqueue the signup call. A successful reply shows a toast and leaves the
 * page. An error reply's body is parsed as ErrorData, and its code is turned into a string
 * resource named "error_" plus that code. The host activity must implement
 * OnRegisterSelectedListener, which onAttach checks; the list helpers hand it localized option
 * names.
 */
package cn.lansarix.app.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.lansarix.app.Accessor.NetworkManager;
import cn.lansarix.app.R;
import cn.lansarix.app.datas.ErrorData;
import cn.lansarix.app.datas.IndustryData;
import cn.lansarix.app.datas.JobData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentRegiser extends VFragment implements
        View.OnClickListener {
    /**
     * This is set in onAttach and used by the two list helpers to hand option names to the host.
     */
    OnRegisterSelectedListener callback;

    private IndustryData industryData = new IndustryData();
    private JobData jobData = new JobData();
    private int industryIndex = 0, jobIndex = 0;

    private EditText etName, etEmail, etPassword, etIndustry, etPosition;
    private Button btnRegister;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_regiser, container,
                false);
        etName = (EditText) rootView
                .findViewById(R.id.edittext_register_name);
        etEmail = (EditText) rootView
                .findViewById(R.id.edittext_register_email);
        etPassword = (EditText) rootView
                .findViewById(R.id.edittext_register_password);
        etIndustry = (EditText) rootView
                .findViewById(R.id.edittext_register_industry);
        etPosition = (EditText) rootView
                .findViewById(R.id.edittext_register_position);
        btnRegister = (Button) rootView
                .findViewById(R.id.button_register_done);

        btnRegister.setOnClickListener(this);


        // Touching the background hides the soft keyboard. The result of the hide call is returned
        // as the touch result.
        rootView.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getContext() is read at touch time, so it depends on the fragment still being
                // attached.
                InputMethodManager imm=(InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                return imm.hideSoftInputFromWindow(v.getWindowToken(),0);
            }
        });

        return rootView;
    }

    @Override
    public void onClick(View view) {
        if (view == btnRegister) {
            doRegister();
        }
    }

    /**
     * Each job key is treated as the name of a string resource and turned into its localized text.
     * The names are sent to the host with type 1.
     */
    private void showPositionList() {
        ArrayList<String> itemName = new ArrayList<String>();
        for (String target : jobData.getAll()) {
            itemName.add(getContext().getResources().getString(getResourceId(target, R.string.class)));
        }
        callback.onRegisterSelected(itemName, 1);
    }

    private void showIndustryList() {
        ArrayList<String> itemName = new ArrayList<String>();
        // The industry names are the string resources industry_0 through industry_42, a fixed
        // count of 43. They are sent with type 0.
        for (int i = 0; i < 43; i++) {
            itemName.add(getContext().getResources().getString(getResourceId("industry_" + i, R.string.class)));
        }
        callback.onRegisterSelected(itemName, 0);
    }

    public void updateView(int index, int type) {
    }

    /**
     * The second argument tells the host which list it got: 0 from showIndustryList, 1 from
     * showPositionList.
     */
    public interface OnRegisterSelectedListener {
        public void onRegisterSelected(ArrayList<String> data, int index);
    }

    /**
     * A host that does not implement the interface fails here with ClassCastException, not later
     * on first use.
     */
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            callback = (OnRegisterSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnIndustrySelectedListener");
        }
    }

    /**
     * Makes the same cast for hosts that arrive through the Activity form of onAttach.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            callback = (OnRegisterSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnIndustrySelectedListener");
        }
    }

    private void doRegister() {
        String name = etName.getText().toString();
        String password = etPassword.getText().toString();
        String email = etEmail.getText().toString();
        // Phone, industry code and the other field are fixed values sent with every signup. Only
        // name, email, password and position come from the form.
        String phone = "-";
        String industryCode = "Other";
        String position = etPosition.getText().toString();
        String other = "Other";

        // The checks run in this order: name, email, password, position. Only the first empty
        // field shows a toast, so a form with email and password both empty shows only the email
        // error.
        if (name.isEmpty()) {
            Toast.makeText(getContext(), R.string.error_emptyname,
                    Toast.LENGTH_LONG).show();
        } else if (email.isEmpty()) {
            Toast.makeText(getContext(), R.string.error_emptyemail,
                    Toast.LENGTH_LONG).show();
        } else if (password.isEmpty()) {
            Toast.makeText(getContext(), R.string.error_emptypassword,
                    Toast.LENGTH_LONG).show();
        } else if (position.isEmpty()) {
            // An empty position shows the error_emptyurl text.
            Toast.makeText(getContext(), R.string.error_emptyurl,
                    Toast.LENGTH_LONG).show();
        } else {
            // The progress indicator is shown before the call. Every callback path below hides it
            // again.
            showProcess(false);
            // The arguments are passed in this order: name, password, email, phone, other,
            // industryCode, position.
            NetworkManager.getInstance(getContext()).getServices()
                    .doSignup(name, password, email, phone, other, industryCode, position)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                            // isSuccessful means a 2xx status. Any other status carries its reason
                            // in errorBody, not in body.
                            if (response.isSuccessful()) {
                                hideProcess();
                                Log.i("Register", "Success");
                                Toast.makeText(getContext(), getContext().getString(R.string.Register_Success), Toast.LENGTH_LONG).show();
                                // On success the fragment leaves by simulating a back press, unless
                                // the user has left it already.
                                if (isAdded()) getActivity().onBackPressed();
                            } else {
                                hideProcess();
                                Gson gson = new GsonBuilder().create();
                                ErrorData err;
                                try {
                                    // The error body is read as text and parsed as ErrorData.
                                    err = gson.fromJson(response.errorBody().string(), ErrorData.class);
                                    // The code is joined into a resource name. For example, a code
                                    // of 5 looks up error_5.
                                    String err_msg = getContext().getResources().getString(getResourceId("error_" + err.getError(), R.string.class));
                                    Toast.makeText(getContext(), err_msg, Toast.LENGTH_LONG).show();
                                    Log.i("Error", err_msg);
                                } catch (IOException | RuntimeException e) {
                                    // An unreadable body, one that is not JSON, or a code with no text.
                                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.unknow_error), Toast.LENGTH_LONG).show();
                                    Log.i("Error", String.valueOf(e));
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // A network failure or an answer that could not be read shows the
                            // generic unknow_error text.
                            hideProcess();
                            String err_msg = getContext().getResources().getString(R.string.unknow_error);
                            Toast.makeText(getContext(), err_msg, Toast.LENGTH_LONG).show();
                            // getLocalizedMessage can be null for some throwables.
                            Log.i("Error", t.getLocalizedMessage());
                        }
                    });
        }
    }
}
