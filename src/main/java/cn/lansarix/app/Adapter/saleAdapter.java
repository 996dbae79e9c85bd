/*
 * The caller fills six parallel lists and sets LEN: L_Text and R_Text hold texts, L_Click and
 * R_Click hold tap handlers, and URLL and URLR hold image URLs. getView reads entry position from
 * each list and uses Picasso to load both images. Where a list is shorter than the position, the
 * text and listener fall back to null and the image to DEFAULT_IMAGE. Sale_L_Img and Sale_R_Img
 * are reassigned on every bind, so they always point at the views of the row bound last.
 */
package cn.lansarix.app.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lansarix.app.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * List of promotion pairs: row n shows a left and a right promotion, each with its own text, image
 * and tap action, from entry n of the lists below.
 */
public class saleAdapter extends BaseAdapter {
    public static final int SET_ip = 0;
    public List<String> L_Text = new ArrayList<>();

    /**
     * Overwritten on each getView call; they refer to whichever row was bound most recently, not
     * to a fixed row.
     */
    public ImageView Sale_L_Img, Sale_R_Img;

    public int SIZE =0;
    /**
     * Row count reported by getCount. It starts at 1, so the list shows one row until the caller
     * raises it; rows beyond the list sizes get the fallbacks.
     */
    public int LEN = 1;
    public List<String> R_Text = new ArrayList<>();
    public List<View.OnClickListener> L_Click = new ArrayList<>(), R_Click = new ArrayList<>();
    /**
     * A slot with no entry shows this image.
     */
    public List<String> URLL = new ArrayList<>(), URLR = new ArrayList<>();
    private static final String DEFAULT_IMAGE = "https://promo.example/data/upload/promotion/51518ac169cb2fbc0a64768ad01d004b.jpg";
    private Context m_context;

    public saleAdapter(Context context) {
        m_context = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(m_context).inflate(R.layout.salelistviewitem, parent, false);
        }
        TextView Sale_L_Text = (TextView) convertView.findViewById(R.id.Sale_L_Text);
        TextView Sale_R_Text = (TextView) convertView.findViewById(R.id.Sale_R_Text);
        Sale_L_Img = (ImageView) convertView.findViewById(R.id.Sale_L_Img);
        Sale_R_Img = (ImageView) convertView.findViewById(R.id.Sale_R_Img);
        Log.d("SIZE",String.valueOf(SIZE));
        // Each row is filled from its own entry of the lists.
        switch (position) {
            default:

               // The bounds checks let the lists be shorter than LEN. A missing text shows as
               // empty, and a missing listener clears any listener left on a recycled view instead
               // of keeping another row's action.
               Sale_L_Text.setText(position < L_Text.size() ? L_Text.get(position) : null);
               Sale_R_Text.setText(position < R_Text.size() ? R_Text.get(position) : null);
               Sale_L_Img.setOnClickListener(position < L_Click.size() ? L_Click.get(position) : null);
               Sale_R_Img.setOnClickListener(position < R_Click.size() ? R_Click.get(position) : null);

                    // For example, if URLL has 2 entries and LEN is 3, the left image of row 2
                    // loads DEFAULT_IMAGE.
                    Picasso.with(m_context).load(position < URLL.size() ? URLL.get(position) : DEFAULT_IMAGE).into(Sale_L_Img);
                    Picasso.with(m_context).load(position < URLR.size() ? URLR.get(position) : DEFAULT_IMAGE).into(Sale_R_Img);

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
}
