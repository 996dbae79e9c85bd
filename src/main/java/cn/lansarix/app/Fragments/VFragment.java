/*
 * Base Fragment that the app's pages extend: it routes back presses, opens other pages, and shows
 * a shared progress dialog, toasts and an alert. Page changes go out as MSG_CHANGEPAGE messages to
 * the Handler given to setOutHandler, with a DATA string built as target, then a comma and the
 * source, then an optional colon and params. setCode takes such a string apart into toCode,
 * fromCode and params. A second Handler, m_Handler, lets a page post messages to itself, which
 * reach onHandleMsg.
 */
package cn.lansarix.app.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import cn.lansarix.app.Activities.MainActivity;
import cn.lansarix.app.CustomProsessDlg;
import cn.lansarix.app.R;
import cn.lansarix.app.SharedPreferencesHelper;
import cn.lansarix.app.Tool.StringCtrl;
import cn.lansarix.app.VApplication;

import java.lang.reflect.Field;

public class VFragment extends Fragment {

	/**
	 * Static, so one dialog is tracked across all pages; showProcess cancels any earlier one
	 * before replacing it.
	 */
	private static CustomProsessDlg m_processdlg;
	public Handler m_outhandler;
	public static Boolean  show = false;

	/**
	 * Reads the named static int field of c by reflection (for a static field getInt ignores its
	 * object argument); a missing name or any other failure is rethrown unchecked, naming the
	 * field and class.
	 */
	public static int getResourceId(String resourceName, Class<?> c) {
	    try {
	        Field idField = c.getDeclaredField(resourceName);
	        return idField.getInt(idField);
	    } catch (Exception e) {
	        throw new RuntimeException("No resource ID found for: "
	                + resourceName + " / " + c, e);
	    }
	}

	/**
	 * Does nothing when the layout has no title_back view, so pages without a back button can call
	 * it too.
	 */
	protected void InitBackKey(View fragmentview){
		View back=fragmentview.findViewById(R.id.title_back);
		if(back!=null){
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onKeyBack();
				}
			});
		}
	}
	public boolean onBackPressed(){return onKeyBack();}
	/**
	 * Returns true in every case except a second press inside exit's window. A fromCode longer
	 * than four characters marks a page opened from another; the four listed pages still go
	 * through exit, while any other page asks to return to fromCode.
	 */
	public boolean onKeyBack(){
		boolean reValue=true;
		if(fromCode!=null&&fromCode.length()>4){
			String classname=this.getClass().getName();
			if(classname.equals(FragmentSeo.class.getName())||classname.equals(FragmentMonitor.class.getName())||
					classname.equals(FragmentTool.class.getName())||classname.equals(FragmentSetting.class.getName())
					){
				reValue = exit();
			}else{
				// The trailing comma keeps sendoutmsg from appending this class's name, so the
				// message names only the page to return to.
				sendoutmsg(MainActivity.MSG_CHANGEPAGE,fromCode+",");
			}
		}else{
			reValue = exit();
		}
		return reValue;
	}
	private long oldT=0;
	/**
	 * Two presses within 1500 ms: the first shows the exit tip and returns true, the second
	 * returns false. Example: a press at t=0 gives true and the toast; a press at t=1000 gives
	 * 1000 < 1500, so false. oldT is reset only on a press that returns true.
	 */
	private boolean exit() {
		if ((System.currentTimeMillis() - oldT) < 1500) {
			return false;
		}
		oldT=System.currentTimeMillis();
		ShowPopToast(R.string.exittips);
		return true;
	}

	public void onFragmentResume(){}
	
	public void showProcess(){
		showProcess(true);
	}
	
	public void showProcess(boolean canclickstop){
		if(m_processdlg!=null){
			m_processdlg.cancel();
		}
		m_processdlg=new CustomProsessDlg(getActivity());
		m_processdlg.setClickstop(canclickstop);
		m_processdlg.show();
	}
	
	public void hideProcess(){
		if(m_processdlg!=null && m_processdlg.isShowing() ){
			m_processdlg.cancel();
		}
	}


	/**
	 * Shows an alert whose single OK button has an empty listener, so pressing it just closes the
	 * dialog.
	 */
	public void showdailog(){
		AlertDialog.Builder alert= new AlertDialog.Builder(getContext())
				.setTitle(getString(R.string.Experience_Alert))
				.setNegativeButton(R.string.ok,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
		alert.show();
	}
	
	public void setOutHandler(Handler outhandler){
		m_outhandler=outhandler;
	}

	/**
	 * Returns false without sending when no out handler is set. params must not be null, since
	 * isEmpty is called on it.
	 */
	public boolean sendoutmsg(int type,String data,String params){
		if(m_outhandler==null) return false;
		// A page change without a comma gets this class's name as its source. Example:
		// GoInFragment("x.FragA", "id=3") called from FragB sends "x.FragA,<FragB class
		// name>:id=3".
		if(type==MainActivity.MSG_CHANGEPAGE && !data.contains(",")) data+=","+this.getClass().getName();



		if(!params.isEmpty()) data+=":"+params;
		Message tmsg=m_outhandler.obtainMessage(type);
		Bundle tbundle=new Bundle();
		tbundle.putString("DATA", data);
		tmsg.setData(tbundle);
		m_outhandler.sendMessage(tmsg);
		return true;
	}

	public boolean sendoutmsg(int type,String data){
		return sendoutmsg(type,data,"");
	}

	public boolean GoInFragment(String FragmentClassName,String params) {
		return sendoutmsg(MainActivity.MSG_CHANGEPAGE, FragmentClassName,params);
	}

	private Activity vactivity;
	@Override
	public Context getContext() {
		// Falls back to the application instance when no activity has been attached, so toasts and
		// preferences still get a Context.
		return vactivity==null ? VApplication.getInstance() : vactivity;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		vactivity = getActivity();
	}

	protected String params;

	/**
	 * Throws ClassCastException if the host is not an AppCompatActivity.
	 */
	public final AppCompatActivity getAppCompatActivity() {
		return (AppCompatActivity) getActivity();
	}
	protected String toCode;
	protected String fromCode;
	/**
	 * Reverses the format sendoutmsg builds: a colon split fills params with StringCtrl.CutPart's
	 * result and keeps GetPart's result as data, then the comma split gives toCode and fromCode. A
	 * code is stored only if longer than four characters, so short parts leave the earlier value.
	 * Without a comma, one code longer than four characters becomes both fromCode and toCode.
	 */
	public void setCode(String data){
		if( data.contains(":")) {
			params = StringCtrl.CutPart(data, ":");
			data = StringCtrl.GetPart(data, ":");
		}
        if( data.contains(",")) {
            String tCode = StringCtrl.CutPart(data, ",");
            if (tCode != null && tCode.length() > 4)
                this.toCode = tCode;
            String fCode = StringCtrl.GetPart(data, ",");
            if (fCode != null && fCode.length() > 4)
				this.fromCode = fCode;
        }else{
            if(data!="" && data.length()>4){
				fromCode =data;
				toCode=fromCode;
			}
		}
	}

	public void ShowPopToast(String toaststr){
		Toast.makeText(getContext(), toaststr, Toast.LENGTH_SHORT).show();
	}
	public void ShowPopToast(int strid){
		Toast.makeText(getContext(), this.getString(strid), Toast.LENGTH_SHORT).show();
	}
	
	protected String m_extras;
	public void SetExtraData(String str){
		m_extras=str;
	}
	
	public void onHandleMsg(Message msg){}

	/**
	 * The no-argument Handler constructor binds it to the looper of the thread that constructs the
	 * fragment; each message is passed to onHandleMsg.
	 */
	protected Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {
			onHandleMsg(msg);
		}
	};
	public Handler getHandler(){
		return m_Handler;
	}

	/**
	 * The DATA bundle is attached only for non-null, non-empty data, so onHandleMsg must allow for
	 * a message without it.
	 */
	public void sendsimplemsg(int type,String data) {
		Message tmsg=m_Handler.obtainMessage(type);
		if(data!=null && data.length()>0){
			Bundle tbundle=new Bundle();
			tbundle.putString("DATA", data);
			tmsg.setData(tbundle);
		}
		m_Handler.sendMessage(tmsg);
	}
	public void sendsimplemsg(int type) {
		Message tmsg=m_Handler.obtainMessage(type);
		m_Handler.sendMessage(tmsg);
	}

	public SharedPreferencesHelper getSPHelper(){
		return  SharedPreferencesHelper.getInstance(getContext());
	}

}
