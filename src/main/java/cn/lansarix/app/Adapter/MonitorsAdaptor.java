/*
 * Shows five monitoring locations as list rows, each with a name, a logo, a progress bar with a
 * percent label, and mask and lock overlays. The constructor fills m_listdata in constant order,
 * so a row's index equals its type constant. Each row starts at 0 percent with status -1. Callers
 * change a row through SetMonitorData, and the new values appear when the row is bound again.
 * getView reads the row's MonitorData and reuses views cached in a ViewHolder tag.
 */
package cn.lansarix.app.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lansarix.app.R;

import java.util.ArrayList;

public class MonitorsAdaptor extends BaseAdapter
{
    /**
     * Type constants also serve as list indexes and as the item IDs returned by getItemId.
     */
    public static final int MONITOR_TW=0;
    public static final int MONITOR_FR=1;
    public static final int MONITOR_US=2;
    public static final int MONITOR_SP=3;
    public static final int MONITOR_SH=4;

    /**
     * Fixed row count. SetMonitorData rejects any server index outside 0 to m_len - 1.
     */
    private final int m_len=5;

    private Context m_context;
    private ArrayList<MonitorData> m_listdata;


    public MonitorsAdaptor(Context context)
    {
        m_context=context;

        m_listdata=new ArrayList<MonitorData>();

        m_listdata.add(new MonitorData(m_context.getString(R.string.Monitor_Taiwan), MONITOR_TW,0,-1));
        m_listdata.add(new MonitorData(m_context.getString(R.string.Monitor_Franch), MONITOR_FR,0,-1));
        m_listdata.add(new MonitorData(m_context.getString(R.string.Monitor_USA), MONITOR_US,0,-1));
        m_listdata.add(new MonitorData(m_context.getString(R.string.Monitor_Singapore), MONITOR_SP,0,-1));
        m_listdata.add(new MonitorData(m_context.getString(R.string.Monitor_Shanghai), MONITOR_SH,0,-1));
    }

    @Override
    public int getCount() {
        return m_len;
    }

    @Override
    public Object getItem(int position) {
        return m_listdata.get(position);
    }

    @Override
    public long getItemId(int position) {
        return m_listdata.get(position).m_type;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder tholder;
        if (convertView == null)
        {
            // A ViewHolder is created only for a newly inflated view and stored as its tag, so
            // later binds of a recycled view skip the findViewById lookups.
            convertView = LayoutInflater.from(m_context).inflate(R.layout.item_monitor, null);
            tholder=new ViewHolder();

            tholder.m_bar=(ProgressBar)convertView.findViewById(R.id.monitoritem_bar);
            tholder.m_detail=(Button)convertView.findViewById(R.id.monitoritem_more);
            tholder.m_lock=(ImageView)convertView.findViewById(R.id.monitoritem_lock);
            tholder.m_logo=(ImageView)convertView.findViewById(R.id.monitoritem_img);
            tholder.m_mask=(ImageView)convertView.findViewById(R.id.monitoritem_mask);
            tholder.m_percent=(TextView)convertView.findViewById(R.id.monitoritem_percent);
            tholder.m_title=(TextView)convertView.findViewById(R.id.monitoritem_name);
            // The detail button is made non-clickable, so it does not handle taps itself.
            tholder.m_detail.setClickable(false);

            convertView.setTag(tholder);
        }
        else
        {
            tholder = (ViewHolder) convertView.getTag();
        }

        MonitorData tdata=m_listdata.get(position);

        tholder.m_title.setText(tdata.m_name);
        // A type outside the five constants leaves the logo from the recycled view unchanged. The
        // status switch below behaves the same way for values other than -1, 0 and 1.
        switch(tdata.m_type)
        {
            case MONITOR_TW:
                tholder.m_logo.setImageResource(R.drawable.icon_taiwan);
                break;
            case MONITOR_FR:
                tholder.m_logo.setImageResource(R.drawable.icon_franch);
                break;
            case MONITOR_US:
                tholder.m_logo.setImageResource(R.drawable.icon_usa);
                break;
            case MONITOR_SP:
                tholder.m_logo.setImageResource(R.drawable.icon_singapore);
                break;
            case MONITOR_SH:
                tholder.m_logo.setImageResource(R.drawable.icon_shanghai);
                break;
        }

        // -1: locked, 0: masked, 1: available
        switch(tdata.m_stu)
        {
            case -1:
                tholder.m_mask.setVisibility(View.VISIBLE);
                tholder.m_lock.setVisibility(View.VISIBLE);
                break;
            case 0:
                tholder.m_mask.setVisibility(View.VISIBLE);
                tholder.m_lock.setVisibility(View.INVISIBLE);
                break;
            case 1:
                tholder.m_mask.setVisibility(View.INVISIBLE);
                tholder.m_lock.setVisibility(View.INVISIBLE);
                break;
        }

        // m_persent drives both the bar and its label. A value of 45 shows "45%", where "%%"
        // prints a literal percent sign.
        tholder.m_bar.setProgress(tdata.m_persent);
        tholder.m_percent.setText(String.format("%d%%",tdata.m_persent));


        return convertView;
    }

    public class MonitorData
    {
        public String m_name;
        public int m_type;
        public int m_persent;
        public int m_stu;

        /**
         * Type -1 matches no logo case, and status -1 shows the row as locked.
         */
        public MonitorData()
        {
            this("",-1,0,-1);
        }

        public MonitorData(String name, int type, int persent, int stu)
        {
            this.m_name=name;
            this.m_type=type;
            this.m_persent=persent;
            this.m_stu=stu;
        }
    }


    private class ViewHolder
    {
        public ImageView m_logo;
        public TextView m_title;
        public Button m_detail;
        public ImageView m_mask;
        public TextView m_percent;
        public ProgressBar m_bar;
        public ImageView m_lock;
    }

    /**
     * Updates the row at index server and returns true, or returns false with no change when
     * server is outside 0 to 4. A null name keeps the current name, but status and percent are
     * always overwritten. The do-while(false) body runs exactly once. Nothing here notifies the
     * list, so the values show only when rows are bound again.
     */
    public boolean SetMonitorData(int server, String name,int persent, int stu)
    {
        boolean reValue=false;

        do {
            if(server>-1 && server<m_len)
            {
                if(name!=null)
                    m_listdata.get(server).m_name=name;

                m_listdata.get(server).m_stu=stu;
                m_listdata.get(server).m_persent=persent;

                reValue=true;
            }

        }while(false);

        return reValue;
    }
}
