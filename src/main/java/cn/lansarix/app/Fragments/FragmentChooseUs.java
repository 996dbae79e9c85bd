/*
 * Inflates a screen with a start button and wires the back key through the inherited InitBackKey.
 * Tapping the Start2 button passes FragmentOneKeyN's class name and an empty string to the
 * inherited GoInFragment.
 */
package cn.lansarix.app.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.lansarix.app.R;

public class FragmentChooseUs extends VFragment {
    private Button c_btnonekey;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View reValue = inflater.inflate(R.layout.fragment_choosevandweb, container, false);
        c_btnonekey=(Button) reValue.findViewById(R.id.Start2);
        c_btnonekey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The class name is passed as a string, so renaming or moving FragmentOneKeyN
                // changes this value automatically.
                GoInFragment(FragmentOneKeyN.class.getName(),"");
            }
        });
        InitBackKey(reValue);
        return reValue;
    }
}
