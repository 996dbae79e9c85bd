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

/**
 * One-row list that shows a left and a right promotion, each with its own text and image.
 */
public class saleAdapter extends BaseAdapter {
    public static final int SET_ip = 0;
    public String L_Text;

    /**
     * These hold the image views of the most recently bound row.
     */
    public ImageView Sale_L_Img, Sale_R_Img;

    public int SIZE =0;
    public int LEN = 1;
    public String R_Text = "";
    /**
     * Both sides default to the same image. Set URLL and URLR before the list binds to show two
     * different ones.
     */
    public String URLL="https://promo.example/data/upload/promotion/51518ac169cb2fbc0a64768ad01d004b.jpg";
    public String URLR="https://promo.example/data/upload/promotion/51518ac169cb2fbc0a64768ad01d004b.jpg";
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
        // Only position 0 is filled in. A LEN of 1 keeps the list from asking for any other
        // position.
        switch (position) {
            case SET_ip:

               Sale_L_Text.setText(L_Text);
               Sale_R_Text.setText(R_Text);

                    Picasso.with(m_context).load(URLL).into(Sale_L_Img);
                    Picasso.with(m_context).load(URLR).into(Sale_R_Img);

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
