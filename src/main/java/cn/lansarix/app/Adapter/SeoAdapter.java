/*
 * Shows five fixed rows of site metrics, each with a title and an icon chosen by position, plus a
 * detail line taken from detailstrs. Callers fill the details through SetDetailData, using the
 * SEO_* constants as indices, or wipe them with ClearDetailData. Either way the list must then be
 * refreshed to show the new text.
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

public class SeoAdapter extends BaseAdapter {

    /**
     * These constants are both row positions and indices into detailstrs, so each must stay below
     * LEN.
     */
    public static final int SEO_SEARCH    =0;
    public static final int SEO_KEYWORD   =1;
    public static final int SEO_SOCIAL    =2;
    public static final int SEO_ALEXA     =3;
    public static final int SEO_PHONE     =4;

    private Context m_context;
    private final int LEN = 5;
    private String[] detailstrs;

    public SeoAdapter(Context context)
    {
        m_context = context;
        // Every slot starts as an empty string, so getView never receives null detail text before
        // data arrives.
        detailstrs = new String[LEN];
        for(int i = 0; i < LEN; ++i)
        {
            detailstrs[i] = "";
        }
    }
    /**
     * Resets the slots to empty strings instead of reallocating the array, so the array object
     * stays the same.
     */
    public void ClearDetailData()
    {
        for(int i = 0; i < LEN; ++i)
        {
            detailstrs[i] = "";
        }
    }
    /**
     * An index outside 0 to LEN-1, such as -1 or 5, is silently ignored.
     */
    public void SetDetailData(int loc,String str)
    {
        if(loc > -1 && loc < LEN)
        {
            detailstrs[loc] = str;
        }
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
        // The holder is created only when a view is inflated. Recycled views already carry one in
        // their tag.
        if(convertView == null)
        {
            convertView = LayoutInflater.from(m_context).inflate(R.layout.item_seo, null);
            ViewHolder tv = new ViewHolder();
            tv.c_detail = (TextView)convertView.findViewById(R.id.itemseo_detail);
            tv.c_title  = (TextView)convertView.findViewById(R.id.itemseo_title);
            tv.c_iconmain = (ImageView)convertView.findViewById(R.id.itemseo_icon);
            tv.c_iconsmall = (ImageView)convertView.findViewById(R.id.itemseo_smallimg);
            tv.c_more   = (ImageView)convertView.findViewById(R.id.itemseo_arrow);
            convertView.setTag(tv);
        }

        // Reads the holder back for both new and recycled views, which works because every
        // inflated view gets a tag just above.
        ViewHolder tv = (ViewHolder)convertView.getTag();

        // Every case hides the small icon and overwrites the title, detail and main icon, so
        // nothing from a recycled row carries over.
        switch (position)
        {
            case SEO_SEARCH:
                tv.c_title.setText(R.string.SEO_Optimize);
                tv.c_detail.setText(detailstrs[position]);
                tv.c_iconmain.setImageResource(R.drawable.seo_search);
                tv.c_iconsmall.setVisibility(View.GONE);
                break;
            case SEO_KEYWORD:
                tv.c_title.setText(R.string.SEO_Keyword);
                tv.c_detail.setText(detailstrs[position]);
                tv.c_iconmain.setImageResource(R.drawable.seo_keyword);
                tv.c_iconsmall.setVisibility(View.GONE);
                break;
            case SEO_SOCIAL:
                tv.c_title.setText(R.string.ShareCountVC);
                tv.c_detail.setText(detailstrs[position]);
                tv.c_iconmain.setImageResource(R.drawable.seo_social);
                tv.c_iconsmall.setVisibility(View.GONE);
                break;
            case SEO_ALEXA:
                tv.c_title.setText(R.string.SEO_Alexa);
                tv.c_detail.setText(detailstrs[position]);
                tv.c_iconmain.setImageResource(R.drawable.seo_alexa);
                tv.c_iconsmall.setVisibility(View.GONE);
                break;
            case SEO_PHONE:
                tv.c_title.setText(R.string.SEO_MobileWeb);
                tv.c_detail.setText(detailstrs[position]);
                tv.c_iconmain.setImageResource(R.drawable.seo_phone);
                tv.c_iconsmall.setVisibility(View.GONE);
                break;
        }
        return convertView;
    }

    private class ViewHolder
    {
        public TextView c_title;
        public TextView c_detail;
        public ImageView c_iconmain;
        public ImageView c_iconsmall;
        public ImageView c_more;
    }
}
