/*
 * Lists SEO findings for a site as an expandable list, with one group title and one detail line
 * per finding. OnFragmentShow takes the site from params, the arguments or m_extras, normalises it
 * and starts obtainSiteData on a new thread. SEOAccessor reports a list of selector strings. On
 * the UI thread, each selector at position i fills slot i of the groups and children arrays with
 * matching string resources, and a new adapter is set. The adapter takes its group count from
 * Result_Array, so only as many groups appear as results came back, and none before the first
 * result.
 */
package cn.lansarix.app.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.lansarix.app.Accessor.SEOAccessor;
import cn.lansarix.app.R;

import java.util.ArrayList;

public class FragmentSeoOptimize extends VFragment {

    /**
     * Starts empty so that the adapter set in onViewCreated reports zero groups while groups and
     * children are still null.
     */
    private String[] Result_Array= new String[0];
    /**
     * Defaults to empty, so OnFragmentShow skips the check when no site was given.
     */
    private String Web_spinnerbtn="";
    private String[] GroupsArray;
    private String[] GroupsChuldrenArray;
    View rootView;
    ExpandableListView lv;
    /**
     * Rebuilt for each result set: thirteen group titles, each with one detail line in children.
     */
    private String[] groups;
    private String[][] children;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("select", "2");
    }

    /**
     * Runs on the thread started in OnFragmentShow. The views are touched only inside
     * runOnUiThread, because Android lets only the main thread change them.
     */
    public void obtainSiteData (String url){
        Log.i("select","3");
        Log.d("oburl",url);

        SEOAccessor seo = new SEOAccessor(url);
        seo.getSEOResult(new SEOAccessor.OnSEOFinishListener() {
            @Override
            public void onSEOFinish(final ArrayList<String> resultArray) {
                Log.i("Result", String.valueOf(resultArray));
                Log.i("size", String.valueOf(resultArray.size()));

                // Left before the check finished: the fragment has no activity any more.
                Activity activity = getActivity();
                if (activity == null)
                    return;
                activity.runOnUiThread(new Runnable() {
                    public void run()
                    {
                        try{
                            // Each pass copies the whole list again, so only its size matters: for
                            // three results, Result_Array ends as a three-element copy. An empty
                            // list runs no pass and keeps the previous results.
                            for (int i=0;i<resultArray.size() ;i++){
                                Result_Array = resultArray.toArray(new String[i]);
                            }

                            GroupsArray = getResources().getStringArray(R.array.SEO_Array_Groups_Item);
                            GroupsChuldrenArray = getResources().getStringArray(R.array.SEO_Array_Groups_Children);
                            Log.i("GG", GroupsArray[0]);

                            // Thirteen slots, one for each case of the switch below. Slots that
                            // are not filled stay as empty strings, so a result with no matching
                            // case shows a group with a blank title.
                            groups= new String[]{"","","","","","","","","","","","",""};
                            children = new String[][]{
                                    {""},
                                    {""},
                                    {""},
                                    {""},
                                    {""},
                                    {""},
                                    {""},
                                    {""},
                                    {""},
                                    {""},
                                    {""},
                                    {""},
                                    {""}
                            };
                            for(int i=0; i<groups.length;i++){
                                Log.i("GroupsArray", String.valueOf(groups[i]));
                            }

                            // Result i fills slot i, so the groups follow the order of the results
                            // rather than a fixed order. For example, ["img[title]",
                            // "meta[name='description']"] puts the image-title text in group 0 and
                            // the description text in group 1. More than thirteen results throw
                            // ArrayIndexOutOfBoundsException here, and the catch below handles it.
                            for(int i=0; i < Result_Array.length; i++){
                                switch (Result_Array[i]){
                                    case "meta[name='description']":
                                        Log.i(i+"MetaNameDescription" ,Result_Array[i]);
                                        groups[i] =getString(R.string.SEODetail_Title_MetaNameDescription);
                                        children[i][0] =getString(R.string.SEODetail_Detail_MetaNameDescription);
                                        break;
                                    case "meta[itemprop='name']":
                                        Log.i(String.valueOf(i),Result_Array[i]);
                                        groups[i] =getString(R.string.SEODetail_Title_MetaItempropName);
                                        children[i][0] =getString(R.string.SEODetail_Detail_MetaItempropName);
                                        break;
                                    case "meta[itemprop='description']":
                                        Log.i(String.valueOf(i),Result_Array[i]);
                                        groups[i] =getString(R.string.SEODetail_Title_MetaItempropDescription);
                                        children[i][0] =getString(R.string.SEODetail_Detail_MetaItempropDescription);
                                        break;
                                    case "meta[itemprop='image']":
                                        Log.i(String.valueOf(i),Result_Array[i]);
                                        groups[i] =getString(R.string.SEODetail_Title_MetaItempropImage);
                                        children[i][0]=getString(R.string.SEODetail_Detail_MetaItempropImage);
                                        break;
                                    case "meta[name='twitter:title']":
                                        Log.i(String.valueOf(i),Result_Array[i]);
                                        groups[i] =getString(R.string.SEODetail_Title_MetaNameTwitterTitle);
                                        children[i][0]=getString(R.string.SEODetail_Detail_MetaNameTwitterTitle);
                                        break;
                                    case "meta[name='twitter:description']":
                                        Log.i(String.valueOf(i),Result_Array[i]);
                                        groups[i] =getString(R.string.SEODetail_Title_MetaNameTwitterDescription);
                                        children[i][0]=getString(R.string.SEODetail_Detail_MetaNameTwitterDescription);
                                        break;
                                    case "meta[name='twitter:image']":
                                        Log.i(String.valueOf(i),Result_Array[i]);
                                        groups[i] =getString(R.string.SEODetail_Title_MetaNameTwitterImage);
                                        children[i][0]=getString(R.string.SEODetail_Detail_MetaNameTwitterImage);
                                        break;
                                    case "meta[property='og:title']":
                                        Log.i(String.valueOf(i),Result_Array[i]);
                                        groups[i] =getString(R.string.SEODetail_Title_MetaPropertyTitle);
                                        children[i][0]=getString(R.string.SEODetail_Detail_MetaPropertyTitle);
                                        break;
                                    case "meta[property='og:type']":
                                        Log.i(String.valueOf(i),Result_Array[i]);
                                        groups[i] =getString(R.string.SEODetail_Title_MetaPropertyType);
                                        children[i][0]=getString(R.string.SEODetail_Detail_MetaPropertyType);
                                        break;
                                    case "meta[property='og:image']":
                                        Log.i(String.valueOf(i),Result_Array[i]);
                                        groups[i] =getString(R.string.SEODetail_Title_MetaPropertyImage);
                                        children[i][0]=getString(R.string.SEODetail_Detail_MetaPropertyImage);
                                        break;
                                    case "meta[property='og:description']":
                                        Log.i(String.valueOf(i),Result_Array[i]);
                                        groups[i] =getString(R.string.SEODetail_Title_MetaPropertyDescription);
                                        children[i][0]=getString(R.string.SEODetail_Detail_MetaPropertyDescription);
                                        break;
                                    case "img[title]":
                                        Log.i(String.valueOf(i),Result_Array[i]);
                                        groups[i] =getString(R.string.SEODetail_Title_ImgTitle);
                                        children[i][0]=getString(R.string.SEODetail_Detail_ImgTitle);
                                        break;
                                    case "":
                                        Log.i(String.valueOf(i),Result_Array[i]);
                                        groups[i] =getString(R.string.SEODetail_Title_ImgValid);
                                        children[i][0]=getString(R.string.SEODetail_Detail_ImgValid);
                                        break;
                                }
                            }
                            for(int i=0; i<groups.length;i++){
                                Log.i("GroupsArray", String.valueOf(groups[i]));}

                                // Replaces the adapter set in onViewCreated, where lv is bound.
                                // setGroupIndicator(null) removes the default expand arrow.
                                lv.setAdapter( new ExpandableListAdapter(groups, children));
                                lv.setGroupIndicator(null);

                                Log.i("GroupsChuldrenArray",String.valueOf(groups.length));
                                // Closes the wait dialog opened by showProcess(false) in
                                // OnFragmentShow. It is reached only when the whole block ran
                                // without an exception.
                                hideProcess();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         rootView = inflater.inflate(R.layout.fragment_seo_optimize, container, false);
        Log.i("select","1");

         // The arguments take priority; m_extras is used only when there are no arguments at all.
         Bundle bundle = this.getArguments();
         if (bundle != null) {
             Web_spinnerbtn = bundle.getString("Web_spinnerbtn");
         }
         else if (m_extras != null && m_extras.length() > 0) {
             Web_spinnerbtn = m_extras;
         }

        OnFragmentShow();
        InitBackKey(rootView);

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden){
            OnFragmentShow();
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * A non-empty params value replaces the site taken in onCreateView.
     */
    private void OnFragmentShow(){
        if (params != null && params.length() > 0) {
            Web_spinnerbtn = params;
        }

        // The site needs at least two characters. The empty default or a single character skips
        // the check and leaves the list as it is.
        if ((Web_spinnerbtn != null && Web_spinnerbtn.length() > 1)) {
            if (Web_spinnerbtn.indexOf("http") < 0)
                Web_spinnerbtn = "http://" + Web_spinnerbtn + "/";
            showProcess(false); //Show WaitDlg
            // The check runs on a new thread so that onCreateView and onHiddenChanged return at
            // once. Each call starts another thread. If the fragment is shown twice before the
            // first check ends, the adapter set last on the UI thread is the one that stays.
            Thread TestThread = new Thread() {
                @Override
                public void run() {
                    obtainSiteData(Web_spinnerbtn);
                }
            };
            TestThread.start();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i("select", "4");
        // lv is bound here, after onCreateView has already started the check. It gets an adapter
        // over the still-null groups and children. This works because getGroupCount returns
        // Result_Array.length, which is zero before the first result, so the null arrays are never
        // read.
        lv=(ExpandableListView) view.findViewById(R.id.expListView);
        lv.setAdapter( new ExpandableListAdapter(groups, children));
        lv.setGroupIndicator(null);
    }

    /**
     * Serves the groups and children arrays passed to it. The group count comes from the
     * fragment's Result_Array, so slots past the number of results are never shown.
     */
    public class ExpandableListAdapter extends BaseExpandableListAdapter{
        private final LayoutInflater inf;
        private String[] groups;
        private String[][] children;

        public ExpandableListAdapter(String[] groups, String[][] children){
            this.groups = groups;
            this.children = children;
            inf = LayoutInflater.from(getActivity());
        }

        @Override
        public int getGroupCount() {
            // Reads the fragment's Result_Array, not this.groups: with two results, only slots 0
            // and 1 of the thirteen appear.
            return Result_Array.length;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each row built in obtainSiteData has one detail line, so this returns 1.
            return children[groupPosition].length;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups[groupPosition];
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return children[groupPosition][childPosition];
        }

        /**
         * The ids are the positions themselves. hasStableIds promises they stay fixed; a new
         * result set gets a new adapter instead of changing this one.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inf.inflate(R.layout.fragment_seo_optimize_item, parent, false);
                holder = new ViewHolder();
                holder.text = (TextView)convertView.findViewById(R.id.lblListItem);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            holder.text.setText(getChild(groupPosition,childPosition).toString());
            Log.d("groupposition",String.valueOf(groupPosition));
            return convertView;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inf.inflate(R.layout.fragment_seo_optimize_group, parent, false);
                holder = new ViewHolder();
                holder.text = (TextView)convertView.findViewById(R.id.lblListHeader);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            holder.text.setText(getGroup(groupPosition).toString());
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {return true;
        }

        private class ViewHolder {
            TextView text;
        }

    }

}
