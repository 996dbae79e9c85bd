package cn.lansarix.app.Tool;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

/**
 * Y axis labels for availability charts, whose values run from 0 to 100: 99.5 shows as "99.5%".
 */
public class MyYValueFormatter implements YAxisValueFormatter {

    private DecimalFormat mFormat = new DecimalFormat("0.#");

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        return mFormat.format(value) + "%";
    }
}
