/*
 * Draws one radio button per keyword row, labelled with keywordsarray[position][0], and records
 * clicks in deletearray at the same position. It stores the entry's index 4 value when the button
 * is selected and "X" when it is deselected. deletearray must be at least as long as
 * keywordsarray.
 */
package cn.lansarix.app.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import cn.lansarix.app.R;

public class KeywordsdeleteAdapter extends BaseAdapter {

	private OnMyKeywordsdeleteAdapterListener onMyKeywordsdeleteAdapterListener;
	public String[][] keywordsarray = new String[0][];
	public String[] deletearray = new String[0];

	private Context m_context;

	public KeywordsdeleteAdapter(Context context,
			OnMyKeywordsdeleteAdapterListener li) {
		m_context = context;
		this.onMyKeywordsdeleteAdapterListener = li;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(m_context).inflate(
					R.layout.keywordsitemdelete, parent, false);
		}
		// Click counter for this binding only; each getView starts the button unchecked with the
		// counter at 0. On the first click the button checks itself, the counter goes to 1 and the
		// index 4 value is stored. On the second click the still-checked button is cleared, "X" is
		// stored and the counter returns to 0.
		final int[] setcheck = { 0 };
		final RadioButton deletradio = (RadioButton) convertView
				.findViewById(R.id.deletradio);
		deletradio.setChecked(false);
		deletradio.setText(keywordsarray[position][0]);
		// A second click on a checked radio button unchecks it and marks the entry with "X"
		deletradio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (setcheck[0] == 1) {
					if (deletradio.isChecked()) {
						deletradio.setChecked(false);
						deletearray[position] = "X";
					}
				}
				if (setcheck[0] == 0) {
					if (deletradio.isChecked()) {
						setcheck[0]++;
					} else {
						setcheck[0]--;
					}
					deletearray[position] = keywordsarray[position][4];
				} else {
					setcheck[0]--;
				}
				Log.i("deletradio", deletradio.isChecked() + "/"
						+ setcheck[0]);
			}
		});
		return convertView;
	}

	public interface OnMyKeywordsdeleteAdapterListener {

	}
}
