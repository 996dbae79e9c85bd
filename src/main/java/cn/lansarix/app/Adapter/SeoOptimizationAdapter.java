/*
 * Shows the url of each Site in siteArray using the same row layout as MySiteAdapter. Edit button
 * taps are reported to the listener's buttonClick with the row position. There is no filtering by
 * online state and no level check. siteArray must be replaced and the list refreshed before any
 * rows appear.
 */
package cn.lansarix.app.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.lansarix.app.R;
import cn.lansarix.app.datas.Site;

public class SeoOptimizationAdapter extends BaseAdapter {

  public interface OnOptimizationAdapterListener {
    void buttonClick(int i);
  }

  public Site[] siteArray;
  public Button btnEditSite;
  OnOptimizationAdapterListener onOptimizationAdapterListener;

  private Context m_context;



  /**
   * Starts with an empty array, so getCount returns 0 until siteArray is assigned.
   */
  public SeoOptimizationAdapter(Context context, OnOptimizationAdapterListener onOptimizationAdapterListener) {
    siteArray = new Site[]{};
    this.m_context = context;
    this.onOptimizationAdapterListener = onOptimizationAdapterListener;
  }


  @Override
  public View getView(final int i, View convertView, ViewGroup viewGroup) {
    final int position = i;
    if (convertView == null) {
      convertView = LayoutInflater.from(m_context).inflate(R.layout.mysiteitem, viewGroup, false);
    }
    TextView tvSite = (TextView) convertView.findViewById(R.id.textView_site);
    // Overwritten on each bind, so the field refers only to the last row that was bound.
    btnEditSite = (Button) convertView.findViewById(R.id.button_editsite);
    ImageButton btnDeleteSite = (ImageButton) convertView.findViewById(R.id.imageButton_addsite);

    Site site = siteArray[i];

    tvSite.setText(site.url);

    // A new listener is set on each bind so a recycled button reports its current position, not
    // the one it had before.
    btnEditSite.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
          onOptimizationAdapterListener.buttonClick(position);
      }
    });

    return convertView;
  }

  @Override
  public int getCount() {
    return siteArray.length;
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
