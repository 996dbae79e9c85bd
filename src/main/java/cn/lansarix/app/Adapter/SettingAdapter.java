/*
 * Shows five settings rows, titled from string resources by position. The SET_* constants name
 * those positions, so callers can compare a tapped position against them. getItem and getItemId
 * carry no data.
 */
package cn.lansarix.app.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lansarix.app.R;

public class SettingAdapter extends BaseAdapter {

    private Context m_context;

    public static final int SET_DATA = 0;
    public static final int SET_WEB = 1;
    public static final int SET_LANG = 2;
    public static final int SET_ABOUT = 3;
    public static final int SET_LOGOUT = 4;
    /**
     * Matches the five SET_* constants at 0 to 4. Raising it without adding a case would show a
     * row whose title is left from its last use or from the layout.
     */
    private static int LEN = 5;

    public SettingAdapter(Context context) {
        m_context = context;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = LayoutInflater.from(m_context).inflate(R.layout.settingitem, viewGroup, false);
        }
        // The title is looked up on each bind, with no holder, and set from the case that matches
        // the position.
        TextView title = (TextView) convertView.findViewById(R.id.set_textView_title);
        switch (i) {
            case SET_DATA:
                title.setText(m_context.getString(R.string.Setting_UserInfo));

                break;
            case SET_WEB:
                title.setText(m_context.getString(R.string.Setting_MySite));
                break;
            case SET_LANG:
                title.setText(m_context.getString(R.string.Setting_Language));
                break;
            case SET_ABOUT:
                title.setText(m_context.getString(R.string.Setting_About));
                break;
            case SET_LOGOUT:
                title.setText(m_context.getString(R.string.Setting_SignOut));
                break;
        }

        return convertView;

    }

    @Override
    public int getCount() {
        return LEN;
    }

    @Override
    public Object getItem(int i) {
        return null;

    }

    @Override
    public long getItemId(int i) {
        return 0;

    }

}
