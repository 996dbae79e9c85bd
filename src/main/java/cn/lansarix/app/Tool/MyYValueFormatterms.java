package cn.lansarix.app.Tool;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

/**
 * Y axis labels for delay charts, whose values are milliseconds: 123 shows as "123 ms".
 */
public class MyYValueFormatterms implements YAxisValueFormatter {

    private DecimalFormat mFormat = new DecimalFormat("0");

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        return mFormat.format(value) + " ms";
    }
}
