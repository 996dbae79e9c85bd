/*
 * Shows two fixed purchase plans built from string resources and highlights the plan whose index
 * equals m_selectloc with a different background. Callers change the highlight through
 * SetSelectLoc and must then refresh the list. getItem returns the price string for a plan.
 */
package cn.lansarix.app.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lansarix.app.R;

public class PurchaseAdapter extends BaseAdapter{

  private Context m_context;
  /**
   * -1 means nothing is selected. No position matches it, so every row gets the second background.
   */
  private int m_selectloc;
  private final int LEN = 2;

  public PurchaseAdapter(Context context)
  {
    m_context = context;
    m_selectloc = -1;
  }

  public int GetSelectLoc()
  {
    return m_selectloc;
  }
  /**
   * Accepts any value without checking it. Values other than 0 or 1 leave no row highlighted.
   */
  public void SetSelectLoc(int val)
  {
    m_selectloc = val;
  }

  @Override
  public int getCount() {
    return LEN;
  }

  /**
   * Position 0 returns the first price string and 1 the second. Any other position falls through
   * and returns "0".
   */
  @Override
  public Object getItem(int position) {
    String reValue = "0";
    switch (position){
      case 0:
        reValue = m_context.getString(R.string.purchase_price1);
        break;
      case 1:
        reValue = m_context.getString(R.string.purchase_price12);
        break;
    }
    return reValue;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder tviewholder;
    if(convertView == null) {
      convertView = LayoutInflater.from(m_context).inflate(R.layout.item_purchase, null);
      tviewholder = new ViewHolder();

      tviewholder.c_container = convertView.findViewById(R.id.itempurchase_container);
      tviewholder.c_title = (TextView)convertView.findViewById(R.id.itempurchase_title);
      tviewholder.c_detail = (TextView)convertView.findViewById(R.id.itempurchase_detail);
      tviewholder.c_price = (TextView)convertView.findViewById(R.id.itempurchase_price);
      tviewholder.c_recommend = convertView.findViewById(R.id.itempurchase_recommend);

      // Stores the holder on the view so recycled rows skip findViewById and read it back through
      // getTag.
      convertView.setTag(tviewholder);
    }
    else{
      tviewholder = (ViewHolder)convertView.getTag();
    }


    // Only the second plan shows the recommend marker. It is set to VISIBLE or GONE explicitly,
    // because a recycled view may carry the other state.
    switch (position){
      case 0:
        tviewholder.c_title.setText(R.string.purchase_title1);
        tviewholder.c_detail.setText(R.string.purchase_detail1);
        tviewholder.c_price.setText(R.string.purchase_price1);
        tviewholder.c_recommend.setVisibility(View.GONE);
        break;
      case 1:
        tviewholder.c_title.setText(R.string.purchase_title12);
        tviewholder.c_detail.setText(R.string.purchase_detail12);
        tviewholder.c_price.setText(R.string.purchase_price12);
        tviewholder.c_recommend.setVisibility(View.VISIBLE);
        break;
    }

    // Sets the background on every bind, so a recycled view never keeps a stale highlight.
    if(position == m_selectloc){
      tviewholder.c_container.setBackgroundResource(R.drawable.purchasebg);
    }
    else{
      tviewholder.c_container.setBackgroundResource(R.drawable.purchasebg2);
    }


    return convertView;
  }

  private class ViewHolder
  {
    public View c_container;
    public TextView c_title;
    public TextView c_detail;
    public TextView c_price;
    public View c_recommend;
  }
}
