/*
 * Supplies a fixed three-row list, each row pairing a localized label with one of the public
 * strings created, changed and expires. Callers assign those strings and then have the list
 * redraw. getView picks the label and value by row position and fills either a reused or a newly
 * inflated toolitem row.
 */
package cn.lansarix.app.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lansarix.app.R;

public class DateAdapter extends BaseAdapter {
	/**
	 * Row positions that getView switches on. They run from 0 to LEN-1, so adding a row needs a
	 * new constant, a new case and a larger LEN.
	 */
	public static final int SET_created = 0;
	public static final int SET_changed = 1;
	public static final int SET_expires = 2;
	private static int LEN = 3;
	public String created;
	public String changed;
	public String expires;
	private Context m_context;
	public DateAdapter(Context context){
		m_context = context;
	}
	@Override
	public int getCount() {
		return LEN;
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
		if(convertView == null){
			convertView = LayoutInflater.from(m_context).inflate(R.layout.toolitem, parent, false);
		}
		TextView title = (TextView) convertView
				.findViewById(R.id.tool_textView_title);
		TextView subtext = (TextView) convertView
				.findViewById(R.id.tool_textView_detail);
		switch(position){
		case SET_created:
			title.setText(m_context.getString(R.string.Created_Date));
			subtext.setText(created);
			break;
		case SET_changed:
			title.setText(m_context.getString(R.string.Changed_Date));
			subtext.setText(changed);
			break;
		case SET_expires:
			title.setText(m_context.getString(R.string.Expires_Date));
			subtext.setText(expires);
			break;
		default:
			break;
		}
		return convertView;
	}
}
