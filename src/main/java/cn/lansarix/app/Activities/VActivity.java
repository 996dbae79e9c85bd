package cn.lansarix.app.Activities;

import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

/**
 * Base activity. Fragments get m_handler through setOutHandler; its messages arrive in
 * onHandleMessage, which subclasses override.
 */
public class VActivity extends AppCompatActivity {

	protected Handler m_handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			VActivity.this.onHandleMessage(msg);
		}

	};

	protected void onHandleMessage(Message msg)
	{
	}
}
