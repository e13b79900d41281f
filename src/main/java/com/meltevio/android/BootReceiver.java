/*
 * Restarts alarm scheduling after the device boots. On BOOT_COMPLETED it starts AlarmService with
 * a boolean "boot" extra, which makes that service re-register the alarms stored in its
 * preferences. Any other action is only logged.
 */
package com.meltevio.android;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {
      final String TAG = "CoupleDday";
      @Override
      public void onReceive(Context context, Intent intent) {
          if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
              // Set the alarm here.
        	  ComponentName comp = new ComponentName(context.getPackageName(), AlarmService.class.getName()); 
        	  // startService returns null when no matching service is found, and that case is
        	  // logged below.
        	  ComponentName service = context.startService(new Intent().setComponent(comp).putExtra("boot", true));  
        	  if (null == service){
        		  // something really wrong here
        		  Log.i(TAG, "Could not start service " + comp.toString());
        	  }
          } else {  
              Log.i(TAG, "Received unexpected intent " + intent.toString());  		  
          }  
      }  
}
