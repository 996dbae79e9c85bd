/*
 * Supplies a fixed six-row list describing an IP lookup: address, region, country, city, latitude
 * and longitude. Callers fill the public strings and then have the list redraw. getView maps each
 * row position to a localized title and the matching string, shown in a reused or newly inflated
 * toolitem row.
 */
package cn.lansarix.app.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lansarix.app.R;

public class IPAdapter extends BaseAdapter {
	/**
	 * Row positions 0 to 5. getCount returns LEN, so each constant needs a matching case in
	 * getView, and LEN must equal the number of constants.
	 */
	public static final int SET_ip = 0;
	public static final int SET_region = 1;
	public static final int SET_country_name = 2;
	public static final int SET_city = 3;
	public static final int SET_latitude = 4;
	public static final int SET_longitude = 5;
	private static int LEN = 6;
	public String ip;
	public String region;
	public String country_name;
	public String city;
	public String latitude;
	public String longitude;

	private Context m_context;

	public IPAdapter(Context context) {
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
		// Rows keep no holder, so both TextViews are looked up on every call. A field that is
		// still null shows as empty text.
		if (convertView == null) {
			convertView = LayoutInflater.from(m_context).inflate(R.layout.toolitem,
					parent, false);
		}
		TextView title = (TextView) convertView
				.findViewById(R.id.tool_textView_title);
		TextView subtext = (TextView) convertView
				.findViewById(R.id.tool_textView_detail);
		switch (position) {
		case SET_ip:
			title.setText(m_context.getString(R.string.IPChecker_IP));
			subtext.setText(ip);
			break;
		case SET_region:
			title.setText(m_context.getString(R.string.IPChecker_Region));
			subtext.setText(region);
			break;
		case SET_country_name:
			title.setText(m_context.getString(R.string.IPChecker_Country));
			subtext.setText(country_name);
			break;
		case SET_city:
			title.setText(m_context.getString(R.string.IPChecker_City));
			subtext.setText(city);
			break;
		case SET_latitude:
			title.setText(m_context.getString(R.string.IPChecker_Lat));
			subtext.setText(latitude);
			break;
		case SET_longitude:
			title.setText(m_context.getString(R.string.IPChecker_Lon));
			subtext.setText(longitude);
			break;
		}
		return convertView;
	}

}
