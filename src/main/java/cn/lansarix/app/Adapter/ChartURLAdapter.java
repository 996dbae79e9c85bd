package cn.lansarix.app.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lansarix.app.R;

/**
 * Result URLs of one keyword for one search engine, in rank order. cvurlarray holds one row per
 * stored result with the columns of the "url" table: 0 urlid, 1 keywordid, 2 googleurl,
 * 3 baiduurl, 4 bingurl. Rows past the stored ones are null.
 */
public class ChartURLAdapter extends BaseAdapter {

    public interface OnMyChartURLAdapterListener
    {

    }

    public String[][] cvurlarray = new String[0][5];
    /**
     * Column of cvurlarray shown: 2 Google, 3 Baidu, 4 Bing. The chart opens on Baidu.
     */
    public int SelectBrowser = 3;

    private OnMyChartURLAdapterListener onMyChartURLAdapterListener;
    private Context m_context;

    public ChartURLAdapter(Context context, OnMyChartURLAdapterListener listener) {
        onMyChartURLAdapterListener = listener;
        m_context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder tholder;
        if (convertView == null) {
            convertView = LayoutInflater.from(m_context).inflate(R.layout.item_charturl, parent, false);
            tholder = new ViewHolder();
            tholder.c_rank = (TextView) convertView.findViewById(R.id.charturl_rank);
            tholder.c_url = (TextView) convertView.findViewById(R.id.charturl_url);
            convertView.setTag(tholder);
        } else {
            tholder = (ViewHolder) convertView.getTag();
        }

        // The row position is the rank minus one.
        tholder.c_rank.setText(String.valueOf(position + 1));
        String url = cvurlarray[position][SelectBrowser];
        tholder.c_url.setText(url == null ? "" : url);

        return convertView;
    }

    /**
     * Stored rows fill the array from the top, so the count stops at the first empty row.
     */
    @Override
    public int getCount() {
        int ret = 0;
        while (ret < cvurlarray.length && cvurlarray[ret][0] != null) {
            ret++;
        }
        return ret;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    private class ViewHolder
    {
        public TextView c_rank;
        public TextView c_url;
    }
}
