/*
 * Holds an in-memory list of keywords, each with a Baidu rank, a Bing rank and a selection state,
 * and draws each one as a row with the keyword, both ranks and an optional check image. Entries
 * are added or updated either by id or by keyword text, and are then looked up, re-ranked, flagged
 * or removed. Callers must have the list redraw after changing data. Ranks above 100 display as
 * ">100", and a keyword that is not found reads back as rank 101, so it displays the same way.
 */
package cn.lansarix.app.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lansarix.app.R;

import java.util.ArrayList;
import java.util.List;

public class KeywordRankAdapter extends BaseAdapter {
	/**
	 * One keyword entry. An m_stu below 0 hides the check image, 0 shows it unchecked, and any
	 * other value shows it checked.
	 */
	private class KeywordRankData {
		public String m_id;
		public String m_text;
		public int m_stu;
		public int m_rankbaidu;
		public int m_rankbing;
		public int m_rankbaiduadd;
		public int m_rankbingadd;
	}

	private List<KeywordRankData> m_data;
	private Context m_context;

	public KeywordRankAdapter(Context context) {
		m_context = context;
		m_data = new ArrayList<KeywordRankData>();
	}

	/**
	 * Returns the entry's string id, unlike getItemId, which always returns 0. Entries created by
	 * the keyword overload of SetRankingData have a null id.
	 */
	public String getItemID(int position) {
		return m_data.get(position).m_id;
	}

	@Override
	public int getCount() {
		return m_data.size();
	}

	@Override
	public Object getItem(int position) {
		return m_data.get(position).m_text;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private class ViewHolder {

		public TextView c_keyword;
		public TextView c_rankbaidu;
		public TextView c_rankbing;
		public ImageView c_select;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder tholder;
		if (convertView == null) {
			// The row is inflated with a null parent and tagged with a ViewHolder, so recycled
			// rows skip the findViewById lookups.
			convertView = LayoutInflater.from(m_context).inflate(
					R.layout.item_keywordrank, null);
			tholder = new ViewHolder();
			tholder.c_keyword = (TextView) convertView
					.findViewById(R.id.keywordrank_keyword);
			tholder.c_rankbaidu = (TextView) convertView
					.findViewById(R.id.keywordrank_baidu);
			tholder.c_rankbing = (TextView) convertView
					.findViewById(R.id.keywordrank_bing);
			tholder.c_select = (ImageView) convertView
					.findViewById(R.id.keywordrank_select);
			convertView.setTag(tholder);
		} else {
			tholder = (ViewHolder) convertView.getTag();
		}
		KeywordRankData tdata = m_data.get(position);
		// Every row shows its keyword; only rows with m_stu >= 0 show the check image.
		tholder.c_keyword.setText(tdata.m_text);
		if (tdata.m_stu < 0) {
			tholder.c_select.setVisibility(View.GONE);
		} else {
			tholder.c_select.setVisibility(View.VISIBLE);
			if (tdata.m_stu == 0) {
				tholder.c_select.setImageResource(R.drawable.unchecked);
			} else {
				tholder.c_select.setImageResource(R.drawable.checked);
			}
		}
		// Example: rank 37 prints "37", and rank 101 prints ">100".
		if (tdata.m_rankbaidu > 100) {
			tholder.c_rankbaidu.setText(">100");
		} else {
			tholder.c_rankbaidu.setText(String.valueOf(tdata.m_rankbaidu));
		}
		if (tdata.m_rankbing > 100) {
			tholder.c_rankbing.setText(">100");
		} else {
			tholder.c_rankbing.setText(String.valueOf(tdata.m_rankbing));
		}
		return convertView;
	}

	/**
	 * Keywords that are null or shorter than two characters are ignored. Otherwise the first entry
	 * with an equal id is overwritten, keeping its add fields, and if none matches a new entry is
	 * appended.
	 */
	public void SetRankingData(String id, String keyword, int stu,
			int rankbaidu, int rankbing) {
		if (keyword == null || keyword.length() < 2) {
			return;
		}
		boolean tflag = false;
		for (int i = 0; i < m_data.size(); ++i) {
			if (m_data.get(i).m_id.compareTo(id) == 0) {
				tflag = true;
				KeywordRankData tdata = m_data.get(i);
				tdata.m_text = keyword;
				tdata.m_stu = stu;
				tdata.m_rankbaidu = rankbaidu;
				tdata.m_rankbing = rankbing;
				break;
			}
		}
		if (!tflag) {
			KeywordRankData tndata = new KeywordRankData();
			tndata.m_id = id;
			tndata.m_text = keyword;
			tndata.m_stu = stu;
			tndata.m_rankbaidu = rankbaidu;
			tndata.m_rankbing = rankbing;
			m_data.add(tndata);
		}
	}

	public boolean DelRankingDataByID(String id) {
		boolean reValue = false;
		for (int i = 0; i < m_data.size(); ++i) {
			if (m_data.get(i).m_id.compareTo(id) == 0) {
				m_data.remove(i);
				reValue = true;
				break;
			}
		}
		return reValue;
	}

	public void ClearRankingData() {
		m_data.clear();
	}

	/**
	 * A searchtype of 0 sets the Baidu rank and 1 sets the Bing rank. Any other value, or an
	 * unknown keyword, changes nothing, and only the first entry with that text is touched.
	 */
	public void SetRank(String keyword, int searchtype, int num) {
		for (int i = 0; i < m_data.size(); ++i) {
			if (m_data.get(i).m_text.compareTo(keyword) == 0) {
				KeywordRankData tdata = m_data.get(i);
				if (searchtype == 0) {
					tdata.m_rankbaidu = num;
				} else if (searchtype == 1) {
					tdata.m_rankbing = num;
				}
				break;
			}
		}
	}

	/**
	 * Returns 101 when no entry matches or when searchtype is neither 0 nor 1, a value getView
	 * would show as ">100".
	 */
	public int GetRank(String keyword, int searchtype) {
		int reValue = 101;
		for (int i = 0; i < m_data.size(); ++i) {
			if (m_data.get(i).m_text.compareTo(keyword) == 0) {
				KeywordRankData tdata = m_data.get(i);
				if (searchtype == 0) {
					reValue = tdata.m_rankbaidu;
				} else if (searchtype == 1) {
					reValue = tdata.m_rankbing;
				}
				break;
			}
		}
		return reValue;
	}

	/**
	 * Matches on keyword text instead of id and also sets the two add fields, which getView does
	 * not display. A new entry gets no id and a selection state of 0, so it shows as unchecked.
	 */
	public void SetRankingData(String keyword, int rankbaidu, int rankbing,
			int rankbaiduadd, int rankbingadd) {
		if (keyword == null || keyword.length() < 2) {
			return;
		}
		boolean tflag = false;
		for (int i = 0; i < m_data.size(); ++i) {
			if (m_data.get(i).m_text.compareTo(keyword) == 0) {
				tflag = true;
				KeywordRankData tdata = m_data.get(i);
				tdata.m_rankbaidu = rankbaidu;
				tdata.m_rankbing = rankbing;
				tdata.m_rankbaiduadd = rankbaiduadd;
				tdata.m_rankbingadd = rankbingadd;
				break;
			}
		}
		if (!tflag) {
			KeywordRankData tndata = new KeywordRankData();
			tndata.m_text = keyword;
			tndata.m_rankbaidu = rankbaidu;
			tndata.m_rankbing = rankbing;
			tndata.m_rankbaiduadd = rankbaiduadd;
			tndata.m_rankbingadd = rankbingadd;
			m_data.add(tndata);
		}
	}

	/**
	 * Unlike SetRank, this updates every entry whose text equals keyword, not just the first.
	 */
	public void SetRankingStu(String keyword, int stu) {
		for (int i = 0; i < m_data.size(); ++i) {
			if (m_data.get(i).m_text.compareTo(keyword) == 0) {
				m_data.get(i).m_stu = stu;
			}
		}
	}

	/**
	 * Positions outside 0 to size-1 are ignored.
	 */
	public void SetRankingStu(int loc, int stu) {
		if (m_data.size() > loc && loc > -1) {
			m_data.get(loc).m_stu = stu;
		}
	}

	/**
	 * Returns -1 for an out-of-range position, the same value that hides the check image.
	 */
	public int GetRankingStu(int loc) {
		int reValue = -1;
		if (m_data.size() > loc && loc > -1) {
			reValue = m_data.get(loc).m_stu;
		}

		return reValue;
	}

}
