/*
 * A bar of four radio buttons, each tied to an index 0 to 3, with a row of colored lights marking
 * the selected one. When a button becomes checked, onCheckedChanged colors its text and maps its
 * view id to the index. sendSelectEvent then passes that index to the registered CustomEventRecver
 * and afterwards to ShowSelectLight. The last index is kept in m_loc for getNavigationLoc, and the
 * constructor starts on index 0 without notifying anyone.
 */
package cn.lansarix.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class NavigationBar extends LinearLayout implements RadioButton.OnCheckedChangeListener {
    public static final int NAV_LEN = 5;

    private RadioGroup mGroup;
    public RadioButton buttonMonitor;
    public RadioButton buttonSeo;
    public RadioButton buttonTool;
    public RadioButton buttonSetting;

    public LinearLayout m_content;

    /**
     * Holds NAV_LEN - 1 = 4 indicator views, one per button, indexed the same as the navigation
     * positions.
     */
    public View []c_lights;
    /**
     * Index of the highlighted button; it is -1 only until the constructor's ShowSelectLight(0)
     * call sets it to 0.
     */
    private int m_loc=-1;
    private CustomEventRecver m_recver;

    public NavigationBar(Context context,AttributeSet attrs){
        super(context, attrs);
        m_content=(LinearLayout)View.inflate(context,R.layout.navigationbar,null);
        this.addView(m_content);

        mGroup = (RadioGroup) findViewById(R.id.nav_group);
        buttonMonitor = (RadioButton) findViewById(R.id.nav_button_monitor);
        buttonSeo = (RadioButton) findViewById(R.id.nav_button_seo);
        buttonTool = (RadioButton) findViewById(R.id.nav_button_tool);
        buttonSetting = (RadioButton) findViewById(R.id.nav_button_me);

        buttonMonitor.setOnCheckedChangeListener(this);
        buttonSeo.setOnCheckedChangeListener(this);
        buttonTool.setOnCheckedChangeListener(this);
        buttonSetting.setOnCheckedChangeListener(this);

        c_lights = new View[NAV_LEN-1];
        c_lights[0]=findViewById(R.id.nav_light0);
        c_lights[1]=findViewById(R.id.nav_light1);
        c_lights[2]=findViewById(R.id.nav_light2);
        c_lights[3]=findViewById(R.id.nav_light3);

        this.ShowSelectLight(0);
    }

    /**
     * Marks loc with nav_on and the other three lights with nav_default. A loc outside 0 to 3 is
     * still stored in m_loc but leaves every light unchanged.
     */
    public void ShowSelectLight(int loc){
        this.m_loc = loc;
        switch (loc){
            case 0:
                c_lights[0].setBackgroundResource(R.color.nav_on);
                c_lights[1].setBackgroundResource(R.color.nav_default);
                c_lights[2].setBackgroundResource(R.color.nav_default);
                c_lights[3].setBackgroundResource(R.color.nav_default);
                break;
            case 1:
                c_lights[0].setBackgroundResource(R.color.nav_default);
                c_lights[1].setBackgroundResource(R.color.nav_on);
                c_lights[2].setBackgroundResource(R.color.nav_default);
                c_lights[3].setBackgroundResource(R.color.nav_default);
                break;
            case 2:
                c_lights[0].setBackgroundResource(R.color.nav_default);
                c_lights[1].setBackgroundResource(R.color.nav_default);
                c_lights[2].setBackgroundResource(R.color.nav_on);
                c_lights[3].setBackgroundResource(R.color.nav_default);
                break;
            case 3:
                c_lights[0].setBackgroundResource(R.color.nav_default);
                c_lights[1].setBackgroundResource(R.color.nav_default);
                c_lights[2].setBackgroundResource(R.color.nav_default);
                c_lights[3].setBackgroundResource(R.color.nav_on);
                break;
        }
    }

    public void SetCustomEventRecver(CustomEventRecver recver){
        m_recver=recver;
    }

    /**
     * The receiver runs before ShowSelectLight, so getNavigationLoc called inside onEvent still
     * returns the previous index. With no receiver set, only the light moves.
     */
    private void sendSelectEvent(int loc) {
        if(m_recver!=null)
            m_recver.onEvent(this.getId(),loc,"");

        this.ShowSelectLight(loc);
    }

    public int getNavigationLoc(){
        return m_loc;
    }

    /**
     * When the group moves the check, this runs for both buttons: the newly checked one gets
     * nav_on text and fires the event, and the unchecked one gets nav_off.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
            buttonView.setTextColor(this.getResources().getColor(R.color.nav_on));
            int checkedId = buttonView.getId();
            // Button order maps to indices. Checking nav_button_tool, for example, sends index 2,
            // so the receiver gets onEvent(getId(), 2, "").
            switch (checkedId){
                case R.id.nav_button_monitor:
                    this.sendSelectEvent(0);
                    break;
                case R.id.nav_button_seo:
                    this.sendSelectEvent(1);
                    break;
                case R.id.nav_button_tool:
                    this.sendSelectEvent(2);
                    break;
                case R.id.nav_button_me:
                    this.sendSelectEvent(3);
                    break;
            }
        }
        else {
            buttonView.setTextColor(this.getResources().getColor(R.color.nav_off));
        }
    }
}
