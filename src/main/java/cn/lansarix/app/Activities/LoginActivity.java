/*
 * Login screen that places FragmentLogin in its container at startup and then routes fragment
 * callbacks. A register choice opens a list picker, and a picked item goes back to the register
 * fragment. Text from the edit dialog goes to the login fragment's forgot-password request. The
 * login fragment reports through the handler passed to it, and a message whose what is 123 closes
 * the activity.
 */
package cn.lansarix.app.Activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import cn.lansarix.app.Fragments.FragmentEditTextDialog;
import cn.lansarix.app.Fragments.FragmentLogin;
import cn.lansarix.app.Fragments.FragmentRegiser;
import cn.lansarix.app.Fragments.FragmentSimpleListView;
import cn.lansarix.app.Fragments.VFragment;
import cn.lansarix.app.R;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class LoginActivity extends VActivity
                           implements
                           FragmentRegiser.OnRegisterSelectedListener,
                           FragmentSimpleListView.OnItemSelectedListener,
                           FragmentEditTextDialog.EditTextDialogListener {
    private FragmentManager     mFragmentManager;
    private String              mCurrentFragmentTag     = "";
    
    private VFragment           m_currentFragment       = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Fabric.with(this, new Crashlytics());
        
        FragmentManager   fragMan    = getFragmentManager();
        FragmentTransaction fragTrans = fragMan.beginTransaction();
    
        FragmentLogin fragA = new FragmentLogin();
        fragA.setOutHandler(m_handler);
        // The tag Login is what onFinishEditDialog uses to find this fragment again.
        fragTrans.add(R.id.id_fragment_login, fragA, "Login");
        fragTrans.commit();
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    @Override
    public void onRegisterSelected(ArrayList<String> stringArrayList, int type) {
        Fragment listFragment = new FragmentSimpleListView();
        Bundle   bundle       = new Bundle();
        bundle.putStringArrayList("arrayList", stringArrayList);
        bundle.putInt("type", type);
        listFragment.setArguments(bundle);
    
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The list is added on top of the register container without a tag. Its back-stack entry
        // lets the Back key remove it again.
        transaction.add(R.id.id_fragment_register,
                        listFragment);
        // Here Register names the back-stack entry, not a fragment tag, so it plays no part in the
        // findFragmentByTag lookup in onItemSelected.
        transaction.addToBackStack("Register");
        transaction.commit();
        
        
    }
    
    @Override
    public void onItemSelected(int index, int type) {
        // The lookup is by fragment tag, and the cast assumes the fragment tagged Register is a
        // FragmentRegiser.
        FragmentRegiser  registerFragment = (FragmentRegiser)getFragmentManager().findFragmentByTag("Register");
        registerFragment.updateView(index, type);
    }
    
    @Override
    public void onFinishEditDialog(String text, int index) {
        FragmentLogin loginFragment = (FragmentLogin)getFragmentManager().findFragmentByTag("Login");
        loginFragment.sendForgetPasswordRequest(text);
        Log.i("Forgetpassword", text);
    }
    
    @Override
    protected void onHandleMessage(Message msg) {
        // Other message codes get no handling in this method.
        if (msg.what == 123){
            finish();
        }
    }
    
}
