package cn.lansarix.app.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.lansarix.app.R;

import java.util.ArrayList;

/**
 * Picker list. Shows the strings passed under "arrayList"; a tapped row goes back to the host
 * through onItemSelected with the "type" it was opened with, and the list closes. Both hosts add
 * it with addToBackStack, so closing is a pop of the back stack.
 */
public class FragmentSimpleListView extends VFragment implements AdapterView.OnItemClickListener {

    public interface OnItemSelectedListener {
        void onItemSelected(int index, int type);
    }

    private int m_type = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_simplelistview, container, false);

        ArrayList<String> arrayList = new ArrayList<String>();
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.getStringArrayList("arrayList") != null) {
                arrayList = bundle.getStringArrayList("arrayList");
            }
            m_type = bundle.getInt("type");
        }

        ListView list = (ListView) rootView.findViewById(R.id.simplelist_listview);
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, arrayList));
        list.setOnItemClickListener(this);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((OnItemSelectedListener) getActivity()).onItemSelected(position, m_type);
        getFragmentManager().popBackStack();
    }
}
