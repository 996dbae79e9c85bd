/*
 * Shows one row per social network, with its name, icon and a share count taken from public int
 * fields that callers set before refreshing the list. Each position maps through the private
 * constants to one network and its matching field. A ViewHolder kept in the view tag avoids
 * repeated lookups when rows are recycled.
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

public class ShareCountAdapter extends BaseAdapter {

    private Context m_context;
    private static final int FACEBOOK  = 0;
    private static final int GOOGLEPLUS= 1;
    private static final int PINTEREST = 2;
    private static final int LINKEDIN  = 3;
    private static final int WEIBO     = 4;
    private static final int STUMBLEUPON= 5;

    /**
     * Only positions 0 to 4 are requested, so rows run from Facebook through Weibo.
     */
    private static int LEN = 5;

    /**
     * All counts default to 0. After a caller assigns new values, the list must be refreshed to
     * show them.
     */
    public int googlePlusCount = 0;
    public int facebookCount = 0;
    public int linkedinCount = 0;
    public int pinterestCount = 0;
    public int StumbleuponCount = 0;
    public int weiboCount = 0;

    public ShareCountAdapter(Context context)
    {
        m_context = context;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder tholder;
        if(convertView == null){
            convertView = LayoutInflater.from(m_context).inflate(R.layout.item_sharecount, parent, false);
            tholder = new ViewHolder();

            tholder.c_texttype = (TextView)convertView.findViewById(R.id.itemshare_type);
            tholder.c_textnum  = (TextView)convertView.findViewById(R.id.itemshare_num);
            tholder.c_icon     = (ImageView)convertView.findViewById(R.id.itemshare_icon);

            // Stored once when the view is inflated. Later binds of a recycled view read the
            // holder back from the tag.
            convertView.setTag(tholder);
        }
        else{
            tholder = (ViewHolder)convertView.getTag();
        }

        // Each case sets the label, the count and the icon, so a recycled row fully replaces the
        // previous network's data.
        switch (position){
            case FACEBOOK:
                tholder.c_texttype.setText("Facebook");
                // String.valueOf is needed because setText with a bare int would be read as a
                // resource id.
                tholder.c_textnum.setText(String.valueOf(facebookCount));
                tholder.c_icon.setImageResource(R.drawable.icon_facebook);
                break;
            case GOOGLEPLUS:
                tholder.c_texttype.setText("Google+");
                tholder.c_textnum.setText(String.valueOf(googlePlusCount));
                tholder.c_icon.setImageResource(R.drawable.icon_google);
                break;
            case PINTEREST:
                tholder.c_texttype.setText("Pinterest");
                tholder.c_textnum.setText(String.valueOf(pinterestCount));
                tholder.c_icon.setImageResource(R.drawable.icon_pinterest);
                break;
            case LINKEDIN:
                tholder.c_texttype.setText("Linkedin");
                tholder.c_textnum.setText(String.valueOf(linkedinCount));
                tholder.c_icon.setImageResource(R.drawable.icon_linkedin);
                break;
            case WEIBO:
                tholder.c_texttype.setText("Weibo");
                tholder.c_textnum.setText(String.valueOf(weiboCount));
                tholder.c_icon.setImageResource(R.drawable.icon_weibo);
                break;
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return LEN;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    private  class ViewHolder
    {
        public TextView c_texttype;
        public TextView c_textnum;
        public ImageView c_icon;
    }
}
