/*
 * Binds an array of Site records to list rows, showing each site's url and hiding rows according
 * to the po mode and each site's online flag. Clicks on the row, its edit button or its edit image
 * go to the listener's buttonClick with the row position. Row and button clicks are ignored while
 * app_level is "0". Each row's radio button takes its checked state and tint from the static
 * ChangeColor, and its clicks report through buttonClickint. Callers must assign po and app_level
 * and fill siteArray before the list draws, because getView reads all three on every bind.
 */
package cn.lansarix.app.Adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lansarix.app.R;
import cn.lansarix.app.datas.Site;

public class MySiteAdapter extends BaseAdapter {

    public interface OnMySiteAdapterListener {
        void buttonClick(int i);
        void buttonClickint(int i);
    }

    public String po;
    public String app_level;

    public FrameLayout fram_addsite;
    public Site[] siteArray;
    public Button btnEditSite;
    private ImageView image_editsite;
    /**
     * Receives every row event. buttonClick carries edit and row taps, and buttonClickint carries
     * radio selections, both with the row position.
     */
    OnMySiteAdapterListener onMySiteAdapterListener;
    private Context m_context;

    /**
     * Static fields are shared by every instance of this adapter, not held per list.
     */
    public static boolean changedrawlayout ;
    private static boolean changecolor = false;

    /**
     * Read on every bind and on every radio click, so flipping it changes how all rows behave;
     * rows already drawn only change appearance after a redraw.
     */
    public static  boolean   ChangeColor = true;

    /**
     * Starts with an empty array so getCount returns 0 until the caller replaces siteArray.
     */
    public MySiteAdapter(Context context, OnMySiteAdapterListener onMySiteAdapterListener) {
        siteArray = new Site[]{};
        this.m_context = context;
        this.onMySiteAdapterListener = onMySiteAdapterListener;

    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        // Captured by the click listeners below, so each listener reports the row it was bound
        // for, even after the view is recycled.
        final int position = i;
        // A recycled view keeps the previous row's visibility, listeners and checked state, so
        // everything below is set again on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(m_context).inflate(R.layout.mysiteitem, viewGroup, false);

        }
        Log.i("changecolor", String.valueOf(ChangeColor));
        TextView tvSite = (TextView) convertView.findViewById(R.id.textView_site);
        // Overwritten on each bind, so after drawing these fields point at the views of whichever
        // row was bound last.
        btnEditSite = (Button) convertView.findViewById(R.id.button_editsite);
        image_editsite= (ImageView) convertView.findViewById(R.id.image_editsite);//编辑图标
        // Throws if app_level is still null here.
        if (app_level.equals("0")) {
            image_editsite.setVisibility(View.GONE);
        }
        fram_addsite = (FrameLayout) convertView.findViewById(R.id.fram_addsite);//整个item

        // Indexes the array directly, so siteArray must hold at least getCount entries.
        Site site = siteArray[i];

        // po selects which sites are shown: "C" online only, "R" offline only, "L" all
        if (po.equals("C")) {
            if (site.online.equals("1")) {
                convertView.setVisibility(View.VISIBLE);
            } else {
                convertView.setVisibility(View.GONE);
            }
        } else if (po.equals("R")) {
            if (site.online.equals("0")) {
                convertView.setVisibility(View.VISIBLE);
            } else {
                convertView.setVisibility(View.GONE);
            }

        } else if (po.equals("L")) {
            // With any other po value, the view keeps whatever visibility it had from its last
            // use.
            convertView.setVisibility(View.VISIBLE);
        }
        tvSite.setText(site.url);

        // The edit button and the whole row both lead to buttonClick, and both are gated on
        // app_level in the same way.
        btnEditSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(!app_level.equals("0")){
                    onMySiteAdapterListener.buttonClick(position);
                }
            }
        });
        fram_addsite.setOnClickListener(new View.OnClickListener() {//点击item
            @Override
            public void onClick(View v) {
                if(!app_level.equals("0")){
                    onMySiteAdapterListener.buttonClick(position);
                }
            }
        });
        // Not gated on app_level, but at level "0" the image is GONE and cannot receive taps.
        image_editsite.setOnClickListener(new View.OnClickListener() {//点击图
            @Override
            public void onClick(View v) {

                onMySiteAdapterListener.buttonClick(position);
            }
        });
        changecolor = false;
        final AppCompatRadioButton radioButton = (AppCompatRadioButton) convertView.findViewById(R.id.rb);

        // ChangeColor true shows the radio unchecked with the delete tint. False shows it checked
        // with the other tint.
        if (ChangeColor) {
            radioButton.setChecked(false);
            radioButton.setSupportButtonTintList(colorStateListdelete);
        } else {
            radioButton.setChecked(true);
            radioButton.setSupportButtonTintList(colorStateList);
        }

        // A one-element array lets the anonymous listener change the flag. A fresh array on every
        // bind resets it to true each time the row redraws.
        final Boolean[] ReturnCheckFalse = {true};

        // Only acts while ChangeColor is true. Trace: the first tap checks the radio, the flag is
        // true, so buttonClickint fires and the flag becomes false. The second tap finds the flag
        // false, unchecks the radio and sets the flag back to true.
        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChangeColor) {
                    if (ReturnCheckFalse[0]) {
                        if (radioButton.isChecked()) {
                            onMySiteAdapterListener.buttonClickint(position);
                            ReturnCheckFalse[0] = false;

                        }
                    } else {
                        radioButton.setChecked(false);
                        ReturnCheckFalse[0] = true;
                    }

                }
            }
        });


        return convertView;
    }

    /**
     * Both tint lists give checked and unchecked the same colour, so the radio's colour marks the
     * ChangeColor mode rather than its checked state.
     */
    final ColorStateList colorStateListdelete = new ColorStateList(
            new int[][]{
                    new int[]{-android.R.attr.state_checked}, // unchecked
                    new int[]{android.R.attr.state_checked}  // checked
            },
            new int[]{
                    Color.parseColor("#1189d5"),
                    Color.parseColor("#1189d5")
            }
    );
    final ColorStateList colorStateList = new ColorStateList(
            new int[][]{
                    new int[]{-android.R.attr.state_checked}, // unchecked
                    new int[]{android.R.attr.state_checked}  // checked
            },
            new int[]{
                    Color.parseColor("#4ac400"),
                    Color.parseColor("#4ac400")
            }
    );


    /**
     * Counts every site, including rows hidden with GONE. Hidden sites still take up positions.
     */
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
