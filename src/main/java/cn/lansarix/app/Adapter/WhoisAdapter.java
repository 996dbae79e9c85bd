/*
 * Shows label and value pairs as two-line rows. getView reads row n from keyvalue[n], using the
 * first element as the title and the second as the detail text. The caller must assign a filled
 * keyvalue array before the list shows anything, since the adapter reads no other source.
 */
package cn.lansarix.app.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lansarix.app.R;

public class WhoisAdapter extends BaseAdapter {
    public int LEN = 14;
    public static final int SET_handle = 0;
    public static final int SET_type = 1;
    public static final int SET_name = 2;
    public static final int SET_organization = 3;
    public static final int SET_email = 4;
    public static final int SET_address = 5;
    public static final int SET_zipcode = 6;
    public static final int SET_city = 7;
    public static final int SET_state = 8;
    public static final int SET_country = 9;
    public static final int SET_phone = 10;
    public static final int SET_fax = 11;
    public static final int SET_created = 12;
    public static final int SET_changed = 13;

    public String handle, type, name, organization, email, address,  zipcode,city,state, country,
                  phone,fax,created;
    public String changed="";

    public String Value="";
    public String Key="";
    private Context m_context;
    /**
     * Each inner array is {label, value}. The array starts empty, so no pairs exist until a filled
     * array is assigned.
     */
    public String[][] keyvalue = {
    };

    public WhoisAdapter(Context context) {
        m_context = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(m_context).inflate(R.layout.toolitem, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.tool_textView_title);
        TextView subtext = (TextView) convertView.findViewById(R.id.tool_textView_detail);

        // Every inner array needs at least two elements, or this indexing throws
        // ArrayIndexOutOfBoundsException.
        title.setText(keyvalue[position][0]);
        subtext.setText(keyvalue[position][1]);

        return convertView;
    }

    @Override
    public int getCount() {
        // The count is one less than the number of pairs. For example, with 15 pairs, rows 0 to 13
        // are shown and the 15th pair is never requested.
        return keyvalue.length-1;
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
