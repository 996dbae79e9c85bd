/*
 * A centered progress dialog whose layout shows an image spun by the roll animation. Callers build
 * it, may call setClickstop, then show it. While the flag is true, both the back key and any loss
 * of window focus close it.
 */
package cn.lansarix.app;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class CustomProsessDlg extends Dialog{
    private ImageView m_rollimg;
    private boolean m_canclipstop = true;

    public CustomProsessDlg(Context context)
    {
        this(context, R.style.CustomProgressDialog);
    }

    public CustomProsessDlg(Context context,int theme){
        super(context,theme);
        this.setContentView(R.layout.customprocess);
        WindowManager.LayoutParams lay = this.getWindow().getAttributes();
        lay.gravity = Gravity.CENTER;
        m_rollimg = (ImageView) this.findViewById(R.id.c_imageView_rolling);
        RotateAnimation rotation = (RotateAnimation) AnimationUtils.loadAnimation(context,R.anim.roll);
        m_rollimg.setAnimation(rotation);
    }

    /**
     * The flag starts true; passing false keeps the dialog open on back presses and focus loss
     * until dismiss is called.
     */
    public void setClickstop(boolean canclipstop)
    {
        this.m_canclipstop = canclipstop;
        this.setCancelable(canclipstop);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        if(!hasFocus && this.m_canclipstop)
        {
            this.dismiss();
        }
    }

    @Override
    public void dismiss(){
        super.dismiss();
    }
}
