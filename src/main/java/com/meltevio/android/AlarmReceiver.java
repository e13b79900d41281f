/*
 * An activity that shows the messages in the static extraAlertList one at a time in dialogs that
 * can't be cancelled, over the lock screen and with the screen turned on. Each OK removes the
 * front message and shows the next one, and the activity finishes when the list is empty. The list
 * is static, so it must be filled before the activity starts.
 */
package com.meltevio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;

public class AlarmReceiver extends Activity {

	static public ArrayList<String> extraAlertList= new ArrayList<String>();
	public static String returnIntent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
		            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|
		            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
		Window window = this.getWindow();
	    window.addFlags(flags);
        
		// With no queued message (e.g. recreated after the process died) there is nothing to show.
		if(extraAlertList.isEmpty()) finish();
		else Alert(extraAlertList.get(0));
	}
	
	
	protected void Alert(String msg) 
	{
		new AlertDialog.Builder(this)
		.setTitle("") 
		.setMessage(msg) 
		.setPositiveButton (
		    android.R.string.ok,
		    new DialogInterface.OnClickListener()     {
		         public void onClick(DialogInterface dialog, int whichButton)     {
		        	 // The message on screen is always at index 0, so removing the head moves the
		        	 // queue on before the next one is shown or the activity finishes.
		        	 extraAlertList.remove(0);
		             if( extraAlertList.isEmpty())
		             {
		            	 finish();
			        }
		             else
		             {
		            	 Alert(extraAlertList.get(0));
		             }
		         }
		    }
		)
		.setCancelable(false)
		.create()
		.show(); 
	}
	
	
	@Override 
	public void onConfigurationChanged(Configuration newConfig) 
	{
	    super.onConfigurationChanged(newConfig);
	} 
}
