/*
 * Takes newline-separated keywords for one website and inserts each one as a row of "mytable" with
 * placeholder ranks, then goes back. OnFragmentShow resets the form whenever the fragment is
 * created or shown again, and reads the site name and its current keyword count from params.
 * onCommit checks the total against a limit of ten and writes through the database opened in
 * onCreateView.
 */
package cn.lansarix.app.Fragments;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.lansarix.app.Activities.Mydbhelper;
import cn.lansarix.app.R;

public class FragmentSeoKeywordAdd extends VFragment {
    private CheckBox c_checkBaidu;
    private CheckBox c_checkBing;
    private TextView c_complete;
    private EditText c_keywordsinput;
    /**
     * Count of keywords the site already has, taken from params; it keeps its last value, 0 at
     * first, if params lacks it.
     */
    private int m_keywordlen;
    SQLiteDatabase m_dbwr;
    Mydbhelper m_helper;
    private String m_website;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View reValue = inflater.inflate(R.layout.fragment_seo_keyword_add, container, false);

        InitBackKey(reValue);

        c_complete = (TextView) reValue.findViewById(R.id.addkeyword_complete);
        c_checkBaidu = (CheckBox) reValue.findViewById(R.id.checkBoxbaidu);
        c_checkBing = (CheckBox) reValue.findViewById(R.id.checkBoxbing);
        c_keywordsinput = (EditText) reValue.findViewById(R.id.keywordsfillin);
        c_complete.setClickable(true);
        c_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCommit(c_keywordsinput.getEditableText().toString());
            }
        });

        m_helper = new Mydbhelper(getContext());
        m_dbwr = m_helper.getWritableDatabase();

        OnFragmentShow();

        return reValue;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // A hidden fragment keeps its view, so the form is reset each time it is shown again.
        if (!hidden) {
            OnFragmentShow();
        }

        super.onHiddenChanged(hidden);
    }

    private void OnFragmentShow() {
        c_keywordsinput.setText("");

        c_checkBaidu.setChecked(true);
        c_checkBing.setChecked(true);

        // params: "<website><div/><existing keyword count>"
        if (params != null && params.length() > 3) {
            if (params.contains("<div/>")) {
                String[] tparams = params.split("<div/>");

                if (tparams.length > 1) {
                    m_keywordlen = Integer.valueOf(tparams[1]);
                    m_website = tparams[0];
                }
            }
        }
    }

    private void onCommit(String keywords) {
        if (keywords == null || keywords.length() < 1) {
            ShowPopToast(R.string.SERP_Keyword_PlaceHolder);
            return;
        }

        // split drops trailing empty strings, so a final newline adds no entry.
        String[] keywordsfillinarray = keywords.split("\n");

        // The limit counts every line, including short ones skipped below. For example, 4 stored
        // plus 7 lines makes 11 and is refused.
        if ((keywordsfillinarray.length + m_keywordlen) > 10) {
            ShowPopToast(R.string.SERP_Add_Alert);
            return;
        }

        // One ContentValues is reused, and each pass overwrites the same five keys.
        ContentValues cv = new ContentValues();
        boolean added = false;

        for (int i = 0; i < keywordsfillinarray.length; i++) {
            // Blank or one-character lines are skipped without a message.
            if (keywordsfillinarray[i] == null || keywordsfillinarray[i].length() < 2) {
                continue;
            }

            cv.put("webname", m_website);
            cv.put("keyword", keywordsfillinarray[i]);
            // rankgoogle always starts as "..."; the checkboxes choose "..." or "-" for the other
            // two columns.
            cv.put("rankgoogle", "...");

            if (c_checkBaidu.isChecked()) {
                cv.put("rankbaidu", "...");
            } else {
                cv.put("rankbaidu", "-");
            }

            if (c_checkBing.isChecked()) {
                cv.put("rankbing", "...");
            } else {
                cv.put("rankbing", "-");
            }

            if (m_dbwr.insert("mytable", null, cv) > 0) {
                added = true;
            } else {
                // Each failed insert shows its own toast, and the loop goes on with the next line.
                ShowPopToast(R.string.operation_fail);
            }
        }
        // One success toast and one way back for all the lines added.
        if (added) {
            ShowPopToast(R.string.feedback_success_title);
            onKeyBack();
        }
    }

}
