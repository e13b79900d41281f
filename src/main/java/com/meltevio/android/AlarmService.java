/*
 * Handles three kinds of start request, chosen by the extra the intent carries: a screen state
 * change, a fired alarm, or device boot. Pending alarms are kept in the private SharedPreferences,
 * keyed by fire time in "yyyy-MM-dd-HH-mm-ss" form with the alert message as value. The alarm
 * branch deletes its key, may hand the message to AlarmReceiver, and posts a notification. The
 * boot branch re-registers each key that parses and is not yet past with AlarmManager, and drops
 * past ones. Every request ends with stopSelf.
 */
package com.meltevio.android;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Vibrator;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AlarmService extends Service 
{
	final String packageName = getClass().getPackage().getName();
	NotificationManager mNM;
	final static String TAG = "CoupleDday";
	/**
	 * Static, so the last reported screen state is shared by every instance; only the screenOn
	 * branch writes it.
	 */
	static boolean screenOn = true;
	boolean isRunning = true;
	Vibrator vibrator ;
	
	/**
	 * Reduces a "yyyy-MM-dd-HH-mm-ss" key to the seconds since the epoch as an int, so each
	 * fire time gets its own alarm request code, as CoupleDday.StringToAlertKey does.
	 */
	public static int StringToAlertKey(String date_time)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		// With a ParsePosition, a malformed string returns null instead of throwing, and
		// getTime() below then throws.
		Date d = sdf.parse(date_time,new ParsePosition(0));
		// Example: a getTime() of 1,700,000,000,500 ms divides to 1,700,000,000, which fits in an
		// int.
		return (int)(d.getTime() / 1000);
	}
	
	/**
	 * Returns null instead of throwing when no date can be parsed at the start of the string; the
	 * boot branch relies on that null to tell unparsable keys apart.
	 */
	public static Date StringToDate(String date_time)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		return sdf.parse(date_time,new ParsePosition(0));
	}
	
    @Override
    public void onCreate() 
    {
       super.onCreate();
    } 
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// Same preference file that the boot branch scans; its keys are fire times and its values
		// are alert messages.
		SharedPreferences pref = getSharedPreferences(TAG, MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();
	    Context context = getApplicationContext();
	    
	    Log.i("1.screenOn:"+intent.hasExtra("screenOn"));
	    Log.i("2.fire_date:"+intent.hasExtra("fire_date"));
	    Log.i("3.boot:"+intent.hasExtra("boot"));
	    
	    // The extras are checked in order, so an intent carrying more than one is handled only by
	    // the first match.
	    if(intent.hasExtra("screenOn"))   //-화면 켜짐/꺼짐 이벤트
	    {
	    	Log.i("screenOn~~~~~~~~~~~~~~~~~~~~~~~~~~~");
	    	screenOn = intent.getBooleanExtra("screenOn", false);
	    }
	    else if(intent.hasExtra("fire_date")) //-알람 노티피케이션 이벤트
	    {
		    // 현재 보여지고 있는 액티비티
		    ActivityManager activitymanager = (ActivityManager)context.getSystemService(ACTIVITY_SERVICE);
		    // Only the top task is requested; its top activity decides whether an in-app alert is
		    // shown along with the notification.
		    java.util.List<ActivityManager.RunningTaskInfo> runningtaskinfo = activitymanager.getRunningTasks(1);
		    ComponentName appClass = runningtaskinfo.get(0).topActivity;
			  
		    // 홈액티비티명 확인
		    Intent i = new Intent();
			i.setAction(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			PackageManager pm = getPackageManager();
			// Resolves which activity answers the HOME intent, that is the current launcher, so
			// its class name can be compared with the top activity.
			ResolveInfo ri = pm.resolveActivity(i, 0);
			ActivityInfo launcher = ri.activityInfo;
						
			Log.i(AlarmReceiver.class.getName()+":::"+appClass.getClassName()+":::"+launcher.name);
			
			// Removing the key before anything else keeps the boot branch from re-registering an
			// alarm that has already fired.
			ed.remove(intent.getStringExtra("fire_date")); //알람 한번만
			ed.commit();
			// If the user is on the home screen, the message is queued and AlarmReceiver is
			// launched as a new task. If AlarmReceiver is already on top, the message is only
			// queued. In any other app only the notification below appears.
			if(appClass.getClassName().equals(launcher.name))
			{
				AlarmReceiver.extraAlertList.add(intent.getStringExtra("msg"));
				startActivity(new Intent(context, AlarmReceiver.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
			else if(appClass.getClassName().equals(AlarmReceiver.class.getName()))
				AlarmReceiver.extraAlertList.add(intent.getStringExtra("msg"));

			// A tap opens CoupleDday; CLEAR_TOP with SINGLE_TOP reuses an instance already in the
			// task rather than stacking a new one.
			Intent notificationIntent = new Intent(context, CoupleDday.class);
			notificationIntent.setFlags(
					  Intent.FLAG_ACTIVITY_CLEAR_TOP | 
					  Intent.FLAG_ACTIVITY_SINGLE_TOP);
					
		    PendingIntent contentIntent = 
		    PendingIntent.getActivity(context, 0, 
		      notificationIntent, 
		      PendingIntent.FLAG_ONE_SHOT);

			NotificationManager NM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Notification notification = new Notification(R.drawable.stat_sample, intent.getStringExtra("msg"), System.currentTimeMillis());
			notification.setLatestEventInfo(context, getString(R.string.app_name), intent.getStringExtra("msg"), contentIntent);
			// The notification id is always 0, so a later alarm replaces the earlier notification
			// instead of adding another.
			NM.notify(0, notification);       
	    }
	    else if(intent.hasExtra("boot"))  //-부팅 이벤트(알람 재등록)
	    {
	    	Log.i("boot~~~~~~~~~~~~~~~~~~~~~~~~~~~");
			// Every preference entry is treated as an alarm, and its value is cast to a String
			// message below.
			Set<? extends Map.Entry<String, ?>> str = pref.getAll().entrySet();
			Iterator<? extends Map.Entry<String, ?>> it = str.iterator();		
			Log.i("boot1~~~~~~~~~~~~~~~~~~~~~~~~~~~");
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			Log.i("boot2~~~~~~~~~~~~~~~~~~~~~~~~~~~");
			while(it.hasNext()) 
			{
				Log.i("boot3~~~~~~~~~~~~~~~~~~~~~~~~~~~");
				Map.Entry<String, String> e = (Map.Entry<String, String>)it.next();
				Date fire_date = StringToDate(e.getKey());
				// Keys that parse and are not yet past get an alarm, past keys are deleted, and
				// keys that don't parse are left untouched.
				if(fire_date!=null && !fire_date.before(new Date())) 
				{
					int alertKey = StringToAlertKey(e.getKey());
					
					Log.i(" restoreNotify:"+alertKey);
					// 알람을 등록한다.					
					Intent notifyIntent = new Intent(context, AlarmService.class);
					notifyIntent.putExtra("fire_date", e.getKey());
					notifyIntent.putExtra("msg", e.getValue());
					// The request code derived from the fire time keeps alarms apart, because
					// PendingIntents that differ only in extras would otherwise match.
					// FLAG_UPDATE_CURRENT refreshes the extras when the same time is registered
					// again.
					PendingIntent sender = PendingIntent.getService(context, alertKey, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					am.set(AlarmManager.RTC_WAKEUP, fire_date.getTime(), sender);
					Log.i("boot4~~~~~~~~~~~~~~~~~~~~~~~~~~~");
				}			
				else if(fire_date!=null) ed.remove(e.getKey());
			}
			// One commit covers all removals made in the loop.
			ed.commit();
	    }

	    stopSelf();
	    return START_STICKY_COMPATIBILITY;
	}	
    @Override
    public void onDestroy() {
       super.onDestroy();
       isRunning = false;
    }
	@Override
	public IBinder onBind(Intent intent) {
		// Start-only service; binding returns no interface.
		return null;
	}
	//로그 출력을 하지 않는 더미 로거
	static class Log
	{
		/**
		 * The nested name hides android.util.Log inside this class, so every Log.i call above
		 * resolves here.
		 */
		static public void i(String s)
		{
		}
	}
}
