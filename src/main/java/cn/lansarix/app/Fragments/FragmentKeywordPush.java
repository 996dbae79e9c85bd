/*
 * Shows push-schedule settings and stores the weekday and time in a single-row keywordpushdata
 * table. The screen has two groups of checkboxes that act as single-choice groups, one of
 * intervals and one of weekdays, plus a time picker. The static keyorpro flag, read in
 * onCreateView, decides which group's layout is hidden, so it must be set before the view is
 * created. onCreateView opens the database, restores the stored row into the picker and weekday
 * boxes, then installs saveSchedule, which writes the picker's time and getKeychoose's day.
 * onClick keeps each group exclusive and, for boxes inside pushlayout, calls saveSchedule so a day
 * change is saved with the current time.
 */
package cn.lansarix.app.Fragments;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import cn.lansarix.app.Activities.Mydbhelper;
import cn.lansarix.app.R;

/**
 * Registers itself as the click listener of every checkbox, so the one onClick below handles both
 * groups.
 */
public class FragmentKeywordPush extends VFragment implements View.OnClickListener{
    CheckBox pro_push_off,pro_push_1d,pro_push_1w,pro_push_2w,pro_push_1m
            ,         keyword_push_off,keyword_push_Sun,keyword_push_Mon,keyword_push_Tue,keyword_push_Wen,keyword_push_Thu,keyword_push_Fri,keyword_push_Sat,keyword_push_All;
    LinearLayout prolayout,pushlayout;
    TimePicker timePicker;
    TimePicker.OnTimeChangedListener saveSchedule;
    /**
     * Static, so the database handle and the reused ContentValues are shared by every instance and
     * replaced each time onCreateView runs; cv always carries the same three keys, each save
     * overwriting their values.
     */
    static SQLiteDatabase dbwr;
      static ContentValues cv ;
    /**
     * Compared with "key" in onCreateView: that value hides the interval layout, and any other
     * value, including the initial one, hides the weekday layout instead.
     */
    public static String keyorpro = "";
    /**
     * setHour, setMinute, getHour and getMinute on TimePicker need API 23, the M level named here.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_keyword_push, container, false);
        Mydbhelper helper = new Mydbhelper(getContext());
        dbwr = helper.getWritableDatabase();
        cv = new ContentValues();
        String[] colum = {"pushday","pushhour","pushminutes"};
        // Reads the day and time columns; only the first row returned is used below, matching the
        // single row saveSchedule keeps.
        Cursor c =dbwr.query("keywordpushdata",colum,"",null,null,null,null);
        // On an empty table there is no first row, which is why the reads below are guarded by
        // getCount.
        c.moveToFirst();

         pro_push_off=(CheckBox)rootView.findViewById(R.id.pro_push_off);
        pro_push_1d=(CheckBox)rootView.findViewById(R.id.pro_push_1d);
        pro_push_1w=(CheckBox)rootView.findViewById(R.id.pro_push_1w);
        pro_push_2w=(CheckBox)rootView.findViewById(R.id.pro_push_2w);
        pro_push_1m=(CheckBox)rootView.findViewById(R.id.pro_push_1m);

        keyword_push_off= (CheckBox)rootView.findViewById(R.id.keyword_push_off);
        keyword_push_Sun= (CheckBox)rootView.findViewById(R.id.keyword_push_Sun);
        keyword_push_Mon= (CheckBox)rootView.findViewById(R.id.keyword_push_Mon);
        keyword_push_Tue= (CheckBox)rootView.findViewById(R.id.keyword_push_Tue);
        keyword_push_Wen= (CheckBox)rootView.findViewById(R.id.keyword_push_Wen);
        keyword_push_Thu= (CheckBox)rootView.findViewById(R.id.keyword_push_Thu);
        keyword_push_Fri= (CheckBox)rootView.findViewById(R.id.keyword_push_Fri);
        keyword_push_Sat= (CheckBox)rootView.findViewById(R.id.keyword_push_Sat);
        keyword_push_All= (CheckBox)rootView.findViewById(R.id.keyword_push_All);

        pro_push_off.setOnClickListener(this);
        pro_push_1d.setOnClickListener(this);
        pro_push_1w.setOnClickListener(this);
        pro_push_2w.setOnClickListener(this);
        pro_push_1m.setOnClickListener(this);

        keyword_push_off.setOnClickListener(this);
        keyword_push_Sun.setOnClickListener(this);
        keyword_push_Mon.setOnClickListener(this);
        keyword_push_Tue.setOnClickListener(this);
        keyword_push_Wen.setOnClickListener(this);
        keyword_push_Thu.setOnClickListener(this);
        keyword_push_Fri.setOnClickListener(this);
        keyword_push_Sat.setOnClickListener(this);
        keyword_push_All.setOnClickListener(this);
        prolayout = (LinearLayout)rootView.findViewById(R.id.prolayout);
        pushlayout= (LinearLayout)rootView.findViewById(R.id.pushlayout);
        if(keyorpro.equals("key")) {
            prolayout.setVisibility(View.GONE);
        }else {
            pushlayout.setVisibility(View.GONE);
        }
        timePicker=(TimePicker)rootView.findViewById(R.id.timepicker);
         // Restores saved state only when a row exists; on a fresh table the picker and boxes keep
         // their layout defaults.
         if (c.getCount()>0) {
             // pushhour and pushminutes are written as ints but read back here as text and parsed;
             // a stored 7 comes back as "7" and sets hour 7.
             timePicker.setHour(Integer.parseInt(c.getString(1)));
             timePicker.setMinute(Integer.parseInt(c.getString(2)));
             // Clears the off box before checking the stored day, so only that day's box ends up
             // checked; a stored value that matches no case checks no box here.
             keyword_push_off.setChecked(false);
             switch (c.getString(0)) {
                 case "off":
                     keyword_push_off.setChecked(true);break;
                 case "Sun":
                     keyword_push_Sun.setChecked(true);break;
                 case "Mon":
                     keyword_push_Mon.setChecked(true);break;
                 case "Tue":
                     keyword_push_Tue.setChecked(true);break;
                 case "Wen":
                     keyword_push_Wen.setChecked(true);break;
                 case "Thu":
                     keyword_push_Thu.setChecked(true);break;
                 case "Fri":
                     keyword_push_Fri.setChecked(true);break;
                 case "Sat":
                     keyword_push_Sat.setChecked(true);break;
                 case "All":
                     keyword_push_All.setChecked(true);break;
             }
        }
        c.close();
        // Kept in the saveSchedule field so onClick can run the same save code directly, passing
        // the picker's current hour and minute.
        timePicker.setOnTimeChangedListener(saveSchedule = new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Logs both groups' current choices; only the weekday choice and the time are
                // written below.
                Log.i("TimePicker", hourOfDay+":"+minute+"  / pro "+getProchoose()+"/ key "+getKeychoose() );
                // A time change saves, and so does a weekday click (onClick calls this); the chosen
                // weekday is written with the time.
                cv.put("pushhour", hourOfDay);
                cv.put("pushminutes", minute);
                cv.put("pushday", getKeychoose());
                // Insert or update is decided by a fresh count, so the table keeps a single row.
                // update with a null where clause rewrites every row of the table.
                if(DatabaseUtils.queryNumEntries(dbwr, "keywordpushdata")>0){
                    dbwr.update("keywordpushdata", cv, null, null);
                }else{
                    dbwr.insert("keywordpushdata", null, cv);
                }
            }
        });

        return rootView;
    }
    /**
     * Tests the boxes in the order off, Sun to Sat, All, so a later checked box overrides an
     * earlier one; with Mon and All both checked it returns "All", and with none checked it keeps
     * the initial "off". These codes are the ones onCreateView's switch reads back.
     */
    public String getKeychoose(){
        String Keychoose = "off";
        if (keyword_push_off.isChecked()) {
            Keychoose = "off";
        }
        if (keyword_push_Sun.isChecked()) {
            Keychoose = "Sun";
        }
        if (keyword_push_Mon.isChecked()) {
            Keychoose = "Mon";
        }
        if (keyword_push_Tue.isChecked()) {
            Keychoose = "Tue";
        }
        if (keyword_push_Wen.isChecked()) {
            Keychoose = "Wen";
        }
        if (keyword_push_Thu.isChecked()) {
            Keychoose = "Thu";
        }
        if (keyword_push_Fri.isChecked()) {
            Keychoose = "Fri";
        }
        if (keyword_push_Sat.isChecked()) {
            Keychoose = "Sat";
        }
        if (keyword_push_All.isChecked()) {
            Keychoose = "All";
        }
        return Keychoose;
    }
    /**
     * Same scheme for the interval group, with codes off, 1d, 1w, 2w and 1m, the last checked box
     * winning and "off" when none is checked; its value is only logged in this class.
     */
    public String getProchoose(){
        String Prochoose = "off";
        if (pro_push_off.isChecked()) {
            Prochoose = "off";
        }
        if (pro_push_1d.isChecked()) {
            Prochoose = "1d";
        }
        if (pro_push_1w.isChecked()) {
            Prochoose = "1w";
        }
        if (pro_push_2w.isChecked()) {
            Prochoose = "2w";
        }
        if (pro_push_1m.isChecked()) {
            Prochoose = "1m";
        }
        return Prochoose;
    }

    @Override
    public void onClick(View v) {
        if (v == pro_push_off) {
            pro_push_1d.setChecked(false);
            pro_push_1w.setChecked(false);
            pro_push_2w.setChecked(false);
            pro_push_1m.setChecked(false);
        }
        if (v == pro_push_1d) {
            pro_push_off.setChecked(false);
            pro_push_1w.setChecked(false);
            pro_push_2w.setChecked(false);
            pro_push_1m.setChecked(false);
        }
        if (v == pro_push_1w) {
            pro_push_off.setChecked(false);
            pro_push_1d.setChecked(false);
            pro_push_2w.setChecked(false);
            pro_push_1m.setChecked(false);
        }
        if (v == pro_push_2w) {
            pro_push_off.setChecked(false);
            pro_push_1d.setChecked(false);
            pro_push_1w.setChecked(false);
            pro_push_1m.setChecked(false);
        }
        if (v == pro_push_1m) {
            pro_push_off.setChecked(false);
            pro_push_1d.setChecked(false);
            pro_push_1w.setChecked(false);
            pro_push_2w.setChecked(false);
        }

        // The weekday branches do the same for the nine weekday boxes and never touch the interval
        // group above, so the two groups stay independent.
        if (v == keyword_push_off) {
            keyword_push_Sun.setChecked(false);
            keyword_push_Mon.setChecked(false);
            keyword_push_Tue.setChecked(false);
            keyword_push_Wen.setChecked(false);
            keyword_push_Thu.setChecked(false);
            keyword_push_Fri.setChecked(false);
            keyword_push_Sat.setChecked(false);
            keyword_push_All.setChecked(false);
        }
        if (v == keyword_push_Sun) {
            keyword_push_off.setChecked(false);
            keyword_push_Mon.setChecked(false);
            keyword_push_Tue.setChecked(false);
            keyword_push_Wen.setChecked(false);
            keyword_push_Thu.setChecked(false);
            keyword_push_Fri.setChecked(false);
            keyword_push_Sat.setChecked(false);
            keyword_push_All.setChecked(false);
        }
        if (v == keyword_push_Mon) {
            keyword_push_off.setChecked(false);
            keyword_push_Sun.setChecked(false);
            keyword_push_Tue.setChecked(false);
            keyword_push_Wen.setChecked(false);
            keyword_push_Thu.setChecked(false);
            keyword_push_Fri.setChecked(false);
            keyword_push_Sat.setChecked(false);
            keyword_push_All.setChecked(false);
        }
        if (v == keyword_push_Tue) {
            keyword_push_off.setChecked(false);
            keyword_push_Sun.setChecked(false);
            keyword_push_Mon.setChecked(false);
            keyword_push_Wen.setChecked(false);
            keyword_push_Thu.setChecked(false);
            keyword_push_Fri.setChecked(false);
            keyword_push_Sat.setChecked(false);
            keyword_push_All.setChecked(false);
        }
        if (v == keyword_push_Wen) {
            keyword_push_off.setChecked(false);
            keyword_push_Sun.setChecked(false);
            keyword_push_Mon.setChecked(false);
            keyword_push_Tue.setChecked(false);
            keyword_push_Thu.setChecked(false);
            keyword_push_Fri.setChecked(false);
            keyword_push_Sat.setChecked(false);
            keyword_push_All.setChecked(false);
        }
        if (v == keyword_push_Thu) {
            keyword_push_off.setChecked(false);
            keyword_push_Sun.setChecked(false);
            keyword_push_Mon.setChecked(false);
            keyword_push_Tue.setChecked(false);
            keyword_push_Wen.setChecked(false);
            keyword_push_Fri.setChecked(false);
            keyword_push_Sat.setChecked(false);
            keyword_push_All.setChecked(false);
        }
        if (v == keyword_push_Fri) {
            keyword_push_off.setChecked(false);
            keyword_push_Sun.setChecked(false);
            keyword_push_Mon.setChecked(false);
            keyword_push_Tue.setChecked(false);
            keyword_push_Wen.setChecked(false);
            keyword_push_Thu.setChecked(false);
            keyword_push_Sat.setChecked(false);
            keyword_push_All.setChecked(false);
        }
        if (v == keyword_push_Sat) {
            keyword_push_off.setChecked(false);
            keyword_push_Sun.setChecked(false);
            keyword_push_Mon.setChecked(false);
            keyword_push_Tue.setChecked(false);
            keyword_push_Wen.setChecked(false);
            keyword_push_Thu.setChecked(false);
            keyword_push_Fri.setChecked(false);
            keyword_push_All.setChecked(false);
        }

        if (v == keyword_push_All) {
            keyword_push_off.setChecked(false);
            keyword_push_Sun.setChecked(false);
            keyword_push_Mon.setChecked(false);
            keyword_push_Tue.setChecked(false);
            keyword_push_Wen.setChecked(false);
            keyword_push_Thu.setChecked(false);
            keyword_push_Fri.setChecked(false);
            keyword_push_Sat.setChecked(false);
        }
        // Only a box whose direct parent is pushlayout triggers a save; the day saved is what
        // getKeychoose returns after the unchecking above, paired with the picker's current time.
        if (v.getParent() == pushlayout) {
            saveSchedule.onTimeChanged(timePicker, timePicker.getHour(), timePicker.getMinute());
        }
    }
}
