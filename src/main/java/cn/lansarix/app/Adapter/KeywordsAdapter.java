/*
 * Draws a list of keyword rows from keywordsarray. Each row shows the keyword, the rank text for
 * each engine and, for Baidu and Bing only, an up or down badge with the change since the previous
 * rank. Each row of keywordsarray needs at least eight strings: 0 is the keyword, 1 to 3 are the
 * Google, Baidu and Bing ranks, and 5 to 7 are the values shown in the badge texts. The row whose
 * index equals showrunning swaps one engine's rank for a rolling image chosen by showrunningK, so
 * callers update those two fields and then have the list redraw.
 */
package cn.lansarix.app.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lansarix.app.R;

import java.util.regex.Pattern;

public class KeywordsAdapter extends BaseAdapter {
	public Context m_context;
	private OnMyKeywordsAdapterListener OnMyKeywordsAdapterListener;
	public Boolean share;
	public Boolean edit;
	/**
	 * showrunning is the index of the row that shows the rolling indicator. showrunningK picks the
	 * engine to roll in that row: 0 for Google, 1 for Baidu, 2 for Bing, 3 for none.
	 */
	public Integer showrunning = 0;
	public Integer showrunningK = 0;
	public Boolean delete = false;
	public String[][] keywordsarray = new String[0][];
	/**
	 * Overwritten with the position of the last row drawn. getView reads it to choose which row to
	 * pad.
	 */
	public Integer Position = 0;

	public KeywordsAdapter(Context context, OnMyKeywordsAdapterListener listener) {
		m_context = context;
		OnMyKeywordsAdapterListener = listener;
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
			convertView = LayoutInflater.from(m_context).inflate(
					R.layout.keywordsitem, parent, false);
		}
		Position = position;
		ImageView googleupdownimg = (ImageView) convertView
				.findViewById(R.id.googleupdownimg);
		ImageView baiduupdownimg = (ImageView) convertView
				.findViewById(R.id.baiduupdownimg);
		ImageView bingupdownimg = (ImageView) convertView
				.findViewById(R.id.bingupdownimg);
		LinearLayout googleuprank = (LinearLayout) convertView
				.findViewById(R.id.googleuprank);
		LinearLayout baiduuprank = (LinearLayout) convertView
				.findViewById(R.id.baiduuprank);
		LinearLayout binguprank = (LinearLayout) convertView
				.findViewById(R.id.binguprank);
		TextView googleup = (TextView) convertView.findViewById(R.id.googleup);
		TextView baiduup = (TextView) convertView.findViewById(R.id.baiduup);
		TextView bingup = (TextView) convertView.findViewById(R.id.bingup);
		LinearLayout LLgoogleroll = (LinearLayout) convertView
				.findViewById(R.id.LLgoogleroll);
		ImageView googleroll = (ImageView) convertView
				.findViewById(R.id.googleroll);
		LinearLayout LLbaiduroll = (LinearLayout) convertView
				.findViewById(R.id.LLbaiduroll);
		ImageView baiduroll = (ImageView) convertView
				.findViewById(R.id.baiduroll);
		LinearLayout LLbingroll = (LinearLayout) convertView
				.findViewById(R.id.LLbingroll);
		ImageView bingroll = (ImageView) convertView.findViewById(R.id.bingroll);
		// One animation instance is loaded per call, shared by all three rolling images and
		// started at once.
		Animation am = AnimationUtils.loadAnimation(m_context,
				R.anim.keywordroll);
		googleroll.setAnimation(am);
		baiduroll.setAnimation(am);
		bingroll.setAnimation(am);
		am.startNow();
		TextView words = (TextView) convertView.findViewById(R.id.words);
		TextView country = (TextView) convertView.findViewById(R.id.country);
		TextView google = (TextView) convertView.findViewById(R.id.google);
		TextView baidu = (TextView) convertView.findViewById(R.id.baidu);
		TextView bing = (TextView) convertView.findViewById(R.id.bing);
		// The Google rank text starts hidden here. The running-row branch later sets it to GONE
		// and other rows leave it INVISIBLE, so it is never visible.
		google.setVisibility(View.INVISIBLE);
		if (keywordsarray == null) {
			keywordsarray = new String[1][8];
		}
		// Null cells in the current row become "-1", so the setText and equals calls below always
		// get a string. This writes back into keywordsarray itself.
		for (int i = 0; i < 8; i++) {
			if (keywordsarray[Position][i] == null)
				keywordsarray[Position][i] = "-1";
		}
		words.setText(keywordsarray[position][0]);
		google.setText(keywordsarray[position][1]);
		baidu.setText(keywordsarray[position][2]);
		bing.setText(keywordsarray[position][3]);
		googleup.setText(keywordsarray[position][5]);
		baiduup.setText(keywordsarray[position][6]);
		bingup.setText(keywordsarray[position][7]);
		// "N/A" ranks are drawn grey and all others black. The colour is set on every call because
		// row views are recycled.
		if (keywordsarray[position][1].equals("N/A")) {
			google.setTextColor(Color.parseColor("#959595"));
		} else {
			google.setTextColor(Color.parseColor("#000000"));
		}
		if (keywordsarray[position][2].equals("N/A")) {
			baidu.setTextColor(Color.parseColor("#959595"));
		} else {
			baidu.setTextColor(Color.parseColor("#000000"));
		}
		if (keywordsarray[position][3].equals("N/A")) {
			bing.setTextColor(Color.parseColor("#959595"));
		} else {
			bing.setTextColor(Color.parseColor("#000000"));
		}

			words.setTextColor(Color.BLACK);
			// The Google change badge is always hidden; only Baidu and Bing get one.
			googleuprank.setVisibility(View.GONE);
			
			// Index 2/3 hold the current Baidu/Bing rank, index 6/7 the previous one
			if (!keywordsarray[position][2].equals("-")) {
				baiduuprank.setVisibility(View.VISIBLE);
				// Both values must be plain signed integers, or the badge hides. Example: previous
				// 9 and current 5 give an up arrow and "+4" in the up colour. Current 12 gives a
				// down arrow and "-3" in the down colour.
				if (isInteger(keywordsarray[position][6])
						&& isInteger(keywordsarray[position][2])) {
					if (Integer.valueOf(keywordsarray[position][2]) < Integer
							.valueOf(keywordsarray[position][6])) {
						baiduupdownimg.setImageResource(R.drawable.keyword_up);
						baiduup.setTextColor(Color.parseColor("#1189d5"));
						baiduup.setText(("+" + (Integer
								.valueOf(keywordsarray[position][6]) - Integer
								.valueOf(keywordsarray[position][2]))));
					} else if (Integer
							.valueOf(keywordsarray[position][2]).equals(Integer
							.valueOf(keywordsarray[position][6]))) {
						// Equal ranks hide the badge, although its text is still set, to "+0".
						baiduuprank.setVisibility(View.GONE);
						baiduup.setText(("+" + (Integer
								.valueOf(keywordsarray[position][6]) - Integer
								.valueOf(keywordsarray[position][2]))));
					} else {
						baiduupdownimg.setImageResource(R.drawable.keyword_down);
						baiduup.setText(("-" + (Integer
								.valueOf(keywordsarray[position][2]) - Integer
								.valueOf(keywordsarray[position][6]))));
						baiduup.setTextColor(Color.parseColor("#ff4d7a"));
					}
				} else {
					baiduuprank.setVisibility(View.GONE);
				}
			} else {
				baiduuprank.setVisibility(View.GONE);
			}
			// Applies the same up, down and equal rules as the Baidu badge to the Bing pair.
			if (!keywordsarray[position][3].equals("-")) {
				binguprank.setVisibility(View.VISIBLE);
				if (isInteger(keywordsarray[position][7])
						&& isInteger(keywordsarray[position][3])) {
					if (Integer.valueOf(keywordsarray[position][3]) < Integer
							.valueOf(keywordsarray[position][7])) {
						bingupdownimg
								.setImageResource(R.drawable.keyword_up);
						bingup.setText(("+" + (Integer
								.valueOf(keywordsarray[position][7]) - Integer
								.valueOf(keywordsarray[position][3]))));
						bingup.setTextColor(Color.parseColor("#1189d5"));
					} else if (Integer
							.valueOf(keywordsarray[position][3]).equals(Integer
							.valueOf(keywordsarray[position][7]))) {
						binguprank.setVisibility(View.GONE);
						bingup.setText(("+" + (Integer
								.valueOf(keywordsarray[position][7]) - Integer
								.valueOf(keywordsarray[position][3]))));
					} else {
						bingupdownimg
								.setImageResource(R.drawable.keyword_down);
						bingup.setText(("-" + (Integer
								.valueOf(keywordsarray[position][3]) - Integer
								.valueOf(keywordsarray[position][7]))));
						bingup.setTextColor(Color.parseColor("#ff4d7a"));
					}
				} else {
					binguprank.setVisibility(View.GONE);
				}
			} else {
				binguprank.setVisibility(View.GONE);
			}

		// Show the rolling indicator for the engine currently being queried
		if(position == showrunning){
			// Each case shows the rolling image for one engine and the plain rank for the others.
			// Case 3 shows no rolling image.
			switch (showrunningK) {
			case 0:
				google.setVisibility(View.GONE);
				LLgoogleroll.setVisibility(View.VISIBLE);
				baidu.setVisibility(View.VISIBLE);
				LLbaiduroll.setVisibility(View.GONE);
				bing.setVisibility(View.VISIBLE);
				LLbingroll.setVisibility(View.GONE);
				break;
			case 1:
				google.setVisibility(View.VISIBLE);
				LLgoogleroll.setVisibility(View.GONE);
				baidu.setVisibility(View.GONE);
				LLbaiduroll.setVisibility(View.VISIBLE);
				bing.setVisibility(View.VISIBLE);
				LLbingroll.setVisibility(View.GONE);
				break;
			case 2:
				google.setVisibility(View.VISIBLE);
				LLgoogleroll.setVisibility(View.GONE);
				baidu.setVisibility(View.VISIBLE);
				LLbaiduroll.setVisibility(View.GONE);
				bing.setVisibility(View.GONE);
				LLbingroll.setVisibility(View.VISIBLE);
				break;
			case 3:
				google.setVisibility(View.VISIBLE);
				LLgoogleroll.setVisibility(View.GONE);
				baidu.setVisibility(View.VISIBLE);
				LLbaiduroll.setVisibility(View.GONE);
				bing.setVisibility(View.VISIBLE);
				LLbingroll.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			// This runs after the switch, so in the running row the Google rank and its roll are
			// hidden whatever showrunningK is.
			google.setVisibility(View.GONE);
			LLgoogleroll.setVisibility(View.GONE);
		} else {
			// A recycled view may have shown the running row: other rows show their ranks, no roll.
			LLgoogleroll.setVisibility(View.GONE);
			baidu.setVisibility(View.VISIBLE);
			LLbaiduroll.setVisibility(View.GONE);
			bing.setVisibility(View.VISIBLE);
			LLbingroll.setVisibility(View.GONE);
		}
		return convertView;
	}

	public interface OnMyKeywordsAdapterListener {

	}

	/**
	 * Accepts an optional + or - followed by one or more digits, such as "-12" or "+3". It rejects
	 * "N/A" and a lone "-".
	 */
	public static boolean isInteger(String str) {
		return Pattern.compile("^[-\\+]?[\\d]+$").matcher(str).matches();
	}

}
