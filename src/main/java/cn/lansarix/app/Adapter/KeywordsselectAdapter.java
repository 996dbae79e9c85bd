/*
 * Binds rows of a keyword table to list items. Each row of keywordsarray is a String array: cell 0
 * is the word, and cells 1 to 3 belong to the Google, Baidu and Bing labels. getView writes "-"
 * into empty cells in place. It then colors each engine label blue with white text when its cell
 * holds a value, and light grey with black text when it holds "-". A writable database from
 * Mydbhelper is opened on the first bind and kept in a field for later binds.
 */
package cn.lansarix.app.Adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lansarix.app.Activities.Mydbhelper;
import cn.lansarix.app.R;

public class KeywordsselectAdapter extends BaseAdapter {

    private Context m_context;
    private OnMyKeywordsselectAdapterListener onMyKeywordsselectAdapterListener;
    public boolean pen = false;
    /**
     * Starts empty, so getCount returns 0 until a caller assigns an array. Every row must hold at
     * least four cells, because getView reads indexes 0 to 3.
     */
    public String[][] keywordsarray = {};
    SQLiteDatabase dbwr;
    ContentValues cv;


    public KeywordsselectAdapter(Context context, OnMyKeywordsselectAdapterListener listener) {
        m_context = context;
        onMyKeywordsselectAdapterListener = listener;
    }

    @Override
    public int getCount() {
        return keywordsarray.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(m_context).inflate(R.layout.keywordsitem, parent, false);
        }

        final TextView words = (TextView) convertView.findViewById(R.id.words);
        final TextView country = (TextView) convertView.findViewById(R.id.country);
        final TextView google = (TextView) convertView.findViewById(R.id.google);
        final TextView baidu = (TextView) convertView.findViewById(R.id.baidu);
        final TextView bing = (TextView) convertView.findViewById(R.id.bing);


        // This runs before the loop below. On a row's first bind a null or empty word therefore
        // shows blank. The loop rewrites the array, so later binds of the same row show "-".
        words.setText(keywordsarray[position][0]);
        google.setText("Google");
        baidu.setText("Baidu");
        bing.setText("Bing");

        // Empty cells are shown as "-"
        for (int i = 0; i < 4; i++) {
            // The substitution is written back into keywordsarray, so it persists across binds. It
            // also lets the checks below call equals without a null check.
            if (keywordsarray[position][i] == null || keywordsarray[position][i].length() < 1) {
                keywordsarray[position][i] = "-";
            }
        }

        if (keywordsarray[position][1].equals("-")) {
            google.setBackgroundColor(Color.parseColor("#f0f0f0"));
            google.setTextColor(Color.BLACK);
        } else {
            google.setBackgroundColor(Color.parseColor("#1189d5"));
            google.setTextColor(Color.WHITE);
        }

        if (keywordsarray[position][2].equals("-")) {
            baidu.setBackgroundColor(Color.parseColor("#f0f0f0"));
            baidu.setTextColor(Color.BLACK);
        } else {
            baidu.setBackgroundColor(Color.parseColor("#1189d5"));
            baidu.setTextColor(Color.WHITE);
        }

        if (keywordsarray[position][3].equals("-")) {
            bing.setBackgroundColor(Color.parseColor("#f0f0f0"));
            bing.setTextColor(Color.BLACK);
        } else {
            bing.setBackgroundColor(Color.parseColor("#1189d5"));
            bing.setTextColor(Color.WHITE);
        }



        // Opened once per adapter, not on every bind.
        if (dbwr == null) {
            dbwr = new Mydbhelper(m_context).getWritableDatabase();
        }
        // A fresh ContentValues replaces the field on every bind, unlike dbwr, which is kept.
        cv = new ContentValues();

        baidu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        bing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        // The Google label is colored above but then hidden. INVISIBLE keeps its space in the row
        // layout, where GONE would not.
        google.setVisibility(View.INVISIBLE);
        return convertView;
    }


    /**
     * Declares no methods; the constructor only stores the instance.
     */
    public interface OnMyKeywordsselectAdapterListener {
    }

}
