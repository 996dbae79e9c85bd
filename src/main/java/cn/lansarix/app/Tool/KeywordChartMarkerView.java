/*
 * Chart marker that shows a rank label for the highlighted entry and picks a left, centre or right
 * frame by x index. The charting library calls refreshContent before drawing. It stores the offset
 * divisor that getXOffset reads later, so the two must run in that order.
 */
package cn.lansarix.app.Tool;

import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lansarix.app.R;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.math.BigDecimal;

public class KeywordChartMarkerView extends MarkerView {
    
    private float xOffsetMultiplier;
    /**
     * Field initializers run after the super constructor has inflated the layout, so these lookups
     * find the views.
     */
    private RelativeLayout chartmarkbackground =  (RelativeLayout)this.findViewById(R.id.chartmarkbackground);;
    private TextView set_title = (TextView)this.findViewById(R.id.set_title);
    
    public KeywordChartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
    }
    
    
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        Log.i("entry",String.valueOf(e.getVal()));
        // Values of 101 or more show 100 and values below 1 show 0. Any other value is rounded
        // half up and subtracted from 101, e.g. 3.4 rounds to 3 and shows NO . 98.
        if(e.getVal()>=101)  set_title.setText("NO . 100");
        else if(e.getVal()<1) set_title.setText("NO . 0");
        else    set_title.setText("NO . " + String.valueOf(101 - Integer.valueOf(String.valueOf(bigDecimal(e.getVal())))));
        int leftoffset = 1,rightoffst = 5;
       
       
        if (e.getXIndex() < leftoffset)   {  
            xOffsetMultiplier = 5.6f;
            chartmarkbackground.setBackgroundResource(R.drawable.keyword_frame_l2);}
        else if (e.getXIndex() > rightoffst) {    
            xOffsetMultiplier = 1.12f;
            chartmarkbackground.setBackgroundResource(R.drawable.keyword_frame_r);}
        else  {
            xOffsetMultiplier =2.0f;
            chartmarkbackground.setBackgroundResource(R.drawable.keyword_frame_03);
        }
    }
   
    @Override
    public int getXOffset(float xpos)
    {
        // With a width of 200 this gives -35 for the left frame (5.6), -100 centred (2.0) and -178
        // for the right frame (1.12).
        return -(int) (getWidth() / xOffsetMultiplier);
    }

    @Override
    public int getYOffset(float ypos)
    {
        return -getHeight()/2 - 80;
    }
    
    public BigDecimal bigDecimal(float values){
        final BigDecimal bd = new BigDecimal(values);
        return bd.setScale(0,BigDecimal.ROUND_HALF_UP);
    }
    
}
