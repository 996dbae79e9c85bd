/*
 * Builds a three-row list whose row taps and horizontal swipes are forwarded to the hosting
 * activity. onAttach casts the host to both listener interfaces before onCreateView runs, so the
 * click and fling handlers use callback and callbacknav without null checks. Touches on the root
 * view and on the list both pass through one GestureDetector. Its listener either lets the touch
 * through as a row tap or turns it into a tab change.
 */
package cn.lansarix.app.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.lansarix.app.R;

/**
 * Tool tab: IP lookup, domain expiry dates and Whois. A row is handed to the host's
 * onToolItemSelected by its position (0, 1, 2). Horizontal flings switch tabs through the host's
 * NavigationClick.
 */
public class FragmentTool extends VFragment implements AdapterView.OnItemClickListener {

    /**
     * Both fields point at the same host activity and are set in onAttach.
     */
    onToolItemSelectedListener callback;
    NavigationClick callbacknav;

    public interface onToolItemSelectedListener {
        public void onToolItemSelected(int index);
    }

    public interface NavigationClick {
        public void onNavigationClick(int msg);
    }

    private ListView c_listview;
    private GestureDetector gesture;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tool, container, false);

        // Row order is the index sent to onToolItemSelected.
        String[] tools = {
                getString(R.string.IPSearchVC),
                getString(R.string.ExpireCheckVC),
                getString(R.string.WhoisVC)
        };

        c_listview = (ListView) rootView.findViewById(R.id.tool_listview);
        c_listview.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, tools));
        c_listview.setOnItemClickListener(this);

        // One detector serves both touch listeners, so a gesture that starts over the list is
        // tracked the same way as one over the empty page.
        gesture = new GestureDetector(getContext(), new MyOnGestureListener());
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture.onTouchEvent(event);
            }
        });
        // The list covers the page, so it gets the same detector; a swipe over the rows still
        // changes tabs.
        c_listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture.onTouchEvent(event);
            }
        });

        return rootView;
    }

    private class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * This is the minimum horizontal travel, in pixels, between the fling's down and up
         * events; the speed must also exceed 200 pixels per second.
         */
        private static final int FLIP_DISTANCE = 120;

        @Override
        public boolean onDown(MotionEvent e) {
            // false leaves the down event to the list, so taps still select rows.
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Tool is tab 2: a left fling goes to Setting (3), a right fling to SEO (1).
            if (e1.getX() - e2.getX() > FLIP_DISTANCE
                    && Math.abs(velocityX) > 200) {
                Log.d("left", "left");
                // For example, a down at x=400 and an up at x=250 with velocity -900 gives 150 >
                // 120 and 900 > 200, so the host switches to tab 3.
                callbacknav.onNavigationClick(3);
                return true;
            } else if (e2.getX() - e1.getX() > FLIP_DISTANCE
                    && Math.abs(velocityX) > 200) {
                Log.d("Right", "Right");
                callbacknav.onNavigationClick(1);
                return true;
            }
            // Short or slow moves return false, so the touch listeners return false and the list
            // handles the events as a normal scroll or tap.
            return false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        callback.onToolItemSelected(position);
    }

    /**
     * The same casts sit in both overloads, so the host is captured whichever overload the
     * framework calls.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host lacks either interface, the fragment fails here at attach time, with the
        // host's name in the message.
        try {
            callback = (onToolItemSelectedListener) activity;
            callbacknav = (NavigationClick) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onToolItemSelectedListener");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            callback = (onToolItemSelectedListener) context;
            callbacknav = (NavigationClick) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement onToolItemSelectedListener");
        }
    }
}
