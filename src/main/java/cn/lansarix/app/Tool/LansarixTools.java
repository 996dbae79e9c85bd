/*
 * Holds the screen size and density for the whole process and is created lazily through
 * GetInstance. init must be called with a Context before the getters are useful. Until then the
 * sizes read 0 and DpToPx uses a scale of 1.
 */
package cn.lansarix.app.Tool;

import android.content.Context;
import android.util.DisplayMetrics;

public class LansarixTools {

    private static LansarixTools m_instance = null;
    private int m_screenwidth;
    private int m_screenheight;
    private float m_scale = 1.0f;

    public static LansarixTools GetInstance() {
        if (m_instance == null) {
            m_instance = new LansarixTools();
        }

        return m_instance;
    }

    public Context m_context;

    private LansarixTools() {

    }

    public void init(Context context) {
        m_context = context;
        SetScreenDensity(context.getResources().getDisplayMetrics().density);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        setScreenSize(dm.widthPixels, dm.heightPixels);
    }

    public void setScreenSize(int width, int heigth) {
        m_screenwidth = width;
        m_screenheight = heigth;
    }

    public int getScreenWidth() {
        return m_screenwidth;
    }

    public int getScreenHeight() {
        return m_screenheight;
    }

    public void SetScreenDensity(float scale) {
        m_scale = scale;
    }

    public int DpToPx(int dpvalue) {
        // Adding 0.5 before truncating rounds to the nearest value for non-negative input, e.g. 3
        // dp at scale 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dpvalue * m_scale + 0.5f);
    }
}
