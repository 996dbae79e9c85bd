/*
 * Builds one settings row per SettingList constant, in declaration order, so a row's position is
 * the constant's ordinal. getItem returns that constant, which lets tap handlers switch on the
 * enum instead of raw positions. Each row gets a title, an icon and a divider height, and the Push
 * row uses a taller divider than the others.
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
import cn.lansarix.app.Tool.LansarixTools;

public class SettingAdapter2 extends BaseAdapter {

    /**
     * The declaration order is the on-screen order. Adding a constant adds a row, which also needs
     * a case in getView for its title and icon.
     */
    public static enum SettingList{
        Purchase,
        MySite,
        Support,
        Diagnose,
        Push,
    }

    public Context m_context;

    public SettingAdapter2(Context context) {
        m_context = context;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder vholder;
        if (convertView == null) {
            vholder = new ViewHolder();
            convertView = LayoutInflater.from(m_context).inflate(R.layout.item_setting, null);
            vholder.m_div = convertView.findViewById(R.id.item_setting_div);
            vholder.m_title = (TextView)convertView.findViewById(R.id.item_setting_title);
            vholder.m_icon = (ImageView)convertView.findViewById(R.id.item_setting_icon);
            convertView.setTag(vholder);
        }
        else{
            vholder = (ViewHolder)convertView.getTag();
        }

        // Changes the divider's existing layout params in place. Height is set on every bind
        // because a recycled view keeps the height from its last row.
        ViewGroup.LayoutParams tlp = vholder.m_div.getLayoutParams();
        if(SettingList.values()[i] == SettingList.Push ){
            // LansarixTools converts dp to pixels, giving 20 dp for Push and 2 dp for every other
            // row.
            tlp.height = LansarixTools.GetInstance().DpToPx(20);
        }
        else{
            tlp.height = LansarixTools.GetInstance().DpToPx(2);
        }

        switch (SettingList.values()[i]){
            case Purchase:
                vholder.m_title.setText(m_context.getString(R.string.Setting_Purchase));
                vholder.m_icon.setImageResource(R.drawable.icon_user);
                break;
            case MySite:
                vholder.m_title.setText(m_context.getString(R.string.Setting_MySite));
                vholder.m_icon.setImageResource(R.drawable.icon_home);
                break;
            case Support:
                vholder.m_title.setText(m_context.getString(R.string.SupportVC));
                vholder.m_icon.setImageResource(R.drawable.icon_note);
                break;
            case Diagnose:
                vholder.m_title.setText(m_context.getString(R.string.SiteTreatmentVC));
                vholder.m_icon.setImageResource(R.drawable.icon_editor);
                break;
            case Push:
                vholder.m_title.setText(m_context.getString(R.string.Setting_Notification));
                vholder.m_icon.setImageResource(R.drawable.icon_tool);
                break;
        }

        return convertView;

    }

    private class ViewHolder
    {
        public View m_div;
        public TextView m_title;
        public ImageView m_icon;
    }


    /**
     * Tied to the enum size, so the row count always matches the constants.
     */
    @Override
    public int getCount() {
        return SettingList.values().length;
    }

    /**
     * Returns the enum constant itself. A position outside the enum's range throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public Object getItem(int i) {
        return SettingList.values()[i];

    }

    @Override
    public long getItemId(int i) {
        return 0;

    }

}
